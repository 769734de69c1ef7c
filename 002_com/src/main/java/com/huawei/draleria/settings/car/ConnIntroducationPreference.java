/*
 * Shows a connection introduction row whose text holds a clickable browse link. The constructor
 * picks the layout from the compact flag. Each bind then builds the styled text and puts it in the
 * browse_link view, turns off both dividers and disables the row itself.
 */
package com.huawei.draleria.settings.car;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import connecttext.ConnectStringGenerator;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.settings.car.app.view.BaseClickableSpan;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

public class ConnIntroducationPreference extends PreferenceEx {
    private boolean compact;

    public ConnIntroducationPreference(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        initStyle();
        // The layout has to be chosen here, before any bind; compact rows use the summary layout
        // and the others use the full introduction layout.
        if (this.compact) {
            setLayoutResource(R.layout.pref_conn_introducation_summary);
        } else {
            setLayoutResource(R.layout.pref_conn_introducation);
        }
    }

    private void setupBrowseLink(View rootView) {
        Context context = getContext();
        String text = context.getResources().getString(R.string.car_settings_conn_introducation,
                CommonUtil.getAppNewName());
        SpannableString spannableString = ConnectStringGenerator.getConnectSpannableTitle();
        String where = context.getString(R.string.app_name_draleria_cn);
        // The formatted intro text, a theme dimension looked up by its numeric id and the app name
        // all go to setBrowseLinkSpan together with the spannable, and that spannable is what the
        // view then shows.
        BaseClickableSpan.setBrowseLinkSpan(context, spannableString, text,
                CommonUtil.getThemeDimensionPixelSize(context, 33620201), where);
        TextView textView = (TextView) rootView.findViewById(R.id.browse_link);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // setMovementMethod turns focusable, clickable and long-clickable back on, so these three
        // calls must come after it to keep the text from taking focus or whole-view clicks.
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder returns before super, so nothing is bound at all.
        if (holder == null) {
            DraleRiaLog.warn("ConnIntroducationPreference ", "the holder is null.");
            return;
        }
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        View itemView = holder.itemView;
        if (itemView != null) {
            setupBrowseLink(itemView);
            // The row itself is disabled so it does not react as a whole; taps reach only the link
            // span.
            holder.itemView.setEnabled(false);
        }
    }
}

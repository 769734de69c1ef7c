/*
 * Shows a fixed intro text row with card styling turned off, no dividers above or below, and its
 * item view disabled.
 */
package com.huawei.draleria.settings.preferences;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.PreferenceEx;

public class NavigationHoppingIntroPreference extends PreferenceEx {
    private static final String TAG = "NavigationHoppingIntroPreference ";

    public NavigationHoppingIntroPreference(Context context) {
        super(context);
        // initStyle runs before setLayoutResource, and setLayoutResource also sets the layoutSet
        // flag in PreferenceEx.
        initStyle();
        setLayoutResource(R.layout.navigation_hopping_intro_preference_layout_resource);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (holder == null) {
            DraleRiaLog.warn(TAG, "the holder is null.");
            return;
        }
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);

        View itemView = holder.itemView;
        if (itemView == null) {
            return;
        }
        itemView.setEnabled(false);

        TextView textView = itemView.findViewById(R.id.navigation_hopping_intro_preference_text_view);
        if (textView == null) {
            return;
        }
        // The text is set on every bind from a fixed string resource, so text given anywhere else
        // is overwritten.
        textView.setText(getContext().getResources().getString(R.string.navigation_hopping_intro_preference_string));
    }
}

/*
 * Provides a switch row whose summary text comes from a string resource id set through
 * setSummaryResId and applied at bind time. The row uses its own layout with the helper's summary
 * mode turned off. On bind it moves the row's background and horizontal padding from the outer
 * item view onto an inner item view. refresh triggers a rebind so that a changed resource id is
 * shown.
 */
package com.huawei.draleria.settings.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceViewHolder;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.util.preference.SwitchPreferenceEx;

public class MultiSummaryPreference extends SwitchPreferenceEx {
    private static final String TAG = "MultiSummaryPreference ";

    /**
     * Zero until setSummaryResId is called. It is passed directly to TextView.setText(int), which
     * looks it up as a string resource.
     */
    private int summaryResId;

    public MultiSummaryPreference(Context context) {
        this(context, null);
    }

    public MultiSummaryPreference(Context context, int resId) {
        this(context);
        // Runs after the full constructor chain, so it replaces any widget layout set there.
        setWidgetLayoutResource(resId);
    }

    public MultiSummaryPreference(Context context, AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context, 2130969528,
                android.R.attr.switchPreferenceStyle));
    }

    public MultiSummaryPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiSummaryPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Replaces the layout that the SwitchPreferenceEx constructor installs through
        // applyLayout.
        setLayoutResource(R.layout.zalri_vex_grid_recycler_adapter_item_view);
        setHelperFlag(false);
    }

    /**
     * refresh this preference
     */
    public void refresh() {
        notifyChanged();
    }

    public MultiSummaryPreference setSummaryResId(int summaryResId) {
        this.summaryResId = summaryResId;
        return this;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View summaryView = holder.findViewById(R.id.multi_summary_preference_summary_view);
        // instanceof also rejects null, so binding stops here when the layout lacks the summary
        // view.
        if (!(summaryView instanceof TextView)) {
            DraleRiaLog.warn(TAG, "summaryView illegal");
            return;
        }
        ((TextView) summaryView).setText(summaryResId);
        View preferenceItem = holder.findViewById(R.id.multi_summary_preference_preference_item);
        if (preferenceItem == null) {
            DraleRiaLog.warn(TAG, "preferenceItem is null");
            return;
        }
        Drawable itemBackground = holder.itemView.getBackground();
        // The background is moved to the inner view and cleared on the outer one so it is not
        // drawn twice.
        if (itemBackground != null) {
            preferenceItem.setBackground(itemBackground);
            holder.itemView.setBackground(null);
        }
        // Padding moves only when both sides are nonzero. For example, left 16 and right 0 leave
        // the outer padding unchanged.
        if (holder.itemView.getPaddingRight() != 0 && holder.itemView.getPaddingLeft() != 0) {
            preferenceItem.setPadding(holder.itemView.getPaddingLeft(), 0, holder.itemView.getPaddingRight(), 0);
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }
}

/*
 * A switch row with its own layout and the helper's summary mode turned off. On bind it moves the
 * outer row's background and horizontal padding onto an inner item view. When a summary size has
 * been set, it also applies that size to the summary text; the size is applied on the next bind.
 */
package com.huawei.draleria.settings.util.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceViewHolder;
import com.huawei.draleria.R;

/**
 * 概要文本紧挨开关的SwitchPreference
 */
public class SummaryUpSwitchPreference extends SwitchPreferenceEx {
    private float summaryTextSize;

    public SummaryUpSwitchPreference(Context context) {
        this(context, null);
    }

    public SummaryUpSwitchPreference(Context context, AttributeSet attrs) {
        this(
                context,
                attrs,
                TypedArrayUtils.getAttr(
                        context, 2130969528, android.R.attr.switchPreferenceStyle));
    }

    public SummaryUpSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SummaryUpSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 0 means no custom size. onBindViewHolder changes the summary text size only for nonzero
        // values.
        summaryTextSize = 0.0f;
        // Runs after super, so this layout replaces the one SwitchPreferenceEx sets in its
        // constructor.
        applyLayout2();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View preferenceItem = holder.findViewById(R.id.summary_up_switch_preference_preference_item);
        Drawable itemBackground = holder.itemView.getBackground();
        // Both views must exist. If the inner view is missing, the outer background stays in place
        // instead of being dropped.
        if (itemBackground != null && preferenceItem != null) {
            preferenceItem.setBackground(itemBackground);
            holder.itemView.setBackground(null);
        }
        if (preferenceItem != null && holder.itemView.getPaddingRight() != 0 && holder.itemView.getPaddingLeft() != 0) {
            preferenceItem.setPadding(holder.itemView.getPaddingLeft(), 0,
                    holder.itemView.getPaddingRight(), 0);
            holder.itemView.setPadding(0, 0, 0, 0);
        }
        TextView summaryText = holder.itemView.findViewById(android.R.id.summary);
        if (summaryTextSize != 0.0f && summaryText != null) {
            // setTextSize(float) takes scaled pixels, so the 10.0f set by
            // NavigationHoppingFragment means 10sp.
            summaryText.setTextSize(summaryTextSize);
        }
    }

    private void applyLayout2() {
        setLayoutResource(R.layout.summary_up_switch_preference_layout_resource);
        setHelperFlag(false);
    }

    public void setSummaryTextSize(float summaryTextSize) {
        this.summaryTextSize = summaryTextSize;
    }
}

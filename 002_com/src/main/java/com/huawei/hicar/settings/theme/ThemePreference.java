/*
 * A settings row that carries a ThemeEntry and shows a title, an optional summary and a divider.
 * The setters only store resource ids and visibility flags. The views are looked up and filled
 * when the row is bound, so a setter called after binding shows only once refreshView causes a
 * rebind. The layout is chosen by device type when the preference is attached.
 */
package com.huawei.hicar.settings.theme;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.DeviceTypeUtils;
import com.huawei.draleria.settings.util.preference.PreferenceEx;
import com.huawei.hicar.theme.model.ThemeEntry;
import com.huawei.updatesdk.R;

public class ThemePreference extends PreferenceEx {
    /**
     * Visibility values are View constants: 0 is visible and 8 is gone. The divider starts visible
     * and the summary starts gone.
     */
    private int mDividerVisibility = 0;
    private TextView mTitle;
    private View mDivider;
    private ThemeEntry mModel;
    private TextView mSummary;
    private int mSummaryResId;
    private int mSummaryVisibility = 8;
    private int mTitleResId;

    public ThemePreference(Context context, ThemeEntry model) {
        super(context);
        this.mModel = model;
    }

    private void bindViews(View view) {
        if (view == null) {
            DraleRiaLog.error(":ThemePreference ", "view is null");
            return;
        }
        this.mTitle = (TextView) view.findViewById(android.R.id.text1);
        this.mSummary = (TextView) view.findViewById(android.R.id.summary);
        this.mDivider = view.findViewById(R.id.divider);
        // The summary text is set only after setSummaryResId has made it visible, so an unset id
        // is never looked up.
        if (this.mSummaryVisibility == 0) {
            this.mSummary.setText(this.mSummaryResId);
        }
        this.mSummary.setVisibility(this.mSummaryVisibility);
        this.mTitle.setText(this.mTitleResId);
        this.mDivider.setVisibility(this.mDividerVisibility);
    }

    /**
     * Returns this for chaining. Setting a summary also makes it visible.
     */
    public ThemePreference setSummaryResId(int resId) {
        this.mSummaryResId = resId;
        this.mSummaryVisibility = 0;
        return this;
    }

    public ThemePreference setTitleResId(int resId) {
        this.mTitleResId = resId;
        return this;
    }

    /**
     * notifyChanged makes the preference framework rebind the row, which runs bindViews again with
     * the current fields.
     */
    public void refreshView() {
        notifyChanged();
    }

    /**
     * Chainable. Marks the divider gone for the next bind.
     */
    public ThemePreference hideDivider() {
        this.mDividerVisibility = 8;
        return this;
    }

    @Override
    public void onAttached() {
        // Set before the row is bound, so bindViews finds the title, summary and divider ids in
        // whichever layout was chosen.
        setLayoutResource(DeviceTypeUtils.isPad() ? com.huawei.hicar.R.layout.pad_preference_category_second_level
                : com.huawei.hicar.R.layout.preference_second_level);
        super.onAttached();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        bindViews(holder.itemView);
    }

    public ThemeEntry getModel() {
        return this.mModel;
    }
}

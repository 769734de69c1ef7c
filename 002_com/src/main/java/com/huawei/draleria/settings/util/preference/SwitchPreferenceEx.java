/*
 * Adds card styling to SwitchPreference. The constructor sets up CardStyleHelper, reads the first
 * SwitchPreferenceEx styleable attribute into summaryTall (which also turns card mode on or off),
 * and installs the row layout. On each bind it shows the arrow view only when an icon is set,
 * picks one of three minimum row heights based on summary visibility and summaryTall, lets the
 * helper style the row, and adjusts the top margin when the divider is disabled. Subclasses may
 * replace the layout after this constructor runs.
 */
package com.huawei.draleria.settings.util.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import app.preference.card.CardStyleHelper;
import app.card2.PreferenceViewUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

/**
 * 类SwitchPreference卡片样式实现
 */
public class SwitchPreferenceEx extends SwitchPreference {

    private CardStyleHelper styleHelper = new CardStyleHelper();

    private boolean dividerEnabled = true;

    /**
     * Read from the styled attributes, defaulting to true when the attribute is absent.
     */
    private boolean summaryTall;

    /**
     * 构造函数
     *
     * @param Context context
     */
    public SwitchPreferenceEx(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param Context context
     * @param AttributeSet attrs
     */
    public SwitchPreferenceEx(Context context, AttributeSet attrs) {
        // The style attribute is resolved from the theme, falling back to the platform
        // switchPreferenceStyle.
        this(context, attrs, TypedArrayUtils
                .getAttr(context, 2130969528,
                        android.R.attr.switchPreferenceStyle));
    }

    /**
     * 构造函数
     *
     * @param Context context
     * @param AttributeSet attrs
     * @param defStyleAttr defStyleAttr
     */
    public SwitchPreferenceEx(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造函数
     *
     * @param Context context
     * @param AttributeSet attrs
     * @param int defStyleAttr
     * @param int defStyleRes
     */
    public SwitchPreferenceEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        styleHelper.init(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchPreferenceEx);
        // Index 0 is the first attribute in the SwitchPreferenceEx styleable. The same flag drives
        // both card mode and the choice of row height.
        summaryTall = ta.getBoolean(0, true);
        styleHelper.setCardEnabled(summaryTall);
        // Recycled right after the one read, as TypedArray requires; it is not used again.
        ta.recycle();
        applyLayout();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // There is no null check here, so any layout a subclass sets must include this id.
        View arrow = holder.itemView.findViewById(R.id.switch_preference_ex_arrow);
        Drawable widget = getIcon();
        if (widget == null) {
            arrow.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }
        View view = holder.findViewById(android.R.id.summary);
        // A summary counts only when the view exists and is VISIBLE. If it is GONE or INVISIBLE,
        // the row gets the plain minimum height.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // 有summary时按summaryTall选择最小高度
            if (!summaryTall) {
                // Heights are read from the application context's resources, not from the
                // preference's own context.
                holder.itemView.setMinimumHeight(CarApplication.getAppContext().getResources().getDimensionPixelSize(
                        R.dimen.switch_preference_ex_minimum_height_2));
            } else {
                holder.itemView.setMinimumHeight(CarApplication.getAppContext().getResources().getDimensionPixelSize(
                        R.dimen.switch_preference_ex_minimum_height_3));
            }
        } else {
            holder.itemView.setMinimumHeight(CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.switch_preference_ex_minimum_height));
        }
        // Styling runs after the minimum height has been set.
        styleHelper.bind(this, holder, false);
        // Only the disabled case changes the top margin.
        if (!dividerEnabled) {
            PreferenceViewUtils.setTopMarginForCard(holder.itemView, dividerEnabled, false);
        }
    }

    private void applyLayout() {
        setLayoutResource(R.layout.switch_preference_ex_layout_resource);
    }

    /**
     * 禁用分隔线
     */
    public void disableDivider() {
        dividerEnabled = false;
    }

    /**
     * 设置分隔线样式
     *
     * @param style 分隔线样式
     */
    public void setDividerStyle(int style) {
        // NavigationHoppingFragment passes a dimension resource id here, so style is a resource
        // id.
        styleHelper.setEndInset(style);
    }

    /**
     * 设置summary区域样式。
     *
     * @param useSummaryLayout
     */
    public void setHelperFlag(boolean useSummaryLayout) {
        styleHelper.setSummaryEnabled(useSummaryLayout);
    }
}

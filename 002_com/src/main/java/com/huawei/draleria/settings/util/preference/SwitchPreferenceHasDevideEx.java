/*
 * A card-styled switch row like SwitchPreferenceEx, plus a divider and a bottom spacer controlled
 * by showDivider. When showDivider is true the divider shows and the bottom view hides; otherwise
 * the reverse. showDivider is set only by the constructor that takes a Context and a boolean,
 * after the rest of the chain has run. On bind, the method stops at the first missing holder, item
 * view or divider, so the later steps (minimum height, spacer, margin and card styling) are
 * skipped in those cases.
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
 * 类SwitchPreference卡片样式实现，(有分割线)
 */
public class SwitchPreferenceHasDevideEx extends SwitchPreference {
    private CardStyleHelper styleHelper = new CardStyleHelper();

    private View divider;

    private View bottomView;

    private boolean dividerEnabled = true;

    /**
     * Stays false unless the Context and boolean constructor sets it, so rows built through the
     * AttributeSet constructors hide the divider.
     */
    private boolean showDivider = false;

    private boolean summaryTall;

    /**
     * Goes through the AttributeSet chain with null attrs, so the style defaults are applied
     * before showDivider is stored.
     */
    public SwitchPreferenceHasDevideEx(Context context, boolean showDivider) {
        this(context, null);
        this.showDivider = showDivider;
    }

    public SwitchPreferenceHasDevideEx(Context context, AttributeSet attrs) {
        this(
                context,
                attrs,
                TypedArrayUtils.getAttr(
                        context, 2130969528, android.R.attr.switchPreferenceStyle));
    }

    public SwitchPreferenceHasDevideEx(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public SwitchPreferenceHasDevideEx(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With a null context, the helper is never initialized and the layout set by super is
        // kept.
        if (context == null) {
            return;
        }
        styleHelper.init(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchPreferenceEx);
        // When this read is skipped, summaryTall stays false and card mode keeps the helper's
        // default.
        if (ta != null) {
            summaryTall = ta.getBoolean(0, true);
            styleHelper.setCardEnabled(summaryTall);
            ta.recycle();
        }
        setLayoutResource(R.layout.switch_preference_has_devide_ex_layout_resource);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder == null) {
            return;
        }
        View itemView = holder.itemView;
        if (itemView == null){
            return;
        }
        View arrow = itemView.findViewById(R.id.switch_preference_ex_arrow);
        Drawable widget = getIcon();
        if (widget == null) {
            // There is no null check on arrow, so the layout must contain that id.
            arrow.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }

        // The divider id comes from another library's R class. The layout must include a view with
        // that id, or the remaining bind steps are skipped.
        divider = itemView.findViewById(com.huawei.updatesdk.R.id.divider);
        if (divider == null){
            return;
        }
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        View view = holder.findViewById(android.R.id.summary);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            itemView.setMinimumHeight(CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.switch_preference_ex_minimum_height));
        } else {
            itemView.setMinimumHeight(CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.switch_preference_ex_minimum_height));
        }

        bottomView = itemView.findViewById(R.id.switch_preference_has_devide_ex_bottom_view);
        // With showDivider false the spacer below the row is shown; with it true the spacer is
        // hidden and the divider takes its place.
        if (!showDivider) {
            bottomView.setVisibility(View.VISIBLE);
        } else if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (!dividerEnabled) {
            PreferenceViewUtils.setTopMarginForCard(itemView, dividerEnabled, false);
        }
        // Unlike SwitchPreferenceEx, the helper runs last here, after the divider margin has been
        // adjusted.
        styleHelper.bind(this, holder, false);
    }

    /**
     * 禁用分隔线
     */
    public void disableDivider() {
        // Takes effect at the next bind, and only if that bind reaches the margin step.
        dividerEnabled = false;
    }

    /**
     * 设置分隔线样式
     *
     * @param style 分隔线样式
     */
    public void setDividerStyle(int style) {
        // Passes the end-inset value straight to the helper, which applies it at bind time.
        styleHelper.setEndInset(style);
    }
}

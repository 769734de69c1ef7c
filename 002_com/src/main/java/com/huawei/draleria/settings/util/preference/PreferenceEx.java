/*
 * Extends Preference with CardStyleHelper card styling and a few per-row options: a layout chosen
 * by font scale, optional divider removal, and a deferred visibility for one child view. Callers
 * configure the object first. onBindViewHolder then applies the helper, the divider margin and the
 * stored visibility to the bound row. Any call to setLayoutResource sets layoutSet, which is
 * passed to the helper at bind time.
 */
package com.huawei.draleria.settings.util.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.preference.card.CardStyleHelper;
import app.font.FontScaleUtils;
import app.util3.DraleRiaLog;
import app.card2.PreferenceViewUtils;
import com.huawei.draleria.R;

/**
 * 类Preference的卡片样式实现
 */
public class PreferenceEx extends Preference {
    private CardStyleHelper styleHelper = new CardStyleHelper();
    /**
     * Becomes true on the first setLayoutResource call, including the call inside applyLayoutMode,
     * and is never reset.
     */
    private boolean layoutSet = false;
    private boolean dividerEnabled = true;

    // 当前view的可见性，可在onBindViewHolder回调前提前设置
    private int viewVisibility = View.INVISIBLE;

    // 需要修改可见性的view。onbindView根据viewVisibility变量设置可见性
    private View visibilityView = null;
    private View holderView = null;

    public PreferenceEx(Context context) {
        this(context, null);
    }

    /**
     * applyLayoutMode runs before the widget layout is set. A WidgetResId of 0 keeps the default
     * widget layout.
     */
    public PreferenceEx(Context context, int WidgetResId, boolean isSingle) {
        this(context);
        applyLayoutMode(isSingle);
        if (WidgetResId != 0) {
            setWidgetLayoutResource(WidgetResId);
        }
    }

    /**
     * 根据字体缩放状态选择布局
     *
     * @param isSingle 是否使用simple布局
     */
    public final void applyLayoutMode(boolean isSingle) {
        // Example: with isSingle false and isFontScaleBelow175 true, the help_fragment layout is
        // used and the summary helper is on. In the other branch the helper is on for both modes.
        if (FontScaleUtils.isFontScaleBelow175()) {
            setLayoutResource(isSingle ? R.layout.preference_ex_layout_resource
                    : R.layout.help_fragment_layout_resource);
            setHelperFlag(!isSingle);
        } else {
            setLayoutResource(isSingle ? R.layout.preference_ex_layout_resource_2
                    : R.layout.help_fragment_layout_resource_2);
            setHelperFlag(true);
        }
    }

    public PreferenceEx(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr, unlike the category and switch classes, so no theme style
        // attribute supplies defaults.
        this(context, attrs, 0);
    }

    public PreferenceEx(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        styleHelper.init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置辅助标志
     *
     * @param flag 标志
     */
    public void setHelperFlag(boolean flag) {
        styleHelper.setSummaryEnabled(flag);
    }

    /**
     * 初始禁用样式，子类preference可在构造函数初始化中调用该方法，禁用卡片样式。
     */
    public void initStyle() {
        styleHelper.setCardEnabled(false);
    }

    /**
     * 禁用分隔线
     */
    public void disableDivider() {
        dividerEnabled = false;
    }

    /**
     * 设置指定ID的view的可见性
     *
     * @param visibility View.INVISIBLE or View.VISIBLE
     */
    public void setViewVisibility(int visibility) {
        this.viewVisibility = visibility;
        // Before the first bind the view is null, so the value takes effect at bind time. After a
        // bind the change applies immediately.
        if (visibilityView != null) {
            visibilityView.setVisibility(viewVisibility);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (holder == null) {
            DraleRiaLog.warn("PreferenceEx ", "the holder is null.");
            return;
        }
        super.onBindViewHolder(holder);
        holderView = holder.itemView;
        styleHelper.bind(this, holder, layoutSet);
        // The top margin is adjusted only after disableDivider has been called, and only after the
        // card helper has bound the row.
        if (!dividerEnabled) {
            PreferenceViewUtils.setTopMarginForCard(holderView, dividerEnabled, false);
        }

        // Looked up again on each bind because a recycled holder can carry a different view.
        visibilityView = holder.findViewById(R.id.preference_ex_visibility_view);
        if (visibilityView != null) {
            visibilityView.setVisibility(viewVisibility);
        }
    }

    @Override
    public void setLayoutResource(int layoutResId) {
        // The flag is set before super, so it is recorded for any layout id, including one set by
        // a subclass.
        layoutSet = true;
        super.setLayoutResource(layoutResId);
    }
}

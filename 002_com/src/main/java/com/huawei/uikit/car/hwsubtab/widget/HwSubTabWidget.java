/*
 * Car sub-tab bar that reads a focus corner radius, a fading margin, a trigger-width fraction and
 * a spacious-style flag from attributes. In its constructor it turns off clipping on the tab
 * scroll container and tab strip, and puts a circular focused outline on the function view. Each
 * tab created by getSubTabView gets its own outline unless the spacious style is set. onDraw then
 * turns clipping on or off on the container's parent, depending on whether the tabs can scroll.
 * setSubTabPadding updates fading, item padding and this view's margins. setFocusPathColor
 * recolours the outlines already installed.
 */
package com.huawei.uikit.car.hwsubtab.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwsubtab.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;

/**
 * HwSubTab widget for management.
 */
public class HwSubTabWidget extends com.huawei.uikit.hwsubtab.widget.HwSubTabWidget {
    /**
     * Divisor for the function view radius: half its width.
     */
    private static final int DICHOTOMY_SIZE = 2;
    /**
     * Fraction of measured width used when the attribute is absent.
     */
    private static final float DEFAULT_THRESH_PERCENT = 0.6f;
    private static final int DEFAULT_INT = 0;

    private final int focusedCornerRadius;
    private final int fadingMargin;
    private final float threshPercent;
    /**
     * Tab strip taken from mSubTabContainer in setupClipping; stays null if the container is null.
     */
    private com.huawei.uikit.hwsubtab.widget.HwSubTabViewContainer.SlidingTabStrip mSubTabContentView;
    /**
     * Set only when the container's parent is a ViewGroup; onDraw skips its clipping toggle while
     * this is null.
     */
    private ViewGroup subTabContainerParent;
    private boolean isSpaciousStyle;
    /**
     * Field initializers run right after super(...) and before the constructor body, so this is
     * set by the time setupClipping uses it.
     */
    private Context mContext = getContext();

    public HwSubTabWidget(@NonNull Context context) {
        this(context, null);
    }

    public HwSubTabWidget(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSubTabBarStyle);
    }

    public HwSubTabWidget(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HwSubTabWidget, defStyleAttr, R.style.Widget_Emui_HwSubTabBar);
        // Falls back to dimension resources when the attribute is unset.
        focusedCornerRadius = typedArray.getDimensionPixelSize(R.styleable.HwSubTabWidget_hwFocusedCornerRadius,
                getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_clicked));
        fadingMargin = typedArray.getDimensionPixelSize(R.styleable.HwSubTabWidget_hwSubTabFadingMargin,
                getResources().getDimensionPixelSize(R.dimen.hwsubtab_fading_margin_spacious));
        threshPercent = typedArray.getFloat(R.styleable.HwSubTabWidget_hwSubTabThreshPercent, DEFAULT_THRESH_PERCENT);
        isSpaciousStyle = typedArray.getBoolean(R.styleable.HwSubTabWidget_hwIsSpaciousStyle, false);
        typedArray.recycle();
        // Uses the container built by the parent constructor, so it must follow super(...).
        setupClipping();
    }

    @Override
    protected int getAdjustTriggerWidth() {
        // Example: a measured width of 1000 px with 0.6 gives 600. The int cast truncates any
        // fraction.
        return (int) (getMeasuredWidth() * threshPercent);
    }

    @Override
    protected SubTabView getSubTabView(HwSubTab tab) {
        // With the spacious style the tab gets no outline foreground, so setFocusPathColor finds
        // nothing to recolour on it.
        SubTabView tabView = new SubTabView(getContext(), tab);
        if (!isSpaciousStyle) {
            setSubTabViewFocusDrawable(tabView);
        }
        return tabView;
    }

    /**
     * the simplify class define SubTabView for car.
     *
     */
    protected class SubTabView extends com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView {
        protected SubTabView(Context context, HwSubTab tab) {
            super(context, tab);
        }

        /**
         * Left empty so a focus change triggers no reaction in this view; focus is shown by the
         * foreground outline.
         */
        @Override
        protected void responseToFocusChanged() {

        }
    }

    /**
     * Set padding of item view for subTabView.
     *
     * @param startPadding padding start
     * @param endPadding padding end
     */
    public void setSubTabPadding(int startPadding, int endPadding) {
        // based on the total length of subTab to modify the fading edge for subTab
        int visibleWidth = getWidth() - endPadding - startPadding;
        // Example: width 1200, start 40 and end 40 give 1120 visible; a strip 1300 wide is over
        // screen, one 1000 wide is not.
        if (getSubTabContentView().getWidth() > visibleWidth) {
            getSubTabViewContainer().setOverScreen(true);
        } else {
            getSubTabViewContainer().setOverScreen(false);
        }
        getSubTabViewContainer().setFadingMargin(fadingMargin);
        getSubTabViewContainer().setItemPadding(startPadding, endPadding);
        // Clears the inner content view's padding, so the start and end space comes from the item
        // padding and margins set here.
        View contentView = findViewById(R.id.ll_hwsubtab_contentView);
        if (contentView != null) {
            contentView.setPadding(DEFAULT_INT, DEFAULT_INT, DEFAULT_INT, DEFAULT_INT);
        }
        // finally to modify the position of subtab
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Only FrameLayout parameters are changed. Each call adds to the current margins, so a
        // leftMargin of 0 and a start of 40 give 40 after one call and 80 after two.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParamsChild = (FrameLayout.LayoutParams) layoutParams;
            // In right-to-left layout the start side is on the right, so the two paddings go to
            // the opposite margins.
            if (getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                layoutParamsChild.setMargins(layoutParamsChild.leftMargin + startPadding,
                        layoutParamsChild.topMargin, layoutParamsChild.rightMargin + endPadding,
                        layoutParamsChild.bottomMargin);
            } else {
                layoutParamsChild.setMargins(layoutParamsChild.leftMargin + endPadding,
                        layoutParamsChild.topMargin, layoutParamsChild.rightMargin + startPadding,
                        layoutParamsChild.bottomMargin);
            }
            // Setting the parameters again applies the changed margins.
            this.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // all subtab width is bigger than visible width, clip is true
        if (subTabContainerParent != null) {
            // When the tabs cannot scroll, clipping is turned off so children may draw beyond the
            // parent's bounds and padding. This check runs on every draw.
            if (mSubTabContainer.canScroll()) {
                subTabContainerParent.setClipChildren(true);
                subTabContainerParent.setClipToPadding(true);
            } else {
                subTabContainerParent.setClipChildren(false);
                subTabContainerParent.setClipToPadding(false);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void setFocusPathColor(int focusPathColor) {
        super.setFocusPathColor(focusPathColor);
        // If either view is missing, nothing is recoloured, including the function view.
        if (mFunctionView == null || mSubTabContentView == null) {
            return;
        }
        updateFocusColor(mFunctionView.getForeground());
        int subTabCount = getSubTabCount();
        // Walks the strip's children up to getSubTabCount(); children that are not SubTabView are
        // skipped.
        for (int i = 0; i < subTabCount; i++) {
            View child = mSubTabContentView.getChildAt(i);
            if (child instanceof SubTabView) {
                updateFocusColor(((SubTabView) child).getForeground());
            }
        }
    }

    /**
     * Turning off clipping on both the container and the strip lets children draw outside their
     * own bounds.
     */
    private void setupClipping() {
        if (null != mSubTabContainer) {
            mSubTabContainer.setClipChildren(false);
            mSubTabContainer.setClipToPadding(false);
            mSubTabContentView = mSubTabContainer.getTabStrip();
            ViewParent parent = mSubTabContainer.getParent();
            if (parent instanceof ViewGroup) {
                subTabContainerParent = (ViewGroup) parent;
            }
        }

        if (null != mSubTabContentView) {
            mSubTabContentView.setClipChildren(false);
            mSubTabContentView.setClipToPadding(false);
        }

        // Runs last, once mFunctionView is known from the parent.
        applyFunctionViewFocusDrawable();
    }

    private void applyFunctionViewFocusDrawable() {
        if (mFunctionView == null) {
            return;
        }
        // Installed as a foreground with no base drawable, so the function view's background is
        // left alone.
        HwOutlineDrawable functionViewFocusedDrawable = new HwFocusedOutlineDrawable(mContext, null,
                mFunctionView, mFunctionView, false);
        float width = mContext.getResources().getDimension(R.dimen.hwsubtab_function_view_width);
        int outlineColor = getFocusPathColor();
        // Example: a function view width of 48 px gives a radius of 24 px.
        functionViewFocusedDrawable.setOutlineRadius(width / DICHOTOMY_SIZE);
        functionViewFocusedDrawable.setOutlineColor(outlineColor);

        mFunctionView.setDefaultFocusHighlightEnabled(false);
        mFunctionView.setForeground(functionViewFocusedDrawable);
        mFunctionView.setFocusable(true);
        mFunctionView.setClickable(true);
    }

    private void setSubTabViewFocusDrawable(SubTabView subTabView) {
        HwOutlineDrawable focusedOutlineDrawable = new HwFocusedOutlineDrawable(mContext, null,
                subTabView, subTabView, false);
        int subTabItemMargin = getSubTabItemMargin();
        // With an item margin of 8 the rect is (-8, 0, 8, 0): horizontal values only, vertical
        // offsets zero.
        Rect offsetRect = new Rect(-subTabItemMargin, 0, subTabItemMargin, 0);
        int focusedPathColor = getFocusPathColor();
        focusedOutlineDrawable.setOffsetRect(offsetRect);
        focusedOutlineDrawable.setOutlineRadius(focusedCornerRadius);
        focusedOutlineDrawable.setOutlineColor(focusedPathColor);

        // Turns off the platform highlight so only this outline marks focus.
        subTabView.setDefaultFocusHighlightEnabled(false);
        subTabView.setForeground(focusedOutlineDrawable);
        subTabView.setFocusable(true);
        subTabView.setClickable(true);
    }

    /**
     * Reads the colour from getFocusPathColor(), which relies on super.setFocusPathColor running
     * first; any other drawable is left unchanged.
     */
    private void updateFocusColor(Drawable drawable) {
        if (drawable instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) drawable).setOutlineColor(getFocusPathColor());
        }
    }
}

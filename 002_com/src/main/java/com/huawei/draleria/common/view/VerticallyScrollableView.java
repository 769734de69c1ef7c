/*
 * A ScrollView that always reports itself as vertically scrollable and places a DragScrollbarView
 * beside itself when its parent is a FrameLayout. The scrollbar is created once, bound to this
 * view and added to the parent on attach, then removed from the remembered parent on detach, so
 * attach and detach must pair up for it to follow the view between parents.
 */
package com.huawei.draleria.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.huawei.uikit.car.hwscrollbarview.R;

import huawei.android.widget.ScrollView;

public class VerticallyScrollableView extends ScrollView {
    private ViewParent parentView;

    private DragScrollbarView scrollbarView;

    public VerticallyScrollableView(Context context) {
        this(context, null);
    }

    public VerticallyScrollableView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public VerticallyScrollableView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VerticallyScrollableView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns true for both directions whatever the content size or scroll position, so callers
     * checking it always see room to scroll.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Kept so the scrollbar can be removed from the same parent after detaching, when
        // getParent may no longer return it.
        parentView = getParent();
        attachScrollbar();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (parentView instanceof FrameLayout) {
            if (scrollbarView != null) {
                ((ViewGroup) parentView).removeView(scrollbarView);
            }
        }
    }

    private void attachScrollbar() {
        if (scrollbarView == null) {
            scrollbarView = new DragScrollbarView(getContext(), R.style.Widget_Emui_HwScrollbarView);
        }
        // A scrollbar that still has a parent is not added again, which avoids adding it twice.
        if (scrollbarView.getParent() != null) {
            return;
        }
        ViewParent viewParent = getParent();
        if (viewParent instanceof FrameLayout) {
            // The layout params are set and the scroll view bound before the scrollbar joins the
            // parent.
            scrollbarView.initLayoutParams();
            scrollbarView.bindScrollView(this);
            ((FrameLayout) viewParent).addView(scrollbarView);
        }
    }
}

/*
 * A swipe pager for the operation carousel with two switches. It stops the parent from taking the
 * gesture when it holds more than one page and either the land flag is false or the card data
 * center turns off parent sliding. It neither intercepts nor handles touches while sliding is
 * switched off. After reattaching to a window, it re-selects its current page by stepping one page
 * forward and back.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

public class OperationCardViewPager extends HwViewPager {

    // 卡片是否滑动
    private boolean canSlide = true;
    /**
     * Set by the owning card from its landscape check; while false, parent interception is blocked
     * during touches in dispatchTouchEvent.
     */
    private boolean land = true;

    public OperationCardViewPager(@NonNull Context context) {
        super(context);
    }

    public OperationCardViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Parent interception is blocked only with two or more pages and either the land flag
        // false or parent sliding disabled; with zero or one page the parent may still take the
        // gesture.
        if ((!land || !CardDataCenter.getInstance().isParentSlideEnabled()) && getAdapter() != null
                && getAdapter().getCount() > 1) {
            if (getParent() != null) {
                // 禁止父控件消费事件，这样触摸后由HwViewPager自己消费
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int currentItem = getCurrentItem();
        if (getAdapter() != null && getAdapter().getCount() > 1 && currentItem >= 0) {
            // Steps to the next page and straight back without animation, so the selection ends
            // where it was; e.g. with 3 pages at item 2 it visits 0, then returns to 2.
            setCurrentItem((currentItem + 1) % getAdapter().getCount(), false);
            setCurrentItem(currentItem % getAdapter().getCount(), false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent lets touches pass to the parent, so a carousel
        // with sliding switched off cannot be swiped.
        if (!canSlide) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setIsCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setIsLand(boolean land) {
        this.land = land;
    }
}

package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

/**
 * The pager of the phone icon grid: each page is a grid of icons. The sensitivity scales the
 * horizontal swipe, so a shorter swipe turns the page.
 */
public class RecyclerViewPager extends HwViewPager {
    private float sensitivity = 1.0f;

    private float downX;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity > 0 ? sensitivity : 1.0f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return super.onTouchEvent(event);
        }
        // The distance from the touch-down point is multiplied by the sensitivity.
        float scaledX = downX + (event.getX() - downX) * sensitivity;
        event.setLocation(scaledX, event.getY());
        return super.onTouchEvent(event);
    }
}

/*
 * Acts as a plain ScrollView, except that on each touch-down it asks its parent to stop
 * intercepting. For the rest of that gesture an enclosing view group, such as an outer scroller,
 * cannot take the events from it.
 */
package com.huawei.draleria.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PhoneParkDetailScrollView extends ScrollView {
    public PhoneParkDetailScrollView(Context context) {
        super(context);
    }

    public PhoneParkDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneParkDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhoneParkDetailScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A null event is never intercepted.
        if (event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }
}

/*
 * Single-purpose text view for scrolling chip text. It makes itself focusable at construction and
 * forwards only window-focus gains to the superclass, so losing window focus never reaches
 * TextView's own focus handling.
 */
package com.huawei.hicar.carvoice.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.car.hwtextview.widget.HwTextView;

/**
 * 跑马灯效果的文本类
 *
 */
public class MarqueTextView extends HwTextView {
    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Focus loss is swallowed on purpose; dropping this check would hand losses to HwTextView
        // as well.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}

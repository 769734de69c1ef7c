/*
 * A HwTextView that makes itself focusable when built, takes its text color from the primary text
 * color resource, and forwards only window-focus gains to HwTextView, so a loss of window focus
 * never reaches the parent's handling.
 */
package com.huawei.draleria.voicemodule.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.draleria.R;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

/**
 * MarqueTextView
 *
 */
public class MarqueTextView extends HwTextView {
    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MarqueTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Focusable so single-line marquee text can scroll while the view holds focus.
        setFocusable(true);
        setThemeColor(context);
    }

    private void setThemeColor(Context context) {
        setTextColor(context.getColor(R.color.emui_color_text_primary));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // only gaining window focus is passed on, losing it is ignored
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}

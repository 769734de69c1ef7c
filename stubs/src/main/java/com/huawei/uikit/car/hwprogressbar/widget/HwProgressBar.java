/*
 * Stand-in for the maker UI kit progress bar, car style (com.huawei.uikit.car.hwprogressbar.widget.HwProgressBar): a
 * plain HwProgressBar.
 */
package com.huawei.uikit.car.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwProgressBar extends com.huawei.uikit.hwprogressbar.widget.HwProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

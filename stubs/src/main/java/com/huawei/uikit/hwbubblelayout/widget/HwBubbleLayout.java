/*
 * Stand-in for the maker UI kit bubble layout (com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout): a plain
 * FrameLayout.
 */
package com.huawei.uikit.hwbubblelayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwBubbleLayout extends FrameLayout {
    public HwBubbleLayout(Context context) {
        super(context);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

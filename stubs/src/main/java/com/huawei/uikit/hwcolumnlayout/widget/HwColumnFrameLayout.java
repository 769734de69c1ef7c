/*
 * Stand-in for the maker UI kit column frame layout (com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout): a
 * plain FrameLayout.
 */
package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HwColumnFrameLayout extends FrameLayout {
    public HwColumnFrameLayout(Context context) {
        super(context);
    }

    public HwColumnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

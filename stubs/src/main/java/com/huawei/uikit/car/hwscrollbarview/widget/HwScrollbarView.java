/*
 * Stand-in for the maker UI kit scroll bar, car style (com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView): a
 * plain HwScrollbarView.
 */
package com.huawei.uikit.car.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwScrollbarView extends com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView {
    public HwScrollbarView(Context context) {
        super(context);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

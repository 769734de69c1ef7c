/*
 * Stand-in for the maker UI kit image view, car style (com.huawei.uikit.car.hwimageview.widget.HwImageView): a plain
 * HwImageView.
 */
package com.huawei.uikit.car.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwImageView extends com.huawei.uikit.hwimageview.widget.HwImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

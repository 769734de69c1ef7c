/*
 * A LinearLayout that discards every padding request: both the absolute and the relative setter
 * pass zeros to the parent, so this container ends up with no padding on any side, whatever values
 * callers supply.
 */
package com.huawei.hicar.settings.car;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 图片外部layout
 *
 */
public class ImagePrefLayout extends LinearLayout {
    public ImagePrefLayout(Context context) {
        super(context);
    }

    public ImagePrefLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePrefLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImagePrefLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The arguments are ignored, so setPadding(16, 8, 16, 8) still leaves all four paddings at
        // 0.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(0, 0, 0, 0);
    }
}

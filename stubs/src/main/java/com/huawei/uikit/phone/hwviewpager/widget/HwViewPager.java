/*
 * Stand-in for the maker UI kit view pager, phone style (com.huawei.uikit.phone.hwviewpager.widget.HwViewPager): a
 * plain HwViewPager.
 */
package com.huawei.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwViewPager extends com.huawei.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

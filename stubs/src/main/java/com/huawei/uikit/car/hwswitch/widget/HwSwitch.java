/*
 * Stand-in for the maker UI kit switch, car style (com.huawei.uikit.car.hwswitch.widget.HwSwitch): a plain HwSwitch.
 */
package com.huawei.uikit.car.hwswitch.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwSwitch extends com.huawei.uikit.hwswitch.widget.HwSwitch {
    public HwSwitch(Context context) {
        super(context);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

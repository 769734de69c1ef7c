/*
 * Stand-in for the maker UI kit's list pop-up (com.huawei.uikit.hwspinner.widget.HwListPopupWindow): a plain
 * ListPopupWindow.
 */
package com.huawei.uikit.hwspinner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;

public class HwListPopupWindow extends ListPopupWindow {
    public HwListPopupWindow(Context context) {
        super(context);
    }

    public HwListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

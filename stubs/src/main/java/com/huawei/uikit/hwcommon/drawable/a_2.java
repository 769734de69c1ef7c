/*
 * Stand-in for the maker UI kit's focus outline under its short name (com.huawei.uikit.hwcommon.drawable.a_2).
 */
package com.huawei.uikit.hwcommon.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class a_2 extends HwFocusedOutlineDrawable {
    public a_2(Context context, Drawable wrapped, View ownerView, View outlineView, boolean isOutside) {
        super(context, wrapped, ownerView, outlineView, isOutside);
    }

    /** Sets whether the outline shows only while the view's window has focus. */
    public void a(boolean isSensitive) {
        setWindowFocusSensitive(isSensitive);
    }
}

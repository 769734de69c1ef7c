/*
 * Stand-in for the maker UI kit's focus outline (com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable):
 * the outline shows while the view is focused and its window has focus (unless asked otherwise), inside the
 * bounds or just outside them.
 */
package com.huawei.uikit.hwcommon.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HwFocusedOutlineDrawable extends HwOutlineDrawable {
    private boolean isWindowFocusSensitive = true;

    public HwFocusedOutlineDrawable(Context context, Drawable wrapped, View ownerView, View outlineView,
            boolean isOutside) {
        super(context, wrapped, ownerView, outlineView);
        if (isOutside) {
            float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
            setOutlineDistance(Math.round(2 * density));
        }
    }

    /** Sets whether the outline shows only while the view's window has focus. */
    public void setWindowFocusSensitive(boolean isSensitive) {
        isWindowFocusSensitive = isSensitive;
        invalidateSelf();
    }

    @Override
    protected boolean updateOutline(int[] state) {
        boolean isFocused = false;
        for (int item : state) {
            if (item == android.R.attr.state_focused) {
                isFocused = true;
                break;
            }
        }
        View owner = getOwnerView();
        if (isWindowFocusSensitive && owner != null && owner.isAttachedToWindow() && !owner.hasWindowFocus()) {
            isFocused = false;
        }
        boolean wasShown = isOutlineShown();
        setOutlineShown(isFocused);
        return wasShown != isFocused;
    }
}

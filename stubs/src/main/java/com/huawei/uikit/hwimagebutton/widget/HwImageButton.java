/*
 * Stand-in for the maker UI kit image button (com.huawei.uikit.hwimagebutton.widget.HwImageButton): a ImageButton
 * that keeps the colour of its focus outline.
 */
package com.huawei.uikit.hwimagebutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HwImageButton extends ImageButton {
    private int focusPathColor = 0xFF256FFF;

    public HwImageButton(Context context) {
        super(context);
    }

    public HwImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFocusPathColor() {
        return focusPathColor;
    }

    /** Sets the colour of the focus outline. */
    public void setFocusPathColor(int focusPathColor) {
        this.focusPathColor = focusPathColor;
        invalidate();
    }
}

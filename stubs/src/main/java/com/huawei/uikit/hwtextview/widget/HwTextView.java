/*
 * Stand-in for the maker UI kit text view (com.huawei.uikit.hwtextview.widget.HwTextView): a
 * TextView whose text shrinks to fit, from its size down to a minimum in steps, and that keeps
 * the colour of its focus outline.
 */
package com.huawei.uikit.hwtextview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class HwTextView extends TextView {
    private static final int DEFAULT_FOCUS_COLOR = Color.rgb(0x25, 0x6F, 0xFF);

    private int focusPathColor = DEFAULT_FOCUS_COLOR;
    private int autoMinSize;
    private int autoStep = 1;
    private int autoUnit = TypedValue.COMPLEX_UNIT_SP;

    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the smallest size that the text may shrink to and the step it shrinks by.
     *
     * @param minSize the smallest size
     * @param step the step
     * @param unit the unit of both, one of TypedValue.COMPLEX_UNIT_*
     */
    public void setAutoTextInfo(int minSize, int step, int unit) {
        autoMinSize = minSize;
        autoStep = Math.max(1, step);
        autoUnit = unit;
        applyAutoSize();
    }

    /**
     * Sets the size of the text, which shrinks down to the minimum when the text does not fit.
     *
     * @param unit the unit, one of TypedValue.COMPLEX_UNIT_*
     * @param size the size
     */
    public void setAutoTextSize(int unit, float size) {
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
        setTextSize(unit, size);
        applyAutoSize();
    }

    private void applyAutoSize() {
        if (autoMinSize <= 0) {
            return;
        }
        float maxPx = getTextSize();
        float minPx = TypedValue.applyDimension(autoUnit, autoMinSize, getResources().getDisplayMetrics());
        float stepPx = TypedValue.applyDimension(autoUnit, autoStep, getResources().getDisplayMetrics());
        if (minPx >= maxPx || stepPx <= 0) {
            return;
        }
        int max = (int) maxPx;
        int min = (int) minPx;
        int step = Math.max(1, (int) stepPx);
        max = min + (max - min) / step * step;
        if (max > min) {
            setAutoSizeTextTypeUniformWithConfiguration(min, max, step, TypedValue.COMPLEX_UNIT_PX);
        }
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

/*
 * Extends the car progress button so that styled attributes set the progress bar's minimum height
 * and the percentage text's padding and size, and so that its focus outline is drawn around the
 * outside of the button. The constructors read the attributes once through applyAttributes.
 * onAttachedToWindow turns off the parent's clipping so the outline beyond the view's bounds stays
 * visible. onWindowFocusChanged forces a redraw because onDrawFocusedDrawable draws only while the
 * window has focus.
 */
package com.huawei.draleria.launcher.views;

import com.huawei.uikit.car.hwprogressbutton.widget.HwProgressButton;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwprogressbutton.R;
import com.huawei.uikit.hwcommon.utils.HwReflectUtil;

public class CarHwProgressButton extends HwProgressButton {
    public CarHwProgressButton(@NonNull Context context) {
        this(context, null);
    }

    public CarHwProgressButton(@NonNull Context context, AttributeSet attrs) {
        // Both shorter constructors chain here with a fixed default style attribute, so every
        // construction path ends in the same attribute pass.
        this(context, attrs, 2130969079);
    }

    public CarHwProgressButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after the super constructor because it works on the progress bar and
        // percentage views reached through getProgressBar and getPercentage.
        applyAttributes(super.getContext(), attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HwProgressButton, defStyleAttr, 0);
        // Values are read by index in the HwProgressButton styleable array, and an attribute that
        // is not set yields 0 pixels.
        int minHeight = typedArray.getDimensionPixelSize(1, 0);
        int paddingStart = typedArray.getDimensionPixelSize(2, 0);
        int paddingEnd = typedArray.getDimensionPixelSize(3, 0);
        int textSize = typedArray.getDimensionPixelSize(0, 0);

        if (getProgressBar() != null) {
            // ProgressBar.setMinHeight exists only from Android Q, so older releases write the
            // mMinHeight field through reflection instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getProgressBar().setMinHeight(minHeight);
            } else {
                HwReflectUtil.setObject("mMinHeight", getProgressBar(), minHeight, ProgressBar.class);
            }
        }

        if (getPercentage() != null) {
            // The button's own padding is zeroed, and the start and end insets move onto the
            // percentage text instead.
            setPadding(0, 0, 0, 0);
            getPercentage().setPadding(paddingStart, 0, paddingEnd, 0);
            getPercentage().setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Recycling comes after every read, because the TypedArray must not be used once it is
        // recycled.
        typedArray.recycle();
    }

    @Override
    protected void onDrawFocusedDrawable(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Drawable focus = getFocusedDrawable();
        if (focus instanceof GradientDrawable && hasWindowFocus()) {
            GradientDrawable drawable = (GradientDrawable) focus;
            // The outline extends outward by the path width plus the padding on each side; for a
            // 200 by 80 view with width 2 and padding 3, the bounds run from (-5,-5) to (205,85).
            drawable.setBounds(
                    (int) (-getFocusedPathWidth() - getFocusedPathPadding()),
                    (int) (-getFocusedPathWidth() - getFocusedPathPadding()),
                    (int) (getWidth() + getFocusedPathWidth() + getFocusedPathPadding()),
                    (int) (getHeight() + getFocusedPathWidth() + getFocusedPathPadding()));
            // Shifting by the negative scroll places the outline over the view's visible area, and
            // the second translate restores the canvas for later drawing.
            canvas.translate(-getScrollX(), -getScrollY());
            drawable.draw(canvas);
            canvas.translate(getScrollX(), getScrollY());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) getParent();
            // Without these two calls, the parent would clip the parts of the focus outline drawn
            // outside this view's bounds.
            parentGroup.setClipChildren(false);
            parentGroup.setClipToPadding(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // onDrawFocusedDrawable depends on hasWindowFocus, so a redraw is needed whenever window
        // focus changes.
        if (getFocusedDrawable() != null) {
            invalidate();
        }
    }
}

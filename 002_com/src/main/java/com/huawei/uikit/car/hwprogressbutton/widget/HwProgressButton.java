package com.huawei.uikit.car.hwprogressbutton.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwprogressbutton.R;
import com.huawei.uikit.hwcommon.utils.HwReflectUtil;

/**
 * Adapte in car to the progress display.
 * The distance from the progress bar to the text can be adjusted by setting the paddingStart and paddingEnd.
 */
public class HwProgressButton extends com.huawei.uikit.hwprogressbutton.widget.HwProgressButton {

    /**
     * HwProgressButtons constructor function, which can pass in context.
     *
     * @param context Here refers to the activity context passed to the view. The view internally
     *                obtains information from this context, such as theme to set the view style, etc.
     */
    public HwProgressButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * HwProgressButtons constructor function, which can pass in context and attrs.
     *
     * @param context Here refers to the activity context passed to the view. The view internally
     *                obtains information from this context, such as theme to set the view style, etc.
     * @param attrs The attribute collection of XML controls.
     */
    public HwProgressButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwProgressButtonStyle);
    }

    /**
     * HwProgressButtons constructor function, which can pass in context, attrs and defStyleAttr.
     *
     * @param context Here refers to the activity context passed to the view. The view internally
     *                obtains information from this context, such as theme to set the view style, etc.
     * @param attrs The attribute collection of XML controls.
     * @param defStyleAttr  The default style properties of the control.
     */
    public HwProgressButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * Every dimension defaults to 0 when the attribute is missing.
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.HwProgressButton, defStyleAttr, 0);
        int minHeight = typedArray.getDimensionPixelSize(R.styleable.HwProgressButton_android_minHeight, 0);
        int paddingStart = typedArray.getDimensionPixelSize(R.styleable.HwProgressButton_android_paddingStart, 0);
        int paddingEnd = typedArray.getDimensionPixelSize(R.styleable.HwProgressButton_android_paddingEnd, 0);
        int textSize = typedArray.getDimensionPixelSize(R.styleable.HwProgressButton_android_textSize, 0);

        if (getProgressBar() != null) {
            // ProgressBar.setMinHeight only exists from Android Q (API 29); older versions write
            // the field by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getProgressBar().setMinHeight(minHeight);
            } else {
                HwReflectUtil.setObject("mMinHeight", getProgressBar(), minHeight, ProgressBar.class);
            }
        }

        if (getPercentage() != null) {
            // Clears the button's own padding so that paddingStart and paddingEnd apply only
            // around the percentage text, setting the gap between the progress bar and the text.
            setPadding(0, 0, 0, 0);
            getPercentage().setPadding(paddingStart, 0, paddingEnd, 0);
            // The size is already in pixels from getDimensionPixelSize.
            getPercentage().setAutoTextSize(0, textSize);
        }
        // Recycled only after all reads, since the values above come from this array.
        typedArray.recycle();
    }

    /**
     * The behaviour of onAttachedToWindow, viewgroup clipping children and clipToPadding property were disabled.
     *
     */
    @Override
    protected void onAttachedToWindow() {
        // The focus outline extends past the view's bounds, so the parent must not clip children
        // or its padding area, or the outline would be cut off.
        super.onAttachedToWindow();
        if (this.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) this.getParent();
                parent.setClipChildren(false);
                parent.setClipToPadding(false);
        }
    }

    /**
     * The behaviour draws the focused area and sets the corresponding attributes.
     *
     * @param canvas Canvas drawing brush
     */
    @Override
    protected void onDrawFocusedDrawable(Canvas canvas) {
        // A null canvas draws nothing.
        if (canvas == null) {
            return;
        }
        Drawable drawable = getFocusedDrawable();
        if (drawable instanceof GradientDrawable) {
            // The outline is drawn only while the window has focus; onWindowFocusChanged forces a
            // redraw when this changes.
            if (hasWindowFocus()) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                // The bounds grow by path width plus padding on every side. With width 2, padding
                // 3 and a 100x40 view, they are (-5, -5, 105, 45).
                gradientDrawable.setBounds((int) (-getFocusedPathWidth() - getFocusedPathPadding()),
                        (int) (-getFocusedPathWidth() - getFocusedPathPadding()),
                        (int) (getWidth() + getFocusedPathWidth() + getFocusedPathPadding()),
                        (int) (getHeight() + getFocusedPathWidth() + getFocusedPathPadding()));

                // Offsets drawing by the scroll position. The reverse translate afterwards
                // restores the canvas for whatever is drawn next.
                canvas.translate(-getScrollX(), -getScrollY());
                gradientDrawable.draw(canvas);
                canvas.translate(getScrollX(), getScrollY());
            }
        }
    }

    /**
     * Redraw the focus area when the view regains or loses focus
     *
     * @param hasFocus The hasFocus parameter is true if the control is obtaining focus,
     *                 and false if the control is losing focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Without a focused drawable there is nothing to redraw.
        if (getFocusedDrawable() != null) {
            invalidate();
        }
    }
}

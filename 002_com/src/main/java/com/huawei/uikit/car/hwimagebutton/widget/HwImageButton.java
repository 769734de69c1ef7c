/*
 * Extends the base image button with a focus outline drawn as its foreground. The constructor
 * reads the outline width and padding from styled attributes and then builds a
 * HwFocusedOutlineDrawable from them, with its border flag always true. Attaching to a window
 * turns off clipping in the direct parent, and setFocusPathColor re-colors the existing outline
 * after the base class stores the new color.
 */
package com.huawei.uikit.car.hwimagebutton.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;
import com.huawei.uikit.hwimagebutton.R;

/**
 * HwImageButton Class with a focus outline
 */
public class HwImageButton extends com.huawei.uikit.hwimagebutton.widget.HwImageButton {

    /**
     * Both fields are set by readAttributes and fall back to 0 when the attribute is absent.
     */
    private int focusedPathWidth;
    private int focusedPathPadding;

    /**
     * constructor
     *
     * @param context Context
     */
    public HwImageButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public HwImageButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwImageButtonStyle);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    public HwImageButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before setFocusDrawable, which copies these fields into the outline drawable.
        readAttributes(context, attrs, defStyleAttr);
        setFocusDrawable(context);
    }

    /**
     * read Attributes
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwImageButton, defStyleAttr, 0);
        if (typedArray != null) {
            focusedPathWidth = typedArray.getDimensionPixelSize(R.styleable.HwImageButton_hwFocusedPathWidth, 0);
            focusedPathPadding = typedArray.getDimensionPixelSize(R.styleable.HwImageButton_hwFocusedPathPadding, 0);
            typedArray.recycle();
        }
    }

    /**
     * set Focus Drawable
     *
     * @param context Context
     */
    private void setFocusDrawable(Context context) {
        // The border flag is passed as true unconditionally, unlike the button above, which ties
        // it to a non-zero padding.
        HwOutlineDrawable hwFocusedOutlineDrawable = new HwFocusedOutlineDrawable(context,
                null, this, this, true);
        hwFocusedOutlineDrawable.setOutlineColor(getFocusPathColor());
        hwFocusedOutlineDrawable.setOutlineWidth(focusedPathWidth);
        hwFocusedOutlineDrawable.setOutlineDistance(focusedPathPadding);
        // Turns off the platform focus highlight so the outline foreground is the only focus
        // indicator.
        setDefaultFocusHighlightEnabled(false);
        setForeground(hwFocusedOutlineDrawable);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        disableParentClipping(this.getParent());
    }

    /**
     * update the HwFocusedOutlineDrawable color
     */
    private void updateFocusPathColor() {
        Drawable hwFocusedOutlineDrawable = this.getForeground();
        // The instanceof check skips the update when the foreground has been replaced by something
        // other than the focus outline.
        if (hwFocusedOutlineDrawable instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) hwFocusedOutlineDrawable).setOutlineColor(getFocusPathColor());
        }
    }

    /**
     * setFocusPathColor
     *
     * @param pathColor int
     */
    @Override
    public void setFocusPathColor(int pathColor) {
        super.setFocusPathColor(pathColor);
        updateFocusPathColor();
    }

    /**
     * allow disable parent`s clipping
     *
     * @param viewParent parent view
     */
    private void disableParentClipping(ViewParent viewParent) {
        // A null parent or one that is not a ViewGroup fails the instanceof test and is left
        // untouched.
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewParentNew = (ViewGroup) viewParent;
            viewParentNew.setClipChildren(false);
            viewParentNew.setClipToPadding(false);
        }
    }
}

/*
 * Gives a FrameLayout a focus outline foreground and lets it and its parent draw past their
 * bounds. After inflation it turns off its own child and padding clipping, disables the default
 * focus highlight and calls setForeground with null. The override of setForeground wraps the given
 * drawable in an HwFocusedOutlineDrawable and installs that wrapper instead. On attach it turns
 * off clipping on its direct parent as well.
 */
package com.huawei.draleria.common.carfocus.baseview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

/**
 * FrameLayout that draws a focus outline and lets its content draw outside its bounds
 */
public class BaseFrameLayout extends FrameLayout {
    /**
     * Set by every setForeground call and replaced on each call, so it is non-null once inflation
     * has finished.
     */
    private HwFocusedOutlineDrawable focusOutlineDrawable;

    public BaseFrameLayout(Context context) {
        this(context, null);
    }

    public BaseFrameLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle, 0);
    }

    private void disableClipping() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Set parent isClipChildren false, allow drawing outside
     *
     * @param view parent view
     */
    private void setParentCanDrawOut(ViewParent view) {
        // Only the direct parent is changed, and only when it is a ViewGroup.
        if (view != null && (view instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setParentCanDrawOut(getParent());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        disableClipping();
        setDefaultFocusHighlightEnabled(false);
        // A null foreground still goes through the override, which creates the outline wrapper
        // that setFocusDrawableRadius needs.
        Drawable foreground = null;
        setForeground(foreground);
    }

    /**
     * Set the radius of the focus outline
     *
     * @param radius set focus radius
     */
    public void setFocusDrawableRadius(float radius) {
        // Before any setForeground call this does nothing, and the radius is not kept for later
        // wrappers.
        if (focusOutlineDrawable != null) {
            focusOutlineDrawable.setOutlineRadius(radius);
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Each call builds a new wrapper, so a radius set earlier is not carried over and must be
        // set again afterwards.
        focusOutlineDrawable = new HwFocusedOutlineDrawable(getContext(), drawable, this, this, true);
        focusOutlineDrawable.setWindowFocusSensitive(false);
        super.setForeground(focusOutlineDrawable);
    }
}

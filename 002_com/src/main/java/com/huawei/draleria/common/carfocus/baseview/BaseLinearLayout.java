/*
 * Gives a LinearLayout a focus outline foreground and lets it and its parent draw past their
 * bounds. After inflation it turns off clipping, disables the default focus highlight, installs an
 * outline wrapper around a null foreground and applies a radius read from a dimension resource.
 * setFocusChild swaps in a wrapper built for a given child, reusing the last foreground drawable
 * and the stored radius. Both the radius and the outline color go to whichever wrapper is current.
 */
package com.huawei.draleria.common.carfocus.baseview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

/**
 * LinearLayout that draws a focus outline and lets its content draw outside its bounds
 */
public class BaseLinearLayout extends LinearLayout {
    private HwFocusedOutlineDrawable focusOutlineDrawable;

    /**
     * Kept so that setFocusChild can apply the same radius to the new wrapper it builds.
     */
    private float focusRadius;

    /**
     * The last drawable given to setForeground, which setFocusChild wraps again for the child.
     */
    private Drawable foreground;

    public BaseLinearLayout(Context context) {
        this(context, null);
    }

    public BaseLinearLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseLinearLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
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
        // Non-ViewGroup parents are left unchanged.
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
        Drawable foreground = null;
        setForeground(foreground);
        // This runs after setForeground, so the wrapper exists and takes the radius at once.
        if (getResources() != null) {
            // dimension resource for the focus outline radius
            int radius = getResources().getDimensionPixelSize(R.dimen.base_linear_layout_radius);
            setFocusDrawableRadius(radius);
        }
    }

    /**
     * Set focus child
     *
     * @param child focus child view
     */
    public void setFocusChild(View child) {
        // A null child keeps the current wrapper unchanged.
        if (child == null) {
            return;
        }
        // Passes the child where setForeground passes this, and the stored radius is applied
        // straight away.
        focusOutlineDrawable = new HwFocusedOutlineDrawable(getContext(), foreground, this, child, true);
        focusOutlineDrawable.setWindowFocusSensitive(false);
        focusOutlineDrawable.setOutlineRadius(focusRadius);
        super.setForeground(focusOutlineDrawable);
    }

    /**
     * Set the radius of the focus outline
     *
     * @param radius set focus radius
     */
    public void setFocusDrawableRadius(float radius) {
        focusRadius = radius;
        if (focusOutlineDrawable != null) {
            focusOutlineDrawable.setOutlineRadius(radius);
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        foreground = drawable;
        // The new wrapper does not get focusRadius, so callers set the radius after this call, as
        // onFinishInflate does.
        focusOutlineDrawable = new HwFocusedOutlineDrawable(getContext(), drawable, this, this, true);
        focusOutlineDrawable.setWindowFocusSensitive(false);
        super.setForeground(focusOutlineDrawable);
    }

    protected void setOutlineColor(int color) {
        // Has no effect until a wrapper exists; invalidate makes the new color show.
        if (focusOutlineDrawable != null) {
            focusOutlineDrawable.setOutlineColor(color);
            invalidate();
        }
    }
}

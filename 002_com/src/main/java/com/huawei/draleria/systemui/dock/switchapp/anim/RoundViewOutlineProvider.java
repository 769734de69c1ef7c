package com.huawei.draleria.systemui.dock.switchapp.anim;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 *  圆角轮廓工具
 *
 */
public class RoundViewOutlineProvider extends ViewOutlineProvider {
    /**
     * Left and top start at 0. The setter names match ObjectAnimator property names, so an
     * instance can be an animation target. Each setter invalidates the outline so getOutline runs
     * again with the new bounds.
     */
    private int mTop;
    private int mLeft;
    private int mRight;
    private int mBottom;
    private View mView;
    private int mRadius;

    /**
     * Instantiates a new Round view outline provider.
     *
     * @param view   the view
     * @param radius the corner radius of the outline.
     * @param right  the right of the outline bounds.
     * @param bottom the bottom of the outline bounds.
     */
    public RoundViewOutlineProvider(View view, int radius, int right, int bottom) {
        // view must be non-null, since every setter calls invalidateOutline on it.
        mView = view;
        mRadius = radius;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * Set bottom.
     *
     * @param bottom the bottom of the outline bounds.
     */
    public void setBottom(int bottom) {
        mBottom = bottom;
        mView.invalidateOutline();
    }

    /**
     * Set left.
     *
     * @param left the left of the outline bounds.
     */
    public void setLeft(int left) {
        mLeft = left;
        mView.invalidateOutline();
    }

    /**
     * Set right.
     *
     * @param right the right of the outline bounds.
     */
    public void setRight(int right) {
        mRight = right;
        mView.invalidateOutline();
    }

    /**
     * Set top.
     *
     * @param top the top of the outline bounds.
     */
    public void setTop(int top) {
        mTop = top;
        mView.invalidateOutline();
    }

    /**
     * Gets bottom.
     *
     * @return the bottom of the outline bounds.
     */
    public int getBottom() {
        return mBottom;
    }

    /**
     * Gets left.
     *
     * @return the left of the outline bounds.
     */
    public int getLeft() {
        return mLeft;
    }

    /**
     * Gets right.
     *
     * @return the right of the outline bounds.
     */
    public int getRight() {
        return mRight;
    }

    /**
     * Gets top.
     *
     * @return the top of the outline bounds.
     */
    public int getTop() {
        return mTop;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (outline == null) {
            return;
        }
        // The stored bounds are used, not those of the view passed in.
        outline.setRoundRect(mLeft, mTop, mRight, mBottom, mRadius);
    }
}

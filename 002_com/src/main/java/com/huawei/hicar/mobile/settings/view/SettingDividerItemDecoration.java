/*
 * Draws thin dividers between the items of a RecyclerView, in either orientation. The constructor
 * takes the divider from the theme's listDivider attribute, or from a bundled drawable if the
 * theme has none. getItemOffsets reserves room for the divider after each item. onDraw then paints
 * the divider into that room, using one shared Rect for the measurements. No divider is drawn
 * after the last visible child.
 */
package com.huawei.hicar.mobile.settings.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.huawei.draleria.R;

/**
 * Description: SettingDividerItemDecoration.
 *
 */
public class SettingDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The theme attribute that holds the default list divider drawable is read at index 0 of the
     * styled attributes.
     */
    private static final int[] ATTRS = { android.R.attr.listDivider };

    private Drawable mDivider;

    private int mOrientation;

    private final Rect mBounds = new Rect();

    public SettingDividerItemDecoration(Context context, int orientation) {
        TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        mDivider = typedArray.getDrawable(0);
        if (mDivider == null) {
            mDivider = context.getResources().getDrawable(R.drawable.setting_divider_item_decoration_divider);
        }
        typedArray.recycle();
        // Any other value leaves mOrientation at its default of 0, which equals
        // RecyclerView.HORIZONTAL.
        if (orientation == RecyclerView.HORIZONTAL || orientation == RecyclerView.VERTICAL) {
            mOrientation = orientation;
        }
    }

    /**
     * 设置分割线在item之间显示
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == RecyclerView.VERTICAL) {
            // Vertical lists reserve space below each item that matches the divider height;
            // horizontal lists reserve space on the right that matches its width.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        if (mOrientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        // When the list clips to its padding, the dividers are clipped to the padded area too, so
        // they do not draw under the padding.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        final int childCount = parent.getChildCount();
        // The loop stops one short of the child count, so the last visible child gets no trailing
        // divider.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Adding the translation keeps the divider attached to a child that is moving in an
            // animation.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // For example, a decorated bottom of 200 with translationY 10.4 gives 210. A 2 px
            // divider then spans from 208 to 210, inside the offset that getItemOffsets reserved.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }
}

/*
 * Lays out every adapter item in a wrapping flow: items go left to right, and a new row starts
 * when the next item would pass the measured width. onMeasure makes sure children are attached,
 * stores the width, and calls calculateLayoutHeight. That method measures each child, records its
 * rectangle in childRects by position, and returns the total height. layoutItems then places each
 * child at its cached rectangle, so positions come from the most recent measure pass. Spacing and
 * item height are read from resources once, when the manager is built.
 */
package com.huawei.draleria.common.layout;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.font.FontScaleUtils;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

/**
 * 应用列表
 */

public class FlexLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "FlexLayoutManager ";

    /**
     * Rectangles by adapter position, filled during measuring and reused by layoutItems; a
     * position without an entry is added but not placed.
     */
    private SparseArray<Rect> childRects = new SparseArray<>();

    private int layoutWidth;

    /**
     * Read once at construction, so later resource or font scale changes are not picked up by this
     * instance.
     */
    private int rowSpacing = getRowSpacing();

    private int itemHeight = getScaledItemHeight();

    private int columnSpacing = getColumnSpacing();

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec,
            int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        // Attaches the children first so calculateLayoutHeight has views to measure; if no
        // rectangles are cached yet, they are added without being placed.
        if (getChildCount() == 0 && getItemCount() > 0 && !state.isPreLayout()) {
            layoutItems(recycler);
        }
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        DraleRiaLog.info(TAG, "onMeasure widthSize is " + widthSize);
        // Must be set before calculateLayoutHeight, which wraps rows against this width.
        layoutWidth = widthSize;
        setMeasuredDimension(widthSize, calculateLayoutHeight());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null || state == null) {
            DraleRiaLog.warn(TAG, "onLayoutChildren fail, recycler or state is null");
            return;
        }
        // With an empty adapter, all views go back to the recycler and nothing is laid out.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Pre-layout passes are ignored, so no predictive layout is done.
        if (state.isPreLayout()) {
            return;
        }
        layoutItems(recycler);
    }

    private int calculateLayoutHeight() {
        int size = getChildCount();
        DraleRiaLog.info(TAG, "calculateLayoutHeight size is " + size);
        int totalHeight = getPaddingTop() + getPaddingBottom();
        int y = 0;
        int columnTop = 0;
        for (int i = 0; i < size; i++) {
            View childView = getChildAt(i);
            if (childView == null) {
                continue;
            }
            measureChildWithMargins(childView, 0, 0);
            int childWidth = childView.getMeasuredWidth();
            Rect rect = childRects.get(i);
            if (rect == null) {
                rect = new Rect();
            }
            // With width 300, items 100 wide and column spacing 20, items start at x 0 and 120;
            // the third would start at 240 and end at 340, so it wraps. An item wider than the
            // whole width wraps even at index 0.
            if (y + childWidth > layoutWidth) {
                int previousChildHeight = getPreviousChildHeight(i, childView);
                columnTop += previousChildHeight + rowSpacing;
                totalHeight += childView.getMeasuredHeight() + rowSpacing;
                y = 0;
            }
            // The right edge includes the column spacing, so each cached rectangle is wider than
            // its child by that amount.
            rect.set(y, columnTop, y + childWidth + columnSpacing, columnTop + childView.getMeasuredHeight());
            childRects.put(i, rect);
            y += childWidth + columnSpacing;
        }
        // Padding plus child height and row spacing per wrap covers every row except the last,
        // which adds the fixed item height instead of a measured one.
        totalHeight += itemHeight;
        DraleRiaLog.info(TAG, "calculateLayoutHeight totalHeight is " + totalHeight + " height is " + itemHeight);
        return totalHeight;
    }

    private int getPreviousChildHeight(int index, View currentView) {
        View previousChild;
        int previousChildHeight;
        if (index == 0) {
            // 第一行，使用当前子View的高度
            previousChildHeight = currentView.getMeasuredHeight();
        } else {
            // 获取前一个子View的高度
            previousChild = getChildAt(index - 1);
            // 前一个子View存在时，使用其高度，否则使用当前子View的高度
            previousChildHeight = previousChild != null ? previousChild.getMeasuredHeight()
                    : currentView.getMeasuredHeight();
        }
        return previousChildHeight;
    }

    private int getScaledItemHeight() {
        float scale = FontScaleUtils.getFontScale();
        int baseHeight = CarApplication.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.app_list_item_height);
        // The height grows only at font scale 1.75 or above; a 100px base gives 200px at scale 2.0
        // and stays 100px at scale 1.5.
        return scale >= 1.75f ? (int) (baseHeight * scale) : baseHeight;
    }

    private void layoutItems(RecyclerView.Recycler recycler) {
        // Every attached view is scrapped, and each position is fetched again, so all items are
        // re-added on each layout.
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            addView(view);
            Rect rect = childRects.get(i);
            if (rect != null) {
                layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    private int getColumnSpacing() {
        return CarApplication.getAppContext().getResources().getDimensionPixelSize(
            R.dimen.column_width);
    }

    private int getRowSpacing() {
        return CarApplication.getAppContext().getResources().getDimensionPixelSize(
            R.dimen.row_height);
    }
}

/*
 * Arranges RecyclerView items in wrapping rows of fixed height and sizes the view to fit all rows.
 * onMeasure stores the available width and calls calculateLayoutHeight, which measures attached
 * children, fills childRects with one frame per index and returns the total height; layoutChildren
 * places each adapter item at its cached frame. Every item is attached at once, with no scrolling
 * or recycling by visibility.
 */
package com.huawei.hicar.launcher.util;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import com.huawei.draleria.R;

public class FlexLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Frames by child index, reused across passes and read by layoutChildren; an index with no
     * frame yet is attached but not positioned.
     */
    private SparseArray<Rect> childRects = new SparseArray<>();
    private int layoutWidth;
    /**
     * Read from resources when the manager is constructed, so CarApplication must already be
     * initialized.
     */
    private int itemHeight = getItemHeight();
    private int itemSpacing = getItemSpacing();
    private int lineSpacing = getLineSpacing();

    // Lays children out left to right, wrapping to a new line when the width is exceeded.
    private int calculateLayoutHeight() {
        int itemCount = getChildCount();
        DraleRiaLog.info("FlexLayoutManager ", "calculateLayoutHeight size is " + itemCount);
        int totalHeight = getPaddingTop() + getPaddingBottom();
        int left = 0;
        int top = 0;
        for (int i = 0; i < itemCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                measureChildWithMargins(view, 0, 0);
                int width = view.getMeasuredWidth();
                Rect frame = this.childRects.get(i);
                if (frame == null) {
                    frame = new Rect();
                }
                // Example with width 300, item widths 100 and spacing 10: items start at 0 and
                // 110, the third would end at 320, so it starts a new row at top itemHeight +
                // lineSpacing.
                if (left + width > this.layoutWidth) {
                    top += this.itemHeight + this.lineSpacing;
                    totalHeight += this.itemHeight + this.lineSpacing;
                    left = 0;
                }
                // The right edge includes the trailing spacing, so neighbours end up itemSpacing
                // apart.
                frame.set(left, top, left + width + this.itemSpacing, this.itemHeight + top);
                this.childRects.put(i, frame);
                left += width + this.itemSpacing;
            }
        }
        // Adds the last row, which the wrap step never counts; the example above gives padding + 2
        // * itemHeight + lineSpacing.
        int layoutHeight = totalHeight + this.itemHeight;
        DraleRiaLog.info("FlexLayoutManager ", "calculateLayoutHeight totalHeight is " + layoutHeight + " height is " + this.itemHeight);
        return layoutHeight;
    }

    private int getItemSpacing() {
        return CarApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.flex_layout_manager_dimen_2);
    }

    private int getItemHeight() {
        return CarApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dimen_flex_layout_manager_1002);
    }

    private int getLineSpacing() {
        return CarApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.flex_layout_manager_dimen);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // MATCH_PARENT width, WRAP_CONTENT height.
        return new RecyclerView.LayoutParams(-1, -2);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null || state == null) {
            DraleRiaLog.error("FlexLayoutManager ", "onLayoutChildren fail, recycler or state is null");
        } else if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
        } else if (!state.isPreLayout()) {
            layoutChildren(recycler);
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        // Attaches children first when none exist, so calculateLayoutHeight has views to measure.
        if (getChildCount() == 0 && getItemCount() > 0 && !state.isPreLayout()) {
            layoutChildren(recycler);
        }
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        DraleRiaLog.info("FlexLayoutManager ", "onMeasure widthSize is " + widthSize);
        // Stored before calculateLayoutHeight because its wrap test reads it.
        this.layoutWidth = widthSize;
        setMeasuredDimension(widthSize, calculateLayoutHeight());
    }

    private void layoutChildren(RecyclerView.Recycler recycler) {
        // Scrapping attached views lets getViewForPosition reuse them instead of creating new
        // ones.
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            measureChildWithMargins(view, 0, 0);
            addView(view);
            Rect frame = this.childRects.get(i);
            if (frame != null) {
                layoutDecorated(view, frame.left, frame.top, frame.right, frame.bottom);
            }
        }
    }
}

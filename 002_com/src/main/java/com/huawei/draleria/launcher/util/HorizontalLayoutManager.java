/*
 * Lays items out in pages of rowNum × columnNum cells placed side by side, each page one view
 * width wide, and scrolls them by a custom pixel offset. On each full layout it computes cell
 * sizes and the page count and notifies listeners. It then measures items page by page to record
 * each one's frame in unscrolled content coordinates in itemRects, and attaches views only for
 * frames that meet the visible window shifted by scrollOffset. Scrolling clamps scrollOffset
 * between 0 and maxScrollOffset, redoes the visible layout, and reports the page whenever the
 * offset lands on a page boundary. Focus search steps focus to neighbouring adapter positions.
 */
package com.huawei.draleria.launcher.util;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.layout.CarAppLayoutAttr;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * horizontal layout manager
 *
 */
public class HorizontalLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "HorizontalLayoutManager ";

    /**
     * Source of the row, column, gutter and margin values. When it is null, all derived sizes stay
     * 0.
     */
    private CarAppLayoutAttr layoutAttr;

    private int rowNum;

    private int columnNum;

    private int gutterSize;

    private int pageSize;

    private int cellWidth;

    private int cellHeight;

    /**
     * Passed to measureChildWithMargins as already-used width, so each child is measured against
     * one cell width.
     */
    private int widthUsed;

    private int heightUsed;

    private int focusPosition;

    /**
     * Horizontal scroll in pixels from page 0; scrollHorizontallyBy keeps it between 0 and
     * maxScrollOffset.
     */
    private int scrollOffset;

    private int maxScrollOffset;

    private int pageCount;

    private int currentPage = 0;

    /**
     * Frames keyed by adapter position, in unscrolled content coordinates; they are reused across
     * layouts.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();

    private List<PageChangeListener> pageListeners = new ArrayList<>(10);

    /**
     * Measures one row of one page and records each item's frame. It returns true once the
     * position reaches the item count, which tells fillPages to stop.
     */
    private boolean fillRow(RecyclerView.Recycler recycler, int page, int row) {
        int itemCount = getItemCount();
        for (int column = 0; column < columnNum; column++) {
            // Positions run row by row within a page. Example: 2 rows of 3, page 1, row 1, column
            // 2 gives 6 + 3 + 2 = 11.
            int position = page * pageSize + column + row * columnNum;
            if (position == itemCount) {
                return true;
            }
            View item = recycler.getViewForPosition(position);
            addView(item);
            measureChildWithMargins(item, widthUsed, heightUsed);
            int width = getDecoratedMeasuredWidth(item);
            int height = getDecoratedMeasuredHeight(item);

            Rect frame = itemRects.get(position);
            if (frame == null) {
                frame = new Rect();
            }
            // Frames use unscrolled content coordinates; scrollOffset is subtracted only at
            // layout. Pages lie one view width apart, the step that scrolling takes. Example: width
            // 200, column 2, start margin 16, view width 1000, page 1, gutter 8 gives
            // 400 + 16 + 1000 + 16 = 1432.
            int x = column * width;
            x += layoutAttr.getStartMargin();
            x += getWidth() * page;
            x += gutterSize * column;
            // Rows stack downward by the measured height plus the row gap, starting below the top
            // margin.
            int y = row * height;
            y += layoutAttr.getTopMargin();
            y += layoutAttr.getRowGap() * row;
            frame.set(x, y, x + width, y + height);
            itemRects.put(position, frame);
        }
        return false;
    }

    private void computePageCount(RecyclerView.State state) {
        if (pageSize <= 0) {
            DraleRiaLog.warn(TAG, "calculate one page size error, the page no icons");
            return;
        }
        // Ceiling division: 13 items at 6 per page give 2 + 1 = 3. A pageSize of 0 or less keeps
        // the previous count.
        pageCount = (state.getItemCount() / pageSize) + ((state.getItemCount() % pageSize == 0)
                ? 0
                : 1);
    }

    /**
     * Visits pages and rows in order until fillRow reports the end. The views here serve only to
     * measure items and record frames; each page's views are recycled before the next page, and
     * layoutVisibleItems attaches the needed ones afterwards.
     */
    private void fillPages(RecyclerView.Recycler recycler) {
        boolean filledOut = false;
        for (int page = 0; page < pageCount && !filledOut; page++) {
            for (int row = 0; row < rowNum && !filledOut; row++) {
                filledOut = fillRow(recycler, page, row);
            }
            removeAndRecycleAllViews(recycler);
        }
    }

    private void layoutVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        // The visible window in content coordinates: the padded area moved right by scrollOffset,
        // so it can be compared directly with the unscrolled frames.
        Rect displayRect = new Rect(
                getPaddingLeft() + scrollOffset,
                getPaddingTop(),
                getWidth() - getPaddingLeft() - getPaddingRight() + scrollOffset,
                getHeight() - getPaddingTop() - getPaddingBottom());
        Rect childFrame = new Rect();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            childFrame.left = getDecoratedLeft(child);
            childFrame.top = getDecoratedTop(child);
            childFrame.right = getDecoratedRight(child);
            childFrame.bottom = getDecoratedBottom(child);
            // Children that have left the window are recycled.
            if (!Rect.intersects(displayRect, childFrame)) {
                removeAndRecycleView(child, recycler);
            }
        }

        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            Rect frame = itemRects.get(i);
            if (frame == null) {
                continue;
            }
            // Only positions whose recorded frame meets the window get a view; positions with no
            // frame are skipped.
            if (!Rect.intersects(displayRect, frame)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, widthUsed, heightUsed);
            // Subtracting scrollOffset turns the content frame back into screen coordinates.
            // Example: a frame with left edge 1432 at offset 1000 is placed at 432.
            layoutDecorated(
                    child,
                    frame.left - scrollOffset,
                    frame.top,
                    frame.right - scrollOffset,
                    frame.bottom);
        }
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * The range is one view width per page. Computing it also recomputes pageCount.
     */
    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        computePageCount(state);
        return pageCount * getWidth();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Makes the manager start again at page 0 when it is attached again.
        scrollOffset = 0;
    }

    /**
     * Moves focus to the neighbouring adapter position when that position has an attached view,
     * and otherwise defers to the default search. Moving back from position 0 uses the default
     * search. Moving forward from the last item leaves focusPosition on that item, so the view
     * returned is the focused one if it is attached.
     */
    @Override
    public View onInterceptFocusSearch(@NonNull View focused, int direction) {
        int curPosition = getPosition(focused);
        focusPosition = curPosition;
        switch (direction) {
            case View.FOCUS_BACKWARD:
            case View.FOCUS_LEFT:
                if (curPosition != 0) {
                    focusPosition--;
                }
                if (curPosition != 0 && findViewByPosition(focusPosition) != null) {
                    return findViewByPosition(focusPosition);
                } else {
                    return super.onInterceptFocusSearch(focused, direction);
                }
            case View.FOCUS_FORWARD:
            case View.FOCUS_RIGHT:
                if (curPosition != getItemCount() - 1) {
                    focusPosition++;
                }
                if (findViewByPosition(focusPosition) != null) {
                    return findViewByPosition(focusPosition);
                } else {
                    return super.onInterceptFocusSearch(focused, direction);
                }
            default:
                return super.onInterceptFocusSearch(focused, direction);
        }
    }

    /**
     * onItemsChanged
     *
     * @param recyclerView recycler view
     */
    @Override
    public void onItemsChanged(@NonNull RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        if (recyclerView == null) {
            DraleRiaLog.warn(TAG, "recyclerView is null");
            return;
        }
        if (pageSize <= 0) {
            DraleRiaLog.warn(TAG, "calculate one page size error, the page no icons");
            return;
        }
        // A fresh ceiling page count, compared with pageCount from the last layout. Example: if
        // pageCount is 3 and this falls to 2 at width 1000, the view scrolls by -1000, back one
        // page.
        int pages = (getItemCount() / pageSize) + ((getItemCount() % pageSize == 0) ? 0 : 1);
        DraleRiaLog.info(TAG, "onItemsChanged,pages: " + pages + " mPageSize: " + pageCount);
        if (pages < pageCount) {
            recyclerView.smoothScrollBy(getWidth() * (pages - pageCount), 0);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null || state == null) {
            DraleRiaLog.warn(TAG, "onLayoutChildren fail, recycler or state is null");
            return;
        }
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        // Pre-layout passes are skipped, so frames are recorded only in the real layout pass.
        if (state.isPreLayout()) {
            return;
        }

        // Each cell gets an equal share of the padded area, and widthUsed and heightUsed leave one
        // cell for each measured child. Example: content width 1000 with 4 columns gives cellWidth
        // 250 and widthUsed 750.
        cellWidth = getContentWidth() / columnNum;
        cellHeight = getContentHeight() / rowNum;
        widthUsed = (columnNum - 1) * cellWidth;
        heightUsed = (rowNum - 1) * cellHeight;

        computePageCount(state);
        // Listeners hear the page count and the current page on every full layout, before any
        // views are placed.
        pageListeners.forEach(this::notifyPageSize);
        pageListeners.forEach(this::notifyCurrentPage);
        // The largest offset shows the last page: 3 pages at width 1000 give 2000.
        maxScrollOffset = (pageCount - 1) * getWidth();

        // Current views are scrapped so the views can be rebuilt in order: frames first in
        // fillPages, then visible views in layoutVisibleItems.
        detachAndScrapAttachedViews(recycler);
        fillPages(recycler);
        layoutVisibleItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(
            int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null) {
            return 0;
        }
        detachAndScrapAttachedViews(recycler);
        // Clamps dx so scrollOffset stays between 0 and maxScrollOffset. Example: offset 1900,
        // maximum 2000 and dx 300 give consumed 100. The clamped amount is returned, which lets
        // RecyclerView detect the edge.
        int consumed = dx;
        int consumedOffset = scrollOffset + consumed;
        if (consumedOffset > maxScrollOffset) {
            consumed = maxScrollOffset - scrollOffset;
        } else if (consumedOffset < 0) {
            consumed = 0 - scrollOffset;
        }
        scrollOffset += consumed;
        offsetChildrenHorizontal(-consumed);
        if (state != null) {
            layoutVisibleItems(recycler, state);
        }

        int width = getWidth();
        if (width > 0) {
            // The page comes from integer division of the offset. Listeners are notified only when
            // the offset lands exactly on a page boundary, for example 2000 at width 1000 gives
            // page 2.
            currentPage = scrollOffset / width;
            int remainder = scrollOffset % width;
            if (remainder == 0) {
                pageListeners.forEach(this::notifyPageSettled);
            }
        }
        return consumed;
    }

    /**
     * add page change listener
     *
     * @param listener  listener
     */
    public void addPageChangeListener(PageChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Null and already-added listeners are ignored, so each listener hears an event once.
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    /**
     * remove page listener
     *
     * @param listener listener
     */
    public void removePageChangeListener(PageChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (pageListeners.contains(listener)) {
            pageListeners.remove(listener);
        }
    }

    /**
     * notify page size
     *
     * @param listener  listener
     */
    private void notifyPageSize(PageChangeListener listener) {
        listener.onIconPageSize(pageCount);
    }

    /**
     * notify current page
     *
     * @param listener  listener
     */
    private void notifyCurrentPage(PageChangeListener listener) {
        listener.onIconPageChange(currentPage);
    }

    /**
     * Same callback as notifyCurrentPage; used when a scroll lands exactly on a page edge.
     */
    private void notifyPageSettled(PageChangeListener listener) {
        listener.onIconPageChange(currentPage);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFocusPosition() {
        return focusPosition;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * page change listener
     *
     */
    public interface PageChangeListener {
        /**
         * page changed
         *
         * @param currentPage current page
         */
        void onIconPageChange(int currentPage);

        /**
         * page size changed
         *
         * @param pageSize page size
         */
        void onIconPageSize(int pageSize);
    }

    public HorizontalLayoutManager(CarAppLayoutAttr carAppLayoutAttr) {
        if (carAppLayoutAttr == null) {
            DraleRiaLog.warn(TAG, "new HorizontalLayoutManager fail, carAppLayoutAttr is null");
            return;
        }
        layoutAttr = carAppLayoutAttr;
        rowNum = layoutAttr.getRowNum();
        columnNum = layoutAttr.getColumnNum();
        // Items per page. A null attr leaves this and the other sizes at 0.
        pageSize = rowNum * columnNum;
        gutterSize = layoutAttr.getGutterSize();
    }
}

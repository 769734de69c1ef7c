/*
 * Tracks fixed-size pages over a vertically scrolling RecyclerView. attach registers a scroll
 * listener and a snap helper on the list. The listener adds up the vertical offset and, when
 * scrolling goes idle, reports the current page to the OnPageChangeListener. turnToNextPage and
 * turnToPrePage start smooth scrolls and clear notifyOnIdle, so the report after a page turn
 * passes false. refreshPages re-reads the offset and page count from the list and adapter, and
 * release unregisters the listener and drops the list references.
 */
package com.huawei.draleria.almedex.ui.floatwindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * 滚动到指定页面的辅助类，提供手动滚动和自动对齐功能，并提供相关页面变更的回调
 */
public class AlmeDexScrollManager {
    private RecyclerView recyclerView = null;

    private LinearLayoutManager layoutManager;

    private ScrollListener scrollListener = new ScrollListener();

    private PageSnapHelper snapHelper = new PageSnapHelper();

    private OnPageChangeListener pageChangeListener;

    // 累计的纵向滚动距离
    private int scrollDistance = 0;

    private int itemCount = 0;

    private int pageCount = 0;

    private int currentPageIndex = 0;

    private int itemsPerPage = 0;

    /**
     * Set when a page turn starts and cleared on idle or when a drag begins, so a second turn is
     * ignored only while a programmatic scroll is still running.
     */
    private boolean isScrolling = false;

    /**
     * Page turns set this false; each page report passes it to the listener and then sets it back
     * to true.
     */
    private boolean notifyOnIdle = true;

    /**
     * The listener is removed before the fields are nulled, because it can't be unregistered once
     * recyclerView is null; snapHelper is kept, so resetSnapHelper and snapToPosition still reach
     * it.
     */
    public void release() {
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = null;
        this.layoutManager = null;
        this.pageChangeListener = null;
        this.scrollListener = null;
    }

    public void refreshPages() {
        if (recyclerView == null) {
            return;
        }
        // The offset is taken from the list, so the page reported here matches its current position.
        scrollDistance = recyclerView.computeVerticalScrollOffset();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            itemCount = adapter.getItemCount();
            // A zero page size would divide by zero below, so it gives zero pages.
            if (itemsPerPage == 0) {
                pageCount = 0;
            } else {
                // Ceiling division, e.g. 10 items at 4 per page: 10 / 4 = 2 with remainder 2,
                // giving 3 pages.
                int tempPageCount = itemCount / itemsPerPage;
                if (itemCount % itemsPerPage !=  0) {
                    tempPageCount += 1;
                }
                pageCount = tempPageCount;
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageChange(getCurrentPage(), notifyOnIdle);
            }
            // Resetting here means a refresh during a page turn uses up the false flag, so the
            // idle report that follows passes true.
            notifyOnIdle = true;
        }
    }

    public void resetSnapHelper() {
        if (snapHelper != null) {
            snapHelper.reset();
        }
    }

    /**
     * 显示下一页
     */
    public void turnToNextPage() {
        if (layoutManager == null) {
            return;
        }
        if (isScrolling) {
            return;
        }
        int lastCompletePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        DraleRiaLog.info("AlmeDexScrollManager ", " turnToNextPage lastCompletePosition "
                + lastCompletePosition + " mItemCountInPage " + itemsPerPage);
        // itemCount is only set by refreshPages; until that runs it is 0 and this check always
        // returns.
        if (lastCompletePosition >= itemCount - 1) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        isScrolling = true;
        notifyOnIdle = false;
        // E.g. first visible item 3 with 4 items per page scrolls toward item 7.
        recyclerView.smoothScrollToPosition(firstVisiblePosition + itemsPerPage);
    }

    /**
     * 显示上一页
     */
    public void turnToPrePage() {
        if (layoutManager == null) {
            return;
        }
        if (isScrolling) {
            return;
        }
        int firstCompletePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        DraleRiaLog.info("AlmeDexScrollManager ", " turnToPrePage firstCompletePosition: "
                + firstCompletePosition + " mItemCountInPage " + itemsPerPage);
        if (firstCompletePosition == 0) {
            return;
        }
        isScrolling = true;
        notifyOnIdle = false;
        // Clamps at the top, e.g. first fully visible item 2 with 4 per page would give -2, so the
        // scroll goes to item 0.
        if (firstCompletePosition - itemsPerPage < 0) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.smoothScrollToPosition(firstCompletePosition - itemsPerPage);
        }
    }

    public interface OnPageChangeListener {
        /**
         * 页面变化时的回调
         *
         * @param index         当前页标
         * @param isPageReached 为 false 时表示由翻页方法触发的滚动，否则为 true
         */
        void onPageChange(int index, boolean isPageReached);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    /**
     * 咱们要把 {@link AlmeDexScrollManager} 绑定到 {@link RecyclerView} 上面，
     * 然后提供滚动后的相关的 page 数据
     */
    public void attach(RecyclerView recycleView, LinearLayoutManager layoutMgr, int itemCntInPage) {
        if (recycleView == null) {
            DraleRiaLog.error("AlmeDexScrollManager ", "recycleView == null");
            return;
        }
        itemsPerPage = itemCntInPage;
        this.recyclerView = recycleView;
        this.layoutManager = layoutMgr;
        this.recyclerView.addOnScrollListener(scrollListener);
        snapHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * 对齐到指定位置
     * @param position 要对齐的位置
     */
    public void snapToPosition(int position) {
        if (snapHelper != null) {
            snapHelper.snapToPosition(position);
        }
    }

    public int getCurrentPage() {
        if (layoutManager == null) {
            return 0;
        }
        int lastCompletePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        int firstCompletePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // The page is 0 whenever the net vertical scroll is 0: at the top, or when nothing is
        // fully visible.
        if (
            firstCompletePosition >= 0
            && lastCompletePosition >= 0
            && itemsPerPage > 0
            && scrollDistance != 0) {
            // If the visible range isn't a full page, the last item belongs to the next page, so
            // one is taken off. E.g. items 4 to 7 fully visible at 4 per page gives 7 / 4 = 1, and
            // items 5 to 7 gives (7 - 1) / 4 = 1.
            int fullItemCntInPage = lastCompletePosition - firstCompletePosition + 1;
            int itemCnt = lastCompletePosition;
            if (fullItemCntInPage != itemsPerPage) {
                itemCnt -= 1;
            }
            currentPageIndex = itemCnt / itemsPerPage;
            return currentPageIndex;
        }
        return 0;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                // Scrolling has settled, so a new page turn is allowed and the page is reported
                // with the pending flag.
                case RecyclerView.SCROLL_STATE_IDLE:
                    isScrolling = false;
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageChange(getCurrentPage(), notifyOnIdle);
                    }
                    notifyOnIdle = true;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // A user drag clears the busy flag, so a page turn can start while the list is
                    // still moving.
                    isScrolling = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // 这里只需要记录一个方向的滚动即可
            scrollDistance += dy;
        }
    }
}

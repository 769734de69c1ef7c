/*
 * Pages a vertical RecyclerView by whole screens of items and reports the current page to a
 * listener. init attaches a scroll listener and a snap helper to the list. refreshData must run
 * after each adapter update to count the items and pages. turnToNextPage and turnToPrePage start a
 * smooth scroll of one page step. The scroll listener adds up the vertical offset and, when
 * scrolling stops, works out the page from the completely visible positions and calls back with
 * it.
 */
package com.huawei.draleria.base.entity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * 车载列表翻页管理器
 */
public class AlmeDexScrollManager {
    private static final String TAG = "AlmeDexScrollManager ";

    private RecyclerView mRecyclerView = null;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Shared by init and recycle; recycle sets it to null after detaching it.
     */
    private MyOnScrollListener mOnScrollListener = new MyOnScrollListener();
    private AlmeDexPagerSnapHelper mSnapHelper = new AlmeDexPagerSnapHelper();
    private OnPageChangeListener mOnPageChangeListener;
    /**
     * Sum of the dy values from onScrolled, reset from the list by refreshData; while it is zero,
     * getCurrentPageIndex reports page 0.
     */
    private int mOffsetY = 0;
    private int mTotalItemCount = 0;
    private int mPageCount = 0;
    private int mCurrentPageIndex = 0;
    private int mItemCountInPage = 0; // 每页的listItem个数
    /**
     * The turn methods set this and the listener clears it on idle or drag, so a second turn
     * request during a running programmatic scroll is ignored.
     */
    private boolean mIsFling = false;
    /**
     * False from a turn request until the next page callback, which reports it and then sets it
     * back to true; refreshData reports and resets it the same way.
     */
    private boolean mIsUserControl = true;

    /**
     * 初始化方法
     *
     * @param recycleView   大列表
     * @param layoutManager RecycleView绑定的layoutManager
     * @param itemCount     每列表的item数量
     */
    public void init(final RecyclerView recycleView, final LinearLayoutManager layoutManager,
            final int itemCount) {
        // With a null list nothing is stored, so the turn methods return early and page queries
        // report 0.
        if (recycleView == null) {
            DraleRiaLog.error(TAG, "recycleView == null");
            return;
        }
        // The page step is one item fewer than itemCount: with itemCount 5 the step is 4, so the
        // next-page target is the first visible position plus 4.
        mItemCountInPage = itemCount - 1;
        mRecyclerView = recycleView;
        mLinearLayoutManager = layoutManager;
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * 释放资源
     */
    public void recycle() {
        if (null != mRecyclerView && null != mOnScrollListener) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        // With the list and layout manager cleared, later turn requests and page queries do
        // nothing or report 0.
        mRecyclerView = null;
        mLinearLayoutManager = null;
        mOnPageChangeListener = null;
        mOnScrollListener = null;
    }

    /**
     * 刷新数据，当mRecyclerView的绑定的adapter刷新之后调用
     */
    public void refreshData() {
        if (mRecyclerView == null) {
            return;
        }
        // Page lookup treats a zero offset as the first page, so the offset is taken from the
        // list's current scroll position with each data refresh.
        mOffsetY = mRecyclerView.computeVerticalScrollOffset();
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter != null) {
            mTotalItemCount = adapter.getItemCount();
            // A step of zero (itemCount 1 at init) would divide by zero, so the page count is set
            // to zero instead.
            if (mItemCountInPage == 0) {
                mPageCount = 0;
            } else {
                // Ceiling division: 10 items with step 4 gives 2 full pages plus a remainder, so 3
                // pages, while 8 items gives exactly 2.
                mPageCount = mTotalItemCount % mItemCountInPage == 0 ? mTotalItemCount / mItemCountInPage
                        : mTotalItemCount / mItemCountInPage + 1;
            }
            if (null != mOnPageChangeListener) {
                mOnPageChangeListener.onPageChange(getCurrentPageIndex(), mIsUserControl);
            }
            mIsUserControl = true;
        }
    }

    /**
     * 重置snapHelper，首页显示，没有这种需求返回首页的话，可以不用调用
     */
    public void resetPageHelper() {
        if (mSnapHelper != null) {
            mSnapHelper.resetPageIndex();
        }
    }

    /**
     * 显示下一页
     */
    public void turnToNextPage() {
        if (mLinearLayoutManager == null) {
            return;
        }

        if (mIsFling) {
            return;
        }

        int lastCompletePosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        DraleRiaLog.info(TAG, " turnToNextPage lastCompletePosition " + lastCompletePosition + " mItemCountInPage "
                + mItemCountInPage);
        // Nothing happens once the final item is fully shown; until refreshData sets the total,
        // the bound is -1 and any position passes it, so the call does nothing.
        if (lastCompletePosition >= mTotalItemCount - 1) {
            return;
        }

        // The target is counted from the first partly visible item, not the first complete one.
        int targetPosition = mLinearLayoutManager.findFirstVisibleItemPosition() + mItemCountInPage;
        // Flags are set before scrolling so that the idle callback reports this page change as not
        // user-driven.
        mIsFling = true;
        mIsUserControl = false;
        mRecyclerView.smoothScrollToPosition(targetPosition);
    }

    /**
     * 显示前一页
     */
    public void turnToPrePage() {
        if (mLinearLayoutManager == null) {
            return;
        }
        if (mIsFling) {
            return;
        }

        int firstCompletePosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        DraleRiaLog.info(TAG, " turnToPrePage firstCompletePosition: " + firstCompletePosition
                + " mItemCountInPage " + mItemCountInPage);
        // The first item is already fully shown, so there is no earlier page.
        if (firstCompletePosition == 0) {
            return;
        }
        mIsFling = true;
        mIsUserControl = false;
        // Clamp at the start of the list: a first complete position of 3 with step 4 would target
        // -1, so position 0 is used.
        if (firstCompletePosition - mItemCountInPage < 0) {
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            mRecyclerView.smoothScrollToPosition(firstCompletePosition - mItemCountInPage);
        }
    }

    /**
     * 更新转珠size
     *
     * @param size 转珠size
     */
    public void updateListRealSize(final int size) {
        if (mSnapHelper != null) {
            mSnapHelper.updateRealItemSize(size);
        }
    }

    /**
     * 获取当前页的item个数
     *
     * @return 当前页的item个数
     */
    public int getCurrentPageItemCount() {
        return mItemCountInPage;
    }

    /**
     * 获取页面数
     *
     * @return 页面数
     */
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * 获取当前页
     *
     * @return 当前页
     */
    public int getCurrentPageIndex() {
        if (mLinearLayoutManager == null) {
            return 0;
        }

        int currentPageIndex = 0;
        int lastCompletePosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        int firstCompletePosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // Unknown positions, a non-positive step or a list scrolled to its top all count as page 0.
        if (firstCompletePosition < 0 || lastCompletePosition < 0 || mItemCountInPage <= 0 || mOffsetY == 0) {
            return currentPageIndex;
        }
        int completeCount = lastCompletePosition - firstCompletePosition + 1;

        // 完整可见的item数与每页个数不一致时，按前一个位置计算页码
        if (mItemCountInPage != completeCount) {
            lastCompletePosition = lastCompletePosition - 1;
        }
        // With step 4, complete positions 4 to 8 are five items, so last becomes 7 and the page is
        // 7 / 4 = 1; positions 4 to 7 give 7 / 4 = 1 directly.
        currentPageIndex = lastCompletePosition / mItemCountInPage;
        mCurrentPageIndex = currentPageIndex;
        return currentPageIndex;
    }

    /**
     * 注册页面监听器
     *
     * @param listener 监听器
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * OnPageChangeListener
     */
    public interface OnPageChangeListener {
        /**
         * 页面改变的回调
         * @param pageIndex 页面index
         * @param isUserControl 是否时用户操作导致的
         */
        void onPageChange(int pageIndex, boolean isUserControl);
    }

    private class MyOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // An idle or dragging state ends a programmatic turn, so the next turn request is
            // accepted again.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    mIsFling = false;
                    break;
                default:
                    break;
            }
            // The page is reported only when scrolling stops, together with the flag set by any
            // turn request, and the flag is then reset.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mIsFling = false;
                if (null != mOnPageChangeListener) {
                    mOnPageChangeListener.onPageChange(getCurrentPageIndex(), mIsUserControl);
                }
                mIsUserControl = true;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The vertical offset accumulates here and is only resynced by refreshData.
            mOffsetY += dy;
        }
    }
}

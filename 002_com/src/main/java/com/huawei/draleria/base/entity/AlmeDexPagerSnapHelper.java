/*
 * Snaps a LinearLayoutManager-driven RecyclerView by pages, where a page is the number of items
 * that fit wholly in the view's height. attachToRecyclerView registers a scroll listener that,
 * once scrolling settles, recomputes mCurrentPageIndex from the completely visible positions.
 * findTargetSnapPosition then turns a fling into the next or previous page number times the page
 * size. mRealItemSize, supplied through updateRealItemSize, stops forward flings once an item past
 * the real items is fully visible. findSnapView and calculateDistanceToFinalSnap align the first
 * completely visible item with the start edge.
 */
package com.huawei.draleria.base.entity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 车语LinearLayoutManager分页管理
 *
 */
public class AlmeDexPagerSnapHelper extends PagerSnapHelper {
    private static final String TAG = "AlmeDexPagerSnapHelper ";
    /**
     * Divisor for comparing leftover space against half an item height.
     */
    private static final int HALF = 2;
    /**
     * Length of the distance array: index 0 is x, index 1 is y.
     */
    private static final int BUFFER_SIZE = 2;
    /**
     * Zero-based page; written by the scroll listener when scrolling stops and by resetPageIndex.
     */
    private int mCurrentPageIndex;
    private OrientationHelper mHorizontalHelper;
    /**
     * Attached view, needed by getCompleteVisibleItems for its height; null until
     * attachToRecyclerView receives a view.
     */
    private RecyclerView mRecyclerView;
    private int mRealItemSize;

    /**
     * Yields the first completely visible item's view, or empty when the manager is not linear,
     * nothing is fully visible, or the list end is already fully shown, so no snap happens at the
     * end.
     */
    private Optional<View> findStartView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return Optional.empty();
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstChildPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstChildPosition == RecyclerView.NO_POSITION) {
            return Optional.empty();
        }
        // the last item is completely visible, no snap view.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition()
                == layoutManager.getItemCount() - 1) {
            return Optional.empty();
        }

        return Optional.ofNullable(layoutManager.findViewByPosition(firstChildPosition));
    }

    /**
     * Page size from view height divided by the first child's height plus bottom decoration.
     * Example: height 1000, item 300 gives 3 rows with 100 left; 100 is not above 150, so 2. With
     * item 280, 160 is left, above 140, so 3. Returns 0 when the manager, view or child is
     * missing.
     */
    private int getCompleteVisibleItems(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            DraleRiaLog.warn(TAG, "getVisibleItems fail, layoutManager is not LinearLayoutManager");
            return 0;
        }

        ViewGroup recyclerView = mRecyclerView;
        if (recyclerView == null) {
            return 0;
        }
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
        // Height comes from the attached RecyclerView, so a page is measured vertically even for a
        // horizontal manager.
        final int height = recyclerView.getHeight();
        if (mLayoutManager.getChildCount() <= 0) {
            return 0;
        }

        final View view = layoutManager.getChildAt(0);// get first view.
        if (view == null) {
            return 0;
        }

        int radio = 0;
        int spaceH;
        final int itemHeight = view.getHeight() + layoutManager.getBottomDecorationHeight(view);
        if (itemHeight <= 0) {
            return 0;
        }
        radio = height / itemHeight;

        spaceH = height - radio * itemHeight;

        // A leftover above half an item keeps the full row count; otherwise one row is dropped.
        if (spaceH > itemHeight / HALF) {
            return radio;
        }

        return radio - 1;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return mHorizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return mHorizontalHelper;
    }

    /**
     * Moves the scroll listener from the old view to the new one so only one view feeds page
     * tracking; null just detaches.
     */
    @Override
    public void attachToRecyclerView(@Nullable final RecyclerView apparentRecyclerView) {
        super.attachToRecyclerView(apparentRecyclerView);
        if (this.mRecyclerView != null) {
            this.mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        this.mRecyclerView = apparentRecyclerView;
        if (apparentRecyclerView != null) {
            apparentRecyclerView.addOnScrollListener(mScrollListener);
        }
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        // Missing arguments yield a zero distance on both axes.
        if (layoutManager == null || targetView == null) {
            return new int[BUFFER_SIZE];
        }

        int[] out = new int[BUFFER_SIZE];

        // Each scrollable axis gets the gap from the item's decorated start to the padded start; a
        // fixed axis gets 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView,
                    getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }

        // Both orientations use the same start view; a manager that scrolls neither way gets no
        // snap view.
        if (layoutManager.canScrollVertically()) {
            return findStartView(layoutManager).orElse(null);
        } else if (layoutManager.canScrollHorizontally()) {
            return findStartView(layoutManager).orElse(null);
        }

        return null;
    }

    /**
     * Returns the first position of the target page, or NO_POSITION for a null, empty or
     * non-linear manager.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                      int velocityY) {
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "findTargetSnapPositionByPage fail, layoutManager is null");
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        if (!(layoutManager instanceof LinearLayoutManager)) {
            DraleRiaLog.warn(TAG, "findTargetPosition fail, layoutManager is not LinearLayoutManager");
            return RecyclerView.NO_POSITION;
        }

        LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
        // find last index.
        int lastIndex = mLayoutManager.findLastCompletelyVisibleItemPosition();
        //get complete visible items.
        final int completeVisibleItems = getCompleteVisibleItems(layoutManager);

        // check last page.
        if (velocityY > 0 && mRealItemSize < itemCount) {
            // scroll to the last page.
            if (lastIndex > (mRealItemSize - 1)) {
                // Example: mRealItemSize 10, itemCount 12, last fully visible 10; a forward fling
                // returns the current page start instead of advancing.
                DraleRiaLog.warn(TAG, "findTargetPosition fail, is lastpage!");
                return mCurrentPageIndex * completeVisibleItems;
            }
        }

        // Positive velocityY goes one page on, anything else one back, clamped at 0. Example: page
        // size 4, current page 2: forward gives 12, back gives 4. A manager that cannot scroll
        // vertically always gets page 0.
        int newPage = 0;
        if (layoutManager.canScrollVertically()) {
            newPage = velocityY > 0 ? mCurrentPageIndex + 1 : Math.max(0, mCurrentPageIndex - 1);
        }

        return newPage * completeVisibleItems;
    }

    /**
     * Positive when the view starts past the padded start, so a positive scroll brings it to the
     * edge.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * 滚动状态监听器，监听RecyclerView停止滚动的状态
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // Set only by onScrolled, so an idle event without real movement leaves the page index
        // unchanged.
        boolean mIsScrolled = false;

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mIsScrolled) {
                mIsScrolled = false;
                if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleStart = layoutManager.findFirstCompletelyVisibleItemPosition();
                int visibleEnd = layoutManager.findLastCompletelyVisibleItemPosition();

                //get view counts per page
                final int completeVisibleItems = getCompleteVisibleItems(recyclerView.getLayoutManager());

                // find complete visible views,
                // because completeVisibleItems does not adjust on RecyclerView Layout,
                // so we should recheck it here and minimize pageIndex
                int visibleViewsNumInPage = completeVisibleItems;
                // A zero page size leaves the index as it was. Example with size 4: items 4 to 7
                // fully visible gives 7 / 4 = 1; items 4 to 8, five items, gives (8 - 1) / 4 = 1.
                if (visibleViewsNumInPage > 0) {
                    if (visibleViewsNumInPage != visibleEnd - visibleStart + 1) {
                        mCurrentPageIndex = (visibleEnd - 1) / visibleViewsNumInPage;
                    } else {
                        mCurrentPageIndex = visibleEnd / visibleViewsNumInPage;
                    }
                }
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            // Zero deltas, as on a pure layout pass, do not count as scrolling.
            if (dx != 0 || dy != 0) {
                mIsScrolled = true;
            }
        }
    };

    /**
     * 将界面恢复到初始状态
     */
    public void resetPageIndex() {
        // Only clears the index; the list itself is not scrolled.
        mCurrentPageIndex = 0;
    }

    /**
     * With the default 0, a forward fling returns the current page start whenever any item is
     * fully visible, since any such position is above -1.
     */
    public void updateRealItemSize(int realItemSize) {
        mRealItemSize = realItemSize;
    }
}

/*
 * Reports where a RecyclerView ended up once scrolling comes to rest. When the scroll state turns
 * idle, it reads the first and last visible and completely visible adapter positions from the
 * layout manager into fields. It fires onScrollToBottom if the last visible item is within
 * bottomThreshold of the end, then passes the four positions to onScrollOver. Both hooks are empty
 * here, so only a subclass that overrides them receives the results. onScrolled does nothing, so
 * positions are refreshed only at idle.
 */
package com.huawei.draleria.common;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util3.DraleRiaLog;

public class RecyclerViewScrollImpl extends RecyclerView.OnScrollListener implements RecyclerViewScrollCallBack {
    private static final String TAG = "RecyclerViewScrollListener ";

    /**
     * The four positions persist between idle events. An unsupported layout manager leaves them at
     * their previous values (0 before the first update), and those stale values are still reported
     * to onScrollOver.
     */
    private int firstVisiblePosition;

    private int firstCompletePosition;

    private int lastVisiblePosition;

    private int lastCompletePosition;

    private int[] firstVisibleSpans;

    private int[] firstCompleteSpans;

    private int[] lastVisibleSpans;

    private int[] lastCompleteSpans;

    /**
     * How many positions from the end count as reaching the bottom. The default of 1 means the
     * last item itself must be visible: with 20 items, the last visible position must be 19.
     */
    private int bottomThreshold = 1;

    private void updateVisiblePositions(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return;
        }

        // For a staggered grid each query fills one entry per span, and each of the four values is
        // reduced to the largest position across the spans.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

            int spanCount = staggeredGridLayoutManager.getSpanCount();
            // Span arrays are created on first use, recreated when the span count changes, and otherwise reused.
            if (firstVisibleSpans == null || firstVisibleSpans.length != spanCount) {
                firstVisibleSpans = new int[spanCount];
            }
            staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleSpans);
            firstVisiblePosition = findMaxPosition(firstVisibleSpans);

            if (firstCompleteSpans == null || firstCompleteSpans.length != spanCount) {
                firstCompleteSpans = new int[spanCount];
            }
            staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstCompleteSpans);
            firstCompletePosition = findMaxPosition(firstCompleteSpans);

            if (lastVisibleSpans == null || lastVisibleSpans.length != spanCount) {
                lastVisibleSpans = new int[spanCount];
            }
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleSpans);
            lastVisiblePosition = findMaxPosition(lastVisibleSpans);

            if (lastCompleteSpans == null || lastCompleteSpans.length != spanCount) {
                lastCompleteSpans = new int[spanCount];
            }
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastCompleteSpans);
            lastCompletePosition = findMaxPosition(lastCompleteSpans);
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            firstCompletePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            lastCompletePosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            firstCompletePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            lastCompletePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        } else {
            DraleRiaLog.warn(TAG, "error layout manager");
        }
        DraleRiaLog.info(TAG, "firstVisibleItemPosition: " + firstVisiblePosition + " firstCompletelyVisibleItemPosition: "
                + firstCompletePosition + " lastVisibleItemPosition: " + lastVisiblePosition
                + " lastCompletelyVisibleItemPosition: " + lastCompletePosition);
    }

    public void setBottomThreshold(int bottomThreshold) {
        // Zero or negative values are ignored and the previous threshold stays in place.
        if (bottomThreshold > 0) {
            this.bottomThreshold = bottomThreshold;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (recyclerView == null) {
            DraleRiaLog.warn(TAG, "recyclerView is null");
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return;
        }

        // Counts are read before the positions are refreshed. The child count is the number of
        // attached views; the item count is the adapter size.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            updateVisiblePositions(layoutManager);
            // Example: 20 items with threshold 3 fires once the last visible position is 17 or
            // more. The child-count check keeps an empty list from firing, since there the last
            // position is -1 and 0 - 1 gives -1 >= -1.
            if (visibleItemCount > 0 && lastVisiblePosition >= totalItemCount - bottomThreshold) {
                onScrollToBottom();
            }
            onScrollOver(firstVisiblePosition, firstCompletePosition, lastVisiblePosition, lastCompletePosition);
        }
    }

    /**
     * Expects at least one entry; the staggered caller sizes the array to the span count. It
     * returns the largest value, e.g. {4, 7, 6} gives 7.
     */
    private int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int i = 1; i < positions.length; i++) {
            if (positions[i] > maxPosition) {
                maxPosition = positions[i];
            }
        }
        return maxPosition;
    }

    /**
     * Runs at idle when the bottom condition holds, before onScrollOver in the same pass.
     */
    @Override
    public void onScrollToBottom() {
    }

    @Override
    public void onScrollOver(int firstVisiblePosition, int firstCompletePosition, int lastVisiblePosition,
                             int lastCompletePosition) {
    }
}

/*
 * Reports item visibility once a RecyclerView scroll comes to rest. On the idle state it reads the
 * first and last visible and completely visible positions from the layout manager into fields. It
 * calls onScrollToBottom when the last visible position is within bottomThreshold of the item
 * count, then calls onScrollOver with the four positions. A staggered grid reports one position
 * per span, reduced to the largest, while grid and linear managers report single values. Both
 * hooks throw a NullPointerException here, so a subclass has to override them.
 */
package app.scroll;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.huawei.hicar.common.view.scroll.RecyclerViewScrollCallBack;

import app.util3.DraleRiaLog;

public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener implements RecyclerViewScrollCallBack {
    private static final String TAG = "RecyclerViewScrollListener ";
    // 最大第一个可见的item位置
    private int firstVisiblePosition;
    // 最大第一个完全可见的item位置
    private int firstCompletelyVisiblePosition;
    // 最大最后一个可见的item位置
    private int lastVisiblePosition;
    // 最大最后一个完全可见的item位置
    private int lastCompletelyVisiblePosition;
    //底部阈值，即：Item可见数距离item总数的最小值
    private int bottomThreshold = 1;
    // 瀑布布局第一个可见的item位置
    private int[] firstVisibleSpans;
    // 瀑布布局第一个完全可见的item位置
    private int[] firstCompletelyVisibleSpans;
    // 瀑布布局最后一个可见的item位置
    private int[] lastVisibleSpans;
    // 瀑布布局最后一个完全可见的item位置
    private int[] lastCompletelyVisibleSpans;

    /**
     * Writes the four position fields and returns nothing; for a null or unrecognized manager the
     * fields keep their previous values, which the caller then reports.
     */
    private void updateVisiblePositions(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return;
        }

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // The span arrays are allocated on the first idle event, sized by the span count at
            // that moment, and reused afterward.
            if (firstVisibleSpans == null) {
                firstVisibleSpans = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleSpans);
            // For spans reporting [4, 7, 5], maxOf yields 7.
            firstVisiblePosition = this.maxOf(firstVisibleSpans);

            if (firstCompletelyVisibleSpans == null) {
                firstCompletelyVisibleSpans = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstCompletelyVisibleSpans);
            //取列方向中Item位置最大值
            firstCompletelyVisiblePosition = this.maxOf(firstCompletelyVisibleSpans);

            if (lastVisibleSpans == null) {
                lastVisibleSpans = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleSpans);
            lastVisiblePosition = this.maxOf(lastVisibleSpans);

            if (lastCompletelyVisibleSpans == null) {
                lastCompletelyVisibleSpans = new int[staggeredGridLayoutManager.getSpanCount()];
            }
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastCompletelyVisibleSpans);
            lastCompletelyVisiblePosition = this.maxOf(lastCompletelyVisibleSpans);
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
            firstCompletelyVisiblePosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            lastCompletelyVisiblePosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            firstCompletelyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            lastCompletelyVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        } else {
            DraleRiaLog.warn(TAG, "error layout manager");
        }

        DraleRiaLog.info(TAG, "firstVisibleItemPosition: " + firstVisiblePosition
                + " firstCompletelyVisibleItemPosition: " + firstCompletelyVisiblePosition
                + " lastVisibleItemPosition: " + lastVisiblePosition
                + " lastCompletelyVisibleItemPosition: " + lastCompletelyVisiblePosition);
    }

    /**
     * 获取数组中各item的最大位置
     */
    private int maxOf(int[] positions) {
        // Starts from the first element, so an empty array would throw
        // ArrayIndexOutOfBoundsException; a one-element array returns that element.
        int maxPosition = positions[0];
        for (int i = 1; i < positions.length; i++) {
            maxPosition = (positions[i] > maxPosition) ? positions[i] : maxPosition;
        }
        return maxPosition;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Checked despite @NonNull, since the annotation is not enforced at run time.
        if (recyclerView == null) {
            DraleRiaLog.warn(TAG, "recyclerView is null");
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return;
        }
        // Child count is the number of attached views, and item count is the adapter total.
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // 正常滑动结束
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Positions refresh only when scrolling stops, so while a scroll is in progress the
            // fields hold the values from the last idle event.
            updateVisiblePositions(layoutManager);
            // With 20 items and threshold 1, the bottom is reached when the last visible position
            // is at least 19; threshold 3 lowers it to 17. The child-count check stops an empty
            // list, where -1 >= 0 - 1 holds, from firing.
            if (visibleItemCount > 0 && lastVisiblePosition >= (totalItemCount - bottomThreshold)) {
                // 滑动到底部
                onScrollToBottom();
            }
            // 滑动结束，各item的可见情况
            onScrollOver(firstVisiblePosition, firstCompletelyVisiblePosition, lastVisiblePosition, lastCompletelyVisiblePosition);
        }
    }

    /**
     * Does nothing; positions are only sampled when the scroll state becomes idle.
     */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // 滑动过程中回调
    }

    /**
     * 设置滑动到底部的item阈值
     */
    public void setBottomThreshold(int bottomThreshold) {
        // Zero or negative values are ignored, keeping the previous threshold, which defaults to
        // 1.
        if (bottomThreshold <= 0) {
            return;
        }
        this.bottomThreshold = bottomThreshold;
    }

    // Implemented by subclasses
    @Override
    public void onScrollOver(int first, int firstCompletely, int last, int lastCompletely) {
        // Reached on every idle event, so an instance without an override throws a
        // NullPointerException the first time a scroll stops.
        throw null;
    }

    // Implemented by subclasses
    @Override
    public void onScrollToBottom() {
        // Only reached when the bottom condition above holds, then throws a NullPointerException
        // unless overridden.
        throw null;
    }
}

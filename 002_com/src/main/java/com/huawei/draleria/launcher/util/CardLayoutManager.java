/*
 * Treats the items of a single-span GridLayoutManager as pages of onePageSize items, taking that
 * size from the config's column count, or from its row count when the orientation is vertical.
 * Whenever the scroll state changes, it derives the current page from the first completely visible
 * item. After every completed layout it derives the page count. Both values go to the one
 * registered listener. Insert and remove callbacks compare the changed position with the current
 * page's range and issue smooth scrolls to keep the view in place. Removals between layouts are
 * counted in removedItemCount, which onLayoutChildren resets to 0.
 */
package com.huawei.draleria.launcher.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;

import app.util3.DraleRiaLog;

/**
 * 卡片布局管理器
 *
 */
public class CardLayoutManager extends GridLayoutManager {
    private static final String TAG = "CardLayoutManager ";

    /**
     * Items per page. It stays 0 when the config is null, and then the page computations log a
     * warning and return early.
     */
    private int onePageSize;

    /**
     * Page index from the last scroll state change; insert and remove handling measures positions
     * against its range.
     */
    private int currentPage;

    // 记录移除的卡片数量，用于计算补偿滑动的距离
    private int removedItemCount;

    private DefaultCardLayoutAttr layoutConfig;

    private CardPageChangeListener pageChangeListener;

    /**
     * Page count from the last completed layout, cached for getPageCount.
     */
    private int pageCount;

    /**
     * When false, an insertion at or before the current page only scrolls smoothly back to
     * position 0.
     */
    private boolean scrollEnabled = true;

    /**
     * Defaults to a horizontal layout, so a page holds one column count of items.
     */
    public CardLayoutManager(@NonNull Context context, @NonNull DefaultCardLayoutAttr defaultCard) {
        super(context, 1, RecyclerView.HORIZONTAL, false);
        layoutConfig = defaultCard;
        if (layoutConfig == null) {
            return;
        }
        onePageSize = layoutConfig.getColumnNum();
    }

    public CardLayoutManager(@NonNull Context context, @NonNull DefaultCardLayoutAttr defaultCard,
            int orientation) {
        super(context, 1, orientation, false);
        layoutConfig = defaultCard;
        if (layoutConfig == null) {
            return;
        }
        if (getOrientation() == RecyclerView.VERTICAL) {
            onePageSize = layoutConfig.getRowNum();
        } else {
            onePageSize = layoutConfig.getColumnNum();
        }
    }

    /**
     * 计算当前页号
     *
     * <p>scroll state改变时，计算并保存当前页号
     */
    private void computeCurrentPage() {
        if (onePageSize <= 0) {
            DraleRiaLog.warn(TAG, "computeCurrentPage,mOnePageSize is illegal");
            return;
        }
        // When no item is fully visible this is RecyclerView.NO_POSITION (-1), and -1 /
        // onePageSize truncates to page 0. Example: first visible item 7 with 3 per page gives
        // page 2.
        int firstVisible = findFirstCompletelyVisibleItemPosition();
        currentPage = firstVisible / onePageSize;
        DraleRiaLog.info(TAG, "computeCurrentPage, firstVisible:" + firstVisible
                + " currentPage:" + currentPage);
        if (pageChangeListener != null) {
            pageChangeListener.onCardCurrentPage(currentPage);
        }
    }

    /**
     * 计算总页数
     *
     * @param state state
     * @return page size
     */
    private int computePageSize(RecyclerView.State state) {
        if (onePageSize <= 0) {
            DraleRiaLog.warn(TAG, "calculate one page size error, the page no icons");
            return 0;
        }
        if (state == null) {
            DraleRiaLog.warn(TAG, "computePageSize,state is null");
            return 0;
        }
        // Ceiling division: 10 items at 4 per page give 2 + 1 = 3 pages, while 8 items give
        // exactly 2.
        pageCount = (state.getItemCount() / onePageSize)
                + ((state.getItemCount() % onePageSize == 0) ? 0 : 1);
        return pageCount;
    }

    public int getOnePageSize() {
        return onePageSize;
    }

    /**
     * 获取当前页
     *
     * @return current page
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 获取卡片的总页数
     *
     * @return page count
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 当卡片被添加时调用，计算是否需要滚动
     *
     * @param recyclerView recycler view
     * @param positionStart item开始插入的位置
     * @param itemCount 插入的数量
     */
    @Override
    public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart,
            int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        if (recyclerView == null) {
            return;
        }
        // 若是类型为1的卡片被添加，需滚动到第一个
        if (recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemViewType(positionStart) == 1) {
            recyclerView.smoothScrollToPosition(0);
            return;
        }
        // 若是添加的位置不在当前页之前或当前页，则不滚动屏幕
        if (positionStart >= (currentPage + 1) * onePageSize) {
            return;
        }

        // First position of the current page; this is null when that item is not currently laid
        // out.
        View firstView = findViewByPosition(currentPage * onePageSize);
        // With scrolling disabled or no view at the current page's first position, the only move
        // made is back to the start.
        if (!scrollEnabled || firstView == null) {
            recyclerView.smoothScrollToPosition(0);
            return;
        }

        if (getOrientation() == RecyclerView.HORIZONTAL) {
            // Scrolling by the left edge brings the page's first item flush with the start. An
            // edge already at 0 leads to a scroll back to the start of the list instead.
            int offsetX = firstView.getLeft();
            if (offsetX == 0) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.smoothScrollBy(offsetX, 0);
            }
        } else {
            int offsetY = firstView.getTop();
            if (offsetY == 0) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.smoothScrollBy(0, offsetY);
            }
        }
    }

    /**
     * 当卡片被移除时调用，需要计算是否需要补偿滑动
     *
     * <p>若该卡片在当前页之前，且在屏幕显示的第一个item的前面，
     * 则需要调整界面的位置
     *
     * @param recyclerView recycler view
     * @param positionStart item开始移除的位置
     * @param itemCount 移除的数量
     */
    @Override
    public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart,
            int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getChildCount() == 0) {
            return;
        }

        // A removal at or after the current page's start, or at or after the first fully visible
        // item, needs no compensation unless it hit exactly the current page's first item and that
        // item is not position 0.
        int firstVisible = findFirstCompletelyVisibleItemPosition();
        if (positionStart >= currentPage * onePageSize || positionStart >= firstVisible) {
            if (positionStart != 0 && positionStart == currentPage * onePageSize) {
                // 移除的是当前页显示的第一个item
                removedItemCount++;
                DraleRiaLog.info(TAG, "onItemsRemoved,position is current!");
                if (getOrientation() == RecyclerView.HORIZONTAL) {
                    // Scrolls forward by one item extent plus the row gap.
                    int offsetX = layoutConfig.getItemsAreaWidth() + layoutConfig.getRowGap();
                    recyclerView.smoothScrollBy(offsetX, 0);
                } else {
                    int offsetY = layoutConfig.getItemsAreaHeight() + layoutConfig.getRowGap();
                    recyclerView.smoothScrollBy(0, offsetY);
                }
            }
            return;
        }

        // 移除的卡片在当前页之前，补偿滑动距离
        removedItemCount++;
        if (removedItemCount > 1 && removedItemCount % getOnePageSize() == 0) {
            recyclerView.stopScroll();
            return;
        }
        // Only the remainder becomes distance. Example: 4 per page, item width 300, gap 20, start
        // margin 16. The first removal scrolls 300 + 0 + 16 = 316, the second 600 + 20 + 16 = 636,
        // and the fourth calls stopScroll.
        int offset = removedItemCount % getOnePageSize();
        if (getOrientation() == RecyclerView.HORIZONTAL) {
            int offsetX =
                    offset * layoutConfig.getItemsAreaWidth() + (offset - 1) * layoutConfig
                            .getRowGap() + layoutConfig.getStartMargin();
            DraleRiaLog.info(TAG, "onItemsRemoved, offsetX:" + offsetX);
            recyclerView.smoothScrollBy(offsetX, 0);

        } else {
            int offsetY = offset * layoutConfig.getItemsAreaHeight() + (offset - 1) * layoutConfig
                    .getRowGap() + layoutConfig.getTopGap();
            DraleRiaLog.info(TAG, "onItemsRemoved, offsetY:" + offsetY);
            recyclerView.smoothScrollBy(0, offsetY);
        }
    }

    /**
     * 重新布局时，将移除的item数重置为0
     *
     * @param recycler recycler
     * @param state state
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Reset after the superclass has laid out, so the next removal counts from 1 again.
        removedItemCount = 0;
    }

    /**
     * 布局完成后，计算并通知卡片总页数
     *
     * @param state state
     */
    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Computed after layout so that state holds the current item count. The listener receives
        // 0 when the page size is invalid or state is null.
        int pageSize = computePageSize(state);
        if (pageChangeListener != null) {
            pageChangeListener.onCardPageSize(pageSize);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Runs on every transition, including the one to idle, so the listener can receive the
        // same page more than once.
        computeCurrentPage();
    }

    /**
     * Holds one listener: a new call replaces the old one, and null stops notifications.
     */
    public void setPageChangeListener(CardPageChangeListener pageListener) {
        this.pageChangeListener = pageListener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * card page change listener
     *
     */
    public interface CardPageChangeListener {
        /**
         * current page change listener
         *
         * @param currentPage current page
         */
        void onCardCurrentPage(int currentPage);

        /**
         * page size change listener
         *
         * @param pageSize page size
         */
        void onCardPageSize(int pageSize);
    }
}

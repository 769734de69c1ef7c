/*
 * Computes snap targets for a paged RecyclerView grid, where one page holds spanCount *
 * itemsPerPage items. findTargetSnapPosition turns a fling into the first item of the neighbouring
 * page, using currentPageIndex, which initCurrentPageIndex fills from the visible range.
 * calculateDistanceToFinalSnap gives the scroll needed to bring a target view to its aligned spot,
 * offset by columnSpacing and startOffset. The OrientationHelpers are created lazily per axis and
 * then reused, and the setters affect only later computations.
 */
package com.huawei.draleria.launcher.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.launcher.card.DrasaFenManager;

import app.util3.DraleRiaLog;

/**
 * RecyclerView page align class.
 */
public class LauncherSnapDelegate {

    private OrientationHelper verticalHelper;

    private OrientationHelper horizontalHelper;

    /**
     * Items per column within one page; a page holds spanCount times this many items. It stays 1
     * until set, and zero is refused because positions are divided by the page size.
     */
    private int itemsPerPage = 1;

    /**
     * Added once for each column the target sits after the start of its page.
     */
    private int columnSpacing = 1;

    /**
     * Added once whenever the target is not the first item of its page.
     */
    private int startOffset;

    /**
     * -1 means the page is not yet known; findTargetSnapPosition then initialises it from the
     * visible items.
     */
    private int currentPageIndex = -1;

    /**
     * 计算目标视图到对齐位置的距离
     *
     * @param layoutManager 布局管理
     * @param targetView 目标视图
     * @param helper 方向工具
     * @return 对齐距离
     */
    private int computeSnapDistance(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView, @NonNull OrientationHelper helper) {
        int currentPosition = layoutManager.getPosition(targetView);
        int spanCount = 1;

        int validCardNum = DrasaFenManager.getInstance().countValidCards();
        // 超出有效卡片范围的位置不需要偏移
        if (currentPosition > validCardNum - 1) {
            return 0;
        }

        // 相邻项持有焦点时以其位置为准
        View nextView = layoutManager.findViewByPosition(currentPosition + 1);
        if (nextView != null && nextView.isFocused()) {
            currentPosition = currentPosition + 1;
        }
        View preView = layoutManager.findViewByPosition(currentPosition - 1);
        if (preView != null && preView.isFocused()) {
            currentPosition = currentPosition - 1;
        }
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // The view's start is pulled back by the space the columns before it take on its page, so
        // the page start lines up. For example, spanCount 2 and itemsPerPage 3 give 6 items per
        // page; position 9 is on page 1 starting at 6, so margins = 3 / 2 * columnSpacing +
        // startOffset = columnSpacing + startOffset.
        int pageIndex = getPageIndex(currentPosition, spanCount);
        int pageStartIndex = pageIndex * toItemIndex(spanCount);
        int margins;
        // The first item of a page gets no margin, so startOffset applies only to the other items.
        if (currentPosition == pageStartIndex) {
            margins = 0;
        } else {
            margins = (currentPosition - pageStartIndex) / spanCount * columnSpacing + startOffset;
        }
        return helper.getDecoratedStart(targetView) - margins;
    }

    private OrientationHelper ensureHorizontalHelper(RecyclerView.LayoutManager manager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(manager);
        }
        return horizontalHelper;
    }

    private OrientationHelper ensureVerticalHelper(RecyclerView.LayoutManager manager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(manager);
        }
        return verticalHelper;
    }

    /**
     * 计算横向和竖向的对齐距离
     *
     * @param layoutManager 布局管理
     * @param targetView 目标视图
     * @return 水平距离、垂直距离
     */
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Null inputs give zero distances on both axes.
        if (layoutManager == null || targetView == null) {
            DraleRiaLog.warn("LauncherSnapDelegate ",
                    "calculateDistanceToFinalSnap fail, layoutManager or targetView is null");
            return new int[2];
        }
        int[] outArray = new int[2];
        // An axis the manager cannot scroll always gets 0.
        if (layoutManager.canScrollHorizontally()) {
            outArray[0] = computeSnapDistance(layoutManager, targetView,
                    ensureHorizontalHelper(layoutManager));
        } else {
            outArray[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            outArray[1] = computeSnapDistance(layoutManager, targetView,
                    ensureVerticalHelper(layoutManager));
        } else {
            outArray[1] = 0;
        }
        DraleRiaLog.info("LauncherSnapDelegate ", "Distance to finalSnap: outArray[0]: " + outArray[0]
                + ", outArray[1]: " + outArray[1]);
        return outArray;
    }

    /**
     * 计算滑动目标位置
     *
     * @param layoutManager 布局管理
     * @param velocityX X速度
     * @param velocityY Y速度
     * @return 目标位置
     */
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
            int velocityY) {
        if (layoutManager == null) {
            DraleRiaLog.warn("LauncherSnapDelegate ",
                    "findTargetSnapPositionByPage fail, layoutManager is null");
            return RecyclerView.NO_POSITION;
        }
        if (layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int spanCount = 1;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // The page is read from the visible items here only while it is still -1.
        // LauncherSnapHelper.onFling refreshes it before each fling.
        if (currentPageIndex == -1) {
            initCurrentPageIndex(layoutManager, velocityX, velocityY);
        }
        int currentPage = currentPageIndex;
        // It is still -1 when the manager is not a GridLayoutManager, so no target is chosen.
        if (currentPage == -1) {
            return RecyclerView.NO_POSITION;
        }

        // A positive velocity goes one page forward and any other velocity one page back. Vertical
        // scrolling is checked last, so it wins if both axes scroll, and a manager that scrolls
        // neither way targets page 0.
        int nextPage = 0;
        if (layoutManager.canScrollHorizontally()) {
            nextPage = velocityX > 0 ? currentPage + 1 : currentPage - 1;
        }
        if (layoutManager.canScrollVertically()) {
            nextPage = velocityY > 0 ? currentPage + 1 : currentPage - 1;
        }

        // The page is clamped to 0..maxPage and turned into that page's first item. For example,
        // with 20 items, spanCount 2 and itemsPerPage 3, maxPage = 19 / 6 = 3, so a forward fling
        // from page 3 stays on 3 and returns 18.
        int maxPage =
                getPageIndex(layoutManager.getItemCount() - 1, spanCount);
        final int limitedMinPage = Math.max(0, nextPage);
        final int limitedPage = Math.min(limitedMinPage, maxPage);
        return toItemIndex(spanCount) * limitedPage;
    }

    /**
     * 初始化当前页面索引
     *
     * @param layoutManager 布局管理
     * @param velocityX X速度
     * @param velocityY Y速度
     */
    public void initCurrentPageIndex(RecyclerView.LayoutManager layoutManager, int velocityX,
            int velocityY) {
        if (layoutManager == null) {
            DraleRiaLog.warn("LauncherSnapDelegate ",
                    "initCurrentPageIndex fail, layoutManager is null");
            return;
        }
        // Non-grid managers leave currentPageIndex unchanged.
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        if (layoutManager.canScrollHorizontally()) {
            // A forward or zero fling takes the page from the first visible item, and a backward
            // fling from the last visible item, each divided by spanCount * itemsPerPage.
            currentPageIndex = velocityX >= 0
                    ? ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition()
                    / toItemIndex(spanCount)
                    : ((GridLayoutManager) layoutManager).findLastVisibleItemPosition()
                            / toItemIndex(spanCount);
        }
        // Vertical scrolling uses the same rule on velocityY and overrides the horizontal result
        // when both apply.
        if (layoutManager.canScrollVertically()) {
            currentPageIndex = velocityY >= 0
                    ? ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition()
                    / toItemIndex(spanCount)
                    : ((GridLayoutManager) layoutManager).findLastVisibleItemPosition()
                            / toItemIndex(spanCount);
        }
    }

    /**
     * 把页转为项目
     *
     * @param page 页面位置
     * @return 项目位置
     */
    private int toItemIndex(int page) {
        // Multiplies by itemsPerPage; called with spanCount, it yields the item count of one page.
        return page * itemsPerPage;
    }

    /**
     * 获取分页下标
     *
     * @param currentPosition 项目位置
     * @param spanCount 列数
     * @return 页面位置
     */
    private int getPageIndex(int currentPosition, int spanCount) {
        // Integer division rounds down, so with 6 items per page positions 0 to 5 are page 0 and 6
        // is page 1.
        return currentPosition / toItemIndex(spanCount);
    }

    /**
     * 事件监听置空
     *
     * @param recyclerView 列表
     */
    public void clearOnFlingListener(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Leaves the view with no fling listener at all.
            recyclerView.setOnFlingListener(null);
        }
    }

    public void setColumnSpacing(int columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    /**
     * 设置列表项目的每页数量
     *
     * @param itemsPerPage 每页的项数量
     */
    public void setItemsPerPage(int itemsPerPage) {
        if (itemsPerPage == 0) {
            return;
        }
        this.itemsPerPage = itemsPerPage;
    }
}

/*
 * A PagerSnapHelper for the home card list that hands page maths to a LauncherSnapDelegate. The
 * target position of a fling and the distance to the aligned spot both come from the delegate.
 * This class picks the view to snap to when scrolling stops, and builds the scroller that animates
 * a snap. onFling refreshes the delegate's current page before the base class looks up the target.
 * The RecyclerView given to attachToRecyclerView is kept so the scroller can reach its context and
 * layout manager, and until then createSnapScroller yields null.
 */
package com.huawei.draleria.launcher.util;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.launcher.card.DrasaFenManager;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 主页的对齐工具
 */
public class LauncherSnapHelper extends PagerSnapHelper {
    private final LauncherSnapDelegate snapDelegate = new LauncherSnapDelegate();

    private RecyclerView recyclerView = null;

    private OrientationHelper verticalHelper;

    private OrientationHelper horizontalHelper;

    private Optional<View> findStartSnapView(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return Optional.empty();
        }
        // The reference point is the centre of the first child measured from the start edge, plus
        // start padding when padding clips. The child whose centre is nearest to that point is
        // chosen.
        final int halfVisibleChildSize;
        if (layoutManager.getClipToPadding()) {
            halfVisibleChildSize = helper.getStartAfterPadding()
                    + helper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2;
        } else {
            halfVisibleChildSize = helper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2;
        }
        return findClosestView(halfVisibleChildSize, childCount, layoutManager, helper);
    }

    private Optional<View> findEndSnapView(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return Optional.empty();
        }
        // This mirrors the start case: the point sits half the first child's size in from the end
        // edge, so the child nearest the end is chosen.
        final int halfVisibleChildSize;
        if (layoutManager.getClipToPadding()) {
            halfVisibleChildSize = helper.getEndAfterPadding()
                    - helper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2;
        } else {
            halfVisibleChildSize =
                    helper.getEnd() - helper.getDecoratedMeasurement(layoutManager.getChildAt(0))
                            / 2;
        }
        return findClosestView(halfVisibleChildSize, childCount, layoutManager, helper);
    }

    private Optional<View> findClosestView(int halfVisibleChildSize, int childCount,
            RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper) {
        // Children are compared by the distance from their centre to the reference point. For
        // example, a child starting at 0 with size 200 has centre 100, which is 200 from a point
        // at 300. On a tie the earlier child wins, because only a strictly smaller distance
        // replaces it.
        int distance = Integer.MAX_VALUE;
        View closestChild = null;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child)
                    + helper.getDecoratedMeasurement(child) / 2;
            int absDistance = Math.abs(childStart - halfVisibleChildSize);
            if (absDistance < distance) {
                distance = absDistance;
                closestChild = child;
            }
        }
        return Optional.ofNullable(closestChild);
    }

    /**
     * 使用这个方法确保 horizontalHelper 永远不会为空
     *
     * @param layoutManager 布局类
     * @return 水平方向工具
     */
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * 使用这个方法确保 verticalHelper 永远不会为空
     */
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * 依附于recyclerView
     *
     * @param recyclerView 完成滑动布局的recyclerView
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // The view is stored and its fling listener cleared before super runs, since SnapHelper
        // refuses to attach to a RecyclerView that already has an OnFlingListener.
        this.recyclerView = recyclerView;
        snapDelegate.clearOnFlingListener(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager manager) {
        // Managers that cannot supply a scroll vector, or a helper not yet attached, get no
        // scroller, so no snap scroll is started from a fling.
        if (!(manager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        if (recyclerView == null) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state,
                    RecyclerView.SmoothScroller.Action action) {
                if (targetView == null || state == null || action == null) {
                    DraleRiaLog.warn("LauncherSnapHelper ",
                            "onTargetFound fail, target or state or action is null");
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The distance comes from this helper's calculateDistanceToFinalSnap, which is the
                // delegate's result, and the longer axis sets the duration. A zero duration leaves
                // the action unchanged.
                int[] snapDistances = calculateDistanceToFinalSnap(layoutManager, targetView);
                int dx = snapDistances[0];
                int dy = snapDistances[1];
                int distance = Math.abs(dx) >= Math.abs(dy) ? Math.abs(dx) : Math.abs(dy);
                final int time = calculateTimeForDeceleration(distance);
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This gives 40 ms per inch of travel: dividing by densityDpi gives milliseconds
                // per pixel, so on a 320 dpi screen one pixel takes 0.125 ms.
                return 40F / displayMetrics.densityDpi;
            }
        };
    }

    /**
     * 找到精准对齐要停留的item位置的方法
     *
     * @param manager recyclerview独享的布局
     * @return 对齐的视图项
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager manager) {
        if (manager == null) {
            return null;
        }

        // The view nearest the end edge is preferred while its adapter position is within the
        // valid card count; otherwise the view nearest the start edge is used. A manager that
        // scrolls neither way falls back to the base class.
        if (manager.canScrollHorizontally()) {
            Optional<View> optionalView = findEndSnapView(manager, getHorizontalHelper(manager));
            if (optionalView.isPresent()
                    && manager.getPosition(optionalView.get())
                    <= DrasaFenManager.getInstance().countValidCards() - 1) {
                return optionalView.orElse(null);
            } else {
                return findStartSnapView(manager, getHorizontalHelper(manager)).orElse(null);
            }
        }

        if (manager.canScrollVertically()) {
            Optional<View> optionalView = findEndSnapView(manager, getVerticalHelper(manager));
            if (optionalView.isPresent()
                    && manager.getPosition(optionalView.get())
                    <= DrasaFenManager.getInstance().countValidCards() - 1) {
                return optionalView.orElse(null);
            } else {
                return findStartSnapView(manager, getVerticalHelper(manager)).orElse(null);
            }
        }
        return super.findSnapView(manager);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // The fling is reported before any check, so it is recorded even when no RecyclerView is
        // attached.
        BdReporter.reportHomeTouchMotion(BdReporter.HomeType.HOME_CARD_TYPE, velocityX, velocityY);
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The page must be refreshed before super.onFling, which asks findTargetSnapPosition for
        // the page to move to.
        snapDelegate.initCurrentPageIndex(layoutManager, velocityX, velocityY);
        return super.onFling(velocityX, velocityY);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
            @NonNull View targetView) {
        // The snap scroller and the base class's idle snapping both call this, so they share the
        // delegate's alignment.
        return snapDelegate.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    public void setColumnSpacing(int columnSpacing) {
        snapDelegate.setColumnSpacing(columnSpacing);
    }

    public void setStartOffset(int startOffset) {
        snapDelegate.setStartOffset(startOffset);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager,
            int velocityX, int velocityY) {
        return snapDelegate.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    /**
     * 设置列表项目的每页数量
     *
     * @param itemsPerPage 每页的项数量
     */
    public void setItemsPerPage(int itemsPerPage) {
        snapDelegate.setItemsPerPage(itemsPerPage);
    }
}

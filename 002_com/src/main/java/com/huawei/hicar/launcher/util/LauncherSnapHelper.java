/*
 * Page-style snapping for the horizontal card list. Snap distance, target position and fling state
 * are delegated to a SnapOffsetCalculator, which is attached together with the RecyclerView.
 * findSnapView checks the child whose center is closest to an end-aligned point first. It falls
 * back to the start-aligned child when that view is missing or its adapter position is past the
 * last card in CardRepository. createSnapScroller and onFling read mRecyclerView, so
 * attachToRecyclerView must run before they are used.
 */
package com.huawei.hicar.launcher.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.launcher.card.CardRepository;

public class LauncherSnapHelper extends PagerSnapHelper {
    /**
     * Created lazily from the first layout manager it is asked for and then reused. It is not
     * rebuilt if a different layout manager is passed later.
     */
    private OrientationHelper mHorizontalHelper;
    RecyclerView mRecyclerView = null;
    private final SnapOffsetCalculator snapOffsetCalculator = new SnapOffsetCalculator();

    private View getStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper orientationHelper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        // The reference point is half the first child's decorated width, counted from the start
        // padding when the list clips to padding and from 0 otherwise. For example, with 24 px
        // padding and a 600 px child, the point is 24 + 300 = 324.
        return findClosestView(layoutManager.getClipToPadding() ? orientationHelper.getStartAfterPadding() + (orientationHelper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2) : orientationHelper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2, childCount, layoutManager, orientationHelper);
    }

    private View getEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper orientationHelper) {
        int startAfterPadding;
        int decoratedMeasurement;
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        // Mirrors the start case from the right edge: the end after padding when clipping,
        // otherwise the raw end.
        if (layoutManager.getClipToPadding()) {
            startAfterPadding = orientationHelper.getEndAfterPadding();
            decoratedMeasurement = orientationHelper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2;
        } else {
            startAfterPadding = orientationHelper.getEnd();
            decoratedMeasurement = orientationHelper.getDecoratedMeasurement(layoutManager.getChildAt(0)) / 2;
        }
        // For example, an end after padding of 1200 and a 600 px first child give a reference
        // point of 1200 - 300 = 900.
        return findClosestView(startAfterPadding - decoratedMeasurement, childCount, layoutManager, orientationHelper);
    }

    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (this.mHorizontalHelper == null) {
            this.mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return this.mHorizontalHelper;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // The RecyclerView and the calculator are set before super because the superclass's attach
        // path can already ask for a snap view and its distance.
        this.mRecyclerView = recyclerView;
        this.snapOffsetCalculator.attachRecyclerView(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View view) {
        // All snap distance math is left to the calculator. The snap view chosen by findSnapView
        // is only passed through.
        return this.snapOffsetCalculator.calculateDistance(layoutManager, view);
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Returning null when the layout manager gives no scroll vector means PagerSnapHelper does
        // not snap from the fling.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new SnapScroller(this, this.mRecyclerView.getContext());
    }

    public void setSnapOffset(int i) {
        this.snapOffsetCalculator.setSnapOffset(i);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View endSnapView;
        // A null layout manager gives no snap view. A layout manager that cannot scroll
        // horizontally uses PagerSnapHelper's default search, so the custom start and end logic
        // only applies to horizontal lists.
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            if (layoutManager == null) {
                return null;
            }
            return super.findSnapView(layoutManager);
        } else if ((endSnapView = getEndSnapView(layoutManager, getHorizontalHelper(layoutManager))) == null || layoutManager.getPosition(endSnapView) > CardRepository.getInstance().getCount() - 1) {
            // the end-aligned view is only used while it still lies within the card range
            return getStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
        } else {
            return endSnapView;
        }
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int i, int i2) {
        // Only the horizontal velocity is passed on; the vertical velocity is ignored.
        return this.snapOffsetCalculator.findTargetPosition(layoutManager, i);
    }

    @Override
    public boolean onFling(int i, int i2) {
        BdReporter.reportHomeVelocity(BdReporter.HomeType.HOME_CARD_TYPE, i, i2);
        // The calculator is told about the fling before super.onFling, because super then asks
        // findTargetSnapPosition, which reads the fling state.
        this.snapOffsetCalculator.onFling(this.mRecyclerView.getLayoutManager(), i);
        return super.onFling(i, i2);
    }

    private View findClosestView(int i, int i2, RecyclerView.LayoutManager layoutManager, OrientationHelper orientationHelper) {
        // Starting at Integer.MAX_VALUE means the first child always wins the first comparison.
        // Because the test is strict, a tie keeps the earlier child.
        int i3 = Integer.MAX_VALUE;
        View view = null;
        for (int i4 = 0; i4 < i2; i4++) {
            View childAt = layoutManager.getChildAt(i4);
            // This is the distance between the child's center and the reference point. For
            // example, a child starting at 0 that is 600 px wide has its center at 300, which is
            // 24 px from a point at 324.
            int abs = Math.abs((orientationHelper.getDecoratedStart(childAt) + (orientationHelper.getDecoratedMeasurement(childAt) / 2)) - i);
            if (abs < i3) {
                view = childAt;
                i3 = abs;
            }
        }
        return view;
    }

    public void setPagerIndex(int i) {
        this.snapOffsetCalculator.setPagerIndex(i);
    }

    public void setFlingOffset(int i) {
        this.snapOffsetCalculator.setFlingOffset(i);
    }
}

/*
 * Smooth scroller for HwLinearSnapHelper. Once the target view is found, it asks the snap helper
 * for the remaining x and y distances to the snap point. It animates them with the inherited
 * decelerate interpolator, timed from the larger of the two distances.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class SnapSmoothScroller extends LinearSmoothScroller {
    final HwLinearSnapHelper snapHelper;

    SnapSmoothScroller(HwLinearSnapHelper hwLinearSnapHelper, Context context) {
        super(context);
        this.snapHelper = hwLinearSnapHelper;
    }

    @Override
    protected void onTargetFound(@NonNull View targetView, @NonNull RecyclerView.State state, @NonNull Action action) {
        int dx;
        int dy;
        int[] snapDistances;
        int distance;
        int time;
        // With no attached recycler view there is nothing to measure, and the default action is
        // kept.
        if (this.snapHelper.mRecyclerView == null) {
            return;
        }
        snapDistances = this.snapHelper.calculateDistanceToFinalSnap(this.snapHelper.mRecyclerView.getLayoutManager(), targetView);
        dx = snapDistances[0];
        dy = snapDistances[1];
        distance = Math.max(Math.abs(dx), Math.abs(dy));
        time = calculateTimeForDeceleration(distance);
        // A zero distance gives zero time, so an already snapped view leaves the action unchanged.
        if (time > 0) {
            action.update(dx, dy, time, mDecelerateInterpolator);
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        int densityDpi;
        densityDpi = displayMetrics.densityDpi;
        if (densityDpi > 0) {
            // At 480 dpi this is 300 / 480 = 0.625 ms per pixel, the same value the fallback uses.
            return 300.0F / densityDpi;
        } else {
            return 0.625F;
        }
    }
}

package com.huawei.draleria.settings.car.app.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager for AppOrderManager RecyclerView.
 *
 */
public class AppGridLayoutManager extends GridLayoutManager {
    /**
     * Only vertical scrolling is gated here; horizontal scrolling still follows the orientation
     * given to GridLayoutManager.
     */
    private boolean isVerticalScrollEnabled = true;

    /**
     * Constructor for AppGridLayoutManager, same as GridLayoutManager.
     *
     * @param context Current context
     * @param spanCount The number of columns in the grid
     * @param orientation Layout orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public AppGridLayoutManager(Context context, int spanCount, int orientation,
            boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Set whether vertical scroll is enabled.
     *
     * @param enabled true if vertical scroll is enabled.
     */
    public void setVerticalScrollEnabled(boolean enabled) {
        isVerticalScrollEnabled = enabled;
    }

    /**
     * True only when scrolling is enabled here and the orientation is vertical. Turning it off
     * keeps a page grid from scrolling on its own.
     */
    @Override
    public boolean canScrollVertically() {
        // vertical scroll can be switched off
        return isVerticalScrollEnabled && super.canScrollVertically();
    }
}

package com.huawei.uikit.hwrecyclerview.widget;

import android.view.ViewTreeObserver;

/**
 * Runs the pending update of the recycler view before drawing once it has children.
 *
 */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final HwRecyclerView recyclerView;

    PreDrawListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onPreDraw() {
        // Waits until children exist. The flag is cleared afterwards so the update runs once per
        // request. Returning true lets the frame draw.
        if (recyclerView.mNeedUpdateOnPreDraw && recyclerView.getChildCount() > 0) {
            recyclerView.updateOnPreDraw();
            recyclerView.mNeedUpdateOnPreDraw = false;
        }
        return true;
    }
}

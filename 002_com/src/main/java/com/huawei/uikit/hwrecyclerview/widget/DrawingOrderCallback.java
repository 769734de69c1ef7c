/*
 * Draws HwItemTouchHelperEx's overdraw child last, on top, and keeps the other children in their
 * order.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class DrawingOrderCallback implements RecyclerView.ChildDrawingOrderCallback {
    final HwItemTouchHelperEx helper;

    DrawingOrderCallback(HwItemTouchHelperEx helper) {
        this.helper = helper;
    }

    @Override
    public int onGetChildDrawingOrder(int childCount, int mapperIndex) {
        View overdrawChild = helper.mOverdrawChild;
        if (overdrawChild == null) {
            return mapperIndex;
        }
        int position = helper.mOverdrawChildPosition;
        // -1 means the index is not cached yet, so the lookup runs once and is stored.
        if (position == -1) {
            position = helper.mRecyclerView.indexOfChild(overdrawChild);
            helper.mOverdrawChildPosition = position;
        }
        if (mapperIndex == childCount - 1) {
            return position;
        }
        // Children from that index on move up one slot. Example with 4 children and the overdraw
        // child at 1: 0→0, 1→2, 2→3, 3→1.
        return mapperIndex < position ? mapperIndex : mapperIndex + 1;
    }
}

/*
 * Enlarges an HwRecyclerView's bottom padding so the last adapter item can scroll up to the list's
 * vertical centre. On each scroll it looks up the last item's view and sets the padding to half
 * the list height minus half that item's height. The padding that was replaced is kept in
 * originalPaddingBottom.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class BottomPaddingScrollListener extends RecyclerView.OnScrollListener {
    final HwRecyclerView recyclerView;

    BottomPaddingScrollListener(HwRecyclerView hwRecyclerView) {
        this.recyclerView = hwRecyclerView;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager manager = this.recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }

        int childCount = manager.getChildCount();
        if (childCount < 1) {
            return;
        }

        // Null while the last item is not laid out, so the padding only changes once the end of
        // the list is reached.
        View bottomView = manager.findViewByPosition(manager.getItemCount() - 1);
        if (bottomView == null) {
            return;
        }
        int endViewHeight = bottomView.getHeight();
        // Padding that lets the last item scroll up to the vertical center of the list.
        int paddingBottom = (int) (this.recyclerView.getHeight() * 0.5F - 0.5F * endViewHeight);
        // For a 1000 px list and a 200 px last item the padding is 500 - 100 = 400.
        if (this.recyclerView.getPaddingBottom() == paddingBottom) {
            return;
        }

        // An item at least as tall as the list gives zero or less, and the padding is left as it
        // is.
        if (paddingBottom > 0) {
            this.recyclerView.originalPaddingBottom = this.recyclerView.getPaddingBottom();
            this.recyclerView.setPadding(this.recyclerView.getPaddingLeft(), this.recyclerView.getPaddingTop(), this.recyclerView.getPaddingRight(),
                paddingBottom);
        }
    }
}

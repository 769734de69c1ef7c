/*
 * Gives every RecyclerView item the same offsets: startMargin on both the left and the right,
 * nothing on top, and the gutter below.
 */
package app.list;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * 基础的recyclerview item 装饰者
 */

public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private int startMargin;
    private int gutter;

    public ListItemDecoration(int startOrEndMargin, int gutter) {
        startMargin = startOrEndMargin;
        this.gutter = gutter;
        DraleRiaLog.info("BaseListItemDec ", "startMargin: " + startMargin + " gutter: " + gutter);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
        @NonNull RecyclerView.State state) {
        if (outRect == null) {
            DraleRiaLog.warn("BaseListItemDec ", "getItemOffsets fail, params are null");
            return;
        }
        // Because each item gets only a bottom offset, the gutter is the gap between consecutive
        // items, and the repeated margin insets them symmetrically.
        outRect.set(startMargin, 0, startMargin, gutter);
    }
}

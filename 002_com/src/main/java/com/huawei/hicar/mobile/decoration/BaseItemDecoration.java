/*
 * Item decoration that gives every RecyclerView item the same offsets: startMargin on the left and
 * right, and gutter above and below, in pixels as passed in. Subclasses reuse the two protected
 * fields.
 */
package com.huawei.hicar.mobile.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "BaseItemDecoration ";

    protected int startMargin;

    protected int gutter;

    public BaseItemDecoration(int startMargin, int gutter) {
        this.startMargin = startMargin;
        this.gutter = gutter;
        DraleRiaLog.info(TAG, "startMargin: " + startMargin + " gutter: " + gutter);
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        if (outRect == null) {
            DraleRiaLog.error(TAG, "getItemOffsets fail, params are null");
            return;
        }
        // For example, startMargin 16 and gutter 8 give left 16, top 8, right 16 and bottom 8, so
        // two stacked items sit 16 apart.
        outRect.set(startMargin, gutter, startMargin, gutter);
    }
}

/*
 * Sets the RecyclerView item decoration that gives each list item the same horizontal inset on
 * both sides and a gap below it. Both pixel values are fixed at construction and logged.
 */
package com.huawei.hicar.externalapps.media.ui.layout.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

public class MediaListItemDecoration extends RecyclerView.ItemDecoration {
    private int startMargin;
    private int gutter;

    public MediaListItemDecoration(int startMargin, int gutter) {
        this.startMargin = startMargin;
        this.gutter = gutter;
        DraleRiaLog.info(":MediaListItemDec ", "startMargin: " + startMargin
                + " gutter: " + gutter);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (outRect == null) {
            DraleRiaLog.error(":MediaListItemDec ", "getItemOffsets fail, params are null");
            return;
        }

        // Left and right both take startMargin and top is zero. With startMargin 16 and gutter 8,
        // every item gets offsets (16, 0, 16, 8).
        outRect.set(startMargin, 0, startMargin, gutter);
    }
}

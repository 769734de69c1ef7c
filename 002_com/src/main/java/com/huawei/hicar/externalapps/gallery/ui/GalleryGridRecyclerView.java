/*
 * A grid RecyclerView whose focus handling and layout come from BaseGridRecyclerView. It adds a
 * focus move to the left from the grid's edge and a guarded setter for the inherited column count
 * and item width.
 */
package com.huawei.hicar.externalapps.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.carfocus.baseview.BaseGridRecyclerView;

/**
 *
 * 显示画廊列表的控件
 *
 */
public class GalleryGridRecyclerView extends BaseGridRecyclerView {
    public GalleryGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean moveFocusFromEdge(RecyclerView.LayoutManager layoutManager, View focused, int direction, int position) {
        // When the base class does not move the focus and the direction is 0, focus goes to the
        // nearest view on the left, if there is one; returning true marks the move as handled.
        if (super.moveFocusFromEdge(layoutManager, focused, direction, position)) {
            return true;
        }

        if (direction == 0) {
            View target = focusSearch(View.FOCUS_LEFT);
            if (target != null) {
                target.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * 设置list的列数和元素宽度
     *
     * @param columnCount 列数
     * @param itemWidth   元素宽度
     */
    public void setGridSize(int columnCount, int itemWidth) {
        // Non-positive values are ignored, so the earlier columnCount and itemWidth stay.
        if (columnCount > 0 && itemWidth > 0) {
            this.columnCount = columnCount;
            this.itemWidth = itemWidth;
        }
    }
}

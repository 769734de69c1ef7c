/*
 * Sets item offsets for the app gallery list in one of two modes chosen by spanCount. With a
 * single span, AppGalleryItemView rows get vertical spacing above and below, other rows get the
 * same spacing as a negative value, and the first row's top and the last row's bottom are set to
 * zero. With more spans, rows narrower than the full width get vertical spacing and horizontal
 * spacing on one side, chosen by span index and layout direction. Full-width rows get negative
 * vertical spacing instead. In grid mode, views without GridLayoutManager params get no offsets.
 */
package com.huawei.draleria.externalapps.appgallery.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.display3.DensityUtils;

import app.util3.DraleRiaLog;

/**
 * GridSpacingDecoration
 *
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "AppGalleryItemDecoration ";

    private int verticalSpacing;
    private int horizontalSpacing;

    // 网格列数，为1时按线性列表处理
    private int spanCount;

    /**
     * GridSpacingDecoration
     *
     * @param verticalSpacing 上下间距
     * @param horizontalSpacing 左右间距
     * @param spanCount 网格列数
     */
    public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing, int spanCount) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        if (outRect == null || view == null || parent == null || state == null) {
            DraleRiaLog.warn(TAG, "getItemOffsets failed, params is null");
            return;
        }
        // 获取view在Adapter中的位置
        int position = parent.getChildAdapterPosition(view);
        // Linear mode never reads the span layout params, so it also works with a
        // LinearLayoutManager.
        if (spanCount == 1) {
            applyLinearOffsets(outRect, view, parent, position);
            return;
        }
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }

        GridLayoutManager.LayoutParams params =
                (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanSize = params.getSpanSize();
        int spanIndex = params.getSpanIndex();
        // 非整行View的间距修改，则左右间距修改为一致
        if (spanSize != spanCount) {
            outRect.top = verticalSpacing;
            outRect.bottom = verticalSpacing;
            if (!DensityUtils.isRtlLayout()) {
                // With two columns and horizontalSpacing 8, in left-to-right layout, span 0 gets
                // right = 8 and span 1 gets left = 8, which puts 16 between them. Any span other
                // than 1 takes the end-side branch.
                if (spanIndex == 1) {
                    outRect.left = horizontalSpacing;
                } else {
                    outRect.right = horizontalSpacing;
                }
            } else {
                // Right-to-left layout mirrors the same choice.
                if (spanIndex == 1) {
                    outRect.right = horizontalSpacing;
                } else {
                    outRect.left = horizontalSpacing;
                }
            }
        } else {
            // 整行View上下边距设置为一致，但上下间距需要减小
            outRect.top = -verticalSpacing;
            outRect.bottom = -verticalSpacing;
            // The first row keeps a top offset of zero, so it is not pulled up past the start of
            // the list.
            if (position == 0) {
                outRect.top = 0;
            }
        }
    }

    private void applyLinearOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            int position) {
        if (view instanceof AppGalleryItemView) {
            outRect.top = verticalSpacing;
            outRect.bottom = verticalSpacing;
        } else {
            outRect.top = -verticalSpacing;
            outRect.bottom = -verticalSpacing;
        }
        // These zero edges override the values set above, so the first row's top and the last
        // row's bottom are 0 whatever the row type.
        if (position == 0) {
            outRect.top = 0;
        }
        // Without an adapter there is no item count, so the last row's bottom offset keeps its
        // spacing value.
        if (parent.getAdapter() == null) {
            return;
        }
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = 0;
        }
    }
}

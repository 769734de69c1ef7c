/*
 * Sets the spacing around each item of the app gallery list, in both single-column and grid
 * layouts. App rows get verticalSpacing above and below. Headers get the same amount as a negative
 * offset, which pulls them against the neighbouring rows, and a header in first position gets no
 * top offset. In a grid, a header is recognised by spanning every column. App rows in a grid also
 * get horizontalSpacing on one side, chosen by span index and by whether the default locale is
 * right to left.
 */
package com.huawei.hicar.externalapps.appgallery.view;

import com.huawei.draleria.externalapps.appgallery.view.AppGalleryItemView;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import java.util.Locale;

/**
 * 分割线
 */
public class AppGalleryItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "AppGalleryItemDecoration ";

    private int verticalSpacing;

    private int horizontalSpacing;

    /**
     * Number of columns. A value of 1 selects the list branch; any other value selects the grid
     * branch, which reads span data from the GridLayoutManager layout params.
     */
    private int spanCount;

    public AppGalleryItemDecoration(int vertical, int horizontal, int row) {
        verticalSpacing = vertical;
        horizontalSpacing = horizontal;
        spanCount = row;
    }

    private boolean isRtl() {
        // The direction comes from the default locale, not from the view's resolved layout
        // direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (outRect == null || view == null || parent == null || state == null) {
            DraleRiaLog.d(TAG, "getItemOffsets failed, params is null");
            return;
        }

        int position = parent.getChildAdapterPosition(view);

        // With verticalSpacing 8, an app row above a header has bottom 8 while the header has top
        // -8, so the offsets cancel and the header sits flush against the row.
        if (spanCount == 1) {
            if (view instanceof AppGalleryItemView) {
                // 应用项 上下分割线长度保持一致
                outRect.top = outRect.bottom = verticalSpacing;
            } else {
                // Header，上下保持紧凑
                outRect.bottom = outRect.top = -verticalSpacing;

                // The first item has nothing above it, so its negative top offset is set to 0 and
                // it cannot be pulled above the top of the list.
                if (position == 0) {
                    // 第一个，上方无分割线
                    outRect.top = 0;
                }
            }
            return;
        }

        GridLayoutManager.LayoutParams layoutParams;

        // Without grid layout params there is no span data, so no offsets are set for this view.
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }

        layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        int widthSpan = layoutParams.getSpanSize();
        int spanIndex = layoutParams.getSpanIndex();

        // An item that spans all columns is treated as a header and gets the same compact spacing
        // as in the list branch.
        if (widthSpan == spanCount) {
            // Header
            outRect.bottom = outRect.top = -verticalSpacing;
            if (position == 0) {
                outRect.top = 0;
            }
        } else {
            //应用项
            outRect.bottom = outRect.top = verticalSpacing;

            // 左右长度不同
            if (!isRtl()) {
                // Span index 1 counts as the right column and any other index as the left one, so
                // the gap goes on the side facing the other column. With horizontalSpacing 16,
                // index 0 gets right 16 and index 1 gets left 16, leaving 32 between the columns.
                if (spanIndex == 1) {
                    // 右边列，左分割线长度
                    outRect.left = horizontalSpacing;

                } else {
                    // 左边列，右分割线长度
                    outRect.right = horizontalSpacing;
                }
            } else {
                // For right-to-left locales the sides are swapped, so the gap still lies between
                // the two columns.
                if (spanIndex == 1) {
                    // 右边列，右分割线长度
                    outRect.right = horizontalSpacing;

                } else {
                    // 左边列，左分割线长度
                    outRect.left = horizontalSpacing;
                }
            }
        }
    }
}

/*
 * Draws a divider drawable below every visible RecyclerView child except the last one, and
 * reserves room for it by giving every item a bottom offset of the divider height. The divider's
 * horizontal span is inset by a start margin and an end margin, and the two margins swap sides
 * when the default locale is right-to-left. Drawing happens in onDrawOver, so the line is painted
 * on top of the children.
 */
package com.huawei.draleria.mobile.split.cardview.applist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.deviceai.R;

import java.util.Locale;

/**
 * 自定义item 间距样式
 */
public class AppListDividerDecoration extends RecyclerView.ItemDecoration {
    // 用于绘制间距的Drawable
    private Drawable divider;

    /**
     * Inset in pixels from the start edge, which is the left side in left-to-right locales and the
     * right side in right-to-left ones.
     */
    private int startMargin;

    /**
     * Inset in pixels from the end edge, mirrored the same way as startMargin.
     */
    private int endMargin;

    // 分隔线高度
    private int dividerHeight;

    /**
     * 初始化divider
     *
     * @param context       context
     * @param height        height
     * @param startMarginPx startMarginPx
     * @param endMarginPx   endMarginPx
     */
    public AppListDividerDecoration(Context context, int height, int startMarginPx, int endMarginPx) {
        // With a null context, every field keeps its default value, so the item offsets come out
        // as zero.
        if (context == null) {
            return;
        }
        // divider用于绘制间距，初始化margin
        divider = ContextCompat.getDrawable(context, R.drawable.divider);
        this.dividerHeight = height;
        this.startMargin = startMarginPx;
        this.endMargin = endMarginPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item gets the space, the last one included; only the drawing loop skips the last
        // child. For example, a height of 2 gives each item a 2px bottom offset.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent == null) {
            return;
        }


        int left;
        int right;

        // The locale's direction decides the mirroring, not the RecyclerView's own layout
        // direction. For example, with width 1080, start 48 and end 16: left-to-right gives left
        // 48 and right 1064, and right-to-left gives left 16 and right 1032.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            left = endMargin;
            right = parent.getWidth() - startMargin;
        } else {
            left = startMargin;
            right = parent.getWidth() - endMargin;
        }

        // getChildCount counts only the attached child views, so the undecorated "last" item is
        // the last visible child, not the last adapter item.
        int childCount = parent.getChildCount();
        // 因为最后一个itme底部不要盖线，所以i < childCount -1
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            if (child == null) {
                continue;
            }

            // Holds the child's bottom margin; it stays 0 when the layout params are not
            // RecyclerView.LayoutParams.
            int index = 0;
            // 通过LayoutParams获取自定义的bottomMargin
            if (child.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                index = params.bottomMargin;
            }

            // 根据child的位置及其自定义的bottomMargin值，指定分隔线绘制位置及范围
            int top = child.getBottom() + index;
            int bottom = top + dividerHeight;
            // The line starts below the child's margin. For example, child bottom 200, margin 8
            // and height 2 give bounds from 208 to 210.
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}

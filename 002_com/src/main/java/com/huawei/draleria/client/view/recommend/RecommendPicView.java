/*
 * An image view whose height is always half its measured width. A view 720 px wide is 360 px tall.
 */
package com.huawei.draleria.client.view.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 推荐卡片图片view，高度为宽度的一半
 */
public class RecommendPicView extends ImageView {
    public RecommendPicView(Context context) {
        super(context);
    }

    public RecommendPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommendPicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // ImageView measures first, then only the height is replaced and the height spec is
        // ignored. The int cast truncates, so a width of 721 gives 360.
        setMeasuredDimension(width, (int) (width * 0.5f));
    }
}

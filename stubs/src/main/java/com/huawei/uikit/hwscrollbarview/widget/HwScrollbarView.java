/*
 * Stand-in for the maker UI kit's scroll bar (com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView):
 * draws a thumb whose length and place follow the scroll range, extent and offset of the view it
 * is bound to (see {@link HwScrollbarHelper}).
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HwScrollbarView extends View {
    private static final float MIN_THUMB_DP = 24f;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private int scrollRange;
    private int scrollExtent;
    private int scrollOffset;

    public HwScrollbarView(Context context) {
        this(context, null);
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(Color.argb(0x66, 0, 0, 0));
    }

    /**
     * Updates the thumb from the bound view's scroll state.
     *
     * @param offset the scroll offset
     * @param extent the visible extent
     * @param range the whole range
     */
    public void onScrollChanged(int offset, int extent, int range) {
        scrollOffset = offset;
        scrollExtent = extent;
        scrollRange = range;
        setVisibility(range > extent ? VISIBLE : INVISIBLE);
        invalidate();
    }

    /** Tells whether the content is longer than what shows, so the thumb is drawn. */
    public boolean isScrollable() {
        return scrollRange > scrollExtent && scrollExtent > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isScrollable()) {
            return;
        }
        int trackLength = getHeight() - getPaddingTop() - getPaddingBottom();
        float minThumb = MIN_THUMB_DP * getResources().getDisplayMetrics().density;
        float thumbLength = Math.max(minThumb, trackLength * (float) scrollExtent / scrollRange);
        thumbLength = Math.min(thumbLength, trackLength);
        float maxOffset = Math.max(1, scrollRange - scrollExtent);
        float top = getPaddingTop() + (trackLength - thumbLength) * Math.min(1f, scrollOffset / maxOffset);
        thumbRect.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + thumbLength);
        float radius = thumbRect.width() / 2f;
        canvas.drawRoundRect(thumbRect, radius, radius, thumbPaint);
    }
}

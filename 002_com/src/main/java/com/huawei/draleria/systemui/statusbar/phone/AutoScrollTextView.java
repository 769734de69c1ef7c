/*
 * Draws its text as a marquee once scrolling is on and the text plus the start padding is wider
 * than the visible area; otherwise the normal TextView drawing is used. On each frame the text
 * moves left by 1.5 pixels, and copies are spaced half the visible width apart. Start positions
 * are computed on the first scrolling frame and kept between frames. Each frame then either
 * invalidates again, pauses with a delayed redraw, or stops once the last copy reaches the left
 * edge. A change of orientation stops the scroll.
 */
package com.huawei.draleria.systemui.statusbar.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util3.DraleRiaLog;

/**
 * Flow text
 *
 */
public class AutoScrollTextView extends TextView {
    private Paint paint = null;
    private Paint.FontMetricsInt fontMetrics = null;
    private float textLength = 0f;
    private float startPadding;
    private float textWidth;
    private int copies = 0;
    private boolean scrolling = false;
    private boolean isLandscape;
    /**
     * Current x of each copy. Copy i starts textLength + textWidth / 2 to the right of copy i-1;
     * with xMin 10, textLength 600 and textWidth 400, copy 1 starts at 810.
     */
    private float[] positions;
    /**
     * Marks the middle copies that have already paused at the left edge, so that each one pauses
     * only once.
     */
    private boolean[] positionFlags;
    private Rect visibleRect = new Rect();

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public void stopScroll() {
        scrolling = false;
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape != isLand) {
            isLandscape = isLand;
            stopScroll();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            DraleRiaLog.warn("AutoScrollTextView ", "onDraw canvas is null!");
            return;
        }
        this.getLocalVisibleRect(visibleRect);
        textWidth = visibleRect.right - visibleRect.left;
        String text = getText() == null ? null : getText().toString();
        if (null == text) {
            super.onDraw(canvas);
            return;
        }
        // paint is set in onFinishInflate, so the view must be inflated before it draws.
        textLength = this.paint.measureText(text);
        if (!scrolling || textLength + startPadding <= textWidth) {
            super.onDraw(canvas);
            return;
        }
        this.getLocalVisibleRect(visibleRect);
        canvas.clipRect(visibleRect.left + startPadding, visibleRect.top, visibleRect.right, visibleRect.bottom);
        float xMin = visibleRect.left + startPadding;
        if (null == positions) {
            positions = new float[copies + 1];
            positionFlags = new boolean[positions.length];
            for (int i = 0; i <= copies; i++) {
                positions[i] = 0 == i
                    ? xMin
                    : positions[i - 1] + textLength + textWidth / 2;
                positionFlags[i] = false;
            }
        }
        int copyCount = positions.length;
        // Baseline that centres the glyphs vertically. fontMetrics.top is negative, so with a
        // height of 40, top -30 and bottom 8 the baseline is (40 - 8 + 30) / 2 = 31.
        int y = (visibleRect.bottom - visibleRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        for (int i = 0; i < copyCount; i++) {
            float x = positions[i];
            canvas.drawText(text, x, y, paint);
            positions[i] = x - 1.5f;
            if (i != (copyCount - 1) && i != 0) {
                if (!positionFlags[i] && positions[i] <= xMin) {
                    positionFlags[i] = true;
                    // Returning without invalidate halts the animation, and any copies after this
                    // one are not drawn in this frame; the delayed redraw resumes it after 1500
                    // ms.
                    postDelayed(this::redraw, 1500);
                    return;
                }
            }
        }
        // When the last copy reaches the clipped left edge the scroll ends, and the next frame
        // draws the text normally.
        if (positions[positions.length - 1] <= xMin) {
            stopScroll();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startPadding = getPaddingStart();
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        fontMetrics = paint.getFontMetricsInt();
    }

    private void redraw() {
        invalidate();
    }
}

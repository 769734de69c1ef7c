/*
 * Paints a solid overlay over the whole view, leaving a rectangular hole at the offset and size
 * given through the setters. The path holds the outer bounds and the hole, and its even-odd fill
 * leaves the area inside both unpainted.
 */
package com.huawei.draleria.externalapps.media.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;

/**
 * 遮罩View
 *
 */
public class CutoutMaskView extends View {
    private Paint paint;

    /**
     * Reused across draws and reset in onDraw, so rectangles from earlier frames do not pile up in
     * it.
     */
    private Path path;

    /**
     * Size of the hole in pixels; with a width or height of 0 there is no hole and the whole view
     * is painted.
     */
    private int height = 0;

    private int width = 0;

    private float paddingTop = 0;

    private float paddingLeft = 0;

    private RectF rect;

    public CutoutMaskView(Context context) {
        this(context, null);
    }

    public CutoutMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutMaskView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        initPaint();
    }

    private void initPaint() {
        paint.setColor(getResources().getColor(R.color.media_view_item_color));
        // With even-odd fill the region covered by both rectangles is counted twice and left
        // empty, whatever directions the two rectangles are added with.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            DraleRiaLog.warn(":CutoutMaskView ", "onDraw, canvas is null");
            return;
        }
        super.onDraw(canvas);
        path.reset();
        if (rect == null) {
            // The bounds are read again on each draw so the overlay follows size changes, while
            // the RectF is allocated only once.
            rect = new RectF(0, 0, getWidth(), getHeight());
        } else {
            rect.set(0, 0, getWidth(), getHeight());
        }
        path.addRect(rect, Path.Direction.CCW);

        // Corner radii of 0 make this a plain rectangle; for example paddingLeft 10, paddingTop
        // 20, width 100 and height 50 cut out the area from (10,20) to (110,70).
        path.addRoundRect(paddingLeft, paddingTop, paddingLeft + width, paddingTop + height, 0, 0, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * None of the setters invalidates the view, so new values appear only on the next redraw.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

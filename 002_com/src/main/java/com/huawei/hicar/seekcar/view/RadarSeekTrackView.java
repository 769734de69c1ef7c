/*
 * Draws a square grid with lines every 160 px, aligned so that one vertical and one horizontal
 * line cross the view's center. The grid paint uses a radial gradient that fades outward from the
 * center over half the view height. Size is cached in onLayout and read on each draw.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RadarSeekTrackView extends View {
    private final Paint gridPaint;
    private float viewWidth;
    private float viewHeight;

    public RadarSeekTrackView(Context context) {
        this(context, null);
    }

    public RadarSeekTrackView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarSeekTrackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.gridPaint = new Paint();
        // Stroke width 0 draws hairlines one pixel wide, whatever the canvas scale.
        this.gridPaint.setStrokeWidth(0.0f);
        this.gridPaint.setAntiAlias(true);
    }

    private void drawGrid(Canvas canvas) {
        // Rebuilt on every draw so it follows the current size. It goes from the first color at
        // the center to the second at a radius of half the height, and is clamped beyond that.
        RadialGradient gradient = new RadialGradient(this.viewWidth * 0.5f, this.viewHeight * 0.5f,
            this.viewHeight * 0.5f, -7829368, 0, Shader.TileMode.CLAMP);
        this.gridPaint.setShader(gradient);
        // Starts one step before the first visible line so a line falls on the center. Width 1000
        // gives 500 % 160 = 20, so lines at -140, 20, 180, ..., and 500.
        for (float x = ((this.viewWidth * 0.5f) % 160.0f) - 160.0f; x < this.viewWidth; x += 160.0f) {
            canvas.drawLine(x, 0.0f, x, this.viewHeight, this.gridPaint);
        }
        // Same alignment applied vertically around the center row.
        for (float y = ((this.viewHeight * 0.5f) % 160.0f) - 160.0f; y < this.viewHeight; y += 160.0f) {
            canvas.drawLine(0.0f, y, this.viewWidth, y, this.gridPaint);
        }
    }

    @Override // android.view.View
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
    }

    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }
}

/*
 * Draws a 30-degree radar wedge pointing straight up. The wedge is a filled sector shaded by a
 * vertical gradient, plus a stroked arc outlining its rim. onMeasure sets the gradient's height to
 * half the height spec, and each draw builds a new gradient from it.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.display6.DisplayMetricsUtils;
import com.huawei.draleria.R;
import unnamed.DeviceTextUtils;

public class RadarSeekView extends View {
    /**
     * Stops for the three gradient colors: the middle color sits a quarter of the way from the
     * gradient's lower end to the top.
     */
    private static final float[] GRADIENT_POSITIONS = {0.0f, 0.25f, 1.0f};
    private final Paint fillPaint;
    private final Paint strokePaint;
    private float gradientHeight;

    public RadarSeekView(Context context) {
        this(context, null);
    }

    public RadarSeekView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.gradientHeight = 0.0f;
        this.fillPaint = new Paint();
        this.strokePaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(2.0f);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(DisplayMetricsUtils.dpToPx(getContext(), 2.0f));
        this.strokePaint.setColor(getContext().getColor(R.color.radar_seek_view_stroke_color));
    }

    private void drawRadar(Canvas canvas) {
        // Runs from y = gradientHeight up to y = 0. Below gradientHeight the clamp keeps the first
        // color, 0, so the lower half of the view gets no visible fill.
        LinearGradient gradient = new LinearGradient(0.0f, this.gradientHeight, 0.0f, 0.0f,
            new int[]{0, getResources().getColor(R.color.radar_seek_view_gradient_color), getResources().getColor(R.color.radar_seek_view_stroke_color)},
            GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
        this.fillPaint.setShader(gradient);
        // The outer and inner ovals start 26 and 28 px down normally, or 30 and 32 in compact
        // layout. The stroke oval is always 2 px lower than the fill's.
        float topOffset = DeviceTextUtils.isCompactLayout() ? 30.0f : 26.0f;
        float innerTop = DeviceTextUtils.isCompactLayout() ? 32.0f : 28.0f;
        RectF outerRect = new RectF(0.0f, topOffset, getWidth(), getHeight());
        // Angles run clockwise from 3 o'clock, so 255 to 285 is centered on 270, straight up.
        // useCenter true closes the sector through the oval's center.
        canvas.drawArc(outerRect, 255.0f, 30.0f, true, this.fillPaint);
        RectF innerRect = new RectF(0.0f, innerTop, getWidth(), getHeight());
        // useCenter false draws only the curved rim, with no lines back to the center.
        canvas.drawArc(innerRect, 255.0f, 30.0f, false, this.strokePaint);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRadar(canvas);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken from the height spec, which can differ from the final measured height.
        this.gradientHeight = View.MeasureSpec.getSize(heightMeasureSpec) / 2.0f;
    }
}

/*
 * Draws a vertical dotted line between two small rings, sized in dp and coloured with the
 * secondary text colour. The constructor converts the sizes and sets up both paints. onLayout
 * records the view size and computes where the dots start so the pattern fits evenly, and onDraw
 * rebuilds the line path from those values on every draw.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.uikit.hwtoast.R;

import app.display6.DisplayMetricsUtils;

public class VerticalSplitView extends View {
    private final Paint dashPaint;
    private final float dashInterval;
    private final int dashRadius;
    private final Paint dotPaint;
    private final int dotRadius;
    private final int lineWidth;
    private final Path linePath;
    private float lineStartY;
    private float viewHeight;
    private float viewWidth;

    public VerticalSplitView(Context context) {
        this(context, null);
    }

    public VerticalSplitView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSplitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VerticalSplitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.dashRadius = DisplayMetricsUtils.dpToPx(getContext(), 0.5f);
        this.dotRadius = DisplayMetricsUtils.dpToPx(getContext(), 2.0f);
        this.lineWidth = DisplayMetricsUtils.dpToPx(getContext(), 1.0f);
        this.dotPaint = new Paint();
        this.dashPaint = new Paint();
        this.viewWidth = 0.0f;
        this.viewHeight = 0.0f;
        this.linePath = new Path();
        // The spacing is twice the dot radius, and the dash effect stamps a circle every 2 *
        // dashInterval. For example, a 1 px radius gives 2 px here and a circle every 4 px.
        this.dashInterval = this.dashRadius * 2.0f;
        initPaints();
    }

    private void initPaints() {
        this.dotPaint.setColor(getContext().getColor(R.color.emui_color_text_secondary));
        // STROKE style makes the end dots rings of lineWidth thickness rather than filled discs.
        this.dotPaint.setStyle(Paint.Style.STROKE);
        this.dotPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dotPaint.setStrokeWidth((float) this.lineWidth);
        Path dotPath = new Path();
        dotPath.addCircle(0.0f, 0.0f, (float) this.dashRadius, Path.Direction.CW);
        // ROTATE orients each stamped circle along the path, and with zero phase the first circle
        // sits at the path start.
        PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(dotPath, this.dashInterval * 2.0f, 0.0f,
                PathDashPathEffect.Style.ROTATE);
        this.dashPaint.setPathEffect(pathDashPathEffect);
        this.dashPaint.setColor(getContext().getColor(R.color.emui_color_text_secondary));
        this.dashPaint.setStyle(Paint.Style.STROKE);
        this.dashPaint.setStrokeWidth((float) this.dashRadius);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        this.linePath.reset();
        // The line runs at x = dotRadius + lineWidth, not at the view's centre where the rings are
        // drawn. It spans from lineStartY + dashRadius down to viewHeight - lineStartY.
        this.linePath.moveTo((float) (this.dotRadius + this.lineWidth), ((float) this.dashRadius) + this.lineStartY);
        this.linePath.lineTo((float) (this.dotRadius + this.lineWidth), this.viewHeight - this.lineStartY);
        canvas.drawPath(this.linePath, this.dashPaint);
        // Ring centres sit half a width from the top and from the bottom; for example, a 12 px
        // wide, 100 px tall view puts them at y 6 and y 94.
        canvas.drawCircle(this.viewWidth * 0.5f, this.viewWidth * 0.5f, (float) this.dotRadius, this.dotPaint);
        canvas.drawCircle(this.viewWidth * 0.5f, this.viewHeight - (this.viewWidth * 0.5f), (float) this.dotRadius, this.dotPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = (float) getWidth();
        this.viewHeight = (float) getHeight();
        // Center the dotted line so the leftover space is split evenly between both ends
        this.lineStartY = (((this.viewHeight - ((float) ((this.dotRadius + this.lineWidth) * 2))) % this.dashInterval) * 0.5f) + ((float) ((this.dotRadius + this.lineWidth) * 2));
    }
}

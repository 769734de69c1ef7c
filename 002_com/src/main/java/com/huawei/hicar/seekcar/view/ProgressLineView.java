/*
 * Draws a horizontal dotted line: a full-width track in one color, with a progress segment in
 * another color laid over it. Dots are circles stamped along a path at fixed spacing. onLayout
 * caches the size and computes startOffset so the dotted span is a whole number of spacings.
 * onDraw rebuilds both paths on every draw, and in right-to-left layouts the progress segment
 * grows from the right. setProgress redraws only when the value changes.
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

import app.display6.DisplayMetricsUtils;
import com.huawei.draleria.R;

public class ProgressLineView extends View {
    private final Paint progressPaint;
    private final Paint trackPaint;
    private int progress;
    private float viewWidth;
    private float startOffset;
    private float viewHeight;
    private final Path trackPath;
    private final Path progressPath;
    private final float dashWidth;
    private final float dashSpacing;

    public ProgressLineView(Context context) {
        this(context, null);
    }

    public ProgressLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressPaint = new Paint();
        this.trackPaint = new Paint();
        this.progress = 0;
        this.viewWidth = 0.0f;
        this.viewHeight = 0.0f;
        this.trackPath = new Path();
        this.progressPath = new Path();
        Path dashPath = new Path();
        // Used both as the dot's circle radius and as stroke width, so each dot is 4 dp across.
        this.dashWidth = DisplayMetricsUtils.dpToPx(getContext(), 2.0f);
        this.dashSpacing = DisplayMetricsUtils.dpToPx(getContext(), 10.0f);
        dashPath.addCircle(0.0f, 0.0f, this.dashWidth, Path.Direction.CW);
        // Stamps dashPath every dashSpacing pixels along the line, starting at phase 0 and
        // rotating with the path direction.
        this.progressPaint.setPathEffect(new PathDashPathEffect(dashPath, this.dashSpacing, 0.0f,
            PathDashPathEffect.Style.ROTATE));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.dashWidth);
        this.progressPaint.setColor(getResources().getColor(R.color.progress_line_view_color_2));
        // Copies every attribute, including the dot effect, so the two paints differ only in
        // color.
        this.trackPaint.set(this.progressPaint);
        this.trackPaint.setColor(getResources().getColor(R.color.progress_line_view_color));
    }

    @Override // android.view.View
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float viewY = this.viewHeight * 0.5f;
        this.trackPath.reset();
        this.trackPath.moveTo(this.startOffset, viewY);
        // The track runs one dashWidth past the mirrored end offset.
        this.trackPath.lineTo((this.viewWidth - this.startOffset) + this.dashWidth, viewY);
        canvas.drawPath(this.trackPath, this.trackPaint);
        if (this.progress > 0) {
            this.progressPath.reset();
            // startOffset / 0.5 is twice the offset, so the usable length excludes both ends.
            // Width 1000 with startOffset 35 at progress 50 gives 930 * 50 / 100 = 465.
            float progressLength = (this.viewWidth - (this.startOffset / 0.5f)) * this.progress / 100.0f;
            float startX = this.startOffset;
            float endX = this.startOffset + progressLength + this.dashWidth;
            // Direction 1 is View.LAYOUT_DIRECTION_RTL; the segment then starts at the right end
            // and extends leftward.
            if (getLayoutDirection() == 1) {
                startX = this.viewWidth - this.startOffset;
                endX = startX - progressLength - this.dashWidth;
            }
            this.progressPath.moveTo(startX, viewY);
            this.progressPath.lineTo(endX, viewY);
            canvas.drawPath(this.progressPath, this.progressPaint);
        }
    }

    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // Equals half of (width % spacing + 2 * spacing). With spacing 30 and width 1000 that is
        // (10 + 60) / 2 = 35, leaving 930 = 31 * 30, so dots land evenly from end to end.
        this.startOffset = (this.viewWidth % this.dashSpacing + this.dashSpacing / 0.5f) * 0.5f;
    }

    /**
     * Sets Progress
     * @param progress the progress
     */
    public void setProgress(int progress) {
        // The value is stored as given, and onDraw draws the segment only when it is above 0.
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }
}

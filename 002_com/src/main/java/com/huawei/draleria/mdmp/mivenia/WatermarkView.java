/*
 * Draws a dashed zigzag watermark over the whole view, one zigzag per row. onDraw takes the
 * colour, stroke width and row height from resources, using the app-wide context when there is
 * one, and uses a fixed column width. It counts rows and columns from the view size. In each row
 * it then draws one diagonal per column, alternating descending and ascending lines so the
 * segments join into a zigzag.
 */
package com.huawei.draleria.mdmp.mivenia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;

import app.launch.AppContextHolder2;

/**
 * Watermark view that draws a grid of dashed zigzag lines.
 */
public class WatermarkView extends View {
    /**
     * Column width in pixels; the row height comes from a dimension resource instead.
     */
    private static final int X_INTERVAL = 200;

    public WatermarkView(Context context) {
        super(context);
    }

    public WatermarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        Context context = AppContextHolder2.getOptionalContext().orElseGet(this::getContext);
        if (context == null) {
            return;
        }

        Paint paint = new Paint();
        // 设置线的颜色
        paint.setColor(context.getColor(R.color.watermark_color));
        // 设置线的宽度
        paint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.watermark_stroke_width));
        // 设置虚线样式
        paint.setPathEffect(new DashPathEffect(new float[]{6, 2}, 0));

        int width = WatermarkView.this.getWidth();
        int height = WatermarkView.this.getHeight();

        int yInterval = context.getResources().getDimensionPixelSize(R.dimen.watermark_y_interval);
        // A leftover of more than 10 px past the last full interval adds one more row or column.
        // For a 1080 px width, 1080 / 200 is 5 with 80 left over, so 6 columns are drawn and the
        // last one runs past the edge. A 205 px width gives only 1 column.
        int depict = 10;
        int yExtra = (height % yInterval) > depict ? 1 : 0;
        int yCounts = height / yInterval + yExtra;

        int xExtra = (width % X_INTERVAL) > depict ? 1 : 0;
        int xCounts = (width / X_INTERVAL) + xExtra;
        // A view smaller than one interval still gets one row and one column.
        if (yCounts < 1) {
            yCounts = 1;
        }
        if (xCounts < 1) {
            xCounts = 1;
        }

        int yCount = 1;
        // Row yCount spans y from (yCount - 1) * yInterval to yCount * yInterval.
        for (; yCount <= yCounts; yCount++) {
            // every row starts with a descending line
            boolean drawLeftLine = true;
            for (int j = 0; j < xCounts; j++) {
                if (drawLeftLine) {
                    // Descending line from the column's top-left corner to its bottom-right
                    // corner, since y grows downward.
                    canvas.drawLine(j * X_INTERVAL, (yCount - 1) * yInterval, j * X_INTERVAL + X_INTERVAL,
                            yCount * yInterval, paint);
                } else {
                    // Ascending line from bottom-left to top-right, so it starts where the
                    // previous descending line ended.
                    canvas.drawLine(j * X_INTERVAL, (yCount - 1) * yInterval + yInterval, j * X_INTERVAL + X_INTERVAL,
                            (yCount - 1) * yInterval, paint);
                }
                drawLeftLine = !drawLeftLine;
            }
        }
    }
}

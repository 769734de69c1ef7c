package com.huawei.draleria.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips the image content to the largest circle that fits the view, drawn over a circle of the
 * fill color. The fill is transparent until setFillColor is called.
 */
@SuppressLint({"AppCompatCustomView"})
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setColor(0);
    }

    /**
     * Sets the color of the circle behind the image.
     *
     * @param color color
     */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2;
        // The first layer holds the circle that masks the fill and the content drawn through
        // SRC_IN above it.
        int count = canvas.saveLayer(bounds, paint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.saveLayer(bounds, xferPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, fillPaint);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
    }
}

/*
 * Clips an ImageView's drawing to a rounded rectangle covering the whole view. draw paints a
 * rounded-rect mask into an offscreen layer, then renders the normal image into a second layer
 * composited with SRC_IN, so only pixels over the mask survive. The bounds come from onLayout and
 * the corner radius from the radius attribute, 4 pixels when it is absent.
 */
package com.huawei.draleria.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.draleria.R;

@SuppressLint({"AppCompatCustomView"})
public class RadiusImageView extends ImageView {
    private float radius;

    private Paint paint;

    private Paint xferPaint;

    private RectF bounds;

    public RadiusImageView(Context context) {
        super(context);
        radius = 4f;
        paint = new Paint();
        xferPaint = new Paint();
        bounds = new RectF();
        initPaints();
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4f;
        paint = new Paint();
        xferPaint = new Paint();
        bounds = new RectF();
        TypedArray typedArray =
                getContext()
                        .obtainStyledAttributes(attrs, R.styleable.RadiusImageView);
        radius = typedArray.getDimension(R.styleable.RadiusImageView_radius, radius);
        typedArray.recycle();
        initPaints();
    }

    @Override
    public void draw(Canvas canvas) {
        // The outer layer holds the mask, drawn with the paint's default opaque colour.
        canvas.saveLayer(bounds, paint);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The content is drawn through SRC_IN so only the rounded area stays visible
        canvas.saveLayer(bounds, xferPaint);
        super.draw(canvas);
        // Restoring the inner layer composites the content onto the mask; the second restore draws
        // the masked result onto the real canvas, so both restores are needed in this order.
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The mask must follow the view size, so the bounds are reset on every layout; before the
        // first layout they are empty.
        bounds.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
    }

    private void initPaints() {
        paint.setAntiAlias(true);
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }
}

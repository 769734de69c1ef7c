/*
 * Stand-in for the maker UI kit's outline drawable (com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable):
 * draws the wrapped drawable, and around it a rounded outline while the outline is shown.
 */
package com.huawei.uikit.hwcommon.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HwOutlineDrawable extends Drawable {
    private static final float DEFAULT_STROKE_DP = 2f;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outlineRect = new RectF();
    private final Rect offset = new Rect();
    private final Drawable wrapped;
    private final View ownerView;
    private final float densityScale;
    private float cornerRadius;
    private boolean isOutlineShown;

    public HwOutlineDrawable(Context context, Drawable wrapped, View ownerView, View outlineView) {
        this.wrapped = wrapped;
        this.ownerView = ownerView;
        this.densityScale = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(DEFAULT_STROKE_DP * densityScale);
        outlinePaint.setColor(Color.rgb(0x25, 0x6F, 0xFF));
    }

    public View getOwnerView() {
        return ownerView;
    }

    /** Sets the colour of the outline. */
    public void setPathColor(int color) {
        outlinePaint.setColor(color);
        invalidateSelf();
    }

    /** Sets the width of the outline in pixels. */
    public void setPathWidth(float width) {
        outlinePaint.setStrokeWidth(width);
        invalidateSelf();
    }

    /** Sets the colour of the outline. */
    public void setOutlineColor(int color) {
        setPathColor(color);
    }

    /** Sets the width of the outline in pixels. */
    public void setOutlineWidth(int width) {
        setPathWidth(width);
    }

    /** Sets how far out of the bounds the outline lies, in pixels. */
    public void setOutlineDistance(int distance) {
        setOffsetRect(new Rect(-distance, -distance, distance, distance));
    }

    /** Sets the corner radius of the outline in pixels. */
    public void setOutlineRadius(float radius) {
        setCornerRadius(radius);
    }

    /** Sets how far each side of the outline lies out of the bounds (negative left/top go outwards). */
    public void setOffsetRect(Rect offsetRect) {
        offset.set(offsetRect == null ? new Rect() : offsetRect);
        invalidateSelf();
    }

    /** Sets the corner radius of the outline in pixels. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** Shows or hides the outline. */
    public void setOutlineShown(boolean isShown) {
        if (isOutlineShown != isShown) {
            isOutlineShown = isShown;
            invalidateSelf();
        }
    }

    public boolean isOutlineShown() {
        return isOutlineShown;
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) {
            wrapped.draw(canvas);
        }
        if (isOutlineShown) {
            Rect bounds = getBounds();
            float half = outlinePaint.getStrokeWidth() / 2f;
            outlineRect.set(bounds.left + offset.left + half, bounds.top + offset.top + half,
                    bounds.right + offset.right - half, bounds.bottom + offset.bottom - half);
            canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrapped != null) {
            wrapped.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = wrapped != null && wrapped.setState(state);
        return changed | updateOutline(state);
    }

    /**
     * Shows or hides the outline for the drawable state.
     *
     * @param state the state
     * @return whether the outline changed
     */
    protected boolean updateOutline(int[] state) {
        return false;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        outlinePaint.setAlpha(alpha);
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrapped != null) {
            wrapped.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package app.focus.highlight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;

/**
 * 焦点高亮边框
 *
 */
public class FocusHighlightDrawable extends DrawableWrapper {
    /**
     * Wraps a drawable and, while the target view has focus, strokes a rounded ring along the
     * view's outline.
     */
    private int focusColor = 0xff007dff;

    private float density;

    private View targetView;

    /**
     * NEGATIVE_INFINITY means unset: the outline's own radius is used until setCornerRadius or
     * updateInsets gives a finite value.
     */
    private float cornerRadius = Float.NEGATIVE_INFINITY;

    private Rect insets = new Rect(0, 0, 0, 0);

    private Paint paint = new Paint();

    private boolean outwardStroke;

    private int extraOffset;

    private int strokeWidth;

    /**
     * 边框类型，若设置为true时按控件尺寸计算{@link #insets}和圆角
     */
    private boolean useViewSize = false;

    /**
     * FocusHighlightDrawable
     *
     * @param context 上下文
     * @param drawable drawable
     * @param targetView 控件
     * @param outwardStroke 描边方式
     */
    public FocusHighlightDrawable(@NonNull Context context, @Nullable Drawable drawable,
        @NonNull View targetView, boolean outwardStroke) {
        // With a null context, density stays 0, so the stroke width and offset become 0 and the
        // default color is kept.
        super(drawable);
        if (context != null) {
            Resources resources = context.getResources();
            density = resources.getDisplayMetrics().density;
            // Obtain the default focus mode bright color
            focusColor = resources.getColor(R.color.emui_accent, null);
        }
        this.targetView = targetView;
        this.outwardStroke = outwardStroke;
        // 4 dp rounded to pixels: at density 3.0 both the stroke and the outward offset are 12 px.
        // An inward stroke gets no offset.
        extraOffset = this.outwardStroke ? (int) (density * 4.0f + .5f) : 0;
        strokeWidth = (int) (density * 4.0f + .5f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(focusColor);
        paint.setShader(null);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(255);
    }

    /**
     * The shift is the offset plus half the stroke, rounded. At density 3.0 an outward ring sits
     * 12 + 6 = 18 px outside the outline; an inward ring uses -6, so the stroke lies just inside.
     */
    private void drawFocusRing(Canvas canvas) {
        // Process focus drawing.
        // Path that represents the outline of the view.
        Path path = new Path();

        // Outline's bounding rect.
        Rect bounds = new Rect();
        // Get the half stroke width of the focus ring, and use it as offset to
        // make focus ring fit the
        // content.
        int shift = (int) (extraOffset + strokeWidth / 2.0f + 0.5f);
        // Acquire the view's outline into Path, offset by shift.
        buildOutlinePath(targetView.getOutlineProvider(), targetView, outwardStroke ? shift : -shift, bounds, path);

        // Offset the whole thing by current scroll positions.
        canvas.translate(targetView.getScrollX(), targetView.getScrollY());
        // The stroke.
        paint.setColor(focusColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
        // Save a layer around the bounds and restore it right away.
        canvas.restoreToCount(canvas.saveLayerAlpha(bounds.left - shift, bounds.top - shift, bounds.right + shift,
            bounds.bottom + shift, 255));
        // Undoes the scroll translation so later drawing on the same canvas is not shifted.
        canvas.translate(-targetView.getScrollX(), -targetView.getScrollY());
    }

    /**
     * Fits a centred square into the measured size with a radius of half the shorter side. For
     * 200x80 this gives insetX 60, an 80x80 rect and a radius of 40, which is a circle. It
     * overwrites any radius from setCornerRadius.
     */
    private void updateInsets(View v) {
        if (v == null) {
            return;
        }
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        int insetX = 0;
        int insetY = 0;
        if (w > h) {
            insetX = (int) ((w - h) / 2.0f);
        } else if (w < h) {
            insetY = (int) ((h - w) / 2.0f);
        }
        cornerRadius = (h > w ? w : h) / 2.0f;
        insets.left = insetX;
        insets.top = insetY;
        insets.right = -insetX;
        insets.bottom = -insetY;
    }

    private void buildOutlinePath(ViewOutlineProvider outlineProvider, View view, int shift, Rect bounds, Path path) {
        // Any null argument leaves the path empty, so no ring is drawn.
        if (outlineProvider == null || view == null || path == null || bounds == null) {
            return;
        }
        if (useViewSize) {
            updateInsets(view);
        }
        Outline outline = new Outline();
        // Obtain outline from this view.
        outlineProvider.getOutline(view, outline);
        float radius = outline.getRadius();
        // A finite radius set on this drawable overrides the outline's radius.
        if (!Float.isInfinite(cornerRadius)) {
            radius = cornerRadius;
        }
        // Translate the bounds by shift.
        Rect rect = new Rect();
        outline.getRect(rect);
        rect.left += insets.left;
        rect.top += insets.top;
        rect.right += insets.right;
        rect.bottom += insets.bottom;
        Rect newBounds = new Rect(rect.left - shift, rect.top - shift, rect.right + shift, rect.bottom + shift);
        if (!newBounds.equals(bounds)) {
            RectF rectF = new RectF(newBounds.left, newBounds.top, newBounds.right, newBounds.bottom);
            // Get the radius from the outline. Increase radius by shift if
            // necessary.
            radius = Float.compare(radius, 0.0f) == 0 ? radius : radius + shift;
            path.reset();
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            // Adjust our outer bounds.
            bounds.left = newBounds.left;
            bounds.top = newBounds.top;
            bounds.right = newBounds.right;
            bounds.bottom = newBounds.bottom;
        }
    }

    /**
     * 判断targetView是否获取焦点
     *
     * @return true 已获取
     */
    protected boolean isTargetFocused() {
        return targetView == null ? false : targetView.isFocused();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (targetView == null) {
            return;
        }
        if (isTargetFocused()) {
            drawFocusRing(canvas);
        }
    }

    public void setUseViewSize(boolean useViewSize) {
        this.useViewSize = useViewSize;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}

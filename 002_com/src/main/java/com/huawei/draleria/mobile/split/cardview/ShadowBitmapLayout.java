/*
 * Draws a soft drop shadow behind its children by painting a rounded rectangle's shadow into a
 * bitmap and setting that bitmap as the background. The corner radius, blur radius, offsets and
 * color come from styleable attributes. The constructor turns them into padding so the children
 * sit inside the shadow. onAttachedToWindow then pulls the bottom margin in by the same vertical
 * amount. A resize to a positive size rebuilds the bitmap at the new width and height.
 */
package com.huawei.draleria.mobile.split.cardview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.draleria.R;

/**
 * Layout whose shadow is drawn as a bitmap background
 */
public class ShadowBitmapLayout extends FrameLayout {

    private float cornerRadius;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    /**
     * Never cleared in this class, so onSizeChanged rebuilds the bitmap on every resize to a
     * positive size.
     */
    private boolean needsRedraw = true;
    private boolean pendingRedraw = false;

    /**
     * Reads no attributes, so every shadow value stays zero and no padding is set.
     */
    public ShadowBitmapLayout(Context context) {
        super(context);
    }

    public ShadowBitmapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowBitmapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * The padding on each side is the blur radius plus the absolute offset on that axis, truncated
     * to int. For example, radius 10, dx 4.5 and dy 3 give 14 px left and right and 13 px top and
     * bottom. The margin change here only takes effect if layout params already exist.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        int pHorizontal = (int) (shadowRadius + Math.abs(shadowDx));
        int pVertical = (int) (shadowRadius + Math.abs(shadowDy));
        setPadding(pHorizontal, pVertical, pHorizontal, pVertical);

        // 修改 bottomMargin 为负值（基于原 paddingBottom）
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = -pVertical;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params are assigned by the parent before attach, so the negative bottom margin
        // that cancels the bottom shadow padding is applied here.
        int pVertical = (int) (shadowRadius + Math.abs(shadowDy));
        ViewGroup.LayoutParams params = getLayoutParams();
        if (pVertical != 0 && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = -pVertical;
            setLayoutParams(params);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = obtainAttributes(
                context,
                attrs,
                R.styleable.ShadowLayout2);
        try {
            // The indices are positions in R.styleable.ShadowLayout2. The blur radius defaults to
            // 10 px, the corner radius and offsets to 0, and the color to a resource color.
            cornerRadius = attributes.getDimension(0, 0);
            shadowRadius = attributes.getDimension(4, 10);
            shadowDx = attributes.getDimension(1, 0);
            shadowDy = attributes.getDimension(2, 0);
            shadowColor = attributes.getColor(3,
                                                    context.getColor(R.color.shadow_layout_color_default));
        } finally {
            // Recycled in finally, so the TypedArray is released even if a read throws.
            attributes.recycle();
        }
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attr) {
        return context.obtainStyledAttributes(attrs, attr, 0, 0);
    }

    /**
     * Returning 0 keeps the bitmap background from imposing its own size as a minimum, so the view
     * can still shrink below the last drawn shadow.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    /**
     * Acts only when a redraw was deferred, rebuilding the shadow from the laid-out size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingRedraw) {
            pendingRedraw = false;
            int width = r - l;
            int height = b - t;
            if (width >= 0 && height >= 0) {
                setShadowBackground(width, height);
            } else {
                setShadowBackground(0, 0);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 如果尺寸有效，且需要重绘背景
        if (w > 0 && h > 0 && (getBackground() == null || needsRedraw || pendingRedraw)) {
            pendingRedraw = false;
            setShadowBackground(w, h);
        }
    }

    private void setShadowBackground(int width, int height) {
        Log.i("ShadowBitmapLayout", "setBackgroundCompat: width=" + width + ", height=" + height);
        Bitmap bitmap = createShadowBitmap(width, height);
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    private Bitmap createShadowBitmap(int width, int height) {
        // The rectangle is inset by the blur radius plus the absolute offsets, matching the
        // padding, so the shadow spreads into the padding band. Example: 200 x 100 with radius 10
        // and dy 4 gives the rectangle (10, 14, 190, 86).
        RectF rectF = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);

        // 调整
        rectF.top += Math.abs(shadowDy);
        rectF.bottom -= Math.abs(shadowDy);
        rectF.left += Math.abs(shadowDx);
        rectF.right -= Math.abs(shadowDx);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The fill is transparent, so only the shadow layer shows in the bitmap.
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        // In the layout editor the shadow layer is skipped and the bitmap stays fully transparent.
        if (!isInEditMode()) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        // ARGB_8888 keeps the alpha channel the soft shadow edge needs.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return bitmap;
    }
}

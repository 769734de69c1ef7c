/*
 * Draws a fixed ring segment of 270 degrees, whose stroke fades through a white sweep gradient,
 * with a shaded dot where the arc ends. onMeasure forces a square size and builds arcRect, which
 * onDraw uses, so a draw must come after a measure. The stroke width comes from the view's styled
 * attribute, with a dimension resource as fallback. The default size from another dimension
 * resource is used when the measure spec leaves the size open.
 */
package com.huawei.draleria.externalapps.media.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.draleria.deviceai.R;

/**
 * Implementation of an ArcView
 *
 */
public class RingProgressView extends View {

    /**
     * Colors of the sweep gradient
     */
    private static final int[] SWEEP_COLORS = new int[] {
        0xB3FFFFFF, 0x00FFFFFF, 0xB3FFFFFF};

    /**
     * Position of color node
     */
    private static final float[] SWEEP_POSITIONS = new float[] {0.0f, 0.25f, 1.0f};

    /**
     * Inset by half the stroke width on each side so the stroke stays within the view; created
     * only in onMeasure.
     */
    private RectF arcRect;

    private Paint strokePaint;

    private Paint dotPaint;

    private int viewWidth;

    private int viewHeight;

    private float strokeWidth;

    /**
     * Fallback side length used in onMeasure when the spec does not fix the size.
     */
    private int defaultSize;

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr default ui resource id
     */
    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * Constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public RingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context context
     */
    public RingProgressView(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The styleable comes from com.huawei.draleria.R while other resources come from deviceai.R.
        // Index 0 is its first attribute, and it falls back to page_padding_medium.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.huawei.draleria.R.styleable.RingProgressView);
        strokeWidth = ta.getDimension(0,
            getResources().getDimensionPixelSize(R.dimen.page_padding_medium));
        ta.recycle();
        // Both paints are created here, so initPaints must run after this method.
        strokePaint = new Paint();
        dotPaint = new Paint();
        defaultSize = getResources().getDimensionPixelSize(R.dimen.bottom_bar_play_button_width);
    }

    private void initPaints() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(getContext().getColor(R.color.emui_color_subbg));
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(strokeWidth);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(getContext().getColor(R.color.emui_color_subbg));
    }

    // Draws the gradient ring and the dot at its end
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }

        // Width 100 and stroke 10 give radius 40, so the dot centre at 50 + 40 + 5 = 95 falls on
        // the arc line, whose radius in arcRect is (100 - 10) / 2 = 45.
        float radius = (viewWidth - (2 * strokeWidth)) / 2;
        // Both shaders depend on the current size, so they are rebuilt on every draw.
        SweepGradient sweepGradient = new SweepGradient(viewWidth / 2.0f, viewHeight / 2.0f, SWEEP_COLORS, SWEEP_POSITIONS);
        strokePaint.setShader(sweepGradient);
        RadialGradient radialGradient =
            new RadialGradient(viewWidth / 2.0f + radius + strokeWidth / 2, viewHeight / 2.0f, strokeWidth,
                getContext().getColor(R.color.radial_outer), getContext().getColor(R.color.radial_inner),
                Shader.TileMode.CLAMP);
        dotPaint.setShader(radialGradient);
        canvas.save();
        // After the -90 degree turn, the arc's start angle of 90 lands at three o'clock on screen
        // and its end at 360 lands at twelve o'clock, where the dot is drawn.
        canvas.rotate(-90, viewWidth / 2.0f, viewHeight / 2.0f);
        // The rotated sweep gradient is transparent at position 0.25, which is the arc's start,
        // and returns to partly opaque white at 1.0, the arc's end beside the dot.
        canvas.drawArc(arcRect, 90.0f, 270.0f, false, strokePaint);

        // Canvas angle 0 on the circle of radius radius plus half the stroke, which is the arc's
        // end point in this rotated frame.
        float dotX = (viewWidth / 2.0f) + radius + strokeWidth / 2;
        canvas.drawCircle(dotX, 0.0f + (viewHeight / 2.0f), strokeWidth, dotPaint);
        canvas.restore();
    }

    // Ensure proportional scaling
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width uses the spec size for EXACTLY or AT_MOST and defaultSize only for UNSPECIFIED.
        if (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            viewWidth = defaultSize;
        } else {
            viewWidth = widthSize;
        }
        // Height uses the spec size only for EXACTLY, so a wrap_content height falls back to
        // defaultSize.
        if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED) {
            viewHeight = heightSize;
        } else {
            viewHeight = defaultSize;
        }
        // The smaller side wins and both sides are set to it; e.g. width EXACTLY 300 and height
        // AT_MOST 500 with defaultSize 120 give 120x120.
        viewWidth = Math.min(viewWidth, viewHeight);
        viewHeight = viewWidth;
        setMeasuredDimension(viewWidth, viewHeight);
        arcRect =
            new RectF(strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
    }
}

/*
 * Dims its whole area and then overlays a vertical gradient on the same rectangle. Colours come
 * from resources once, in the constructor, while the gradient shader is rebuilt on every draw from
 * the current height. Because the gradient is clamped, everything above the vertical midpoint gets
 * the start colour and only the lower half blends toward the end colour.
 */
package com.huawei.hicar.carvoice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hicar.R;

/**
 * 遮罩view
 *
 */
public class MaskView extends View {
    // 遮罩色
    private final Paint backgroundPaint = new Paint();

    private final Paint gradientPaint = new Paint();

    /**
     * Field initialisers run after the View superclass constructor, so getResources is already
     * usable here; the constructor then applies this value to backgroundPaint.
     */
    private int backgroundColor = getResources().getColor(R.color.dim_background_color);

    // 渐变起始色 0%
    private int startColor;

    // 渐变中间色 67%
    private int middleColor;

    // 渐变结束色 100%
    private int endColor;

    // 渐变比例
    private static final float[] GRADIENT_POSITIONS = new float[]{0.0f, 0.67f, 1.0f};

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(backgroundColor);
        startColor = getResources().getColor(R.color.car_color_primary);
        middleColor = getResources().getColor(R.color.transfer_white);
        endColor = getResources().getColor(R.color.transfer_white_0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // draw background rect -- start
        int width = getWidth();
        // Height is kept as a float so that height / 2.0f below is not cut to an integer.
        float height = getHeight();

        canvas.drawRect(0.0f, 0.0f, width, height, backgroundPaint);
        // draw background rect -- end

        // draw Gradient rect -- start
        int[] gradientColors = new int[]{startColor, middleColor, endColor};
        // The gradient spans y = height/2 to height. With height 600: startColor at 300,
        // middleColor at 300 + 0.67 × 300 = 501, endColor at 600; CLAMP repeats startColor for
        // every row above 300.
        LinearGradient linearGradient =
                new LinearGradient(0.0f, height / 2.0f, 0.0f, height,
                        gradientColors, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);

        canvas.drawRect(0.0f, 0.0f, width, height, gradientPaint);
        // draw Gradient rect -- end
    }
}

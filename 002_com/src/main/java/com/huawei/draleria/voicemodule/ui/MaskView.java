/*
 * Draws a full-size overlay in two passes: a solid rectangle in the accent color, then a vertical
 * gradient over the same rectangle. Colors are read from the car-mode theme context at
 * construction and again in refresh(), which also invalidates the view so onDraw repaints with
 * them. When no car-mode context is available the colors keep their previous values, which are
 * zero, meaning transparent, before the first successful read.
 */
package com.huawei.draleria.voicemodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;

import java.util.Optional;

/**
 * 蒙层 view
 *
 */
public class MaskView extends View {
    // 用于绘制纯色蒙层的 Paint
    private final Paint solidPaint = new Paint();

    // 用于绘制渐变蒙层的 Paint
    private final Paint gradientPaint = new Paint();

    /**
     * Stop positions for the start, center and end colors along the gradient span.
     */
    private static final float[] GRADIENT_POSITIONS = new float[]{0.0F, 0.67F, 1.0F};

    private int startColor;

    private int centerColor;

    private int endColor;

    private int accentColor;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateColors();
    }

    private void updateColors() {
        Optional<Context> carContext =
                ExternalFeatureProxy2.getInstance().getCarModeContext(
                ExternalFeatureProxy2.getInstance().getThemeMode(),
                ExternalFeatureProxy2.getInstance().isDark());
        if (!carContext.isPresent()) {
            return;
        }
        startColor = carContext.get().getColor(R.color.colorAccent);
        centerColor = carContext.get().getColor(R.color.shape_voice_mask_center);
        endColor = carContext.get().getColor(R.color.shape_voice_mask_end);
        accentColor = carContext.get().getColor(R.color.colorAccent);
        solidPaint.setColor(accentColor);
    }

    /**
     * refresh mask view
     */
    public void refresh() {
        updateColors();
        // 每次更新蒙层资源后，需要重新绘制View
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        int width = getWidth();
        // The gradient runs from half height down to the bottom, and CLAMP fills the top half with
        // startColor; e.g. height 300 puts the stops at y 150, about 250 and 300. It is drawn over
        // the solid rectangle, so where its colors are translucent the accent fill shows through.
        float height = getHeight();
        // 绘制纯色蒙层
        canvas.drawRect(0, 0, width, height, solidPaint);
        // 绘制渐变蒙层
        LinearGradient gradient = new LinearGradient(0,height / 2f, 0,
                height, new int[]{startColor, centerColor, endColor}, GRADIENT_POSITIONS, Shader.TileMode.CLAMP);
        // 设置渐变到 Paint
        gradientPaint.setShader(gradient);
        // 绘制渐变蒙层
        canvas.drawRect(0, 0, width, height, gradientPaint);
    }
}

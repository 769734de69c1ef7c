package com.huawei.draleria.common.ui.motionblur.builder;

import android.graphics.Bitmap;

import java.util.Optional;

/**
 * The blur builder, which contains all the blur configuration settings
 *
 */
public interface IBlurBuilder {
    /**
     * Set the BitMapFactory for calculation
     * @param mask String value
     * @return IBlurBuilder
     */
    IBlurBuilder mask(String mask);

    /**
     * Set the style
     * @param style int value
     * @return IBlurBuilder
     */
    IBlurBuilder style(int style);

    /**
     * Set alpha in argb
     * @param alpha int value
     * @return IBlurBuilder
     */
    IBlurBuilder alpha(int alpha);

    /**
     * Set the blur radius
     * @param radius int value
     * @return IBlurBuilder
     */
    IBlurBuilder radius(int radius);

    /**
     * Set the scale
     * @param scale int value
     * @return IBlurBuilder
     */
    IBlurBuilder scale(int scale);

    /**
     * Set the saturation
     * @param saturation float value
     * @return IBlurBuilder
     */
    IBlurBuilder saturation(float saturation);

    /**
     * blur the bitmap
     * @param bitmap bitmap
     * @return Optional<Bitmap>
     */
    Optional<Bitmap> blur(Bitmap bitmap);

     /**
     * Blur the bitmap in phone
     *
     * @param bitmap bitmap
     * @return bitmap;
     */
    Optional<Bitmap> blurInPhone(Bitmap bitmap);
}

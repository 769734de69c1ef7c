/*
 * Fluent blur configuration: each setter returns the builder for chaining, and blur returns an
 * Optional bitmap that may be empty.
 */
package com.huawei.draleria.common.motionblur.builder;

import android.graphics.Bitmap;

import java.util.Optional;

public interface IBlurBuilder {
    Optional<Bitmap> blur(Bitmap bitmap);

    IBlurBuilder mask(String maskName);

    IBlurBuilder radius(int radius);

    IBlurBuilder saturation(float saturation);

    IBlurBuilder scale(int scale);

    IBlurBuilder style(int style);
}

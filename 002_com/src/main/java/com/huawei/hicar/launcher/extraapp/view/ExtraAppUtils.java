/*
 * Makes a tinted, blurred copy of a bitmap off the main thread and shows it in an ImageView.
 * bluePicture holds its inputs only through weak references, draws and blurs on the background
 * handler, then posts the result to the main handler; blur checks the size and parameters before
 * calling HwBlurEngine.
 */
package com.huawei.hicar.launcher.extraapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.hicar.common.display.CarDisplayUtil;
import com.huawei.hicar.common.HandlerHolder;

import huawei.android.widget.effect.engine.HwBlurEngine;

import java.lang.ref.WeakReference;
import java.util.Optional;

public class ExtraAppUtils {
    private static final int BLUE_DOWN_SCALE_VALUE = 8;
    private static final int BLUE_RADIUS_VALUE = 25;
    private static final String TAG = "ExtraAppManager ";

    private ExtraAppUtils() {
    }

    public static void bluePicture(Bitmap bitmap, Context context, ImageView imageView) {
        // Weak references let the view, context and bitmap be collected while the task waits; if
        // any is gone, or the bitmap was recycled, the task does nothing.
        WeakReference<ImageView> viewReference = new WeakReference<>(imageView);
        WeakReference<Context> contextReference = new WeakReference<>(context);
        WeakReference<Bitmap> bitmapReference = new WeakReference<>(bitmap);
        HandlerHolder.getInstance().runInBackground(() -> {
            ImageView targetView = viewReference.get();
            Context targetContext = contextReference.get();
            Bitmap sourceBitmap = bitmapReference.get();
            if (!(targetContext == null || targetView == null || sourceBitmap == null || sourceBitmap.isRecycled())) {
                // Drawing into a fresh ARGB_8888 bitmap leaves the source untouched; SRC_ATOP
                // paints the filter color over the source's opaque pixels and keeps its
                // transparency.
                Bitmap createBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                Paint paint = new Paint();
                paint.setColorFilter(new PorterDuffColorFilter(targetContext.getColor(R.color.extra_app_utils_color_filter), PorterDuff.Mode.SRC_ATOP));
                canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, paint);
                // Radius 25 and downscale 8 equal the class constants.
                Optional<Bitmap> blur = blur(createBitmap, 25, 8);
                if (!blur.isPresent()) {
                    DraleRiaLog.error(TAG, "blurIcon is null");
                    return;
                }
                blur.get().setDensity(CarDisplayUtil.getDensityDpi());
                // The view is updated on the main handler because Android views may only be
                // changed on the UI thread.
                HandlerHolder.getInstance().getMainHandler().post(() -> {
                    if (targetView != null) {
                        targetView.setImageBitmap(blur.get());
                    }
                });
            }
        });
    }

    private static Optional<Bitmap> blur(Bitmap bitmap, int radius, int downScale) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            DraleRiaLog.error(TAG, "blur: input bitmap is null or bitmap size is 0");
            return Optional.empty();
        } else if (radius > 0 && downScale > 0) {
            // ofNullable turns a null engine result into an empty Optional, which bluePicture logs
            // and drops.
            return Optional.ofNullable(HwBlurEngine.blur(bitmap, radius, downScale));
        } else {
            DraleRiaLog.error(TAG, "blur: blur radius and downscale must > 0");
            return Optional.empty();
        }
    }
}

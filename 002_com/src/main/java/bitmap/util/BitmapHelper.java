/*
 * Derives display bitmaps and drawables from a source bitmap: cropping, scaling, tinting, greying,
 * mirroring, rounding corners, colour-matrix filtering, drawable-to-bitmap rendering and a quick
 * pixel comparison. Most operations allocate a new output bitmap and draw the source onto it
 * through a Canvas. The Paint carries a colour filter, a shader or a Matrix, and the source itself
 * is left as it was. Rejected input usually gives an empty Optional, often with a warning logged.
 * tint and scaleBitmap instead hand the input back unchanged. createGrayBitmap runs through the
 * private toGrayscale, and toRoundedDrawable finishes through toDrawable.
 */
package bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.draleria.CarApplication;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Bitmap转换器 不传bitmap，返回空的
 */
public class BitmapHelper {
    /**
     * bitmap转drawable
     *
     * @param bitmap       bitmap
     * @param carContext   carContext
     * @return drawable
     */
    public static Optional<Drawable> toDrawable(Bitmap bitmap, Context carContext) {
        // Both inputs are required; the context supplies the Resources whose density the
        // BitmapDrawable uses when reporting its size.
        if (bitmap == null) {
            DraleRiaLog.warn("BitmapHelper ", "bitmap is null");
            return Optional.empty();
        } else if (carContext == null) {
            DraleRiaLog.warn("BitmapHelper ", "context is null");
            return Optional.empty();
        }
        return Optional.ofNullable(new BitmapDrawable(carContext.getResources(), bitmap));
    }


    /**
     * 裁剪Bitmap
     *
     * @param bitmap 输入原始Bitmap
     * @param x      x 指定裁剪起始点第一个坐标
     * @param y      y 指定裁剪起始点第二个坐标
     * @param width  width 裁剪宽度
     * @param height height 裁剪高度
     * @return Bitmap 裁剪后的Bitmap
     */
    public static Optional<Bitmap> crop(Bitmap bitmap, int x, int y, int width, int height) {
        // A recycled source has no pixels left to copy, so it is rejected together with null.
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn("BitmapHelper ", "input error");
            return Optional.empty();
        }
        if (x < 0 || y < 0) {
            DraleRiaLog.warn("BitmapHelper ", "loc error");
            return Optional.empty();
        }
        if (width <= 0 || height <= 0) {
            DraleRiaLog.warn("BitmapHelper ", "size error");
            return Optional.empty();
        }
        // The region must lie inside the source. On a 100x50 bitmap, crop(10, 10, 90, 40) passes
        // because 10 + 90 <= 100 and 10 + 40 <= 50, while a width of 91 fails.
        if (x + width <= bitmap.getWidth() && y + height <= bitmap.getHeight()) {
            return Optional.of(Bitmap.createBitmap(bitmap, x, y, width, height));
        }
        DraleRiaLog.warn("BitmapHelper ", "out of bounds");
        return Optional.empty();
    }

    /**
     * 获取灰色Bitmap
     *
     * @param carContext carContext
     * @param srcBitmap srcBitmap
     * @return 灰色Bitmap，失败返回的也是空的
     */
    public static Optional<Bitmap> createGrayBitmap(Context carContext, Bitmap srcBitmap) {
        if (carContext == null || srcBitmap == null) {
            DraleRiaLog.warn("BitmapHelper ", "createGrayBitMap failed, carContext is null or srcBitmap is null");
            return Optional.empty();
        }
        // Greyscale is applied first and the result is passed to ResourcesEx.getOptimizationIcon;
        // a null from that call ends in an empty Optional below.
        Bitmap createdBitmap = ResourcesEx.getOptimizationIcon(carContext.getResources(), toGrayscale(srcBitmap));
        if (createdBitmap == null) {
            DraleRiaLog.warn("BitmapHelper ", "create gray bitmap is null");
            return Optional.empty();
        }
        // 使用车机显示密度
        createdBitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        return Optional.of(createdBitmap);
    }

    /**
     * 染色原始Bitmap
     *
     * @param bitmap 原始Bitmap
     * @param color  指定需要使用的颜色
     * @return Bitmap 染色后的Bitmap.
     */
    public static Bitmap tint(Bitmap bitmap, int color) {
        // Null or recycled input is returned as is, so this plain return value can itself be null.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        // The output is always ARGB_8888 at the source size, whatever config the source has.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        Paint paint = new Paint();
        // MULTIPLY scales each source channel by the matching channel of color, so white pixels
        // take on color and black pixels stay black.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        return outBitmap;
    }

    /**
     * 绘制Drawable获取Bitmap
     *
     * @param drawable drawable
     * @return drawableToBitmap
     */
    public static Optional<Bitmap> drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return Optional.empty();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1 here and cannot size a bitmap.
        if (width <= 0 || height <= 0) {
            DraleRiaLog.warn("BitmapHelper ", "drawable width or height less than 1.");
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints into the drawable's bounds, so they are set to the full bitmap first; this
        // replaces any bounds the caller's drawable had.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return Optional.ofNullable(bitmap);
    }

    /**
     * Draws the source through a zero-saturation colour matrix into a new ARGB_8888 bitmap of
     * equal size; it relies on createGrayBitmap having rejected null.
     */
    private static Bitmap toGrayscale(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();

        // Remove saturation to get a grayscale image
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(srcBitmap, new Matrix(), paint);
        return outBitmap;
    }

    /**
     * 转换圆角Drawable
     *
     * @param bitmap     input bitmap
     * @param roundPixel round pixel
     * @param context    车机context
     * @return optional of drawable
     */
    public static Optional<Drawable> toRoundedDrawable(Bitmap bitmap, int roundPixel, Context context) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn("BitmapHelper ", "bitmap is null");
            return Optional.empty();
        }
        if (context == null) {
            DraleRiaLog.warn("BitmapHelper ", "context is null");
            return Optional.empty();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The radius must be strictly below both sides: a 40x30 bitmap with radius 30 is rejected
        // because 30 <= 30, while radius 29 is accepted.
        if (h <= roundPixel || w <= roundPixel) {
            DraleRiaLog.warn("BitmapHelper ", "invalid radius");
            return Optional.empty();
        }
        Bitmap outBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The shader maps source pixels one to one from the origin, so the same-sized round rect
        // shows the whole image and leaves the cut-off corners transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float fRoundPixel = roundPixel;
        // roundPixel serves as both x and y radius, giving circular corners.
        canvas.drawRoundRect(0, 0, w, h, fRoundPixel, fRoundPixel, paint);
        // Both of toDrawable's null checks pass here, so the result depends only on creating the
        // BitmapDrawable.
        return toDrawable(outBitmap, context);
    }

    /**
     * 反转图片亮度并保留色彩
     *
     * @param bitmap 输入图片
     * @return 处理后的图片
     */
    public static Optional<Bitmap> applySepia(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn("BitmapHelper ", "bitmap is null");
            return Optional.empty();
        }
        // The output keeps the source's size and config but takes the car display density instead
        // of the source's.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        out.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
        Canvas canvas = new Canvas(out);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Under ColorMatrix rules each output channel is a weighted sum of R, G, B and A plus the
        // fifth-column offset, clamped to 0..255; the last row leaves alpha unchanged.
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0.402f, -1.174f, -0.228f, 0f, 255f,
                -0.598f, -0.174f, -0.228f, 0f, 255f,
                -0.598f, -1.174f, 0.772f, 0f, 255f,
                0.000f, 0.000f, 0.000f, 1f, 0f
        }));
        // Drawn at (0, 0) without scaling, so each output pixel comes from the same position in
        // the source.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return Optional.of(out);
    }

    /**
     * 比较两个bitmap的长宽和对角线上的像素值
     *
     * @param leftBitmap  左边的bitmap
     * @param rightBitmap 右边的bitmap
     * @return 是否相同
     */
    public static boolean isSamePixels(Bitmap leftBitmap, Bitmap rightBitmap) {
        // Two nulls count as equal; exactly one null counts as different.
        if (leftBitmap == null && rightBitmap == null) {
            return true;
        }
        if (leftBitmap == null || rightBitmap == null) {
            return false;
        }
        int leftWidth = leftBitmap.getWidth();
        int leftHeight = leftBitmap.getHeight();
        if (leftWidth != rightBitmap.getWidth()) {
            return false;
        }
        if (leftHeight != rightBitmap.getHeight()) {
            return false;
        }
        // Only diagonal pixels (i, i) below the smaller side are compared. For a 3x5 pair that is
        // (0,0), (1,1) and (2,2), so differences off the diagonal never change the result.
        int min = Math.min(leftWidth, leftHeight);
        for (int index = 0; index < min; index++) {
            if (leftBitmap.getPixel(index, index) != rightBitmap.getPixel(index, index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 镜像bitmap
     *
     * @param src src 需要被镜像的bitmap
     * @return 输出bitmap
     */
    public static Optional<Bitmap> mirror(Bitmap src) {
        // Null gives an empty result without a log entry.
        if (src == null) {
            return Optional.empty();
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image about x = 0 into negative space. The later translate by
        // the width moves it back, so source column 0 lands at the right edge. postTranslate makes
        // the shift apply after the flip.
        matrix.setScale(-1, 1);
        matrix.postTranslate(src.getWidth(), 0);

        // The output matches the source's size and config.
        Bitmap outDbm = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(outDbm);

        canvas.drawBitmap(src, matrix, paint);
        return Optional.of(outDbm);
    }

    /**
     * 缩放bitmap
     *
     * @param src         src 输入的bitmap
     * @param scaleWidth  scaleWidth 目标宽度
     * @param scaleHeight scaleHeight 目标高度
     * @return 缩放后的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, int scaleWidth, int scaleHeight) {
        // Unusable input is handed back unchanged rather than wrapped or replaced.
        if (src == null || src.isRecycled()) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        if (width <= 0 || height <= 0) {
            return src;
        }
        double scale;
        // 宽高均为1时按屏幕尺寸缩放
        if (scaleWidth == 1 && scaleHeight == 1) {
            DisplayMetrics appDisplay = CarApplication.getAppContext().getResources().getDisplayMetrics();
            int reqWidth = appDisplay.widthPixels;
            int reqHeight = appDisplay.heightPixels;
            if (width <= reqWidth && height <= reqHeight) {
                return src;
            }
            // The larger ratio makes both sides reach at least the target. A 2000x1000 source on a
            // 1920x720 display gives max(0.96, 0.72) = 0.96 and a 1920x960 result.
            scale = Math.max(((double) reqWidth / width), ((double) reqHeight / height));

        } else {
            // Explicit targets use the same rule and may enlarge. For example, 400x200 to 100x100
            // gives max(0.25, 0.5) = 0.5, which is 200x100.
            scale = Math.max(((double) scaleWidth / width), ((double) scaleHeight / height));
        }
        // The int casts truncate the scaled sizes, and filter false turns off bilinear filtering
        // while resampling.
        Bitmap newBitmap = Bitmap.createScaledBitmap(src, (int) (width * scale), (int) (height * scale), false);
        return newBitmap;
    }

    /**
     * 居中裁剪bitmap
     *
     * @param bitmap       输入的bitmap
     * @param dstWidth     输出的bitmap宽度
     * @param dstHeight    输出的bitmap高度
     * @return optional of bitmap
     */
    public static Optional<Bitmap> centerCrop(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Optional.empty();
        }
        if (dstWidth <= 0 || dstHeight <= 0) {
            return Optional.empty();
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return Optional.empty();
        }
        Bitmap output = null;

        float scale = 0.0f;
        float dx = 0f;
        float dy = 0f;
        // An exact size match returns the argument object itself, so the result is not always a
        // new bitmap.
        if (bitmapWidth == dstWidth && bitmapHeight == dstHeight) {
            return Optional.of(bitmap);
        }

        // The cross-multiplied aspect test avoids division and is true when the source is wider
        // than the target. For 400x200 into 100x100, 400*100 = 40000 > 100*200 = 20000.
        if (bitmapWidth * dstHeight > dstWidth * bitmapHeight) {
            // A wider source is fitted to the target height and shifted left by half its overflow.
            // Here the scale is 0.5 and the width becomes 200, so dx = (100 - 200) * 0.5 = -50 and
            // the middle 100 columns remain.
            scale = (float) dstHeight / (float) bitmapHeight;
            dx = (dstWidth - bitmapWidth * scale) * 0.5f;
        } else {
            // Otherwise the source is fitted to the target width and centred vertically, with dy
            // zero or negative.
            scale = (float) dstWidth / (float) bitmapWidth;
            dy = (dstHeight - bitmapHeight * scale) * 0.5f;
        }
        // 生产转换矩阵
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translate applies after scaling, so the offsets are in output pixels, rounded to
        // whole pixels.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        // 创建输出bitmap
        output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // Whatever falls outside the dstWidth x dstHeight canvas is cut off, giving the centre
        // crop.
        canvas.drawBitmap(bitmap, matrix, paint);
        return Optional.of(output);
    }
}

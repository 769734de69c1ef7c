/*
 * Converts drawables to bitmaps and derives new bitmaps from existing ones: a round-cornered crop,
 * a color fill behind a bitmap, and two images stacked with the second centered.
 * combineResourceBitmaps loads two drawables, turns each into a bitmap with drawableToBitmap and
 * stacks them with combineBitmaps, so a null from any step makes it return null. tintDrawable
 * changes its input in place, and the drawable converters also reset the drawable's bounds while
 * drawing into newly created bitmaps.
 */
package app.util3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.Optional;

public class DrawableUtil {

    private static final String TAG = "DrawableUtil ";

    /**
     * Resource id that combineResourceBitmaps treats as absent.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Config used by getBitmapFromDrawable for each bitmap it creates.
     */
    private static final Bitmap.Config argbConfig = Bitmap.Config.ARGB_8888;

    /**
     * 获取圆形图片
     *
     * @param bitmap 生成圆形图片的bitmap
     * @return 返回生成好的圆形图片
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "the bitmap file is invalid.");
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 经过该构造方法得到的bitmap对象，最后绘制到该bitmap对象上
        Canvas canvas = new Canvas(circleBitmap);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // The target has the same size as the source, so the shader paints pixels one to one;
        // CLAMP matters only at the edges.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        circlePaint.setShader(shader);
        // The corner radius is half the shorter side: 100x100 gives radius 50 and a true circle,
        // while 200x100 also gives 50 and a pill shape with round ends.
        float radius = width > height ? height / 2.0f : width / 2.0f;
        // Copying the density keeps the result drawn at the same scale as the source.
        int bitmapDensity = bitmap.getDensity();
        canvas.drawRoundRect(0, 0, width, height, radius, radius, circlePaint);
        circleBitmap.setDensity(bitmapDensity);
        return circleBitmap;
    }

    /**
     * 加蒙版
     *
     * @param color           颜色
     * @param originalBitmap  原Bitmap
     * @return 加完蒙版的Bitmap
     */
    public static Bitmap overlayColor(int color, Bitmap originalBitmap) {
        // A null or recycled input is returned as is, so the result may be null or the same
        // object.
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            return originalBitmap;
        }
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        // The color fills the whole area first and the bitmap is drawn over it with the same
        // paint, so the color shows where the bitmap is transparent, and a color with alpha below
        // 255 also draws the bitmap at that alpha.
        canvas.drawRect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), paint);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * 转换Drawable为Bitmap
     *
     * @param drawable 要转换的drawable
     * @return bitmap，失败为null
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            DraleRiaLog.warn(TAG, "the drawable file is null");
            return null;
        }
        // Only intrinsic size is used, so drawables without one, such as a ColorDrawable reporting
        // -1, give null.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // An opaque drawable gets RGB_565 at 2 bytes a pixel instead of ARGB_8888's 4, since it
        // needs no alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable, which keeps bounds 0,0,width,height afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 转换Drawable为Bitmap
     *
     * @param drawable 要转换的drawable
     * @return 转换后的bitmap
     */
    public static Optional<Bitmap> drawableToOptionalBitmap(@NonNull Drawable drawable) {
        // Reached only when a caller ignores the NonNull annotation.
        if (drawable == null) {
            return Optional.empty();
        }
        // A BitmapDrawable yields its bitmap directly, without drawing or resizing.
        if (drawable instanceof BitmapDrawable) {
            return Optional.ofNullable(((BitmapDrawable) drawable).getBitmap());
        }
        Rect rect = drawable.getBounds();
        // Current bounds win over intrinsic size, and each side is raised to at least 1: a
        // ColorDrawable with empty bounds and intrinsic size -1 becomes 1x1.
        int width = !rect.isEmpty() ? rect.width() : drawable.getIntrinsicWidth();
        int height = !rect.isEmpty() ? rect.height() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(width, 1),
                Math.max(height, 1),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // Bounds are moved to start at 0,0 so the drawable fills the canvas; bounds of
        // (10,10,60,40) become (0,0,50,30) on the caller's drawable.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return Optional.ofNullable(bitmap);
    }

    /**
     * drawable 转bitmap
     *
     * @param drawable 要传
     * @return bitmap，失败为null
     */
    public static Optional<Bitmap> getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            DraleRiaLog.warn(TAG, "The drawable file is invalid");
            return Optional.empty();
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return Optional.ofNullable(bitmapDrawable.getBitmap());
        }
        try {
            Bitmap bitmap;
            // A ColorDrawable has no intrinsic size, so a fixed 2x2 bitmap is used; other
            // drawables with a non-positive intrinsic size make createBitmap throw
            // IllegalArgumentException, caught below as an empty result.
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, argbConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        argbConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return Optional.of(bitmap);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "getBitmapFromDrawable fail");
        }
        return Optional.empty();
    }

    /**
     * 图片着色
     *
     * @param color color
     * @param drawable drawable
     * @return Drawable
     */
    public static Drawable tintDrawable(@ColorInt int color, Drawable drawable) {
        if (drawable == null) {
            DraleRiaLog.warn(TAG, "drawable null");
            return drawable;
        }
        // SRC_IN keeps the drawable's alpha and replaces its colors with color, so a shape becomes
        // a solid silhouette; the same instance is changed and returned.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * 对两个position重合的bitmap进行叠加形成一个叠加图
     *
     * @param bmp1 第一个bitmap
     * @param bmp2 第二个bitmap
     * @return Bitmap
     */
    private static Bitmap combineBitmaps(Bitmap bmp1, Bitmap bmp2) {
        if (bmp1 == null || bmp1.isRecycled() || bmp2 == null || bmp2.isRecycled()) {
            DraleRiaLog.warn(TAG, "the bitmap file is null");
            return null;
        }
        int width1 = bmp1.getWidth();
        int height1 = bmp1.getHeight();
        int width2 = bmp2.getWidth();
        int height2 = bmp2.getHeight();

        // 创建一个和第一张图片同样大小的新图片
        if (width1 <= 0 || height1 <= 0) {
            DraleRiaLog.warn(TAG, "the bitmap file is null");
            return null;
        }
        // The result takes bmp1's size and config, so any part of bmp2 beyond bmp1's edges is cut
        // off.
        Bitmap newBitmap = Bitmap.createBitmap(width1, height1, bmp1.getConfig());
        Canvas cv = new Canvas(newBitmap);
        // 在 0，0坐标开始画入第一个图片
        cv.drawBitmap(bmp1, new Matrix(), null);
        // 在 第一张图片的基础上，盖第二张图片
        cv.drawBitmap(bmp2, (width1 - width2) / 2f, (height1 - height2) / 2f, null);
        return newBitmap;
    }

    /**
     * 获取资源文件叠加图
     *
     * @param resourceIds  资源文件id1
     * @param resourceIds2 资源文件id2
     * @param context context
     * @return Bitmap
     */
    public static Bitmap combineResourceBitmaps(int resourceIds, int resourceIds2, Context context) {
        Bitmap resultBitmap = null;
        // Both ids must differ from INVALID_VALUE; a missing resource is caught and logged, and a
        // drawable without intrinsic size makes drawableToBitmap, and so combineBitmaps, return
        // null.
        if (resourceIds != INVALID_VALUE && resourceIds2 != INVALID_VALUE && context != null) {
            try {
                resultBitmap = combineBitmaps(drawableToBitmap(context.getDrawable(resourceIds)),
                        drawableToBitmap(context.getDrawable(resourceIds2)));
            } catch (Resources.NotFoundException e) {
                DraleRiaLog.error(TAG, "Resource not found.");
            }
        }
        return resultBitmap;
    }
}

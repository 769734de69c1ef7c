package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Optional;

import app.util3.DraleRiaLog;

/**
 * 寻车轨迹图层使用的位图工具
 *
 */
public class BitmapUtils {
    private static final String TAG = "SeekCar: BitmapUtils ";

    private BitmapUtils() {
    }

    /**
     * 缩放位图到指定大小
     *
     * @param bitmap 原位图
     * @param width 宽
     * @param height 高
     * @return 缩放后的位图，参数无效时为空
     */
    public static Optional<Bitmap> scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            DraleRiaLog.warn(TAG, "scaleBitmap invalid param");
            return Optional.empty();
        }
        return Optional.of(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /**
     * 生成圆角位图
     *
     * @param bitmap 原位图
     * @param radius 圆角半径
     * @param context 上下文
     * @return 圆角位图，原位图无效时为空
     */
    public static Optional<Bitmap> loadRoundBitmap(Bitmap bitmap, int radius, Context context) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "loadRoundBitmap invalid param");
            return Optional.empty();
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
                paint);
        return Optional.of(output);
    }

    /**
     * 按目标大小采样加载图片文件，宽高都不小于目标大小
     *
     * @param path 图片文件路径
     * @param size 目标大小，像素
     * @return 位图，无法解码时为空
     */
    public static Optional<Bitmap> loadScaledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (size > 0 && options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return Optional.ofNullable(BitmapFactory.decodeFile(path, options));
    }

    /**
     * 把图片资源画成位图
     *
     * @param context 上下文
     * @param resId 图片资源id
     * @return 位图，资源无效时为空
     */
    public static Optional<Bitmap> loadResourceBitmap(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            DraleRiaLog.warn(TAG, "loadResourceBitmap invalid drawable");
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return Optional.of(bitmap);
    }
}

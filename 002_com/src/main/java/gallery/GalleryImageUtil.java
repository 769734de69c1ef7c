package gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.io.File;
import java.util.Optional;

/**
 * gallery image util
 *
 */
public class GalleryImageUtil {
    /**
     * Obtain image size based on image ratio
     *
     * @param path image path
     * @param ratio ratio
     * @return size
     */
    private static Optional<Point> decodeImageSize(String path, float ratio) {
        if (TextUtils.isEmpty(path)) {
            DraleRiaLog.warn("onlineTheme: GalleryImageUtil ", "path is null");
            return Optional.empty();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated for the size probe.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width == 0 || height == 0) {
            DraleRiaLog.warn("onlineTheme: GalleryImageUtil ", "img width or height is 0");
            return Optional.empty();
        }
        // A non-positive ratio falls back to 1.33 (width over height).
        if (Float.compare(ratio, 0) <= 0) {
            ratio = 1.33F;
        }
        // This finds the largest box of the given ratio that fits inside the image. With ratio
        // 1.33: 2000x1000 gives 1330x1000, 1000x2000 gives 1000x751, and 1000x900 gives 1000x751
        // because a full-height width of 1197 would overflow. The casts truncate.
        if (width > height) {
            int w = (int) (height * ratio);
            if (w > width) {
                height = (int) (width / ratio);
            } else {
                width = w;
            }
        } else {
            int h = (int) (width / ratio);
            if (h > height) {
                width = (int) (height * ratio);
            } else {
                height = h;
            }
        }
        Point point = new Point(width, height);
        return Optional.of(point);
    }

    /**
     * Obtain image size based on DeviceInfo
     *
     * @param path image path
     * @param deviceInfo deviceInfo
     * @return size
     */
    public static Optional<Point> getImageSize(String path, DeviceInfo deviceInfo) {
        if (TextUtils.isEmpty(path)) {
            DraleRiaLog.warn("onlineTheme: GalleryImageUtil ", "path is null");
            return Optional.empty();
        }
        // Without device info, the raw screen width and height supply the ratio.
        float ratio = CarDisplayUtils.getScreenRatio(deviceInfo == null
                ? CarDisplayUtils.getRawWidth() : deviceInfo.getDeviceType(),
            deviceInfo == null ? CarDisplayUtils.getRawHeight() : deviceInfo.getCapability());
        if (Float.compare(ratio, 0) <= 0) {
            ratio = 1.33F;
        }
        return decodeImageSize(path, ratio);
    }

    /**
     * Load a thumbnail, which is automatically cropped based on the scale
     *
     * @param path    image path
     * @param density density
     * @param maxSize maxSize
     * @param scale   scale
     * @return Optional value of the Bitmap image
     */
    public static Optional<Bitmap> loadThumbnail(@NonNull String path, int density, int maxSize, float scale) {
        if (TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        File file = new File(path);
        if (!file.exists()) {
            return Optional.empty();
        }
        // Invalid arguments yield empty rather than an exception.
        if (density <= 0 || maxSize <= 0 || Float.compare(scale, 0) <= 0) {
            return Optional.empty();
        }
        // Here scale acts as the width-to-height crop ratio.
        return decodeImageSize(path, scale).flatMap(size -> decodeSampledBitmap(path, density, maxSize, size));
    }

    /**
     * Compression image
     *
     * @param path    image path
     * @param density density
     * @param maxSize maxSize
     * @param size    size
     * @return Optional value of the Bitmap image
     */
    private static Optional<Bitmap> decodeSampledBitmap(String path, int density, int maxSize, Point size) {
        if (TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        File file = new File(path);
        if (!file.exists()) {
            return Optional.empty();
        }
        if (size == null) {
            return Optional.empty();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The full image dimensions are needed for the centered crop offsets below.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (maxSize > 0 && size.x > maxSize) {
            // Integer division, so size.x 1330 with maxSize 500 gives a sample size of 2. Widths
            // at or below maxSize decode at full resolution.
            sampleSize = size.x / maxSize;
            options.inSampleSize = sampleSize;
        }
        if (sampleSize < 1) {
            return Optional.empty();
        }
        // Half the excess in each dimension, in sampled pixels, centers the crop. For 2000x1000
        // cropped to 1330x1000 with sample size 2, cropW is 670/2/2 = 167 and cropH is 0, giving a
        // 665x500 result.
        int cropW = (options.outWidth - size.x) / sampleSize / 2;
        int cropH = (options.outHeight - size.y) / sampleSize / 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Cropping happens only when there is excess. The source is recycled only after the
        // thumbnail exists, so a null thumbnail still leaves a usable bitmap.
        if ((cropW > 0 || cropH > 0) && bitmap != null) {
            Bitmap thumbnail = Bitmap.createBitmap(bitmap, cropW, cropH, size.x / sampleSize, size.y / sampleSize);
            if (thumbnail != null) {
                bitmap.recycle();
                thumbnail.setDensity(density);
                return Optional.of(thumbnail);
            }
        }
        if (bitmap != null) {
            bitmap.setDensity(density);
        }
        // A failed decode yields empty.
        return Optional.ofNullable(bitmap);
    }

    /**
     * Load the thumbnail according to the screen coordinate model. If the image is not in the same ratio as
     * the thumbnail, the thumbnail will be automatically cropped.
     *
     * @param path       image path
     * @param deviceInfo deviceInfo
     * @param density    density
     * @return Optional value of the Bitmap image
     */
    public static Optional<Bitmap> loadThumbnailForDevice(@NonNull String path, DeviceInfo deviceInfo, int density) {
        if (TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        File file = new File(path);
        if (!file.exists()) {
            return Optional.empty();
        }
        if (density <= 0) {
            return Optional.empty();
        }
        // The same value used as width for the screen ratio (the device type, or the raw width) is
        // passed as maxSize, which bounds the sampled width.
        return getImageSize(path, deviceInfo)
            .flatMap(size -> decodeSampledBitmap(path, density, deviceInfo == null
                ? CarDisplayUtils.getRawWidth() : deviceInfo.getDeviceType(), size));
    }
}

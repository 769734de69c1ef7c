package caas;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * Thumbnails of the files that the phone offers to the car, as image bytes.
 */
public class CaasProviderHelper {
    private static final String TAG = "CaasProviderHelper ";

    private CaasProviderHelper() {
    }

    /**
     * Thumbnail of a video file
     *
     * @param filePath video file path
     * @param kind thumbnail kind (1: mini)
     * @return image bytes, empty when no frame can be read
     */
    public static byte[] createThumbnail(String filePath, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        if (bitmap == null) {
            DraleRiaLog.warn(TAG, "createThumbnail no frame");
        }
        return CommonUtil.bitmapToBytes(bitmap);
    }

    /**
     * Thumbnail of an image file
     *
     * @param filePath image file path
     * @return image bytes, empty when the image cannot be decoded
     */
    public static byte[] decodeThumbnail(String filePath) {
        Bitmap bitmap = ThumbnailUtils.createImageThumbnail(filePath, 1);
        if (bitmap == null) {
            DraleRiaLog.warn(TAG, "decodeThumbnail decode fail");
        }
        return CommonUtil.bitmapToBytes(bitmap);
    }
}

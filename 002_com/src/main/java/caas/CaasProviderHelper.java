package caas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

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
        // Decoded with BitmapFactory at a sample size near the mini-kind size (512 x 384), then
        // cropped to it, as the mini thumbnails of the media store are.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / 512, options.outHeight / 384));
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        Bitmap bitmap = decoded == null ? null : ThumbnailUtils.extractThumbnail(decoded, 512, 384);
        if (bitmap == null) {
            DraleRiaLog.warn(TAG, "decodeThumbnail decode fail");
        }
        return CommonUtil.bitmapToBytes(bitmap);
    }

    /**
     * Lays a phone dialog's window out as the share dialogs show: across the screen's width, at
     * its bottom.
     *
     * @param window the dialog's window, may be null
     */
    public static void setWindowParams(Window window) {
        if (window == null) {
            DraleRiaLog.warn(TAG, "setWindowParams window is null");
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Captures the casting display as a JPEG and stores it in the shared Pictures/Screenshots
 * collection. takeScreenshot grabs the display bitmap and asks createImageUri for a new MediaStore
 * entry. It then writes the image through saveScreenshot and removes the entry if writing fails.
 * The bitmap is recycled in every path. Results are 0 for success and -1 for failure.
 */
package app.util4;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.CarApplication;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ScreenShotUtils
 *
 */
public class ScreenShotUtils {
    /**
     * 创建一个存放图片的路径uri
     *
     * @return 存放图片的路径
     */
    public static Uri createImageUri() {
        // 当前时间Date
        Date curDate = new Date(System.currentTimeMillis());
        // Names are Screenshot_ plus a yyyyMMdd_HHmmss timestamp, so two shots taken in the same
        // second get the same display name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE);
        String name = dateFormat.format(curDate);
        String filename = "Screenshot_" + name + "_com.huawei.draleria.jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, "DraleRia");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "DraleRia car display screenshot");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Screenshots");
        // IS_PENDING is false, so the entry is not marked pending while the image is being
        // written.
        values.put(MediaStore.MediaColumns.IS_PENDING, false);

        // insert returns null if the resolver cannot create the entry; saveScreenshot then rejects
        // the null uri.
        return CarApplication.getAppContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** 拿到bitmap后保存截图到指定目录
    *
    * @param bitmap 要保存的bitmap
    * @param saveAddressUri  保存地址uri
    * @return  int 保存是否成功
    */
    public static int saveScreenshot(Bitmap bitmap, Uri saveAddressUri) {
        if (bitmap == null || saveAddressUri == null) {
            DraleRiaLog.warn("ScreenShotUtils ", "bitmap or saveAddressUri null");
            return -1;
        }
        try (OutputStream os =
                     CarApplication.getAppContext().getContentResolver().openOutputStream(saveAddressUri)) {
            // The image is written at JPEG quality 100; a false result from compress is reported
            // as -1, the same as an I/O error.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                DraleRiaLog.error("ScreenShotUtils ", "saveScreenshot compress failed");
                return -1;
            }
            return 0;
        } catch (IOException e) {
            DraleRiaLog.error("ScreenShotUtils ", "saveScreenshot error");
            return -1;
        }
    }

    /**
     * 屏幕截图功能，拿到bitmap后保存截图到指定目录
     *
     * @return 截图是否成功
     */
    public static int takeScreenshot() {
        DraleRiaLog.info("ScreenShotUtils ", "screenShot");
        Bitmap displayBitmap = null;
        try {
            displayBitmap = HwPCManagerEx.getDisplayBitmap(CarDisplayUtils.getCastingDisplayId(), CarDisplayUtils.getRawWidth(),
                    CarDisplayUtils.getRawHeight());
            // The entry is created only after the capture succeeds, so a RemoteException leaves no
            // entry behind.
            Uri saveAddressUri = createImageUri();
            int result = saveScreenshot(displayBitmap, saveAddressUri);
            // On failure the newly created entry is deleted, so no empty image remains in the
            // collection.
            if (result != 0 && saveAddressUri != null) {
                CarApplication.getAppContext().getContentResolver().delete(saveAddressUri, null, null);
            }
            return result;
        } catch (RemoteException ex) {
            DraleRiaLog.error("ScreenShotUtils ", "get displayBitmap failed");
            return -1;
        } finally {
            // Recycling in finally runs after saving has finished, so the bitmap is freed on
            // success, on failure and on exception.
            if (displayBitmap != null) {
                displayBitmap.recycle();
            }
        }
    }
}

package com.huawei.perception.reasoning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.RemoteException;
import android.view.Display;
import android.view.Surface;

import com.huawei.android.pc.HwPCManagerEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Optional;

/**
 * 截图工具类
 */
public class ScreenShotUtils {
    private static final String TAG = "ScreenShotUtils";

    /**
     * 执行截屏
     *
     * @param dIsplay 显示配置
     * @param width   图像宽度
     * @param height  图像高度
     * @return 截图
     */
    public static Optional<Bitmap> captureDisplay(Display dIsplay, int width, int height) {
        // A null display yields an empty result rather than an exception.
        if (dIsplay == null) {
            return Optional.empty();
        }
        // Only ROTATION_0 gives 0, so any other rotation takes the redraw path below.
        float rotation = rotationToDegrees(dIsplay.getRotation());
        boolean isRotated = rotation > 0;

        Bitmap bitmap = null;
        try {
            bitmap = HwPCManagerEx.getDisplayBitmap(dIsplay.getDisplayId(),
                    width, height);
        } catch (RemoteException e) {
            PerceptionLog.error(TAG, "Take the screenshot failed");
        }
        if (bitmap == null) {
            PerceptionLog.error(TAG, "mScreenBitmap == null");
            return Optional.empty();
        }
        float[] dims = {width, height};
        if (isRotated) {
            // For a quarter turn the target swaps the requested width and height, so the turned
            // image fills the frame.
            boolean isQuarterTurn = rotation == 90 || rotation == 270;
            Bitmap ss = Bitmap.createBitmap(isQuarterTurn ? height : width, isQuarterTurn ? width : height,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(ss);
            // Moves the origin to the centre, turns, then moves back by half the size, so the turn
            // is about the centre. For 1080x2340 turned by 180 this is translate(540, 1170), rotate,
            // translate(-540, -1170).
            c.translate(new BigDecimal(ss.getWidth()).divide(
                    new BigDecimal(2.0)).floatValue(), new BigDecimal(ss.getHeight()).divide(
                    new BigDecimal(2.0)).floatValue());
            c.rotate(rotation);
            c.translate(-dims[0] / 2, -dims[1] / 2);
            c.drawBitmap(bitmap, 0, 0, null);
            // Detach the canvas from ss; the source is recycled only after it has been drawn, and
            // the caller receives ss instead.
            c.setBitmap(null);
            bitmap.recycle();
            bitmap = ss;
        }
        // The returned bitmap is marked opaque whichever path produced it.
        bitmap.setHasAlpha(false);
        bitmap.prepareToDraw();
        return Optional.of(bitmap);
    }

    /**
     * 保存图片文件
     *
     * @param fileName 文件名
     * @param bm       位图
     */
    public static void saveBitmap(String fileName, Bitmap bm) {
        // A null bitmap is logged and nothing is written; fileName itself must not be null.
        if (bm == null) {
            PerceptionLog.error(TAG, "saveBitMap input bitmap is null!");
            return;
        }
        File file = new File(fileName);
        FileOutputStream os = null;
        try {
            // getCanonicalPath can throw IOException, which is caught below before any file is
            // opened.
            PerceptionLog.info(TAG, "saveBitMap fileName" + file.getCanonicalPath());
            os = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; errors are only logged and never reach the
            // caller.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (FileNotFoundException e) {
            PerceptionLog.error(TAG, "saveBitMap failed, FileNotFoundException");
        } catch (IOException e) {
            PerceptionLog.error(TAG, "saveBitMap failed, IOException");
        } finally {
            // Flush and close run even after a failed compress, but only if the stream was opened.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    PerceptionLog.error(TAG, "saveBitMap close failed, IOException");
                }
            }
        }
    }

    /**
     * 图片转字节数组
     *
     * @param bitmap 位图
     * @param size   压缩质量
     * @return 字节数组
     */
    public static byte[] compressToBytes(Bitmap bitmap, int size) {
        // bitmap must not be null; size is the JPEG quality, 0 to 100, not a byte limit.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, size, outputStream);

        return outputStream.toByteArray();
    }

    /**
     * 转换角度
     *
     * @param rotation 屏幕旋转方向
     * @return 角度
     */
    private static int rotationToDegrees(int rotation) {
        // ROTATION_90 maps to 270 and ROTATION_270 to 90, so the canvas turns opposite to the
        // display; unknown values give 0.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            default:
                return 0;
        }
    }
}

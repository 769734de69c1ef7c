package com.huawei.draleria.mdmp.fileshare;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.huawei.draleria.CarApplication;

import java.util.Locale;

/**
 * Tells shared files apart by the MIME type of their extension.
 */
public final class FileShareUtils {
    private FileShareUtils() {
    }

    /**
     * 是否为图片文件
     *
     * @param filePath 文件路径
     * @return true 图片文件
     */
    public static boolean isImageFile(String filePath) {
        return getMimeType(filePath).startsWith("image/");
    }

    /**
     * 是否为视频文件
     *
     * @param filePath 文件路径
     * @return true 视频文件
     */
    public static boolean isVideoFile(String filePath) {
        return getMimeType(filePath).startsWith("video/");
    }

    /**
     * Whether a shared file can go to the car: a picture or a video, by the type its provider
     * gives or else by its extension.
     *
     * @param uri the shared file
     * @return true for a picture or a video
     */
    public static boolean isFileSupported(Uri uri) {
        if (uri == null) {
            return false;
        }
        String mimeType = CarApplication.getAppContext().getContentResolver().getType(uri);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = getMimeType(uri.getPath());
        }
        return mimeType.startsWith("image/") || mimeType.startsWith("video/");
    }

    private static String getMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int dot = filePath.lastIndexOf('.');
        if (dot < 0 || dot == filePath.length() - 1) {
            return "";
        }
        String extension = filePath.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "" : mimeType;
    }
}

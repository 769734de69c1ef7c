/*
 * Writes a byte array unchanged to a file on the shared thread pool, unless an argument is null or
 * the file already exists with content.
 */
package com.huawei.voice.cs.util;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.File;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    public static synchronized void compressToJpeg(File iconFile, byte[] imageBytes) {
        if (iconFile == null || imageBytes == null) {
            VoiceLogUtil.warn(TAG, "the file == null!");
        } else if (iconFile.exists() && iconFile.length() > 0) {
            VoiceLogUtil.warn(TAG, "the icon is exists!");
        } else {
            // The returned Future is discarded.
            ThreadPoolUtil.getInstance().submit(new ImageSaver(imageBytes, iconFile));
        }
    }

    private ImageUtil() {
    }
}

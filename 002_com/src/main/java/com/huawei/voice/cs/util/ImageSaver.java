/*
 * A Runnable that writes a byte array to a file in one call, opening the stream through FileUtil
 * and closing it on every path. Write failures are logged, and any other throwable is rethrown
 * after the close.
 */
package com.huawei.voice.cs.util;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver implements Runnable {
    private static final String TAG = ImageSaver.class.getSimpleName();
    private final byte[] mImage;
    private final File mFile;

    ImageSaver(byte[] image, File file) {
        this.mImage = image;
        this.mFile = file;
    }

    @Override
    public void run() {
        FileOutputStream fileOutputStream = null;
        try {
            // A null stream means opening failed and was already logged, so nothing is written.
            fileOutputStream = FileUtil.getFileOutputStream(mFile);
            if (fileOutputStream != null) {
                fileOutputStream.write(mImage);
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    VoiceLogUtil.error(TAG, e.getMessage());
                }
            }
        } catch (IOException writeException) {
            // Reached on a failed write; the stream is closed here because the close on the
            // success path was skipped.
            VoiceLogUtil.error(TAG, writeException.getMessage());
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeException) {
                    VoiceLogUtil.error(TAG, closeException.getMessage());
                }
            }
        } catch (Throwable throwable) {
            // Non-IO failures such as runtime exceptions still close the stream before
            // propagating.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeException) {
                    VoiceLogUtil.error(TAG, closeException.getMessage());
                }
            }
            throw throwable;
        }
    }
}

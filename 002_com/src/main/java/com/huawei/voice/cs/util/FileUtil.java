/*
 * Opens a file for writing through Commons IO, replacing any existing content rather than
 * appending; an IOException is logged and turned into a null return, so callers must check for
 * null before writing.
 */
package com.huawei.voice.cs.util;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class FileUtil {
    private static final int DEFAULT_CAPACITY = 16;
    private static final String TAG = "FileUtil";

    static FileOutputStream getFileOutputStream(File imageFile) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = FileUtils.openOutputStream(imageFile, false);
        } catch (IOException e) {
            VoiceLogUtil.error(TAG, e.getMessage());
        }
        return fileOutputStream;
    }

    private FileUtil() {
    }
}

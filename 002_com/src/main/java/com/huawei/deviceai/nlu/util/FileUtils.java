/*
 * Moves bundled asset data onto the device and reads it back. Assets can be copied singly or as
 * whole trees into app storage, read whole as sanitized JSON text, or opened as streams from
 * either the assets or the app's private resources directory. Most methods report failure by
 * logging and returning an empty string, null or nothing. assetFilePath is the one method that
 * lets IOException reach the caller.
 */
package com.huawei.deviceai.nlu.util;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import com.google.json.JsonSanitizer;
import com.huawei.deviceai.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件相关工具操作类
 *
 */
public class FileUtils {
    public static final String FILE_TYPE_ASR = "asr_type";
    public static final String FILE_TYPE_NLP = "nlp_type";
    public static final String LOCAL_DATA_DIR = "resources";

    /**
     * get Asset Data
     */
    public static final int MODEL_ASSERT = 0;
    /**
     * get Application Data
     */
    public static final int MODEL_DATA_DIR = 1;


    private static final String TAG = "FileUtils";

    /**
     * nlu resources dirs
     */
    private static final String NLP_PATH = "nlp_model" + File.separator + "data";

    private static final String INVALID_STRING = "";

    /**
     * Returns the canonical path of a copy of the asset under the app files directory, and copies
     * it only when no usable copy exists; an existing copy is never compared with the asset.
     */
    public static String assetFilePath(Context context, String path) throws IOException {
        File file = new File(context.getFilesDir(), path);
        // A zero-length file is treated as absent, and the asset is copied again.
        if (file.exists() && file.length() > 0) {
            return file.getCanonicalPath();
        }
        // Copies in 4 KB chunks; try-with-resources closes both streams, and an IOException from
        // opening or copying propagates to the caller.
        try (InputStream inputStream = context.getAssets().open(path)) {
            try (OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[4 * 1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            }
            return file.getCanonicalPath();
        }

    }

    /**
     * Closes a possibly null Closeable and logs and swallows any IOException, so cleanup never
     * throws.
     */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "FileUtilsIOException");
        }
    }

    /**
     * 递归地将 assets 下 srcPath 的内容复制到 destPath 中去。
     */
    public static void copyFileFromAssert(Context activityRec, String srcPath, String destPath) {
        InputStream loadStream = null;
        String[] fileNames = null;
        FileOutputStream fos = null;
        try {
            // AssetManager.list returns child names for a directory and an empty array for a plain
            // file, and that difference decides which of the two branches runs.
            fileNames = activityRec.getAssets().list(srcPath);
            if (fileNames.length > 0) {
                File destDir = new File(destPath);
                // mkdirs returns false when the directory already exists, so this is only a debug
                // note, and the children are still copied.
                if (!destDir.mkdirs()) {
                    LogUtils.d("FileUtil", "dir has exists or exception happened");
                }
                // Each child is copied by a recursive call that extends both paths with its name,
                // which keeps the tree's shape.
                for (String childFileName : fileNames) {
                    copyFileFromAssert(activityRec, srcPath + File.separator + childFileName, destPath + File.separator + childFileName);
                }
            } else {
                loadStream = activityRec.getAssets().open(srcPath);
                File destFile = new File(destPath);
                fos = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = loadStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
            }
        } catch (IOException e) {
            // Errors are only logged, so the caller gets no signal; each recursive call catches
            // its own exception, so a failed child does not stop its siblings.
            LogUtils.e("FileUtil", "IOException");
        } finally {
            try {
                if (loadStream != null) {
                    loadStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.e("FileUtil", "fos.close IOException");
            }
        }
    }

    /**
     * Reads the whole asset into memory and returns it as sanitized JSON text, or an empty string
     * when the context, the asset manager or the read fails.
     */
    public static String getContentsFromAssets(Context context, String filePath, String charset) {
        InputStream inputStream = null;
        int size = 0;
        if (context == null) {
            LogUtils.d(TAG, "context is null");
            return INVALID_STRING;
        }
        final AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            LogUtils.d(TAG, "assetManager is null");
            return INVALID_STRING;
        }

        try {
            inputStream = assetManager.open(filePath);
            if (inputStream == null) {
                LogUtils.d(TAG, "inputStream is null");
                return INVALID_STRING;
            }
            // at least one byte, otherwise read() never reaches the end of an empty file
            byte[] buffer = new byte[Math.max(inputStream.available(), 1)];
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            while ((size = inputStream.read(buffer)) != -1) {
                // The chunks are collected as bytes, then decoded and passed through JsonSanitizer
                // once as a whole.
                builder.write(buffer, 0, size);
            }
            // The charset name is used only here; an unknown name throws
            // UnsupportedEncodingException, which is an IOException, so the method returns an
            // empty string.
            return JsonSanitizer.sanitize(builder.toString(charset));
        } catch (IOException e) {
            LogUtils.d(TAG, "IOException: %s");
            return INVALID_STRING;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.d(TAG, "close inputStream IOException: %s");
            }
        }
    }


    /**
     * Builds a File for fileName inside the app's private resources directory, which getDir
     * creates if needed; the file itself is neither checked nor created.
     */
    public static File getFileFromData(Context context, String fileName) {
        File dir = context.getDir(FileUtils.LOCAL_DATA_DIR, Context.MODE_PRIVATE);
        String filePath = dir + File.separator + fileName;
        return new File(filePath);
    }

    /**
     * 获取本地文件流，区分asset文件和data文件
     *
     */
    @Nullable
    public static InputStream getInputStreamOfFile(Context context, String fileName, int type) {
        // Returns null for a null context, an unknown type, a failed open, or a data-directory
        // path that is not a regular file; a returned stream is the caller's to close.
        if (context == null) {
            return null;
        }
        try {
            switch (type) {
                case MODEL_ASSERT:
                    return context.getAssets().open(fileName);
                case MODEL_DATA_DIR:
                    File file = getFileFromData(context, fileName);
                    if (file.isFile()) {
                        return new FileInputStream(file);
                    }
                    return null;
                default:
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "getInputStreamOfFile::open file error");
        }
        return null;
    }
}

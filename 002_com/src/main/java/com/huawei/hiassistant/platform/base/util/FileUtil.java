/*
 * Reads text configuration files and copies content-URI resources into local directories. A config
 * comes either from the app's assets or from a filesystem path, chosen by a type flag
 * (MODEL_ASSERT or MODEL_DATA_DIR). getInputStreamOfFile turns that flag into a stream, and
 * getConfigFromInputStream joins its lines into one string. storeAndGetFilePath makes sure the
 * target directory exists. storeUriToFile then opens the URI through the application context held
 * by IAssistantConfig and copies it to a file named after the URI's last path segment, once
 * isDirectChild confirms that file would sit directly inside the directory.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * File operator
 */

public class FileUtil {
    /**
     * Store model from data dir.
     */
    public static final int MODEL_DATA_DIR = 1;

    /**
     * Store model from asset.
     */
    public static final int MODEL_ASSERT = 0;

    /**
     * Data dir for store model
     */
    public static final String LOCAL_DATA_DIR = "resources";
    /**
     * Squared to give the reader's initial StringBuilder capacity of 1,048,576 chars.
     */
    private static final int BTYE_1024 = 1024;
    private static final String TAG = "FileUtil";

    /**
     * Passing this many characters only logs a warning; reading carries on and the full content is
     * returned.
     */
    private static final int MAX_CONFIG_LENGTH = 50000;

    private FileUtil() {
    }

    /**
     * get canonical path
     */
    public static String getCanonicalPath(File file) {
        // Null input and a failed canonicalization both give an empty string, which isDirectChild
        // treats as a rejection.
        if (file == null) {
            return "";
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            KitLog.error(TAG, "getDataFilesPath get IOException.");
            return "";
        }
    }

    /**
     * Three outcomes: null for a null context or a read error, an empty string when no stream
     * could be opened, otherwise the content. Lines are appended without their line breaks, so a
     * file holding a, newline, b yields "ab".
     */
    private static String getConfigFromInputStream(Context context, String fileName, int fileType) {
        if (context == null) {
            KitLog.error(TAG, "context is null , read config failed.");
            return null;
        }

        InputStream ins = null;
        SafeBufferedReader reader = null;
        try {
            ins = getInputStreamOfFile(context, fileName, fileType);
            if (ins == null) {
                KitLog.error(TAG, "ins is empty");
                return "";
            }
            reader = new SafeBufferedReader(ins);
            StringBuilder sb = new StringBuilder(BTYE_1024 * BTYE_1024);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if (sb.length() > MAX_CONFIG_LENGTH) {
                    KitLog.warn(TAG, "readConfigFromAsset for "
                            + "fileName is so larger.");
                }
            }

            KitLog.debug(TAG, "readConfigFromAsset for " + fileName
                    + " length = " + sb.length());
            return sb.toString();
        } catch (IOException e) {
            KitLog.error(TAG, " IOException and errorInfo is "
                    + "readConfigFromAsset for ");
            return null;
        } finally {
            // Reader and stream are closed in separate try blocks, so a failure closing one still
            // lets the other be closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    KitLog.error(TAG, "IOException, and errorinfo is "
                            + "readConfigFromAsset for ");
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    KitLog.error(TAG, "IOException, And errorInfo is "
                            + "readConfigFromAsset for ");
                }
            }

        }

    }

    /**
     * get fileInputStream for read some file
     */
    public static InputStream getInputStreamOfFile(Context context, String modelPath, int modelType) {
        if (context == null) {
            KitLog.error(TAG, "getInputStreamOfFile context is null");
            return null;
        }
        // The caller owns the returned stream and must close it; any type other than 0 or 1 falls
        // through to null.
        if (modelType == MODEL_ASSERT) {
            try {
                return context.getAssets().open(modelPath);
            } catch (IOException ioException) {
                KitLog.error(TAG, "getInputStreamOfFile::open file error");
            }
        } else if (modelType == MODEL_DATA_DIR) {
            try {
                File file = new File(modelPath);
                // A missing path or a directory gives null without logging; a FileInputStream
                // error is an IOException and is logged.
                if (file.isFile()) {
                    return new FileInputStream(file);
                }
            } catch (IOException ioException) {
                KitLog.error(TAG, "getInputStreamOfFile::open file error");
            }
        }
        return null;
    }

    /**
     * read config from asset file
     *
     * @param context context
     * @param fileName asset file name
     * @return config content
     */
    public static String readConfigFromAsset(Context context, String fileName) {
        return getConfigFromInputStream(context, fileName, MODEL_ASSERT);
    }

    /**
     * read config file from data dir
     *
     * @param context context
     * @param fileName file path
     * @return config content
     */
    public static String readConfigFromDataDir(Context context, String fileName) {
        return getConfigFromInputStream(context, fileName, MODEL_DATA_DIR);
    }

    /**
     * store resource and get file path
     *
     * @param resUri the uri of resource
     * @param dstFileDir the storage dir of resource
     * @return resource storage path
     */
    public static String storeAndGetFilePath(Uri resUri, String dstFileDir) {
        if (resUri == null || TextUtils.isEmpty(dstFileDir)) {
            KitLog.error(TAG, "resUri or dstFileDir is null");
            return "";
        }
        File dstFileDirPath = new File(dstFileDir);
        // Creation is attempted only when the directory is absent; if mkdirs fails, the copy is
        // not tried.
        if (!dstFileDirPath.exists() && !dstFileDirPath.mkdirs()) {
            KitLog.error(TAG, "mkdirs fail!");
            return "";
        }

        String destFilePath = storeUriToFile(resUri, dstFileDir);
        if (TextUtils.isEmpty(destFilePath)) {
            KitLog.error(TAG, "storeUriToFile fail");
            return "";
        }
        return destFilePath;
    }

    private static String storeUriToFile(Uri resUri, String dstFileDir) {
        // Needs IAssistantConfig.setAppContext to have been called; without an app context nothing
        // is copied.
        if (IAssistantConfig.getInstance().getAppContext() == null) {
            return "";
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = IAssistantConfig.getInstance().getAppContext().getContentResolver().openFileDescriptor(resUri, "r");
        } catch (FileNotFoundException fileNotFoundException) {
            KitLog.error(TAG, "ids resource uri error");
        }
        if (parcelFileDescriptor == null) {
            KitLog.info(TAG, "uri file description is null");
            return "";
        }
        FileDescriptor resourceFile = parcelFileDescriptor.getFileDescriptor();
        String fileName = resUri.getLastPathSegment();
        String dstFilePath = dstFileDir + File.separator + fileName;
        // Rejects names whose resolved path leaves the directory. With dstFileDir /d/res and last
        // segment "..", the path /d/res/.. resolves to /d, whose parent / is not /d/res.
        if (TextUtils.isEmpty(fileName) || !isDirectChild(dstFileDir, dstFilePath)) {
            KitLog.error(TAG, "invalid resource file name");
            // This early return skips the try-with-resources below, so the descriptor is closed
            // here instead.
            IOUtils.closeQuietly(parcelFileDescriptor);
            return "";
        }
        // The descriptor joins the resources, so it is closed along with both streams; an existing
        // file at the target is overwritten.
        try (ParcelFileDescriptor descriptor = parcelFileDescriptor;
             FileInputStream inputStream = new FileInputStream(resourceFile);
             FileOutputStream outputStream = new FileOutputStream(dstFilePath)
        ) {
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException e) {
            KitLog.error(TAG, "copy resource file to local exception");
            return "";
        }
        return dstFilePath;
    }

    private static boolean isDirectChild(String dirPath, String filePath) {
        String canonicalDir = getCanonicalPath(new File(dirPath));
        String canonicalFile = getCanonicalPath(new File(filePath));
        if (TextUtils.isEmpty(canonicalDir) || TextUtils.isEmpty(canonicalFile)) {
            return false;
        }
        // Both sides are canonical, so .. segments and symbolic links are resolved before the
        // parent is compared.
        return canonicalDir.equals(new File(canonicalFile).getParent());
    }
}

package com.huawei.hicar.base.util;

import android.os.Environment;

import app.util3.DraleRiaLog;

/**
 * Free space of the phone's shared storage, where received files are kept.
 */
public final class StorageUtils {
    private static final String TAG = "StorageUtils ";

    private StorageUtils() {
    }

    /**
     * Whether the shared storage has room for the given number of bytes.
     *
     * @param size bytes to store
     * @return true when the usable space is larger
     */
    public static boolean isSpaceEnough(long size) {
        long usable = Environment.getExternalStorageDirectory().getUsableSpace();
        DraleRiaLog.info(TAG, "usable " + usable + ", needed " + size);
        return usable > size;
    }
}

/*
 * Returns the path of a recordFile directory, creating it under internal app storage or, if that
 * fails, under external app storage. The path is returned even when creation fails, after an error
 * is logged.
 */
package util;

import android.content.Context;

import java.io.File;

public class FileUtil2 {

    public static String getRecordDir(Context context) {
        String recordPath = context.getFilesDir() + "/recordFile";
        try {
            boolean fileExist = ensureDirectory(recordPath);
            if (!fileExist) {
                recordPath = context.getExternalFilesDir("recordFile").getAbsolutePath();
                fileExist = ensureDirectory(recordPath);
                if (!fileExist) {
                    LogHelper.error("FileUtil", "create model resources dir failed :" + recordPath);
                }
            }
        } catch (SecurityException e) {
            LogHelper.error("FileUtil", "SecurityException");
        }

        return recordPath;
    }

    private static boolean ensureDirectory(String dirPath) {
        File direct = new File(dirPath);
        if (!direct.exists()) {
            // An entry that already exists counts as success; otherwise the result is whatever
            // mkdirs reports.
            return direct.mkdirs();
        } else {
            return true;
        }
    }
}

/*
 * Base class for log file handlers. The constructor resolves the app's primary external files
 * directory, which is left null when external storage is not mounted. The class also holds one
 * output stream, which closeStream closes. Its checkFiles and writeData do nothing and write 0
 * bytes; subclasses override them.
 */
package app.log.file;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件处理基类
 */
public class BaseFileOperate {
    private static final String LOG_TAG = "BaseFileOperate ";

    FileOutputStream outputStream;
    File baseDir;

    BaseFileOperate() {
        String status = Environment.getExternalStorageState();
        // If there is no SDCard memory, the file cannot be written.
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            return;
        }
        // Index 0 is the primary external storage directory of the app; subclasses check baseDir
        // for null before using it.
        baseDir = ContextCompat.getExternalFilesDirs(CarApplication.getAppContext(), null)[0];
    }

    public void checkFiles() {
    }

    /**
     * 将指定byte数组的指定长度数据写入文本
     *
     * @param content content
     * @param srcPos start position
     * @param length length
     */
    public int writeData(byte[] content, int srcPos, int length) {
        return 0;
    }

    /**
     * 关闭动作
     */
    public void closeStream() {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            DraleRiaLog.error(LOG_TAG, " close fos error");
        }
        // The field is cleared even when close fails, so a second call returns at once.
        outputStream = null;
    }
}

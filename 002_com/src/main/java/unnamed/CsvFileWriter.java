package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import app.util3.DraleRiaLog;

/**
 * CSV文件写入：设置路径时打开文件（追加），每次写入一行
 *
 */
public class CsvFileWriter {
    private static final String TAG = "CsvFileWriter ";

    private BufferedWriter writer;

    /**
     * 打开要写入的文件，父目录不存在时创建
     *
     * @param filePath 文件路径
     */
    public synchronized void setFilePath(String filePath) {
        close();
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            DraleRiaLog.warn(TAG, "create dir failed");
        }
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "open file failed");
            writer = null;
        }
    }

    /**
     * 文件是否已打开
     *
     * @return true表示可以写入
     */
    public synchronized boolean isOpen() {
        return writer != null;
    }

    /**
     * 写入一行，末尾加换行
     *
     * @param line 行内容
     */
    public synchronized void write(String line) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(line);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "write failed");
        }
    }

    /**
     * 关闭文件
     */
    public synchronized void close() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "close failed");
        }
        writer = null;
    }
}

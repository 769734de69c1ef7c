/*
 * Writes incoming bytes to baseDir/<type>_<timestamp>.zip and manages the HIEVENT-prefixed files
 * in baseDir. setFileName takes the timestamp from the supplied name and calls checkFiles, which
 * trims old matching files once their total reaches 40 MiB and opens the output stream. writeData
 * then appends data, and closeStream clears the timestamp, so each new file needs another
 * setFileName call. removeEmptyFiles deletes zero-length matching files and, when any remain,
 * broadcasts the directory's canonical path through BroadcastUtil.
 */
package app.log.file;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.datasocket.enums.LogType;

import app.broadcast.BroadcastUtil;
import app.util3.DraleRiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 包装一个对象，用来操作文件,会制成zip包
 *
 */
public class ZipOperateTool extends BaseFileOperate {
    /**
     * 事件相关的文件有统一的命名格式，使用一个FilenameFilter用做过滤
     */
    private static class HiEventFileFilter implements FilenameFilter {
        /**
         * 判断是否符合命名规定
         * @param directory 父目录
         * @param name 文件名
         * @return 符合命名规定true，反之false
         */
        @Override
        public boolean accept(File directory, String name) {
            // Matches names starting with HIEVENT, so files created for other log types are
            // neither trimmed nor checked by this filter.
            return !TextUtils.isEmpty(name) && Pattern.matches(ZipOperateTool
                .getEventPattern(), name);
        }
    }

    private LogType logType = LogType.HIEVENT;
    private HiEventFileFilter fileFilter = new HiEventFileFilter();
    private static String eventPattern = "^HIEVENT.*";
    /**
     * Filled by setFileName and cleared by closeStream; checkFiles opens no stream while it is
     * empty.
     */
    private String timeStamp;

    /**
     * 构造函数
     *
     * @param type 日志类型，为空时使用HIEVENT
     */
    public ZipOperateTool(LogType type) {
        super();
        if (type != null) {
            logType = type;
        }
    }

    private void trimEventFiles() {
        if (baseDir == null) {
            return;
        }
        File[] files = baseDir.listFiles(fileFilter);
        deleteOldestFiles(files);
    }

    /**
     * Gives 17 digits, year through milliseconds, in local time.
     */
    private static String generateTimeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS",
            Locale.US);
        return format.format(new Date());
    }

    private String sanitizeName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Used only for log output. Tabs and line breaks become four spaces, and a run of 36 to 50
        // characters drawn from letters, digits and -=+$ between underscores is masked; for
        // example, "a_" + 40 letters + "_b" becomes "a_******_b".
        return name.replaceAll("\t|\r|\n", "    ")
            .replaceAll("_[-=+$a-zA-Z0-9]{36,50}_", "_******_");
    }

    private boolean isOverSizeLimit(File[] files) {
        long actual = 0;
        for (File file : files) {
            actual += file.length();
        }
        // 41943040 bytes is 40 MiB. Deleted files report length 0, so rechecking the same array
        // shrinks the total as deletion proceeds.
        return actual >= 41943040L;
    }

    @Override
    public void closeStream() {
        super.closeStream();
        timeStamp = "";
    }

    /**
     * 决定文件夹里是否通过要做进一步操作
     */
    @Override
    public void checkFiles() {
        if (baseDir == null) {
            return;
        }
        // Trimming runs even when the timestamp is missing and no file is opened.
        trimEventFiles();
        try {
            if (TextUtils.isEmpty(timeStamp)) {
                DraleRiaLog.warn("ZipOperateTool ",
                    "time stamp is invalid");
                return;
            }
            DraleRiaLog.info("ZipOperateTool ",
                "time stamp = " + timeStamp);

            outputStream = new FileOutputStream(new File(baseDir,
                logType.toString() + "_" + timeStamp + ".zip"));
        } catch (FileNotFoundException e) {
            DraleRiaLog.error("ZipOperateTool ",
                "create fos error");
        }
    }

    /**
     * 将数据写入文件
     *
     * @param content 本次写入文件的数据
     * @param offset 数据的偏移
     * @param length 数据的长度
     * @return 写入字节的长度
     */
    @Override
    public int writeData(byte[] content, int offset, int length) {
        // Bad arguments, a missing stream or a write failure all return 0; otherwise the full
        // length is returned.
        if (content == null || offset > content.length || offset < 0) {
            DraleRiaLog.warn("ZipOperateTool ",
                "content is not sufficient");
            return 0;
        }
        if (length > content.length || length < 0) {
            DraleRiaLog.warn("ZipOperateTool ",
                "length is error");
            return 0;
        }
        try {
            if (outputStream != null) {
                outputStream.write(content, offset, length);
                return length;
            }
        } catch (IOException e) {
            DraleRiaLog.error("ZipOperateTool ", "write error");
        }
        return 0;
    }

    /**
     * 文件总大小超限时，按修改时间从旧到新删除文件
     *
     * @param files 所有文件
     */
    public void deleteOldestFiles(File[] files) {
        if (files == null || files.length == 0) {
            return;
        }
        if (!isOverSizeLimit(files)) {
            return;
        }
        DraleRiaLog.info("ZipOperateTool ",
            "max file amount bigger than 40M");
        Map<Long, File> map = new HashMap<>(5);
        for (File file : files) {
            // Files are keyed by modification time so that sorting the keys orders them oldest
            // first.
            map.put(file.lastModified(), file);
        }
        List<Long> sortedKeys = new ArrayList<>(map.keySet());
        if (sortedKeys.size() <= 0) {
            return;
        }
        Collections.sort(sortedKeys);
        for (int i = 0; i < sortedKeys.size(); i++) {
            if (!isOverSizeLimit(files)) {
                return;
            }
            Long key = sortedKeys.get(i);
            if (key == null) {
                return;
            }
            File deleteFile = map.get(key);
            if (deleteFile != null) {
                DraleRiaLog.info("ZipOperateTool ",
                    "delete result = "
                        + map.get(sortedKeys.get(i)).delete());
            }
        }
    }

    /**
     * 如果本此调用结束导出文件总大小为0则删除该文件
     */
    public void removeEmptyFiles() {
        if (baseDir == null) {
            return;
        }
        File[] files = baseDir.listFiles(fileFilter);

        if (files == null) {
            DraleRiaLog.warn("ZipOperateTool ",
                "no match files");
            return;
        }
        for (File f : files) {
            if (f.length() == 0) {
                DraleRiaLog.info("ZipOperateTool ",
                    "delete = " + f.delete());
            }
        }
        // The directory is listed again because the deletions above changed it.
        File[] existFiles = baseDir.listFiles(fileFilter);
        if (existFiles == null || existFiles.length == 0) {
            DraleRiaLog.info("ZipOperateTool ",
                "delete all blank files");
            return;
        }

        DraleRiaLog.info("ZipOperateTool ",
            "exist files num = " + existFiles.length);
        String canonicalPath;
        try {
            canonicalPath = baseDir.getCanonicalPath();
        } catch (IOException e) {
            DraleRiaLog.error("ZipOperateTool ",
                "get root path error");
            return;
        }
        // Sent only when at least one non-empty matching file remains.
        BroadcastUtil.sendLogToHiview(CarApplication.getAppContext(),
            canonicalPath);
    }

    /**
     * 从文件名中取出时间戳并创建输出文件
     *
     * @param name 文件名称
     */
    public void setFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        DraleRiaLog.info("ZipOperateTool ",
            "set file name = " + sanitizeName(name));
        // The second-to-last underscore part is the timestamp; for example, "log_123_end" gives
        // "123", and a name with no underscore falls back to a generated one.
        String[] uniqueTime = name.split("_");
        if (uniqueTime.length >= 2) {
            timeStamp = uniqueTime[uniqueTime.length - 2];
        } else {
            DraleRiaLog.info("ZipOperateTool ",
                "use default time stamp");
            timeStamp = generateTimeStamp();
        }
        // Runs the subclass override when called on a HiLogZipOperateTool.
        checkFiles();
    }

    static String getEventPattern() {
        return eventPattern;
    }
}

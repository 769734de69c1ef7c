/*
 * Writes each chunk of log bytes to two places. One is a pair of large files in the external files
 * directory that take turns at 20 MiB. The other is a series of small files in a Log subfolder
 * that roll over at 2 MiB and are pruned back to 20 entries. The constructor selects the active
 * large file, then creates and prunes the Log folder; logDir is static, so all instances share it.
 * Each writeData call first runs openLogStreams, which reopens or rotates both streams, and then
 * writes the same byte range to both. A small file's name comes from a timestamp found in the
 * chunk that starts it, or from the current time.
 */
package app.log.file;

import app.util3.DraleRiaLog;

import com.huawei.hicar.mdmp.datasocket.enums.LogType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.huawei.hicar.common.CommonUtil;

/**
 * 日志文件处理器
 */
public class LogFileOperate extends BaseFileOperate {
    private static final String LOG_TAG = "FileOperateTool ";

    /**
     * Large file currently appended to; spareFile is the other one of the pair.
     */
    private File largeFile;
    private File spareFile;
    private String fileTimestamp;
    private File smallFile;
    private LogType logType = LogType.HILOG;
    private FileOutputStream largeStream;
    private FileOutputStream smallStream;
    /**
     * Shared by every instance, and set only by createLogDir.
     */
    private static File logDir;

    /**
     * 日志文件处理器
     *
     * @param type type
     */
    public LogFileOperate(LogType type) {
        // A null type keeps the HILOG default, which also prefixes the file names.
        if (type != null) {
            logType = type;
        }
        // Both steps return early when baseDir is null; largeFile then stays null, and
        // openLogStreams opens nothing.
        createLogFiles();
        createLogDir();
        DraleRiaLog.debug(LOG_TAG, "create log file");
    }

    private void openLogStreams(byte[] content) {
        // Check that largeFile is not null
        if (largeFile == null) {
            DraleRiaLog.debug(LOG_TAG, "log file not exist");
            return;
        }

        try {
            // The stream left open by the previous write is closed before the file is reopened.
            if (largeStream != null) {
                largeStream.close();
            }
            // 20 MiB is 20,971,520 bytes, checked before writing, so a file can go past the limit
            // by one write. Rotation opens the spare without append, emptying its old contents,
            // and swaps the roles. Example: when _1 is full, writes go to an emptied _2, and _1
            // becomes the spare.
            if (largeFile.length() >= 1024 * 1024 * 20) {
                closeStream();
                largeStream = new FileOutputStream(spareFile);
                File file = largeFile;
                largeFile = spareFile;
                spareFile = file;
            } else {
                largeStream = new FileOutputStream(largeFile, true);
            }
            // The first write after construction names the small file from this chunk. Opening
            // without append creates the file or empties an existing one.
            if (smallFile == null) {
                fileTimestamp = buildTimestampName(content);
                smallFile = new File(logDir, logType.toString() + fileTimestamp + ".log");
                smallStream = new FileOutputStream(smallFile);
                checkFileCount();
            }
            // Start a new small file once the current one reaches 2 MB.
            if (smallFile.length() >= 1024 * 1024 * 2) {
                if (smallStream != null) {
                    smallStream.close();
                }
                smallStream = null;
                fileTimestamp = buildTimestampName(content);
                smallFile = new File(logDir, logType.toString() + fileTimestamp + ".log");
                smallStream = new FileOutputStream(smallFile);
                checkFileCount();
            } else {
                if (smallStream != null) {
                    smallStream.close();
                }
                // Below 2 MiB, the same small file is reopened in append mode.
                smallStream = new FileOutputStream(smallFile, true);
            }
        } catch (IOException e) {
            // An IOException at any step is only logged; writeData then uses whatever streams are
            // set.
            DraleRiaLog.error(LOG_TAG, "file not find");
        }
    }

    /**
     * Selection of old and new files
     * If one large file is full but the other is not, the one that is not full becomes the active file.
     * Otherwise the most recently modified file stays active and the other one becomes the spare file.
     *
     * @param first  the first to operate file
     * @param second the second file to operate
     */
    private void selectActiveFiles(File first, File second) {
        // The same 20 MiB limit that openLogStreams uses to rotate.
        if (first.length() >= 1024 * 1024 * 20
            && second.length() < 1024 * 1024 * 20) {
            largeFile = second;
            spareFile = first;
        } else if (first.length() < 1024 * 1024 * 20
            && second.length() >= 1024 * 1024 * 20) {
            largeFile = first;
            spareFile = second;
        } else {
            // 均未满或均已满时使用更新时间最早的作为备用文件
            if (first.lastModified() >= second.lastModified()) {
                largeFile = first;
                spareFile = second;
            } else {
                largeFile = second;
                spareFile = first;
            }
        }
    }

    private void checkFileCount() {
        if (logDir == null) {
            DraleRiaLog.debug(LOG_TAG, "compareAndDeleteFiles sSmallFileRoot is null");
            return;
        }
        // The count includes every entry in the Log folder, not only files this class wrote.
        File[] files = logDir.listFiles();
        // when file count beyond 20,delete the oldest files
        if (files == null) {
            return;
        }
        if (files.length > 20) {
            deleteOldestFiles();
        }
    }

    /**
     * 删除最老文件
     */
    private void deleteOldestFiles() {
        if (logDir == null) {
            DraleRiaLog.debug(LOG_TAG, "sSmallFileRoot is null");
            return;
        }
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            DraleRiaLog.debug(LOG_TAG, "deleteFiles files is empty");
            return;
        }

        if (files.length > 20) {
            DraleRiaLog.debug(LOG_TAG, "file more then 20 deleteFiles");
            // Keys are last-modified times, so sorting the keys ascending visits the oldest files
            // first.
            Map<Long, File> map = new HashMap<>(files.length);
            for (File file : files) {
                map.put(file.lastModified(), file);
            }
            List<Long> timeList = new ArrayList<>(map.keySet());
            if (timeList.size() <= 0) {
                DraleRiaLog.debug(LOG_TAG, "timeList.size() <= 0");
                return;
            }
            Collections.sort(timeList);
            for (int i = 0; i < timeList.size(); i++) {
                Long time = timeList.get(i);
                // The folder is listed again on each pass, so deletion stops once 20 entries
                // remain. Example: 23 files lose their three oldest. A failed delete does not
                // lower the count, so the next oldest file is tried.
                File[] currentFiles = logDir.listFiles();
                if (currentFiles == null || currentFiles.length == 0) {
                    DraleRiaLog.debug(LOG_TAG, "currentFiles is empty");
                    return;
                }
                int showLength = currentFiles.length;
                if (time == null) {
                    return;
                }
                if (showLength <= 20) {
                    return;
                }
                if (map.get(time) != null) {
                    boolean deleteResult = map.get(timeList.get(i))
                        .delete();
                    DraleRiaLog.debug(LOG_TAG, "delete result = " + deleteResult);
                }
            }
        }
    }

    private String buildTimestampName(byte[] content) {
        String mctx = CommonUtil.bytesToString(content).get();
        // The pattern matches two digits, a dash, two digits, whitespace, an hour of one or two
        // digits, then colon-separated minutes and seconds, any single character and three digits.
        java.util.regex.Pattern p = Pattern.compile(
            "([0-3][0-9])-([0-3][0-9])\\s([0-1]?[0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9]).([0-9][0-9][0-9])");
        Matcher m = p.matcher(mctx);
        if (m.find() && mctx.length() >= 18) {
            // Spaces become dots so the file name holds no space; a full match is at most 18
            // characters.
            String value = m.group(0).replaceAll(" ", ".");
            if (value.length() <= 18) {
                return value;
            }
        }
        // Fallback name of 17 digits. Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
            .format(new Date());
    }

    private void createLogDir() {
        if (baseDir == null) {
            return;
        }
        try {
            File logDirFile = new File(baseDir.getCanonicalPath() + File.separator + "Log");
            // create the folder when it does not exist.
            if (!logDirFile.exists()) {
                // If mkdir fails, logDir keeps its earlier static value, which may be null.
                if (logDirFile.mkdir()) {
                    logDir = logDirFile;
                    DraleRiaLog.debug(LOG_TAG, "make folder");
                }
            } else {
                logDir = logDirFile;
            }
            // The timestamp is reset and the folder is pruned once at startup, before any new
            // small file is created.
            fileTimestamp = null;
            deleteOldestFiles();
        } catch (IOException e) {
            DraleRiaLog.error(LOG_TAG, "make folder error");
        }
    }

    private void createLogFiles() {
        if (baseDir == null) {
            return;
        }

        // Fixed names mean the same pair is reused across runs; selectActiveFiles chooses which
        // one to append to.
        File logFileOne = new File(baseDir, logType.toString() + "_1.log");
        File logFileTwo = new File(baseDir, logType.toString() + "_2.log");
        // Create 2 files at the same time
        try {
            if (!logFileOne.exists()) {
                boolean result = logFileOne.createNewFile();
                DraleRiaLog.debug(LOG_TAG, "create 1 res = " + result);
            }
            if (!logFileTwo.exists()) {
                boolean result = logFileTwo.createNewFile();
                DraleRiaLog.debug(LOG_TAG, "create 2 res = " + result);
            }
            selectActiveFiles(logFileOne, logFileTwo);
        } catch (IOException e) {
            DraleRiaLog.error(LOG_TAG, "create file error");
        }
    }

    /**
     * 校验文件状态，确保文件可用
     */
    @Override
    public void checkFiles() {
        // Both are null when baseDir was missing or file creation failed, and then there is
        // nothing to recreate.
        if (largeFile == null || spareFile == null) {
            DraleRiaLog.debug(LOG_TAG, "open fos error");
            return;
        }
        // Recreates whichever file is missing and selects the active file again.
        if (!largeFile.exists() || !spareFile.exists()) {
            createLogFiles();
        }
    }

    /**
     * 写数据
     *
     * @param content content
     * @param srcPos start position
     * @param length length
     * @return 成功写入文件的字节数
     */
    @Override
    public int writeData(byte[] content, int srcPos, int length) {
        // srcPos may equal content.length, which gives an empty range.
        if (content == null || srcPos > content.length || srcPos < 0) {
            DraleRiaLog.warn(LOG_TAG, "content is not sufficient");
            return 0;
        }
        if (length > content.length || length < 0) {
            DraleRiaLog.warn(LOG_TAG, "length is error");
            return 0;
        }

        // Streams are reopened, or rotated, before every write, so size limits are checked on each
        // call.
        openLogStreams(content);
        try {
            if (largeStream != null) {
                largeStream.write(content, srcPos, length);
            }
            if (smallStream != null) {
                smallStream.write(content, srcPos, length);
            }
            // After writing to both streams, the requested length is returned, not a count of
            // bytes actually written.
            return length;
        } catch (IOException e) {
            DraleRiaLog.error(LOG_TAG, "write error");
        }
        return 0;
    }
}

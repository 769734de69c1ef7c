/*
 * Receives one zip stream into a temporary TEMP.zip inside a "logzip" folder under baseDir, then
 * unpacks its xlog entries into that folder and can later repack the whole folder as
 * baseDir/<type>.zip. The expected order is: the constructor resolves the folder, checkFiles
 * (reached through the inherited setFileName) opens the temp stream, inherited writeData fills it,
 * closeStream unpacks it, and zipLogDir repacks. While unpacking, each entry's name is parsed for
 * a yyyyMMdd date. An entry 183 or more days old sets illegalDevice, which stops extraction and
 * makes checkFiles refuse new writes until resetIllegalDevice is called.
 */
package app.log.file;

import com.huawei.hicar.mdmp.datasocket.enums.LogType;

import app.util3.DraleRiaLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 一个个hilog文件操作类
 *
 */
public class HiLogZipOperateTool extends ZipOperateTool {
    /**
     * Static, so every instance shares the folder resolved by whichever instance last ran
     * initLogDir successfully; it stays null while no instance has resolved it.
     */
    private static File zipDir;
    /**
     * Set by checkFiles, read and then deleted by extractXlogs.
     */
    private File tempZipFile;
    private LogType zipLogType = LogType.HILOGZIP;
    private boolean illegalDevice;

    /**
     * The type is also handed to the parent, and initLogDir depends on the inherited baseDir
     * already being set when it runs here.
     */
    public HiLogZipOperateTool(LogType type) {
        super(type);
        if (type != null) {
            zipLogType = type;
        }
        initLogDir();
    }

    /**
     * Accepts two name shapes: "x_yyyyMMdd.xlog", where the last 5 characters ".xlog" are cut from
     * part two, or "x_yyyyMMdd_y", where part two is used as is. Any other shape leaves timeStr
     * empty, the parse fails, and the entry is not flagged.
     */
    private void checkLogAge(String entryName) {
        String[] split = entryName.split("_");

        String timeStr = "";
        if (split.length == 2 && split[1].length() > 5) {
            // 去掉末尾.xlog
            timeStr = split[1].substring(0, split[1].length()
                - 5);
        } else if (split.length == 3) {
            timeStr = split[1];
        } else {
            DraleRiaLog.warn("HiLogZipOperateTool ",
                "illegal name");
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
            Locale.CHINA);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.CHINA);
        // Both dates default to the current time, so a failed parse gives a difference of about
        // zero days.
        Date old = new Date();
        Date now = new Date();
        // Formatting and reparsing drops the milliseconds from the current time; the day
        // difference is unaffected.
        String nowStr = sdf.format(now);
        try {
            now = sdf.parse(nowStr);
            old = format.parse(timeStr);
        } catch (ParseException e) {
            DraleRiaLog.error("HiLogZipOperateTool ",
                "convert time error");
        }
        // 相差的天数
        long dif = (now.getTime() - old.getTime()) / 86400000L;
        DraleRiaLog.info("HiLogZipOperateTool ",
            "now = " + now.getTime() + ",old = " + old.getTime());
        if (dif >= 183L) {
            DraleRiaLog.info("HiLogZipOperateTool ",
                "illegal device");
            illegalDevice = true;
        }
    }

    private void trimLogDir() {
        deleteOldestFiles(zipDir.listFiles());
    }

    /**
     * Entry names come only from the dir argument, and recursion passes just f.getName(), so
     * nested files are stored flat without their folder path. Each call catches its own
     * IOException, so one failing file does not stop its siblings.
     */
    private void compressFile(File file, ZipOutputStream outputStream,
        String dir) {
        byte[] buffer = new byte[2048];
        try {
            if (file.isFile()) {
                outputStream.putNextEntry(new ZipEntry(dir));
                try (FileInputStream fis = new FileInputStream(file)) {
                    int len;
                    while ((len = fis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                }
                outputStream.closeEntry();
            } else {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        compressFile(f, outputStream, f.getName());
                    }
                }
            }
        } catch (IOException e) {
            DraleRiaLog.error("HiLogZipOperateTool ",
                "compress error");
        }
    }

    /**
     * ZipInputStream only walks the entry list, while each entry's bytes are read through a
     * ZipFile opened on the same temp file and looked up by name. Each entry is capped at 20971520
     * bytes (20 MiB), copied one byte at a time.
     */
    private void extractXlogs() {
        if (zipDir == null || tempZipFile == null) {
            return;
        }

        try (ZipInputStream inputStream = new ZipInputStream(
            new FileInputStream(tempZipFile))) {
            ZipEntry zipEntry;
            int entryLimit = 0;
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String entryName = zipEntry.getName();
                // A bad name ends the whole loop rather than skipping that entry, so later valid
                // entries are not extracted.
                if (entryName.contains("../") || !entryName
                    .endsWith("xlog")) {
                    DraleRiaLog.warn("HiLogZipOperateTool ",
                        "wrong dir");
                    break;
                }
                entryLimit++;
                DraleRiaLog.info("HiLogZipOperateTool ",
                    "entry name = " + entryName);
                // The flag is tested before checkLogAge, so the entry that first sets it is still
                // written and the loop stops at the next one.
                if (illegalDevice) {
                    break;
                }

                checkLogAge(entryName);

                try (OutputStream os = FileUtils.openOutputStream(
                    new File(zipDir, entryName))) {
                    try (ZipFile zipFile = new ZipFile(tempZipFile);
                        InputStream is = zipFile.getInputStream(zipEntry)) {
                        int count = 0;
                        while (count < 20971520) {
                            int read = is.read();
                            if (read == -1) {
                                break;
                            }
                            os.write(read);
                            count++;
                        }
                        if (count >= 20971520) {
                            DraleRiaLog.warn(
                                "HiLogZipOperateTool ",
                                "zip too many bytes");
                        }
                    }
                }
                // The counter rises before the write, so the tenth entry is extracted and then the
                // loop ends.
                if (entryLimit >= 10) {
                    DraleRiaLog.warn("HiLogZipOperateTool ",
                        "zip contain too many files");
                    break;
                }
            }
            inputStream.closeEntry();
            // Reached only when no IOException occurred; on failure TEMP.zip is left in the
            // folder.
            DraleRiaLog.info("HiLogZipOperateTool ",
                "delete tem zip = " + tempZipFile.delete());
        } catch (IOException e) {
            DraleRiaLog.error("HiLogZipOperateTool ",
                "write xlogs fail");
        }

    }

    /**
     * If mkdir fails, zipDir keeps its previous (possibly null) value.
     */
    private void initLogDir() {
        if (baseDir == null) {
            return;
        }
        try {
            String root = baseDir.getCanonicalPath();
            File file = new File(root + File.separator + "logzip");
            if (!file.exists()) {
                if (file.mkdir()) {
                    zipDir = file;
                    DraleRiaLog.info("HiLogZipOperateTool ",
                        "make folder");
                }
            } else {
                zipDir = file;
            }
        } catch (IOException e) {
            DraleRiaLog.error("HiLogZipOperateTool ",
                "make folder error");
        }
    }

    @Override
    public void closeStream() {
        // The parent closes the stream first so TEMP.zip is complete on disk before it is read
        // back.
        super.closeStream();
        extractXlogs();
    }

    @Override
    public void checkFiles() {
        if (zipDir == null) {
            DraleRiaLog.info("HiLogZipOperateTool ",
                "root is null");
            return;
        }
        if (illegalDevice) {
            DraleRiaLog.info("HiLogZipOperateTool ",
                "illegal device, not write");
            return;
        }
        trimLogDir();
        tempZipFile = new File(zipDir, "TEMP.zip");
        boolean createRes = false;

        try {
            // createNewFile returns false when TEMP.zip already exists; the FileOutputStream
            // truncates it either way.
            createRes = tempZipFile.createNewFile();
            this.outputStream = new FileOutputStream(tempZipFile);
        } catch (IOException e) {
            DraleRiaLog.error("HiLogZipOperateTool ",
                "create temp fos error = " + createRes);
        }
    }

    /**
     * write to zip
     */
    public void zipLogDir() {
        if (baseDir == null || zipDir == null || zipLogType == null) {
            return;
        }
        // The old archive is deleted first; entries are the file names in zipDir, so a leftover
        // TEMP.zip would be packed too.
        File zip = new File(baseDir, zipLogType.toString() + ".zip");
        if (zip.exists()) {
            DraleRiaLog.info("HiLogZipOperateTool ",
                "delete old one = " + zip.delete());
        }
        try (FileOutputStream outputStream = new FileOutputStream(zip);
            ZipOutputStream zipOutputStream = new ZipOutputStream(
                outputStream)) {
            compressFile(zipDir, zipOutputStream,
                zipDir.getName());
        } catch (IOException e) {
            DraleRiaLog.error("HiLogZipOperateTool ",
                "zip file not found error");
        }
    }

    public boolean isIllegalDevice() {
        return illegalDevice;
    }

    /**
     * Only way to clear the flag so checkFiles will accept new data again.
     */
    public void resetIllegalDevice() {
        illegalDevice = false;
    }
}

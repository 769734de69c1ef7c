/*
 * Saves debug audio to files under the app's external files directory, deletes such files, and
 * reads text from external files and from assets. getRealDir finds the target directory and
 * creates it when needed; both writers build their file inside it. saveAudioToFile appends whole
 * buffers, and only while the config flag is set. writeFile puts bytes at a given offset in a file
 * under a fixed subdirectory. Every stream goes through close, which logs close failures instead
 * of throwing, and the readers return empty or partial results instead of propagating I/O errors.
 */
package com.huawei.hiai.tts.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.hiai.tts.config.BaseConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 文件操作辅助类
 */
public class FileUtil {
    /**
     * Matches the -1 that Reader.read returns at end of stream.
     */
    private static final int END_OF_FILE = -1;
    /**
     * Subdirectory of the external files directory that writeFile always uses.
     */
    private static final String FILE_PATH = "ttsdebug/cloud";
    private static final String SUFFIX_PCM_FILE = ".pcm";
    private static final String SUFFIX_MP3_FILE = ".mp3";
    private static final String TAG = "FileUtil";
    private static final int START_POS = 0;
    private static final int BUFF_SIZE = 2048;
    /**
     * 100 MiB, which is 104,857,600. readFileFromAssets compares it with a running count of chars,
     * not bytes.
     */
    private static final int SINGLE_FILE_MAX_SIZE = 100 * 1024 * 1024;

    private FileUtil() {
    }

    /**
     * 保存音频数据，当前用于debug
     *
     * @param pcmBuffer 音频PCM数据
     * @param suffix   文件名
     * @param <T> 泛型参数
     */
    public static <T> void saveAudioToFile(Context context, String filePath, String suffix, T pcmBuffer) {
        // This flag gates every append, so nothing reaches disk while it is off.
        if (BaseConfig.getIsSaveTtsDataInner()) {
            appendBufferToFile(context, filePath, suffix, pcmBuffer);
        }
    }

    /**
     * Only byte[] and short[] are accepted; any other type returns silently. MathUtil.shortToBytes
     * writes each short as two little-endian bytes, so {1, 2, 3} becomes 6 bytes.
     */
    private static <T> void appendBufferToFile(Context context, String filePath, String suffix, T data) {
        byte[] oriData;
        if (data instanceof byte[]) {
            oriData = (byte[]) data;
        } else if (data instanceof short[]) {
            oriData = MathUtil.shortToBytes((short[]) data);
        } else {
            return;
        }
        // An empty buffer returns before any directory is resolved or any file is created.
        if (oriData.length == 0) {
            return;
        }
        String realPathDir = getRealDir(context, filePath);
        File file = null;
        FileOutputStream fos = null;

        try {
            file = new File(realPathDir, suffix);
            if (!file.exists() && !file.createNewFile()) {
                TLog.e(TAG, "appendBufferToFile createNewFile fail");
                return;
            }
            // The stream opens in append mode, so repeated calls with the same name add each chunk
            // to the end of one growing file.
            fos = new FileOutputStream(file, true);
            fos.write(oriData);
            fos.flush();
        } catch (IOException e) {
            TLog.e(TAG, "appendBufferToFile IOException: " + e.getMessage());
        } finally {
            close(fos);
        }
    }

    /**
     * A null argument is ignored, and an IOException from close is logged, not thrown. That lets
     * finally blocks call this on streams that may never have been opened.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                TLog.e(TAG, "IOException2");
            }
        }
    }

    /**
     * The default path is the internal files directory plus filePath. When external storage is
     * mounted, the external files directory for filePath replaces it. A failed or missing delete
     * is only logged as false.
     */
    public static void deleteFile(Context context, String filePath, String suffix) {
        TLog.d(TAG, "deleteFile " + filePath + " " + suffix);
        try {
            String path = context.getFilesDir().getCanonicalPath() + File.separator + filePath;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = context.getExternalFilesDir(filePath).getCanonicalPath();
            }

            File file = new File(path, suffix);
            boolean isSuccess = file.delete();
            TLog.i(TAG, "deleteFile isSuccess = " + isSuccess);
        } catch (IOException e) {
            TLog.e(TAG, "deleteFile IOException");
        }
    }

    /**
     * 获取应用外部存储下指定目录的路径，不存在时创建
     */
    public static String getRealDir(Context context, String filePath) {
        // Returns "" for a null context, for an unavailable external directory, when mkdirs fails,
        // or on IOException. Callers use the result directly as a parent directory.
        if (context == null) {
            TLog.w(TAG, "getRealPath context is null");
            return "";
        }
        if (context.getExternalFilesDir(filePath) == null) {
            TLog.w(TAG, "getRealPath getExternalFilesDir is null");
            return "";
        }

        try {
            // getCanonicalPath resolves "." and ".." parts and symbolic links into an absolute
            // path.
            String realPath = context.getExternalFilesDir(filePath).getCanonicalPath();
            File dir = new File(realPath);
            if (dir.exists()) {
                return realPath;
            }

            // mkdirs also creates any missing parent directories.
            if (dir.mkdirs()) {
                return realPath;
            }

            TLog.w(TAG, "getRealPath mkdir failed");
        } catch (IOException e) {
            TLog.e(TAG, "getRealPath IOException: " + e.getMessage());
        }
        return "";
    }

    /**
     * 将音频数据写入本地文件，进行保存，用于debug
     *
     * @param fileName  文件名
     * @param offset    写入位置
     * @param pcmBuffer 音频数据
     * @param len       写入长度
     */
    public static void writeFile(Context context, String fileName, long offset, byte[] pcmBuffer, int len) {
        // Unlike the append path, this has no config-flag check and always writes under FILE_PATH.
        String realPathDir = getRealDir(context, FILE_PATH);
        RandomAccessFile file = null;

        try {
            File targetFile = new File(realPathDir, fileName);
            if (!targetFile.exists()) {
                if (targetFile.createNewFile()) {
                    TLog.d(TAG, "create new file");
                } else {
                    TLog.e(TAG, "createNewFile fail");
                    return;
                }
            }

            // Mode "rw" keeps the existing contents. Seeking past the end extends the file. For
            // example, offset 4096 with len 2048 overwrites bytes 4096 to 6143 and leaves later
            // bytes intact. A len larger than pcmBuffer.length throws IndexOutOfBoundsException,
            // which neither catch handles.
            file = new RandomAccessFile(targetFile, "rw");
            file.seek(offset);
            file.write(pcmBuffer, START_POS, len);
        } catch (FileNotFoundException e) {
            TLog.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            TLog.e(TAG, "IOException", e);
        } finally {
            close(file);
        }
    }

    /**
     * For example, "abc" becomes "abc.pcm".
     */
    public static String getPcmFileName(String id) {
        return id + SUFFIX_PCM_FILE;
    }

    public static String getMp3FileName(String id) {
        return id + SUFFIX_MP3_FILE;
    }

    /**
     * fullFilePath is relative to the root external files directory. An empty path, or a target
     * that is not an existing regular file, yields an immutable empty list. Otherwise each line is
     * decoded as UTF-8 with its line terminator removed.
     */
    public static List<String> readFileContent(Context context, String fullFilePath) {
        if (TextUtils.isEmpty(fullFilePath)) {
            TLog.w(TAG, "readFileContent with empty fullFilePath");
            return Collections.emptyList();
        }
        File baseDir = context.getExternalFilesDir(null);
        File targetFile = new File(baseDir, fullFilePath);
        if (!targetFile.exists() || !targetFile.isFile()) {
            TLog.sd(TAG, "readFileContent with wrong fullFilePath" + fullFilePath);
            return Collections.emptyList();
        }
        List<String> allLines = new ArrayList<>();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver()
                    .openFileDescriptor(Uri.fromFile(targetFile), "rw");
            // A null descriptor from the resolver becomes a NullPointerException, which the
            // IOException handler below does not catch.
            FileDescriptor fileDescriptor = Objects.requireNonNull(parcelFileDescriptor).getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            String curLine;
            while ((curLine = bufferedReader.readLine()) != null) {
                allLines.add(curLine);
            }
            return allLines;
        } catch (IOException e) {
            TLog.e(TAG, "Error occured while reading text file!!" + e.getMessage());
        } finally {
            // The wrappers close before the descriptor that backs them.
            close(bufferedReader);
            close(inputStream);
            close(parcelFileDescriptor);
        }

        // Reached only after an IOException, returning the lines read before the failure.
        return allLines;
    }

    /**
     * 读取asset内的纯文本文件
     *
     * @param context 上下文
     * @param path    assets路径
     */
    public static String readFileFromAssets(Context context, String path) {
        TLog.d(TAG, "read file from assets start.");
        // A null context or an empty path returns "" without opening anything.
        if (context == null || TextUtils.isEmpty(path)) {
            TLog.w(TAG, "read file from assets context or path is null.");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;

        // Try-with-resources closes the asset stream. The reader and decoder built on it are
        // closed again in finally, which close tolerates.
        try (InputStream inputStream = context.getAssets().open(path)) {
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            final char[] buff = new char[BUFF_SIZE];
            int read = reader.read(buff);
            int totalByte = 0;
            // The text is read in chunks of up to 2048 chars until end of stream.
            while (read != END_OF_FILE) {
                totalByte += read;
                // The chunk that pushes the total over the limit is dropped, so at most
                // SINGLE_FILE_MAX_SIZE chars are returned.
                if (totalByte > SINGLE_FILE_MAX_SIZE) {
                    TLog.e(TAG, "read file from assets is too big, total." + totalByte);
                    break;
                }
                builder.append(buff, START_POS, read);
                read = reader.read(buff);
            }
        } catch (IOException e) {
            // On IOException, whatever text was appended before the failure is still returned.
            TLog.e(TAG, "read file from assets" + "IOException: " + e.getMessage());
        } finally {
            close(reader);
            close(inputStreamReader);
        }
        TLog.d(TAG, "read file from assets end.");

        return builder.toString();
    }
}

/*
 * File helpers that: check a child path stays inside a parent; compare a file's SHA-256 with an
 * expected sum; delete a file or a whole directory tree; read a file's length; and read a whole
 * file as UTF-8 text. The checksum check hands hashing to HashAlgorithmUtil, and the other methods
 * work directly on java.io.File. Failures are logged and turned into false, 0, an empty Optional
 * or a silent return rather than thrown.
 */
package com.huawei.ids.pdk.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * 文件处理工具类
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 单段json最大长度
     */
    private static final int MAX_DATA = 1024;

    /**
     * 简易估算预期json长度,使用3096长度对开发者拼接json进行初始化
     */
    private static final int EXPECTED_BUFFER_DATA = 3096;

    private FileUtil() {
    }

    /**
     * 初步校验文件的路径
     *
     * @param parentPath 父路径
     * @param childPath 子路径
     * @return 文件路径校验结果
     */
    public static boolean checkFilePathValid(String parentPath, String childPath) {
        if (parentPath == null || childPath == null) {
            IdsLog.e(TAG, "input parameters are empty");
            return false;
        }

        // Canonical paths resolve ".." and symbolic links before the prefix test. For example,
        // parent /data/a with child ../b resolves to /data/b and fails.
        File childFile = new File(parentPath, childPath);
        try {
            String childCanonicalPath = childFile.getCanonicalPath();
            File parentFile = new File(parentPath);
            String parentCanonicalPath = parentFile.getCanonicalPath();
            // The separator is appended so that a sibling sharing the prefix, such as /data/ab
            // under /data/a, is rejected. An exact match with the parent is accepted.
            return childCanonicalPath.equals(parentCanonicalPath)
                    || childCanonicalPath.startsWith(parentCanonicalPath + File.separator);
        } catch (IOException ex) {
            // A path that can't be resolved counts as invalid.
            return false;
        }
    }

    /**
     * 检验文件的sha256值
     *
     * @param filePath 文件路径
     * @param checkSum 文件checkSum
     * @return 文件的sha256值校验结果
     */
    public static boolean checkFileSha256(String filePath, String checkSum) {
        if (filePath == null || checkSum == null) {
            IdsLog.e(TAG, "input parameters are empty");
            return false;
        }

        Optional<String> sha256Optional = HashAlgorithmUtil.getFileSha256(filePath);
        // Case is ignored because HashAlgorithmUtil gives lowercase hex while checkSum may be
        // uppercase. A hashing failure gives empty and so returns false.
        if (sha256Optional.isPresent() && sha256Optional.get().equalsIgnoreCase(checkSum)) {
            IdsLog.d(TAG, "file verify dstFile success");
            return true;
        }
        IdsLog.i(TAG, "file verify failed");
        return false;
    }

    /**
     * Children are removed first because File.delete fails on a directory that isn't empty. When
     * listFiles returns null, such as on an I/O error, the directory is left in place.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            IdsLog.i(TAG, "files is null");
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file);
            } else {
                // A failed delete is only logged and the loop goes on. The directory itself then
                // stays, because the final dir.delete fails while it still has entries.
                if (!file.delete()) {
                    IdsLog.i(TAG, "infile delete error");
                }
            }
        }
        if (!dir.delete()) {
            IdsLog.i(TAG, "directory delete error");
        }
    }

    /**
     * 删除文件夹及文件夹下的所有文件
     *
     * @param path 文件目录
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            IdsLog.i(TAG, "parameter is invalid");
            return;
        }
        File targetFile = new File(path);
        if (!targetFile.exists()) {
            IdsLog.i(TAG, "file not exist");
            return;
        }
        // A plain file is deleted directly; only directories go through the recursive delete.
        if (!targetFile.isDirectory()) {
            if (!targetFile.delete()) {
                IdsLog.i(TAG, "file delete error");
            }
            return;
        }
        deleteDir(targetFile);
    }

    /**
     * 获取文件大小
     *
     * @param path 文件目录
     * @return 文件大小
     */
    public static int getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            IdsLog.i(TAG, "parameter is invalid");
            return 0;
        }
        File dir = new File(path);
        // File.length gives 0 for a missing file, and the long value is narrowed to int for the
        // return.
        long size = dir.length();
        return (int) size;
    }

    /**
     * 获取json文件中的字符串
     *
     * @param jsonFile json文件对象
     * @return json格式的字符串
     */
    public static Optional<String> getJsonFileContent(File jsonFile) {
        IdsLog.i(TAG, "FileUtil getJsonFileContent called");
        if (jsonFile == null) {
            IdsLog.e(TAG, "jsonFile is null");
            return Optional.empty();
        }
        StringBuilder jsonString = new StringBuilder(EXPECTED_BUFFER_DATA);
        try (FileInputStream inputStream = new FileInputStream(jsonFile);
             InputStreamReader inputStreamReader
                     = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            char[] segment = new char[MAX_DATA];
            int length;
            // The file is read in segments of MAX_DATA chars, so a line of any length is kept
            // whole.
            while ((length = bufferedReader.read(segment)) != -1) {
                jsonString.append(segment, 0, length);
            }
        } catch (FileNotFoundException ex) {
            // On a read error, as for a null file, empty is returned.
            IdsLog.e(TAG, "read Json failed:FileNotFoundException");
            return Optional.empty();
        } catch (IOException ioException) {
            IdsLog.e(TAG, "read Json failed:IOException");
            return Optional.empty();
        }
        return Optional.of(jsonString.toString());
    }
}

/*
 * Stores, encrypts, reads and prunes wakeup recordings and JSON side files under the app's private
 * files directory. Audio buffers are appended to files through appendBufferToFile and
 * writeByteToFile. encryptFile then turns a recorded file into a ciphertext file plus an IV file
 * through KeyStoreUtils, and decryptFile reads that pair back. JSON text is saved to and read from
 * a .txt file named after its folder. Timestamp-named folders directly under a root are pruned
 * when too old or when they hold no encrypted file, then the rest are capped in number. All
 * members are static and the only shared fields are constants.
 */
package com.huawei.hiassistant.voice.wakeup.common;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.TimesUtil;
import com.huawei.hiassistant.voice.wakeup.bean.AesInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

/**
 * 唤醒词本地文件操作类
 *
 */
public class WakeFileUtil {
    /**
     * Suffix for the IV file that encryptFile writes next to each encrypted file. decryptFile
     * finds that IV file again by swapping the last suffix of the encrypted name for this one.
     */
    public static final String FILE_SUFFIX_IV = ".iv";

    public static final String FILE_SUFFIX_DECRYPTED = ".dec";

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes. encryptFile and decryptFile use it as the read cap, so
     * only this much of each input file is read.
     */
    public static final int READ_BASE64_FILE_MAX_LENGTH = 2 * 1024 * 1024;

    public static final String FILE_SUFFIX_PCM = ".pcm";

    /**
     * getEncryptedPcmFileList selects files by this suffix, and a fresh upload folder that holds
     * none of them is deleted during pruning.
     */
    public static final String FILE_SUFFIX_ENCRYPTED = ".enc";

    private static final String FILE_SUFFIX_TXT = ".txt";

    private static final String YYYY_MMDD = "yyyyMMdd";

    /**
     * Counted in hours, not days: 7 * 24 = 168. deleteFile(File[]) compares it against an hour
     * difference.
     */
    private static final int WAKEUP_FILE_MAX_STORE_DAYS = 7 * 24;

    /**
     * Milliseconds per hour: 60 * 60 * 1000 = 3,600,000. Dividing a millisecond difference by it
     * truncates toward whole hours.
     */
    private static final long TIME_TO_HOURS = 60 * 60 * 1000;

    private static final String ENCODE_UTF8 = "UTF-8";

    private static final int BUFFER_SIZE_READ_PER_TIME = 1024;

    /**
     * Name of the marker file that createAllWakeupFiles2CloudSavedFlagFile creates inside a
     * folder. isValidWakeup2CloudDir checks whether that marker exists.
     */
    private static final String FLAG_ALL_WAKEUP_FILE_2_CLOUD_COMPLETED = "files_saved";

    private static final String TAG = "WakeFileUtil";

    private static final int FILE_READ_START = 0;

    /**
     * The value InputStream.read returns at end of stream, so it ends both read loops.
     */
    private static final int FILE_READ_END = -1;

    private static final String DOT = ".";

    public static final int TOO_BIG = 100 * 1024 * 1024;

    public static final String FILE_FREE_WAKEUP = "lorveDor/";

    /**
     * Cap used by deleteUselessWakeupDirectories. When more upload folders than this remain after
     * age pruning, the surplus is deleted.
     */
    public static final int MAX_UPLOAD_DIRECTORY_COUNT_PER_TIME = 50;

    /**
     * All members are static, so no instance is ever needed.
     */
    private WakeFileUtil() {
    }

    /**
     * 将字节流追加写入文件
     *
     * @param byteBuffer  流
     * @param length      流长度
     * @param path        文件存放路径
     * @param fileName    文件名
     * @return String 文件存储路径
     */
    public static String appendBufferToFile(Context context, String path, String fileName, byte[] byteBuffer,
            int length) {
        // Both an empty buffer and a null buffer give null before any directory is created.
        if (byteBuffer == null || byteBuffer.length == 0) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // 获取唤醒词存放的文件夹路径
        Optional<String> dir = getRealDirPathForWrite(context, path, true);
        // getRealDirPathForWrite builds the directory from getFilesDir().getPath() plus path and
        // creates it when missing. Because of the true flag, a new recording directory exists
        // before the write.
        String realDirPath = dir.orElse(null);
        if (TextUtils.isEmpty(realDirPath)) {
            KitLog.error(TAG, "file real path is null");
            // Returns null, or an empty string, whichever the lookup produced. Either way the
            // caller gets no usable path.
            return realDirPath;
        }

        String filePathName = realDirPath + File.separator + fileName;
        // Null is returned if the file did not grow by the requested length.
        File target = FileUtils.getFile(filePathName);
        long lengthBefore = target.length();
        writeByteToFile(filePathName, byteBuffer, length);
        // Example: a file of 1000 bytes before the call and a length of 320 must be 1320 bytes
        // afterwards. writeByteToFile reports nothing, so this size check is the only way failures
        // inside it are detected, such as an illegal name, length > byteBuffer.length, or an
        // IOException.
        if (target.length() != lengthBefore + length) {
            KitLog.error(TAG, "appendBufferToFile write failed");
            return null;
        }
        return filePathName;
    }

    /**
     * 根据文件路径读取文件内容
     *
     * @param filePath
     *            文件路径
     * @return 文件字节内容
     */
    public static byte[] readByteFromFile(String filePath, int bufLimit) {
        KitLog.debug(TAG, "readByteFromFile filePath:" + filePath);
        // A missing path, an illegal name, a missing file or an IOException all give null. An
        // existing empty file gives an empty array.
        if (TextUtils.isEmpty(filePath)) {
            KitLog.warn(TAG, "readByteFromFile filePath null");
            return null;
        }

        // check file name
        if (!isFileNameLegal(filePath)) {
            return null;
        }
        FileInputStream fi = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] content = null;
        byte[] odata = new byte[BUFFER_SIZE_READ_PER_TIME];

        try {
            File file = FileUtils.getFile(filePath);
            if (file == null || !file.exists()) {
                KitLog.error(TAG, "readByteFromFile file null");
                return null;
            }
            fi = new FileInputStream(file);
            int size;
            int offset = 0;
            // The running total is checked before each chunk is stored, so a chunk that would pass
            // bufLimit is dropped whole. Example with full 1024-byte reads and a 2,097,152-byte
            // limit: a 2,097,153-byte file reaches 2,097,152 after 2048 chunks, the 1-byte chunk
            // pushes it over, and 2,097,152 bytes are returned.
            while ((size = fi.read(odata)) != FILE_READ_END) {
                offset += size;
                if (offset > bufLimit) {
                    KitLog.warn(TAG, "readByteFromFile read file over maximum");
                    break;
                }
                stream.write(odata, FILE_READ_START, size);
            }
            // Only reached when the loop finishes or breaks. After an IOException content stays
            // null.
            content = stream.toByteArray();
        } catch (FileNotFoundException exp) {
            KitLog.error(TAG, "readByteFromFile FileNotFoundException");
        } catch (IOException exp) {
            KitLog.error(TAG, "readByteFromFile IOException");
        } finally {
            close(fi);
            close(stream);
        }
        return content;
    }

    /**
     * 修改文件后缀
     *
     * @param fileName 文件名
     * @param suffix   修改文件后缀
     * @return 改后的文件名
     */
    public static String changeFileSuffix(String fileName, String suffix) {
        // The last dot is searched across the whole string, directory parts included. Example:
        // "rec.pcm" with ".enc" gives "rec.enc", while a name with no dot at all gives an empty
        // string.
        int dotPos = fileName.lastIndexOf(DOT);
        if (dotPos < 0) {
            return "";
        }
        return fileName.substring(0, dotPos) + suffix;
    }

    /**
     * 校验二进制数组
     *
     * @param bytes 二进制数组
     * @return boolean 校验结果
     */
    public static boolean isByteArrayLegal(byte[] bytes) {
        // Null and zero-length arrays both count as not legal.
        return bytes != null && bytes.length > 0;
    }

    /**
     * 唤醒词加密，生成加密文件和对应的IV文件
     *
     * @param fileName 文件路径
     * @return boolean 加密结果
     */
    public static boolean encryptFile(String fileName) {
        if (!isFileNameLegal(fileName)) {
            return false;
        }
        KitLog.info(TAG, "start to encryptFile");
        // Input is read with the 2 MiB cap, so at most READ_BASE64_FILE_MAX_LENGTH bytes are
        // encrypted.
        byte[] srcBytes = WakeFileUtil.readByteFromFile(fileName, READ_BASE64_FILE_MAX_LENGTH);
        AesInfoBean aesInfoBean = new AesInfoBean();
        aesInfoBean.setOriginData(srcBytes);
        // KeyStoreUtils fills the encrypted data and IV into the same bean. A null result in
        // either field is taken as failure.
        KeyStoreUtils.getInstance().encrypt(aesInfoBean);
        byte[] encryptedData = aesInfoBean.getEncryptedData();
        byte[] ivBytes = aesInfoBean.getAesIv();
        if (encryptedData == null || ivBytes == null) {
            KitLog.error(TAG, "encryptFile failed");
            return false;
        }
        // Each output name is the input name plus a suffix, so x.pcm yields x.pcm.enc and
        // x.pcm.iv. decryptFile relies on this pairing: given x.pcm.enc, changeFileSuffix gives
        // back x.pcm.iv.
        // writeByteToFile appends, so any existing .enc and .iv files are removed first.
        File encFile = FileUtils.getFile(fileName + FILE_SUFFIX_ENCRYPTED);
        File ivFile = FileUtils.getFile(fileName + FILE_SUFFIX_IV);
        deleteFile(encFile);
        deleteFile(ivFile);
        writeByteToFile(fileName + FILE_SUFFIX_ENCRYPTED, encryptedData, encryptedData.length);
        writeByteToFile(fileName + FILE_SUFFIX_IV, ivBytes, ivBytes.length);
        // These sizes match only if both files were created fresh, which is why the deletions
        // above happen first. Each file must hold exactly one write.
        if (encFile.length() != encryptedData.length || ivFile.length() != ivBytes.length) {
            KitLog.error(TAG, "encryptFile write failed");
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否包含非法字符
     * 非法字符包括字符串中包括"../"
     * @param fileName 文件名
     * @return 文件名是否合法
     */
    public static boolean isFileNameLegal(String fileName) {
        // Rejects empty strings and any string holding the three characters ../ anywhere. Example:
        // "a/../b" is rejected and "a/b" is accepted.
        if (TextUtils.isEmpty(fileName) || fileName.contains("../")) {
            KitLog.error(TAG, "FileName is Illegal");
            return false;
        }
        return true;
    }

    /**
     * 唤醒词解密，读取加密文件和对应的IV文件进行解密
     *
     * @param fileName 文件名
     * @return AesInfoBean 解密结果
     */
    public static AesInfoBean decryptFile(String fileName) {
        // The bean is created first so that each early exit returns it with nothing set. Callers
        // can tell failure apart only by the fields left empty.
        AesInfoBean aesInfoBean = new AesInfoBean();
        if (!isFileNameLegal(fileName)) {
            return aesInfoBean;
        }
        KitLog.info(TAG, "start to decryptFile");
        byte[] srcBytes = WakeFileUtil.readByteFromFile(fileName, READ_BASE64_FILE_MAX_LENGTH);
        if (!isByteArrayLegal(srcBytes)) {
            KitLog.error(TAG, "decrypt failed, encryptedBytes is null");
            return aesInfoBean;
        }
        // fileName is expected to be the .enc file. Swapping its last suffix gives the IV name
        // that encryptFile wrote beside it.
        String ivFileName = changeFileSuffix(fileName, FILE_SUFFIX_IV);
        byte[] ivBytes = WakeFileUtil.readByteFromFile(ivFileName, READ_BASE64_FILE_MAX_LENGTH);
        if (!isByteArrayLegal(ivBytes)) {
            KitLog.error(TAG, "decrypt failed, iVBytes is null");
            return aesInfoBean;
        }
        aesInfoBean.setEncryptedData(srcBytes);
        aesInfoBean.setAesIv(ivBytes);
        // Both ciphertext and IV are set in the bean before KeyStoreUtils.decrypt is called. The
        // same bean is then returned to the caller.
        KeyStoreUtils.getInstance().decrypt(aesInfoBean);
        return aesInfoBean;
    }

    /**
     * Delegates to the platform system proxy. writeByteToFile calls this once, right after it
     * creates a new file.
     */
    public static void setSecurityLevel(Context context, String filePathName) {
        KitLog.debug(TAG, "setSecurityLevel " + filePathName);
        SystemProxyFactory.getProxy().setSecurityLevel(context, filePathName);
    }

    /**
     * 保存字符串到文件中
     *
     * @param json     存储的字符串数据
     * @param fileName 文件路径
     */
    public static void saveJsonToFile(Context context, String json, String fileName) {
        if (json == null || TextUtils.isEmpty(fileName)) {
            KitLog.warn(TAG, "saveJsonToFile param null");
            return;
        }

        // fileName here is a folder path, and the file inside is named after the folder's last
        // component plus .txt. Example: "/x/dirA" saves to "/x/dirA/dirA.txt". The one-argument
        // getJsonFromFile reads this same name.
        saveJsonToFile(context, json, fileName, getLastFileName(fileName) + FILE_SUFFIX_TXT);
    }

    /**
     * 保存字符串到文件中
     *
     * @param json     存储的字符串数据
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public static void saveJsonToFile(Context context, String json, String filePath, String fileName) {
        if (json == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            KitLog.warn(TAG, "saveJsonToFile param null");
            return;
        }
        String filePathName = filePath + File.separator + fileName;
        // This second path is built from the app files directory, "wakeup", the last component of
        // filePath and fileName. Only setSecurityLevel uses it.
        String filePathNameBak = context.getFilesDir() + File.separator + "wakeup" + File.separator
                + getLastFileName(filePath) + File.separator + fileName;
        KitLog.debug(TAG, "save path:" + filePathName);
        File file = FileUtils.getFile(filePathName);
        if (file == null) {
            KitLog.warn(TAG, "saveJsonToFile file is null");
            return;
        }

        FileOutputStream writer = null;
        try {
            if (!file.exists()) {
                boolean state = file.createNewFile();
                // Called before the creation result is checked, so the security level is requested
                // even when createNewFile returned false.
                setSecurityLevel(context, filePathNameBak);
                if (!state) {
                    KitLog.warn(TAG, "saveJsonToFile create file failed");
                    return;
                }
            }
            // Opened without the append flag, so any earlier content is replaced. writeByteToFile
            // differs here, because it appends.
            writer = new FileOutputStream(file);
            writer.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            KitLog.error(TAG, "IOException error");
        } finally {
            close(writer);
        }
    }

    /**
     * 根据文件路径读取json string
     *
     * @param filePath 文件路径
     * @return json string
     */
    public static Optional<String> getJsonFromFile(String filePath, int bufLimit) {
        if (TextUtils.isEmpty(filePath)) {
            KitLog.warn(TAG, "getJsonFromFile path null");
            return Optional.empty();
        }
        // Uses the same folder-name-plus-.txt naming as the two-argument saveJsonToFile. Data
        // saved for a folder path is read back with that same path.
        String fileName = getLastFileName(filePath) + FILE_SUFFIX_TXT;
        return getJsonFromFile(filePath, fileName, bufLimit);
    }

    /**
     * 根据文件路径读取json string
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     * @return json string
     */
    public static Optional<String> getJsonFromFile(String filePath, String fileName, int bufLimit) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            KitLog.warn(TAG, "getJsonFromFile path null");
            return Optional.empty();
        }
        // The file is built straight from filePath and fileName, with no isFileNameLegal check,
        // unlike readByteFromFile.
        File file = FileUtils.getFile(filePath + File.separator + fileName);
        if (file == null) {
            return Optional.empty();
        }
        FileInputStream fi = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String content;

        byte[] odata = new byte[BUFFER_SIZE_READ_PER_TIME];
        try {
            // 文件不存在时返回空字符串
            if (file.exists()) {
                fi = new FileInputStream(file);
                int size;
                int offset = 0;
                // Same cap rule as readByteFromFile: the chunk that would pass bufLimit is dropped
                // and reading stops, so the JSON returned may be cut short.
                while ((size = fi.read(odata)) != FILE_READ_END) {
                    offset += size;
                    if (offset > bufLimit) {
                        KitLog.warn(TAG, "getJsonFromFile read file over maximum");
                        break;
                    }
                    stream.write(odata, FILE_READ_START, size);
                }
            }
            // A missing file leaves the stream empty, so the result is Optional.of(""), not
            // Optional.empty().
            content = stream.toString("UTF-8");
        } catch (FileNotFoundException exp) {
            KitLog.error(TAG, "getJsonFromFile file not found");
            return Optional.empty();
        } catch (UnsupportedEncodingException exp) {
            KitLog.error(TAG, "getJsonFromFile UnsupportedEncodingException." + exp.getMessage());
            return Optional.empty();
        } catch (IOException exp) {
            KitLog.error(TAG, "getJsonFromFile IOException error");
            return Optional.empty();
        } finally {
            close(fi);
            close(stream);
        }
        return Optional.of(content);
    }

    public static void clearLocalLorveDorData(Context ctx) {
        if (ctx == null) {
            KitLog.warn(TAG, "clearLocalDataOnUserPlanDisagreed context is null");
            return;
        }
        // The path is resolved without creating directories, so clearing never creates an empty
        // lorveDor folder.
        String realDirPath = getRealDirPath(ctx, FILE_FREE_WAKEUP, false);
        KitLog.debug(TAG, "clearLocalLorveDorData path=" + realDirPath);
        if (!TextUtils.isEmpty(realDirPath)) {
            deleteDir(realDirPath);
        }
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param strDir 要删除的目录
     */
    public static void deleteDir(String strDir) {
        if (TextUtils.isEmpty(strDir)) {
            KitLog.warn(TAG, "deleteDir path null ");
            return;
        }
        KitLog.debug(TAG, "deleteDir path = " + strDir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        File file = new File(strDir);
        // A missing path or a plain file is left alone and nothing is logged.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // An empty directory is removed here, and the method returns before the loop.
            if (files == null || files.length <= 0) {
                KitLog.debug(TAG, "deleteDir files null");
                if (!file.delete()) {
                    KitLog.warn(TAG, "deleteDir empty Directory delete failed");
                }
                return;
            }
            // 删除目录下的所有子目录和文件
            for (File item : files) {
                if (item == null || !item.exists()) {
                    continue;
                }
                if (item.isFile()) {
                    boolean flag = item.delete();
                    if (!flag) {
                        KitLog.debug(TAG, "deleteDir file delete =" + flag);
                    }
                } else if (item.isDirectory()) {
                    // 递规的方式删除子目录
                    getCanonicalPath(item).ifPresent(path -> deleteDir(path));
                } else {
                    KitLog.warn(TAG, "deleteDir unknown file type");
                    continue;
                }
            }
            // 删除当前目录
            boolean flag = file.delete();
            if (!flag) {
                KitLog.warn(TAG, "deleteDir file Directory delete=" + flag);
            }
        }
    }

    /**
     * 删除文件
     *
     * @param file 要删除的文件
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            KitLog.error(TAG, "deleteFile file null");
            return false;
        }
        // A missing file returns false just like a failed delete. deleteFile(String) therefore
        // also logs an error for paths that never existed.
        if (!file.exists()) {
            return false;
        }
        boolean flag = file.delete();
        if (!flag) {
            KitLog.error(TAG, "deleteFile failed");
        }
        return flag;
    }

    /**
     * 获取本地文件名
     *
     * @param path 本地文件路径
     * @return 获取path路径下文件名称
     */
    public static String getLastFileName(String path) {
        // Returns only the text after the last separator. Example: "/a/b/c" gives "c".
        return new File(path).getName();
    }

    /**
     * Close errors are logged and swallowed, so this can run in finally blocks without hiding the
     * main exception.
     */
    public static void close(Closeable closer) {
        try {
            if (closer != null) {
                closer.close();
            }
        } catch (IOException ex) {
            KitLog.error(TAG, "IOException2");
        }
    }

    public static String getRealDirPath(Context context, String path, boolean isNeedMkdirs) {
        if (context == null || TextUtils.isEmpty(path)) {
            KitLog.warn(TAG, "getRealDirPath param is null");
            return null;
        }
        // Uses the canonical form of getFilesDir(). If that cannot be resolved, filePath stays
        // null and null is returned, with no directory created.
        Optional<String> dirOptional = getCanonicalPath(context.getFilesDir());
        String fileDirPath = dirOptional.orElse(null);
        String filePath = fileDirPath;
        if (!TextUtils.isEmpty(fileDirPath)) {
            filePath = fileDirPath + File.separator + path;
        }

        if (isNeedMkdirs) {
            if (TextUtils.isEmpty(filePath)) {
                KitLog.error(TAG, "getRealDirPath path null");
                return filePath;
            }
            File file = FileUtils.getFile(filePath);
            if (file == null) {
                KitLog.error(TAG, "getRealDirPath file null");
                return filePath;
            }

            // mkdirs runs only when nothing exists at the path. A failed creation is logged, but
            // the path is still returned.
            if (!file.exists() && !file.isDirectory()) {
                boolean mkDirRet = file.mkdirs();
                if (!mkDirRet) {
                    KitLog.error(TAG, "create dir failed");
                }
            }
        }
        return filePath;
    }

    public static Optional<String> getRealDirPathForWrite(Context context, String path, boolean isNeedMkdirs) {
        if (context == null || TextUtils.isEmpty(path)) {
            KitLog.warn(TAG, "getRealDirPath param is null");
            return Optional.empty();
        }
        // Unlike getRealDirPath, the files directory is used as given by getPath(), with no
        // canonical resolution. The result is wrapped in an Optional.
        String fileDirPath = context.getFilesDir().getPath();
        String filePath = fileDirPath;
        if (!TextUtils.isEmpty(fileDirPath)) {
            filePath = fileDirPath + File.separator + path;
        }

        if (isNeedMkdirs) {
            if (TextUtils.isEmpty(filePath)) {
                KitLog.error(TAG, "getRealDirPath path null");
                return Optional.ofNullable(filePath);
            }
            File file = FileUtils.getFile(filePath);
            if (file == null) {
                KitLog.error(TAG, "getRealDirPath file null");
                return Optional.ofNullable(filePath);
            }

            if (!file.exists() && !file.isDirectory()) {
                boolean mkDirRet = file.mkdirs();
                if (!mkDirRet) {
                    KitLog.error(TAG, "create dir failed");
                }
            }
        }
        return Optional.ofNullable(filePath);
    }

    public static Optional<String> getCanonicalPath(File file) {
        try {
            // A null or missing file gives an empty Optional, so callers never canonicalize a path
            // that does not exist.
            if (file == null || !file.exists()) {
                return Optional.empty();
            }
            return Optional.ofNullable(file.getCanonicalPath());
        } catch (IOException ex) {
            KitLog.error(TAG, "getCanonicalPath IOException");
            return Optional.empty();
        }
    }

    /**
     * 清理过期目录，并删除超出数量上限的最早的待上传目录
     */
    public static void deleteUselessWakeupDirectories(String rootFileDir) {
        KitLog.info(TAG, "deleteUselessWakeupDirectories");
        if (TextUtils.isEmpty(rootFileDir)) {
            KitLog.warn(TAG, "deleteUselessWakeupDirectories strPath null");
            return;
        }
        //删除超过7天的待上传文件
        deleteOverOneWeekFiles(rootFileDir);
        //选出待上传文件
        List<File> arrList = getUploadFiles(rootFileDir);
        if (arrList == null || arrList.isEmpty()) {
            KitLog.error(TAG, "deleteUselessWakeupDirectories fileList is null");
            return;
        }

        int waitToUploadSize = arrList.size();
        // Example: 50 or fewer folders keep everything. With 53 folders, the 3 that sort first by
        // name are deleted.
        if (waitToUploadSize <= MAX_UPLOAD_DIRECTORY_COUNT_PER_TIME) {
            KitLog.debug(TAG, "No need to delete");
            return;
        }

        Collections.sort(arrList, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                String firstFolderPath = getCanonicalPath(first).orElse(null);
                String secondFolderPath = getCanonicalPath(second).orElse(null);
                // A folder whose canonical path cannot be resolved compares equal to every other
                // folder, so its place in the sorted order is not fixed by name.
                if (TextUtils.isEmpty(firstFolderPath) || TextUtils.isEmpty(secondFolderPath)) {
                    return 0;
                }
                String lastFileNameFirst = getLastFileName(firstFolderPath);
                String lastFileNameSecond = getLastFileName(secondFolderPath);
                // Plain string order of the folder names. For same-length digit-only names this
                // matches numeric order, so the smallest names are deleted first.
                return lastFileNameFirst.compareTo(lastFileNameSecond);
            }
        });

        // The surplus over the cap. Only directories among the first number2Delete sorted entries
        // are deleted.
        int number2Delete = waitToUploadSize - MAX_UPLOAD_DIRECTORY_COUNT_PER_TIME;
        for (int i = 0; i < number2Delete; ++i) {
            File directoryLatest = arrList.get(i);
            if (directoryLatest.isDirectory()) {
                String uploadFolderPath = getCanonicalPath(directoryLatest).orElse(null);
                if (!TextUtils.isEmpty(uploadFolderPath)) {
                    deleteDir(uploadFolderPath);
                }
            }
        }
    }

    /**
     * Applies age and content pruning to the direct children of strPath. A missing or unlistable
     * path does nothing.
     */
    public static void deleteOverOneWeekFiles(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            KitLog.warn(TAG, "getOldPendingUploadFiles strPath null");
            return;
        }
        File files = new File(strPath);
        File[] paths = files.listFiles();
        if (paths == null) {
            KitLog.error(TAG, "getOldPendingUploadFiles files null");
            return;
        }

        deleteFile(paths);
    }

    private static void deleteFile(File[] paths) {
        for (File item : paths) {
            if (item == null) {
                continue;
            }
            // Only directories are examined by name. Every plain file directly under the root is
            // deleted in the else branch, whatever its name.
            if (item.isDirectory()) {
                String uploadFolderPath = getCanonicalPath(item).orElse(null);
                if (TextUtils.isEmpty(uploadFolderPath)) {
                    continue;
                }
                String lastFileName = getLastFileName(uploadFolderPath);
                // Only folder names of exactly 14 or 17 characters are treated as timestamps.
                // Folders with names of other lengths are kept untouched.
                if (lastFileName.length() == 14 || lastFileName.length() == 17) {
                    // The stamp is used as milliseconds since the epoch, since it is subtracted
                    // from System.currentTimeMillis().
                    long lastFileTime = TimesUtil.dateToStamp(lastFileName);
                    long curTime = System.currentTimeMillis();
                    long betweenHours = (curTime - lastFileTime) / TIME_TO_HOURS;

                    // Example: a folder stamped 200 hours ago gives betweenHours 200 > 168 and is
                    // deleted. One stamped 100 hours ago is kept, and only its .enc content is
                    // checked.
                    if (betweenHours > WAKEUP_FILE_MAX_STORE_DAYS) {
                        deleteDir(uploadFolderPath);
                    } else {
                        // The result is ignored. The call is made for its side effect: a
                        // still-fresh directory with no .enc file inside it is deleted.
                        isValidWakeup2CloudDir(uploadFolderPath);
                    }
                }
            } else {
                boolean flag = item.delete();
                if (!flag) {
                    KitLog.error(TAG, "delete " + flag);
                }
            }
        }
    }

    public static List<File> getEncryptedPcmFileList(String strPath) {
        // Recursing into a subdirectory adds its results to this list, so .enc files at every
        // level are collected.
        List<File> arrList = new ArrayList<>(10);
        if (TextUtils.isEmpty(strPath)) {
            KitLog.warn(TAG, "getEncryptedPcmFileList strPath null");
            return arrList;
        }

        File files = new File(strPath);
        File[] paths = files.listFiles();
        if (paths == null) {
            return arrList;
        }

        for (File item : paths) {
            if (item == null) {
                continue;
            }
            // The name is normalized to NFKC before the suffix test. Compatibility forms of the
            // ".enc" characters therefore still match.
            String fileName = Normalizer.normalize(item.getName(), Normalizer.Form.NFKC);
            if (item.isDirectory()) {
                getCanonicalPath(item).ifPresent(path -> arrList.addAll(getEncryptedPcmFileList(path)));
                continue;
            }
            if (fileName.endsWith(WakeFileUtil.FILE_SUFFIX_ENCRYPTED)) {
                // Files whose canonical path cannot be resolved are left out of the list.
                String pcmPath = getCanonicalPath(item).orElse(null);
                if (TextUtils.isEmpty(pcmPath)) {
                    continue;
                }
                arrList.add(item);
            }
        }
        return arrList;
    }

    /**
     * 获取待上传文件
     *
     * @param strPath 用于查找待上传目录的根目录
     * @return 待上传文件列表
     */
    public static List<File> getUploadFiles(String strPath) {
        // Returns only the directories directly under strPath, in listFiles order. Nothing is
        // filtered by name or age.
        KitLog.info(TAG, "getUploadFiles");
        List<File> arrList = new ArrayList<>(10);
        if (TextUtils.isEmpty(strPath)) {
            KitLog.warn(TAG, "getUploadFiles strPath null");
            return arrList;
        }

        File files = new File(strPath);
        File[] paths = files.listFiles();
        if (paths == null) {
            KitLog.error(TAG, "getUploadFiles files null");
            return arrList;
        }

        for (File item : paths) {
            if (item.isDirectory()) {
                arrList.add(item);
            }
        }
        return arrList;
    }

    public static String byteToBase64(byte[] byteWav) {
        // Null and empty input both give null. Otherwise the standard Base64 alphabet with padding
        // is used.
        if (byteWav == null || byteWav.length <= 0 || Base64.getEncoder() == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(byteWav);
    }

    public static void writeByteToFile(String filePathName, byte[] byteBuffer, int length) {
        // Every byteBuffer write path, appendBufferToFile and encryptFile included, goes through
        // this name check.
        if (!isFileNameLegal(filePathName)) {
            return;
        }
        // Writing proceeds only when length does not exceed the buffer length. A null buffer is
        // rejected here.
        if (byteBuffer == null || byteBuffer.length < length) {
            KitLog.error(TAG, "writeByteToFile length error");
            return;
        }
        FileOutputStream writer = null;
        try {
            // 如果文件不存在则创建
            File file = FileUtils.getFile(filePathName);
            if (file == null) {
                KitLog.error(TAG, "file is null");
                return;
            }

            // A new file gets its security level set through the app context from
            // IAssistantConfig. An existing file is appended to as it is.
            if (!file.exists()) {
                boolean state = file.createNewFile();
                if (!state) {
                    KitLog.error(TAG, "createNewFile fail");
                    return;
                }
                setSecurityLevel(IAssistantConfig.getInstance().getAppContext(), file.getPath());
            }
            // 第二个参数为true时表示已追加方式写入文件
            writer = new FileOutputStream(file, true);
            // Writes the first length bytes only. A length of 0 leaves the file unchanged apart
            // from creating it.
            writer.write(byteBuffer, 0, length);
            // 刷新缓冲区,确保数据写完
            writer.flush();
        } catch (IOException ex) {
            KitLog.error(TAG, "IOException");
        } finally {
            close(writer);
        }
    }

    /**
     * True only when at least one byte is non-zero. Null, empty and all-zero buffers give false.
     * Example: {0, 0, 5} gives true and {0, 0} gives false.
     */
    public static boolean isValidBuff(byte[] buff) {
        if (buff == null) {
            return false;
        }
        boolean isInValid = true;
        for (byte value : buff) {
            if (value != 0) {
                isInValid = false;
                break;
            }
        }
        return !isInValid;
    }

    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            KitLog.warn(TAG, "deleteFile param is null");
            return;
        }
        KitLog.debug(TAG, "deleteFile path = " + filePath);
        File file = FileUtils.getFile(filePath);
        // Missing files also count as failures here, because deleteFile(File) returns false for
        // them.
        boolean flag = deleteFile(file);
        if (!flag) {
            KitLog.error(TAG, "deleteFile delete failed");
        }
    }

    private static boolean isValidWakeup2CloudDir(String path) {
        boolean isAllWakeFileAdded;
        // The .enc files inside path, including subfolders, end up in the returned list. A
        // directory with none is deleted, and the flag check below then finds no file.
        List<File> memoryPcmList = getEncryptedPcmFileList(path);
        if (memoryPcmList != null && !memoryPcmList.isEmpty()) {
            isAllWakeFileAdded = true;
        } else {
            isAllWakeFileAdded = false;
            deleteDir(path);
        }
        File file = FileUtils.getFile(path + File.separator + FLAG_ALL_WAKEUP_FILE_2_CLOUD_COMPLETED);
        if (file == null) {
            return false;
        }
        // True only when the folder still holds at least one .enc file and its completion marker
        // exists.
        return file.exists() && isAllWakeFileAdded;
    }

    public static void createAllWakeupFiles2CloudSavedFlagFile(String path) {
        if (TextUtils.isEmpty(path)) {
            KitLog.warn(TAG, "createAllWakeupFiles2CloudSavedFlagFile path null");
            return;
        }
        File file = FileUtils.getFile(path + File.separator + FLAG_ALL_WAKEUP_FILE_2_CLOUD_COMPLETED);
        if (file == null) {
            KitLog.error(TAG, "can not create file saved flag");
            return;
        }
        try {
            // An existing marker is left as it is, so repeated calls are harmless. Creation
            // failure and IOException are only logged.
            if (!file.exists() && !file.createNewFile()) {
                KitLog.error(TAG, "create all wakeup files saved flag failed");
            }
        } catch (IOException ex) {
            KitLog.error(TAG, "IOException");
        }
    }
}

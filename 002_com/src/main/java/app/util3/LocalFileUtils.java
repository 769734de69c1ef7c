package app.util3;

import android.content.Context;
import android.text.TextUtils;

import app.thread.TaskExecutor;

import com.huawei.draleria.base.AppContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.apache.commons.io.FileUtils;

/**
 * File operation tool
 */
public class LocalFileUtils {
    private static final String TAG = "FileUtils ";

    private static final int BUFFER_SIZE = 1024;
    private static final int HEX_SIZE = 0x100000;
    private static final int FILE_TOO_BIG_SIZE = 0x6400000;
    private static final int FILE_BUFF_SIZE = 0x100000;
    private static final int MAX_READ_SIZE = 8192;
    private static final int UNZIP_MAX_FILES = 1024;

    /**
     * Copy file.
     *
     * @param dstPath Path to copy.
     * @param srcPath Copy from here.
     * @return Copy result.
     */
    public static boolean copyFile(String dstPath, String srcPath) {
        // The source must exist and be non-empty; an empty source file is rejected here rather
        // than copied. The destination is overwritten if present, and its parent directory must
        // already exist or the open fails and false is returned.
        if (TextUtils.isEmpty(dstPath) || TextUtils.isEmpty(srcPath) || !isValidFilePath(srcPath)) {
            DraleRiaLog.warn(TAG, "read file not found.");
            return false;
        }
        int byteread;
        try (FileInputStream inputStream = new FileInputStream(new File(srcPath));
             FileOutputStream outputStream = new FileOutputStream(new File(dstPath))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((byteread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteread);
            }
            return true;
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "copy failed.");
        }
        return false;
    }

    /**
     * Copy files in the folder.
     *
     * @param dstPath Path to copy.
     * @param srcPath Copy from here.
     * @return Copy result
     */
    public static boolean copyFolder(String dstPath, String srcPath) {
        if (TextUtils.isEmpty(dstPath) || TextUtils.isEmpty(srcPath) || !isValidFilePath(srcPath)) {
            DraleRiaLog.warn(TAG, "copy fold not found.");
            return false;
        }
        File file = new File(srcPath);
        File[] files = file.listFiles();
        if (files == null) {
            DraleRiaLog.warn(TAG, "files is null.");
            return false;
        }
        File dstDir = new File(dstPath);
        if (!dstDir.isDirectory() && !dstDir.mkdirs()) {
            DraleRiaLog.error(TAG, "create directory failed.");
            return false;
        }
        // Stops at the first child that fails to copy, so the destination can be left partly
        // filled. A failure to resolve a child's canonical path is only logged, and that child is
        // skipped.
        for (File value : files) {
            boolean ret;
            try {
                if (value.isFile()) {
                    ret = copyFile(dstPath + File.separator + value.getName(), value.getCanonicalPath());
                } else {
                    ret = copyFolder(dstPath + File.separator + value.getName(), value.getCanonicalPath());
                }
                if (!ret) {
                    return false;
                }
            } catch (IOException e) {
                DraleRiaLog.error(TAG, "Get file path exception");
            }
        }
        return true;
    }

    /**
     * ZIP directory entry names may end with '/', which is dropped before the
     * directory is created. The result must resolve inside the app files directory.
     */
    private static boolean createSubDirectory(String name, String dstDir) {
        // Strip a trailing '/' from the entry path.
        String fileName = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;

        File file = FileUtils.getFile(dstDir + File.separator + fileName);
        if (!isInAppFilesDir(file)) {
            DraleRiaLog.warn(TAG, "folder is not valid.");
            return false;
        }
        if (!file.mkdirs()) {
            DraleRiaLog.error(TAG, "create directory failed.");
            return false;
        }
        return true;
    }

    /**
     * Create a file.
     *
     * @param file File to create.
     * @param label File label.
     */
    public static void createFile(File file, String label) throws IOException {
        if (file == null || file.exists()) {
            return;
        }
        if (file.getParentFile() == null) {
            DraleRiaLog.warn(TAG, "parent file not found");
            return;
        }
        // mkdirs also returns false when the parent already exists, so this is only logged;
        // createNewFile below decides whether creation succeeded.
        if (!file.getParentFile().mkdirs()) {
            DraleRiaLog.error(TAG, "create parent directory failed.");
        }
        if (!file.createNewFile()) {
            DraleRiaLog.error(TAG, "create new file failed.");
            return;
        }
        // The label is only tested for emptiness. Any non-empty label applies the S2 level,
        // whatever its value.
        if (!TextUtils.isEmpty(label)) {
            FileProtectedUtil.setFileLevelToS2(file.getCanonicalPath());
        }
    }

    /**
     * Deletes a file. If the file pathname is a folder, all files and folders it
     * contains are deleted first.
     *
     * @param file The file or folder that needs to be deleted.
     * @return Whether the deletion was successful.
     */
    public static boolean deleteRecursively(File file) {
        // A null or already missing file counts as deleted.
        if (file == null || !file.exists()) {
            DraleRiaLog.warn(TAG, "delete fold not found.");
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        File[] files = file.listFiles();
        // inner is a folder.
        if (files != null) {
            // Children are removed before the folder because a non-empty directory cannot be
            // deleted. Stops at the first failure, so some children may already be gone.
            for (File value : files) {
                if (!deleteRecursively(value)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Get an existing canonical file path.
     *
     * @param path The path of the file to get.
     * @return The file that got the existence and canonical path, otherwise empty.
     */
    public static Optional<File> getSafeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        Optional<File> file = Optional.empty();
        try {
            file = Optional.ofNullable(new File(path).getCanonicalFile());
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "get file fail.");
            return Optional.empty();
        }
        // Zero-length files are treated like missing ones and give empty.
        return (file.isPresent() && isNonEmptyFile(file.get())) ? file : Optional.empty();
    }

    /**
     * Get sha-256 hash value.
     *
     * @param file File to compute.
     * @param appendContent Additional content.
     * @return sha256 hash.
     */
    public static Optional<String> getFileHash(File file, byte[] appendContent) {
        byte[] fileHashBytes = computeSha256(file, appendContent);
        if (fileHashBytes != null && fileHashBytes.length > 0) {
            return bytesToHex(fileHashBytes);
        }
        return Optional.empty();
    }

    /**
     * Convert bytes to an upper-case hex string.
     *
     * @param bts Bytes to convert.
     * @return Hex string, or empty if the input is null.
     */
    public static Optional<String> bytesToHex(byte[] bts) {
        // An empty array gives a present empty string, not empty.
        if (bts == null) {
            return Optional.empty();
        } else {
            StringBuilder builder = new StringBuilder(HEX_SIZE);
            for (byte bt : bts) {
                // Masking with 0xFF keeps negative bytes unsigned, and single digits are
                // zero-padded to keep two characters per byte. For example, -1 becomes "FF" and 10
                // becomes "0A".
                String tmpStr = Integer.toHexString(bt & 0xFF);
                if (tmpStr.length() == 1) {
                    builder.append("0");
                    builder.append(tmpStr);
                } else {
                    builder.append(tmpStr);
                }
            }
            return Optional.ofNullable(builder.toString().toUpperCase(Locale.ENGLISH).trim());
        }
    }

    /**
     * Compute the sha-256 digest of a file followed by additional content.
     *
     * @param file File to compute.
     * @param append Additional content.
     * @return Digest bytes, or an empty array on failure.
     */
    public static byte[] computeSha256(File file, byte[] append) {
        if (file == null || !file.exists()) {
            DraleRiaLog.warn(TAG, "file not found.");
            return new byte[0];
        }
        try (InputStream input = new BufferedInputStream(FileUtils.openInputStream(file))) {
            byte[] hash;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[MAX_READ_SIZE];
            int size = input.read(buffer);
            int fileLength = 0;
            while (size != -1) {
                digest.update(buffer, 0, size);
                fileLength += size;
                size = input.read(buffer);
            }
            // An empty file gives an empty result even when append content is supplied, so callers
            // see the same result as a failure.
            if (fileLength <= 0) {
                DraleRiaLog.warn(TAG, "Input file is empty.");
                return new byte[0];
            }
            if (append == null || append.length <= 0) {
                hash = digest.digest();
                return hash;
            }
            // The extra bytes are hashed after the file content, in chunks of MAX_READ_SIZE. For
            // example, 20000 appended bytes are fed as 8192, 8192 and 3616.
            for (int i = 0; i < append.length; i += MAX_READ_SIZE) {
                if (append.length - i >= MAX_READ_SIZE) {
                    digest.update(append, i, MAX_READ_SIZE);
                } else {
                    digest.update(append, i, append.length - i);
                }
            }
            hash = digest.digest();
            return hash;
        } catch (NoSuchAlgorithmException e) {
            DraleRiaLog.error(TAG, "No supported sha-256");
        } catch (FileNotFoundException e) {
            DraleRiaLog.error(TAG, "file not found");
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "io exception");
        }
        return new byte[0];
    }

    /**
     * Verify the sha-256 value of the file.
     *
     * @param sha256FromOuter sha-256 obtained from the outside.
     * @param file File to be verified.
     * @return Whether the sha-256 of the file matches the external sha-256.
     */
    public static boolean verifyFileHash(String sha256FromOuter, File file) {
        if (TextUtils.isEmpty(sha256FromOuter)) {
            return false;
        }

        String shaStr;
        Optional<String> validFileHash = getFileHash(file, null);
        // bytesToHex produces upper-case hex, so the outer value is upper-cased to make the
        // comparison case-insensitive.
        sha256FromOuter = sha256FromOuter.toUpperCase(Locale.ENGLISH);
        if (validFileHash.isPresent()) {
            shaStr = validFileHash.get();
        } else {
            return false;
        }

        return sha256FromOuter.equals(shaStr);
    }

    /**
     * Check whether it is a valid file path.
     *
     * @param path The path to be verified.
     * @return Whether the verification is successful.
     */
    public static boolean isValidFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return isNonEmptyFile(file);
    }

    private static boolean isInAppFilesDir(File file) {
        if (file == null) {
            DraleRiaLog.warn(TAG, "file is null.");
            return false;
        }

        File filesDir = AppContext.getAppContext().getFilesDir();
        if (filesDir == null) {
            DraleRiaLog.warn(TAG, "canonicalPathFile not existed.");
            return false;
        }

        try {
            // Both paths are canonical, so ".." segments and symbolic links are resolved before
            // the prefix check.
            String filesDirPath = filesDir.getCanonicalPath();
            String parentPath = file.getCanonicalPath();
            if (TextUtils.isEmpty(filesDirPath) || TextUtils.isEmpty(parentPath)) {
                DraleRiaLog.warn(TAG, "Path is null.");
                return false;
            }

            return parentPath.equals(filesDirPath)
                || parentPath.startsWith(filesDirPath + File.separator);
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "getCanonicalPath IOException");
        }

        return false;
    }

    /**
     * Copies the cache-directory file into the files directory, then sets the S2 level on the copy
     * in the files directory.
     */
    private static void copyToCacheDir(Context context, String fileName) {
        copyFile(
            context.getFilesDir() + File.separator + fileName, context.getCacheDir() + File.separator + fileName);

        FileProtectedUtil.setFileLevelToS2(context.getFilesDir() + File.separator + fileName);
    }

    /**
     * Read the contents of the text file.
     *
     * @param file Text file.
     * @return File content.
     */
    public static String readTextFile(File file) {
        if (file == null || !file.exists()) {
            DraleRiaLog.warn(TAG, "read file not found.");
            return "";
        }
        StringBuffer sb = new StringBuffer(1);
        try (Source source = Okio.source(file);
             BufferedSource bss = Okio.buffer(source)) {
            String text;
            // Each line is trimmed and the lines are joined with no separator, so "a \n b" reads
            // as "ab". Any read error gives "" rather than partial text.
            while ((text = bss.readUtf8Line()) != null) {
                sb.append(text.trim());
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "read failed.");
            return "";
        }
        return sb.toString();
    }

    /**
     * Gives the canonical path only when the element resolves under destinationDir. A name such as
     * "../x" that escapes it gives empty.
     */
    private static Optional<String> getCanonicalPathInDir(String element, String destinationDir) {
        Optional<String> safeCanonicalPath = Optional.empty();
        try {
            File file = FileUtils.getFile(destinationDir, element);
            if (file == null) {
                return safeCanonicalPath;
            }
            String canonicalPath = file.getCanonicalPath();
            return canonicalPath.startsWith(new File(destinationDir).getCanonicalPath())
                ? Optional.of(canonicalPath)
                : safeCanonicalPath;
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "sanitze fileName IOException");
        }
        return safeCanonicalPath;
    }

    /**
     * Save list to file.
     *
     * @param context Execution environment.
     * @param fileName File to store.
     * @param list List to be stored.
     * @return Whether the storage was successful.
     */
    public static synchronized boolean saveStringList(Context context, String fileName, List<String> list) {
        // An empty list is refused, so an existing file is never overwritten with an empty list.
        if (context == null || TextUtils.isEmpty(fileName) || CommonWrapperUtil.isListEmpty(list)) {
            return false;
        }
        // Existence is checked before openFileOutput creates the file, so the S2 level is set only
        // on first creation. It is set after the stream is open, when the file exists.
        File file = context.getFileStreamPath(fileName);
        boolean isFileExists = file != null && file.exists();
        try (ObjectOutputStream outputStream = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            if (!isFileExists) {
                FileProtectedUtil.setInternalFileLevelToS2(fileName);
            }
            outputStream.writeObject(list);
            return true;
        } catch (FileNotFoundException e) {
            DraleRiaLog.error(TAG, "saveAppOrders2Local FileNotFoundException");
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "saveAppOrders2Local IOException");
        }
        return false;
    }

    /**
     * Unzip the folder.
     *
     * @param dstPath Unzip directory.
     * @param zipPath zip package path.
     * @param label Label of files in the folder
     * @return Return the processing result.
     */
    public static boolean unzipFile(String dstPath, String zipPath, String label) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(dstPath)) {
            DraleRiaLog.info(TAG, "file not found.");
            return false;
        }
        DraleRiaLog.info(TAG, "start unzip.");
        try (FileInputStream fi = new FileInputStream(zipPath);
             ZipInputStream zis = new ZipInputStream(fi)) {
            ZipEntry ze;
            int fileNumber = 0;
            // Any rejected entry aborts the whole extraction. Entries already extracted stay on
            // disk.
            while ((ze = zis.getNextEntry()) != null) {
                Optional<String> path = getCanonicalPathInDir(ze.getName(), ".");
                if (!path.isPresent()) {
                    return false;
                }
                boolean isDir = ze.isDirectory();
                if (isDir && !createSubDirectory(path.get(), dstPath)) {
                    return false;
                }

                if (!isDir) {
                    File file = FileUtils.getFile(dstPath + File.separator + path.get());
                    if (!isInAppFilesDir(file)) {
                        return false;
                    }
                    createFile(file);
                    // A true result means the entry failed or exceeded the size limit, not success.
                    if (unzipSingleFile(file, zis, label)) {
                        return false;
                    }
                    // The count is checked after the entry is written, so the file that crosses
                    // UNZIP_MAX_FILES is already on disk when extraction stops.
                    ++fileNumber;
                    if (fileNumber > UNZIP_MAX_FILES) {
                        DraleRiaLog.warn(TAG, "Too many files to unzip.");
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "unZipDirectoryFile IOException");
            return false;
        }
    }

    private static boolean unzipSingleFile(File file, ZipInputStream zis, String label) {
        int fileSize = 0;
        try (FileOutputStream fos = FileUtils.openOutputStream(file)) {
            byte[] buffer = new byte[FILE_BUFF_SIZE];
            int len;
            // The per file size is 100M.
            len = zis.read(buffer);
            // The size is checked before each write, so the loop ends only after the total passes
            // FILE_TOO_BIG_SIZE (0x6400000 = 104857600 bytes). The file can then hold up to one
            // more FILE_BUFF_SIZE (1 MiB) buffer beyond that.
            while (fileSize <= FILE_TOO_BIG_SIZE && len >= 0) {
                fileSize += len;
                fos.write(buffer, 0, len);
                len = zis.read(buffer);
            }
            fos.flush();
            zis.closeEntry();
            if (!TextUtils.isEmpty(label)) {
                FileProtectedUtil.setFileLevel(file.getCanonicalPath(), label);
            }
        } catch (IOException e) {
            // An I/O error is logged and reported as true, so the caller stops the extraction.
            DraleRiaLog.error(TAG, "unzipSingleFile IOException");
            return true;
        }
        if (fileSize > FILE_TOO_BIG_SIZE) {
            DraleRiaLog.warn(TAG, "File being unzipped is huge.");
            return true;
        }
        return false;
    }

    /**
     * Create a file.
     *
     * @param file File to create.
     */
    public static void createFile(File file) throws IOException {
        createFile(file, "");
    }

    public static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.length() != 0;
    }

    /**
     * Get a private file in the files directory, creating it if it does not exist.
     *
     * @param context Execution environment.
     * @param fileName File name
     * @return The private file to get.
     */
    public static File getPrivateFile(Context context, String fileName) {
        // Returns null, not a file, for a null context or empty name.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File tempFile = new File(context.getFilesDir(), fileName);
        if (!tempFile.exists()) {
            try {
                // The S2 level is set only when this call created the file.
                if (!tempFile.createNewFile()) {
                    DraleRiaLog.info(TAG, "create new file failed!");
                } else {
                    FileProtectedUtil.setFileLevelToS2(tempFile.getCanonicalPath());
                }
            } catch (IOException e) {
                DraleRiaLog.warn(TAG, "getTempPictureFile IOException");
            }
            // Owner-only read and write are applied even if creation failed, and the file is
            // returned either way.
            tempFile.setReadable(true, true);
            if (!tempFile.setWritable(true, true)) {
                DraleRiaLog.info(TAG, "Temp file create failed");
            }
        }
        return tempFile;
    }

    /**
     * Get the path of a private file in the files directory, or else in the cache directory.
     *
     * @param context Execution environment.
     * @param fileName File name
     * @return The canonical path of the private file, or empty if it does not exist.
     */
    public static String getPrivateFilePath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        boolean isFilesDir = true;
        File tempFile = new File(context.getFilesDir(), fileName);
        // The files directory is preferred. The cache directory is used only when the file is
        // missing there.
        if (!tempFile.exists()) {
            isFilesDir = false;
            tempFile = new File(context.getCacheDir(), fileName);
        }
        if (!tempFile.exists()) {
            return "";
        }

        try {
            if (!isFilesDir) {
                // The copy into the files directory runs asynchronously, so this call still
                // returns the cache-directory path.
                TaskExecutor.getInstance().execute(() -> {
                    copyToCacheDir(context, fileName);
                });
            }
            return tempFile.getCanonicalPath();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, " getTempPictureFilePath get Exception.");
        }
        return "";
    }
}

/*
 * Keeps one open ZipFile per directory and file name in a process-wide map, so theme bitmaps can
 * be read many times without reopening the archive. get builds the key, opens the archive on first
 * use and stores the instance only if the open succeeded. getBitmap decodes an entry from the open
 * archive, and closeAll closes every archive and empties the map, after which new get calls reopen
 * them. Static methods lock the class and getBitmap locks the instance; closeAll takes each
 * instance lock so no archive is closed during a decode.
 */
package draleria.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip file cache
 */
public class ZipFileCache {
    /**
     * Keyed by directory, separator and file name; for example, "themes" and "a.zip" give
     * "themes/a.zip" on Android.
     */
    private static ConcurrentHashMap<String, ZipFileCache> cache = new ConcurrentHashMap<>(16);
    private String directory;
    private String fileName;
    private ZipFile zipFile;

    private ZipFileCache(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * 关闭并清空所有缓存的压缩文件
     */
    public static synchronized void closeAll() {
        for (ZipFileCache zipFileCache : cache.values()) {
            if (zipFileCache != null) {
                // Waits for any getBitmap running on this instance before closing it.
                synchronized (zipFileCache) {
                    zipFileCache.closeZipFile();
                }
            }
        }
        cache.clear();
    }

    private void closeZipFile() {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException exception) {
                DraleRiaLog.error("ZipFileCache ", "IO exception in closeZipFile()");
            }
            // Cleared so that later getBitmap calls on an instance still held by a caller log and
            // return null instead of using a closed archive.
            zipFile = null;
        } else {
            DraleRiaLog.warn("ZipFileCache ", "zip file is null.");
        }
    }

    /**
     * 获取缓存文件得方法
     *
     * @param directory 目录
     * @param fileName 压缩文件名称
     * @return ZipFileCache
     */
    public static synchronized Optional<ZipFileCache> get(String directory, String fileName) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            DraleRiaLog.warn("ZipFileCache ", "file path is invalid.");
            return Optional.empty();
        }
        String file = directory + File.separator + fileName;
        ZipFileCache cacheZip = cache.get(file);
        if (cacheZip == null) {
            ZipFileCache result = new ZipFileCache(directory, fileName);
            result.openZipFile();
            ZipFile openedZipFile = result.getZipFile();
            // A failed open is not cached, so the next get tries to open the file again.
            if (openedZipFile != null) {
                // putIfAbsent returns any entry already present for the key, and that entry is
                // returned instead of the new one.
                cacheZip = cache.putIfAbsent(file, result);
                if (cacheZip != null) {
                    return Optional.ofNullable(cacheZip);
                }
            }
            return openedZipFile == null ? Optional.empty() : Optional.ofNullable(result);
        } else if (cacheZip.getZipFile() != null) {
            return Optional.ofNullable(cacheZip);
        } else {
            return Optional.empty();
        }
    }

    private void openZipFile() {
        File file = new File(directory, fileName);
        if (file.exists()) {
            ZipFile result = null;
            try {
                result = new ZipFile(file, 1);
            } catch (IOException exp) {
                DraleRiaLog.error("ZipFileCache ", "open zip file faild. ");
            }
            if (result != null) {
                this.zipFile = result;
            }
        } else {
            DraleRiaLog.error("ZipFileCache ", "the zip file is not exist. ");
        }
    }

    /**
     * get bitmap from zip
     *
     * @param entryPath 压缩文件入口
     * @param density 位图密度
     * @return Bitmap bitmap 文件内容
     */
    public synchronized Bitmap getBitmap(String entryPath, int density) {
        Bitmap bitmap = null;
        if (entryPath != null) {
            if (getZipFile() != null) {
                ZipEntry entry = getZipFile().getEntry(entryPath);
                if (entry == null) {
                    DraleRiaLog.warn("ZipFileCache ", "Get zip file entry failed");
                    return null;
                }
                // try-with-resources closes the stream. A decode failure leaves bitmap null, and
                // on success the density tells Android how to scale the bitmap when it is drawn.
                try (InputStream inputStream = getZipFile().getInputStream(entry)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        bitmap.setDensity(density);
                    }
                } catch (IOException ex) {
                    DraleRiaLog.error("ZipFileCache ", "ZipFileCache getBitmapEntry IOException ");
                }
                return bitmap;
            }
        }
        // Reached when entryPath is null or the archive is closed or was never opened.
        DraleRiaLog.warn("ZipFileCache ", "Get bitmap from zip file failed");
        return null;
    }

    private ZipFile getZipFile() {
        return zipFile;
    }
}

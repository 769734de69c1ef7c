/*
 * Describes one shared file (size, name, type code, thumbnail bytes and local path) and maps it to
 * and from JSON through fastjson2 annotations, where the path is kept out of the output and the
 * thumbnail is written as base64. generateFileInfo builds a bean from a path string without
 * inspecting the content, while generateFromFile classifies the file as video, picture or invalid
 * through FileShareUtils and obtains a thumbnail through CaasProviderHelper for the first two.
 */
package com.huawei.draleria.mdmp.fileshare.constant;

import android.text.TextUtils;

import caas.CaasProviderHelper;

import com.alibaba.fastjson2.annotation.JSONField;
import app.util3.DraleRiaLog;
import com.huawei.draleria.mdmp.fileshare.FileShareUtils;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

public class FileInfoBean {
    private static final String TAG = "FileInfoBean ";

    private long mFileSize;

    private String mFileName;

    /**
     * Local-only value: serialize is false on the field and on both accessors, so the receiving
     * side never sees the sender's path.
     */
    @JSONField(serialize = false)
    private String mFilePath;

    /**
     * file type, one of the SEND_FILE_*_TYPE values
     */
    private int mFileType;

    /**
     * Null until set; toString reports only its length, with 0 standing for null.
     */
    private byte[] thumbnail;

    /**
     * generate file info with file path
     *
     * @param filePath file path
     * @return Optional
     */
    public static Optional<FileInfoBean> generateFileInfo(String filePath) {
        // A null or empty path gives Optional.empty(); any other string yields a bean even when
        // the file is absent, since File.length() returns 0 for a missing file.
        if (TextUtils.isEmpty(filePath)) {
            return Optional.empty();
        }
        File file = new File(filePath);
        FileInfoBean info = new FileInfoBean();
        info.setFileSize(file.length());
        info.setFileName(file.getName());
        // The type is always picture here and the thumbnail an empty array rather than null,
        // whatever the file holds.
        info.setFileType(FileShareConstant.SEND_FILE_PIC_TYPE);
        info.setThumbnail(new byte[0]);
        // If canonicalization throws, the bean is still returned with a null path.
        try {
            info.setFilePath(file.getCanonicalPath());
        } catch (IOException e) {
            DraleRiaLog.e(TAG, "generateFileInfo exception");
        }
        return Optional.of(info);
    }

    /**
     * generate from file
     *
     * @param file file instance
     * @return FileInfoBean
     */
    public static FileInfoBean generateFromFile(File file) {
        FileInfoBean info = new FileInfoBean();
        info.setFileSize(file.length());
        info.setFileName(file.getName());
        String filePath;
        try {
            filePath = file.getCanonicalPath();
            // Stays -1 when the file is neither video nor image, and the thumbnail is then left
            // null.
            int fileType = FileShareConstant.SEND_FILE_INVALID_TYPE;
            // Video is tested before image, so a path matching both is treated as video.
            if (FileShareUtils.isVideoFile(filePath)) {
                fileType = FileShareConstant.SEND_FILE_VIDEO_TYPE;
                info.setThumbnail(CaasProviderHelper.createThumbnail(filePath, 1));
            } else if (FileShareUtils.isImageFile(filePath)) {
                fileType = FileShareConstant.SEND_FILE_PIC_TYPE;
                info.setThumbnail(CaasProviderHelper.decodeThumbnail(filePath));
            }
            info.setFileType(fileType);
            info.setFilePath(filePath);
        } catch (IOException e) {
            DraleRiaLog.e(TAG, "generateFromFile exception");
        }
        return info;
    }

    /**
     * Each getter and setter carries the same JSON name, so writing and parsing use the keys
     * fileName, fileSize, fileType and thumbnail.
     */
    @JSONField(name = "fileName")
    public String getFileName() {
        return mFileName;
    }

    @JSONField(serialize = false)
    public String getFilePath() {
        return mFilePath;
    }

    @JSONField(name = "fileSize")
    public long getFileSize() {
        return mFileSize;
    }

    @JSONField(name = "fileType")
    public int getFileType() {
        return mFileType;
    }

    /**
     * format base64 makes the byte array travel as a base64 string in JSON rather than as a
     * numeric array.
     */
    @JSONField(format = "base64", name = "thumbnail")
    public byte[] getThumbnail() {
        return thumbnail;
    }

    @JSONField(name = "fileName")
    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    @JSONField(serialize = false)
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    @JSONField(name = "fileSize")
    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    @JSONField(name = "fileType")
    public void setFileType(int fileType) {
        this.mFileType = fileType;
    }

    @JSONField(format = "base64", name = "thumbnail")
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Omits name and path and prints the thumbnail as a length only, so logging a bean never dumps
     * image bytes.
     */
    @Override
    public String toString() {
        return "FileInfoBean{"
                + "mFileSize='"
                + mFileSize
                + '\''
                + ", mFileType="
                + mFileType
                + ", thumbnail="
                + (thumbnail == null ? 0 : thumbnail.length)
                + '}';
    }
}

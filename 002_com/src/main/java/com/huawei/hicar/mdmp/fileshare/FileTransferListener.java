package com.huawei.hicar.mdmp.fileshare;

import com.huawei.draleria.mdmp.fileshare.constant.FileInfoBean;

/**
 * File status change callback
 */
public interface FileTransferListener {
    /**
     * start to receive file
     *
     * @param fileInfoBean file
     */
    void onReceiveBegin(FileInfoBean fileInfoBean);

    /**
     * receiving progress
     *
     * @param progress total progress
     */
    void onProgressUpdate(int progress);

    /**
     * Receiving the file write completed
     *
     * @param fileInfoBean fileInfoBean
     * @param uri          Store URI
     */
    void onReceiveCompleted(FileInfoBean fileInfoBean, String uri);

    /**
     * socketChannel failure
     *
     * @param errorType 错误类型
     */
    void onSocketChannelException(int errorType);

    /**
     * total sending capacity
     *
     * @return The total sending capacity.
     */
    long getFileTotalSize();

    /**
     * get fileInfoBean by file path
     *
     * @param filePath The file path.
     * @return The fileInfoBean of file.
     */
    FileInfoBean getSendFileInfo(String filePath);

    /**
     * File Send completed
     *
     * @param fileInfoBean The sent file info.
     */
    void onSendCompleted(FileInfoBean fileInfoBean);
}

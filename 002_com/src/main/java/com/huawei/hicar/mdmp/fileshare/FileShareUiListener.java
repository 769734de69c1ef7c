package com.huawei.hicar.mdmp.fileshare;

import com.huawei.draleria.mdmp.fileshare.constant.FileInfoBean;

import java.util.List;

/**
 * UI change callback of file sharing
 */
public interface FileShareUiListener {
    /**
     * status-change
     * @param status status
     */
    void onTransmissionStatusUpdate(int status);

    /**
     * progress-update
     * @param progress progress value
     */
    void onTransmissionProgressUpdate(int progress);

    /**
     * Called when the DraleRia connection is lost
     */
    default void onDraleRiaDisconnect() {
        // 默认实现为空方法
    }

    /**
     * Receive FileInfoBean
     *
     * @param fileInfoBean fileInfoBean
     */
    default void onReceiveFileInfo(FileInfoBean fileInfoBean) {
        // 默认实现为空方法
    }

    /**
     * Receive file send request
     *
     * @param fileInfoList fileInfoBean list
     */
    default void onReceiveSendRequest(List<FileInfoBean> fileInfoList) {
        // 默认实现为空方法
    }
}

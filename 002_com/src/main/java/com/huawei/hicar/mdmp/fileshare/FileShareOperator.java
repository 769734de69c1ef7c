package com.huawei.hicar.mdmp.fileshare;

/**
 * Interface for file sharing operations
 */
public interface FileShareOperator {
    /**
     * Sending a file
     * @param path sending path
     */
    void sendFile(String path);

    /**
     * stop to send file
     */
    void cancelSendFile();

    /**
     * stop receive file
     */
    void cancelReceiveFile();

    /**
     * reset sent file count
     */
    void resetCalculatedNum();

    /**
     * send cmd
     * @param cmdType cmd type
     * @param cmdValue cmd value
     */
    void sendCmd(int cmdType, String cmdValue);
}

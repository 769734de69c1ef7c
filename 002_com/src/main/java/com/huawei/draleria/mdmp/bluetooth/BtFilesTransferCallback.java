package com.huawei.draleria.mdmp.bluetooth;

import android.bluetooth.BluetoothSocket;

/**
 * Bluetooth File transfer callback.
 */
public interface BtFilesTransferCallback {
    /**
     * callback on bluetooth client trying to connect.
     */
    void onConnecting();

    /**
     * callback when both sides have connected
     *
     * @param socket bluetooth socket
     */
    void onConnected(BluetoothSocket socket);

    /**
     * callback when file transfer start.
     */
    void onTransferStart();

    /**
     * callback when file transfer end
     *
     * @param result transfer result
     */
    void onTransferEnd(int result);

    /**
     * callback when file start transfer.
     *
     * @param fileId file id
     */
    void onFileStart(byte fileId);

    /**
     * callback when file end transfer
     *
     * @param fileId file id
     */
    void onFileEnd(byte fileId);

    /**
     * callback when connection is closed.
     *
     * @param isOkToClose true is ok to close
     */
    void onClose(boolean isOkToClose);
}

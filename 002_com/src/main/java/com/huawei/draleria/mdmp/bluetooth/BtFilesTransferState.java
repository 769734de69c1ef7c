package com.huawei.draleria.mdmp.bluetooth;

/**
 * Bluetooth file transfer state.
 */
public enum BtFilesTransferState {
    /**
     * Reordering these constants changes their ordinal values.
     */
    IDLE, CONNECTING, CONNECTED, TRANSFERRING, TRANSFERRED;
}

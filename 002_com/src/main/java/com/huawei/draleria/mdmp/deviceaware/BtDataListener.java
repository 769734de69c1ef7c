package com.huawei.draleria.mdmp.deviceaware;

/**
 * Told what happens on the Bluetooth socket of a BtSocketService.
 */
public interface BtDataListener {
    /**
     * The socket is connected; data can be written.
     */
    void onConnectSuccess();

    /**
     * No socket could be created for the device.
     */
    void onSocketCreateFailed();

    /**
     * The socket could not connect, or the connection broke.
     */
    void onConnectFail();

    /**
     * Writing to the socket failed.
     */
    void onDataSendFailed();

    /**
     * Data arrived from the peer.
     *
     * @param data the bytes of one read
     */
    void onDataReceive(byte[] data);
}

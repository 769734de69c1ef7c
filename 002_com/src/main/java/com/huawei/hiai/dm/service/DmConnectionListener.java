package com.huawei.hiai.dm.service;

/**
 * Told when the dialog service connects (code 0) or fails to, and when it disconnects.
 */
public interface DmConnectionListener {
    void onConnect(int errorCode, String errorMsg);

    void onDisconnected();
}

package com.huawei.dis;

/**
 * Told when DisClient's connection to the directive interaction service comes and goes.
 */
public interface DisServiceConnectCallback {
    /**
     * The service is connected.
     */
    void onConnect();

    /**
     * The service is disconnected.
     */
    void onDisconnect();
}

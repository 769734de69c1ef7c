package com.huawei.perception.reasoning;

/**
 * Told when the perception accessibility service has connected.
 */
public interface ServiceConnectCallback {
    /**
     * The accessibility service is connected and can read the screen.
     */
    void onServiceConnectedSuccess();
}

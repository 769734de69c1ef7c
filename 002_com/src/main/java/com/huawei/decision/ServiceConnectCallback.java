package com.huawei.decision;

/**
 * Dis Service binding and unbinding callback
 */
public interface ServiceConnectCallback {
    /**
     * service connect callback
     */
    void onConnect();

    /**
     * service disconnect callback
     */
    default void onDisconnect() {
    }
}

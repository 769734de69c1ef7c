/*
 * Stand-in for the maker's context-awareness SDK: the callback of a connection to the awareness
 * service.
 */
package com.huawei.hiai.awareness.client;

/**
 * Told when the awareness service is connected or lost.
 */
public interface AwarenessServiceConnection {
    /**
     * The service is connected; requests may be dispatched.
     */
    void onConnected();

    /**
     * The service is disconnected.
     */
    void onDisconnected();
}

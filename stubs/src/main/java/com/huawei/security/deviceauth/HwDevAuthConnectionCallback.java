/*
 * Stand-in for the maker's device-authentication service: its connection state.
 */
package com.huawei.security.deviceauth;

/**
 * Service connection callback.
 */
public interface HwDevAuthConnectionCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}

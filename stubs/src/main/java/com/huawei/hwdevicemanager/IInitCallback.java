/*
 * Stand-in for the maker's device-manager service: the outcome of initialising it.
 */
package com.huawei.hwdevicemanager;

/**
 * Init callback.
 */
public interface IInitCallback {
    void onInitDone(int result);

    void onException(int errorCode);
}

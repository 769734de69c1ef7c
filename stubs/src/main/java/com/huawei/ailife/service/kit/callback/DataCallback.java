/*
 * Stand-in for the smart-home kit's result callback (com.huawei.ailife.service.kit.callback.DataCallback).
 */
package com.huawei.ailife.service.kit.callback;

/**
 * The result of a call to the smart-home service.
 *
 * @param <T> the data
 */
public interface DataCallback<T> {
    /**
     * The call succeeded.
     *
     * @param data the data
     */
    void onSuccess(T data);

    /**
     * The call failed.
     *
     * @param errorCode the error
     * @param message what failed
     */
    void onFailure(int errorCode, String message);
}

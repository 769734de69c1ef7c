/*
 * Callback reporting an entrance-info query's failure with a message, or its success.
 */
package com.huawei.hicar.client.control.locationservice;

public interface QueryEntranceInfoListener {
    void onFail(String msg);

    void onSuccess();
}

package com.huawei.hiai.dm.service;

/**
 * Told the dialog service's response to a dialog; null when there is none.
 */
public interface DmServiceListener {
    void onResponse(String response);
}

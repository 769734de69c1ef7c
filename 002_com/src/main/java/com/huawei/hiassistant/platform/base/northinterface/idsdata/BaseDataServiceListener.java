package com.huawei.hiassistant.platform.base.northinterface.idsdata;

/**
 * Receives the result of a data service request.
 */
public abstract class BaseDataServiceListener {
    /**
     * The request is done.
     *
     * @param resultCode 0 on success
     * @param data       the result or the error message
     */
    public abstract void onResult(int resultCode, String data);
}

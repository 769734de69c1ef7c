package com.huawei.dis;

import com.huawei.dis.service.IDisCallback;

/**
 * The result callback of a directive sent to the directive interaction service. The service calls
 * onResult through the binder; DisClient calls onTimeout when no result came in time. A wrapper
 * that DisClient hands to the service forwards to the caller's callback kept in mResultCallback.
 */
public abstract class DisCallback extends IDisCallback.Stub {
    /**
     * The caller's callback that a wrapper forwards to; null once it has been detached.
     */
    protected volatile DisCallback mResultCallback;

    /**
     * No result came within the timeout.
     */
    public void onTimeout() {
    }

    /**
     * @param callback the caller's callback that this wrapper forwards to
     */
    public void setResultCallback(DisCallback callback) {
        mResultCallback = callback;
    }

    /**
     * Detaches the caller's callback, so a late result is not forwarded.
     */
    public void clearResultCallback() {
        mResultCallback = null;
    }
}

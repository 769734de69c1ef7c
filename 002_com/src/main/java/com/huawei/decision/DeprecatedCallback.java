package com.huawei.decision;

import android.os.RemoteException;

import java.util.Map;

/**
 * Result callback of executeEvent: the service's answer as a map, or onTimeout when none comes in
 * time. A wrapping callback hands the result on to the caller's callback set by setResultCallback.
 */
public abstract class DeprecatedCallback implements TimeoutCallback {
    /**
     * The caller's callback that this one hands the result on to.
     */
    protected volatile DeprecatedCallback resultCallback;

    /**
     * The result of the event.
     *
     * @param result result map
     * @throws RemoteException when the result can't be handed on
     */
    public abstract void onResult(Map result) throws RemoteException;

    @Override
    public void onTimeout() {
    }

    public void setResultCallback(DeprecatedCallback callback) {
        resultCallback = callback;
    }

    /**
     * Drops the caller's callback, so a late result is not handed on.
     */
    public void clearResultCallback() {
        resultCallback = null;
    }
}

package com.huawei.decision;

import android.os.RemoteException;

import java.util.Map;

/**
 * Receives the decision or awareness service's raw result map and hands it on, converted, to the
 * caller's DecisionCallback set by setResultCallback.
 */
public abstract class DecisionInnerCallback {
    /**
     * The caller's callback; null once the call timed out.
     */
    protected volatile DecisionCallback resultCallback;

    /**
     * The raw result of the service.
     *
     * @param response result map
     * @throws RemoteException when the result can't be handed on
     */
    public abstract void onResult(Map response) throws RemoteException;

    public void setResultCallback(DecisionCallback callback) {
        resultCallback = callback;
    }

    /**
     * Drops the caller's callback, so a late result is not handed on.
     */
    public void clearResultCallback() {
        resultCallback = null;
    }
}

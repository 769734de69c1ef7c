package com.huawei.decision;

import android.os.RemoteException;

import java.util.Map;

/**
 * Result callback of a decision call: the service's answer comes as a map or as a JSON string,
 * or onTimeout when none comes in time. A wrapping callback hands the result on to the caller's
 * callback set by setResultCallback; clearing it drops a result that comes after the timeout.
 */
public abstract class DecisionCallback implements TimeoutCallback {
    /**
     * The caller's callback that this one hands the result on to.
     */
    protected volatile DecisionCallback resultCallback;

    /**
     * The result as a map.
     *
     * @param result result
     * @throws RemoteException when the result can't be handed on
     */
    public void onResult(Map result) throws RemoteException {
    }

    /**
     * The result as a JSON string.
     *
     * @param result result
     */
    public void onResult(String result) {
    }

    @Override
    public void onTimeout() {
    }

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

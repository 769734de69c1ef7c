/*
 * Stand-in for the maker's context-awareness SDK: the listener told whether a request was
 * accepted by the awareness service.
 */
package com.huawei.hiai.awareness.client;

import android.os.RemoteException;

/**
 * Receives the result of a dispatched request.
 */
public interface OnResultListener {
    /**
     * Called with the result of a request.
     *
     * @param result the result
     * @throws RemoteException from the listener
     */
    void onResult(AwarenessResult result) throws RemoteException;

    /**
     * Base class that callers extend.
     */
    abstract class Stub implements OnResultListener {
    }
}

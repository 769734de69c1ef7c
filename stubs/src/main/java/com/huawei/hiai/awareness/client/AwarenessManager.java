/*
 * Stand-in for the maker's context-awareness SDK: the client of the awareness service. The
 * service is the in-process AwarenessService stand-in, so connecting always succeeds and calls
 * the connection back at once.
 */
package com.huawei.hiai.awareness.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Connects to the awareness service and dispatches requests to it.
 */
public class AwarenessManager {
    private static final String TAG = "AwarenessManager";

    private final Context context;

    private boolean connected;

    public AwarenessManager(Context context) {
        this.context = context;
    }

    /**
     * Connects to the service and calls the connection back.
     *
     * @param connection told of the connection
     * @return false for a null connection
     */
    public boolean connectService(AwarenessServiceConnection connection) {
        if (connection == null) {
            return false;
        }
        connected = true;
        connection.onConnected();
        return true;
    }

    /**
     * Disconnects from the service.
     *
     * @return false when not connected
     */
    public boolean disconnectService() {
        if (!connected) {
            return false;
        }
        connected = false;
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Hands a request to the service; its result listener is told the result.
     *
     * @param request the request
     * @return false when not connected or the request is null
     */
    public boolean dispatch(AwarenessRequest request) {
        if (!connected || request == null) {
            Log.w(TAG, "dispatch refused, connected = " + connected);
            return false;
        }
        notifyResult(request.resultListener, AwarenessService.handle(context, request));
        return true;
    }

    /**
     * Hands several requests to the service; the listener is told once for all of them.
     *
     * @param requests the requests
     * @param listener told whether all were accepted
     * @return false when not connected or there are no requests
     */
    public boolean dispatchBatch(List<AwarenessRequest> requests, OnResultListener listener) {
        if (!connected || requests == null) {
            return false;
        }
        int accepted = 0;
        for (AwarenessRequest request : requests) {
            AwarenessResult result = AwarenessService.handle(context, request);
            notifyResult(request.resultListener, result);
            accepted += result.isSuccessful() ? 1 : 0;
        }
        notifyResult(listener, new AwarenessResult(accepted == requests.size(),
                accepted + " of " + requests.size() + " accepted"));
        return true;
    }

    private static void notifyResult(OnResultListener listener, AwarenessResult result) {
        if (listener == null) {
            return;
        }
        try {
            listener.onResult(result);
        } catch (RemoteException e) {
            Log.w(TAG, "result listener failed");
        }
    }
}

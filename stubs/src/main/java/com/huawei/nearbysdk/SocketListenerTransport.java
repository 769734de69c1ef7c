/*
 * Stand-in for the maker's nearby-connection SDK: hands the service's calls to a SocketListener on
 * the thread of a looper.
 */
package com.huawei.nearbysdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves listener calls to a looper.
 */
public class SocketListenerTransport implements IInternalSocketListener {
    private final SocketListener listener;
    private final Handler handler;

    public SocketListenerTransport(SocketListener listener, Looper looper) {
        this.listener = listener;
        this.handler = new Handler(looper);
    }

    @Override
    public void onConnectRequest(ChannelCreateRequest request) {
        handler.post(() -> listener.onConnectRequest(request));
    }

    @Override
    public void onStatusChange(int status) {
        handler.post(() -> listener.onStatusChange(status));
    }
}

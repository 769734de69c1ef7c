/*
 * Stand-in for the maker's network kit: a web socket, handed on to OkHttp's.
 */
package com.huawei.hms.network.httpclient.websocket;

/**
 * A web socket.
 */
public final class WebSocket {
    private volatile okhttp3.WebSocket delegate;

    /**
     * Wraps an OkHttp socket; the kit's client sets it once OkHttp has made it.
     *
     * @param socket the socket
     */
    public void attach(okhttp3.WebSocket socket) {
        delegate = socket;
    }

    public boolean send(String text) {
        return delegate != null && delegate.send(text);
    }

    public boolean send(byte[] bytes) {
        return delegate != null && delegate.send(okio.ByteString.of(bytes));
    }

    public boolean close(int code, String reason) {
        return delegate != null && delegate.close(code, reason);
    }
}

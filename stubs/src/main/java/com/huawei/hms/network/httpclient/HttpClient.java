/*
 * Stand-in for the maker's network kit: an HTTP client, handed on to OkHttp. Timeouts are in
 * milliseconds; QUIC is not offered, so enableQuic changes nothing.
 */
package com.huawei.hms.network.httpclient;

import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.websocket.WebSocket;
import com.huawei.hms.network.httpclient.websocket.WebSocketListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

/**
 * An HTTP client.
 */
public final class HttpClient {
    private final okhttp3.OkHttpClient client;

    private HttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Request.Builder newRequest() {
        return new Request.Builder();
    }

    public Submit<ResponseBody> newSubmit(Request request) {
        return new Submit<>(client, request);
    }

    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    /**
     * Opens a web socket; the listener hears its events.
     *
     * @param request the request
     * @param listener the listener
     * @return the socket
     */
    public WebSocket newWebSocket(Request request, WebSocketListener listener) {
        WebSocket socket = new WebSocket();
        socket.attach(client.newWebSocket(Submit.toOkHttp(request, null), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
                listener.onOpen(socket, toResponse(response));
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                listener.onMessage(socket, text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, okio.ByteString bytes) {
                listener.onMessage(socket, bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClosing(socket, code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClosed(socket, code, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, okhttp3.Response response) {
                listener.onFailure(socket, t, response == null ? null : toResponse(response));
            }
        }));
        return socket;
    }

    private static Response<ResponseBody> toResponse(okhttp3.Response response) {
        return new Response<>(response.code(), response.request().url().toString(), null);
    }

    /**
     * Builder of a client.
     */
    public static final class Builder {
        private final okhttp3.OkHttpClient.Builder builder;

        public Builder() {
            this(new okhttp3.OkHttpClient.Builder());
        }

        private Builder(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
            builder.sslSocketFactory(factory, trustManager);
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            builder.hostnameVerifier(verifier);
            return this;
        }

        public Builder enableQuic(boolean enable) {
            return this;
        }

        public Builder connectTimeout(int millis) {
            builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder readTimeout(int millis) {
            builder.readTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder writeTimeout(int millis) {
            builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder pingInterval(int millis) {
            builder.pingInterval(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder retryTimeOnConnectionFailure(int times) {
            builder.retryOnConnectionFailure(times > 0);
            return this;
        }

        /**
         * Builds the client; it shares the kit's connection pool when one is set up.
         *
         * @return the client
         */
        public HttpClient build() {
            if (NetworkKit.getInstance().getConnectionPool() != null) {
                builder.connectionPool(NetworkKit.getInstance().getConnectionPool());
            }
            builder.eventListenerFactory(call -> {
                RequestFinishedInfo info = call.request().tag(RequestFinishedInfo.class);
                return info == null ? EventListener.NONE : new MetricsListener(info);
            });
            return new HttpClient(builder.build());
        }
    }

    /**
     * Records the times of one call into its RequestFinishedInfo.
     */
    private static final class MetricsListener extends EventListener {
        private final RequestFinishedInfo.MetricsTime time;
        private final RequestFinishedInfo.Metrics metrics;

        MetricsListener(RequestFinishedInfo info) {
            time = info.getMetricsTime();
            metrics = info.getMetrics();
        }

        private static long now() {
            return System.currentTimeMillis();
        }

        @Override
        public void callStart(Call call) {
            time.callStart = now();
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            time.dnsStart = now();
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
            time.dnsEnd = now();
        }

        @Override
        public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
            time.connectStart = now();
        }

        @Override
        public void secureConnectStart(Call call) {
            time.secureConnectStart = now();
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            time.secureConnectEnd = now();
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
            time.connectEnd = now();
            metrics.protocol = protocol == null ? "" : protocol.toString();
        }

        @Override
        public void connectionAcquired(Call call, okhttp3.Connection connection) {
            time.connectionAcquired = now();
            metrics.protocol = connection.protocol().toString();
        }

        @Override
        public void requestHeadersStart(Call call) {
            time.requestHeadersStart = now();
        }

        @Override
        public void requestHeadersEnd(Call call, okhttp3.Request request) {
            time.requestHeadersEnd = now();
        }

        @Override
        public void requestBodyStart(Call call) {
            time.requestBodyStart = now();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            time.requestBodyEnd = now();
        }

        @Override
        public void responseHeadersStart(Call call) {
            time.responseHeadersStart = now();
        }

        @Override
        public void responseHeadersEnd(Call call, okhttp3.Response response) {
            time.responseHeadersEnd = now();
        }

        @Override
        public void responseBodyStart(Call call) {
            time.responseBodyStart = now();
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            time.responseBodyEnd = now();
        }

        @Override
        public void callEnd(Call call) {
            time.callEnd = now();
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            time.callEnd = now();
        }
    }
}

/*
 * Keeps one shared OkHttp client and the most recent WebSocket for the process, reached through
 * getInstance. createOkHttpClient must run first, because get, post, postMultipart, the connecting
 * sendWs, cancelAll and evictAll all use the client. The HTTP helpers run synchronously and return
 * the open Response to the caller, who must close it. The four-argument sendWs opens and stores a
 * socket. The other sendWs overloads, cancelWs and closeWs then act on that stored socket.
 */
package com.huawei.hiai.tts.network;

import android.content.Context;

import com.huawei.hiai.tts.utils.TLog;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactoryNew;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class AuthUtil {
    private static final String TAG = "AuthUtil";

    /**
     * Timeouts in milliseconds. The connect timeout of 500 is much shorter than the read and write
     * timeouts of 5000.
     */
    private static final long DEFAULT_CONNECTION_TIME_OUT = 500;
    private static final long DEFAULT_READ_TIME_OUT = 5000;
    private static final long DEFAULT_WRITE_TIME_OUT = 5000;
    private static final int PING_INTERVAL_SECONDS = 10;

    private static final int ALIVE_TIME = 5;
    private static final int MAX_CONNECTION_POOL_NUM = 5;

    /**
     * Socket from the most recent connect. It is null until the first connect and is replaced by
     * each new one.
     */
    private WebSocket mWebSocket;
    private OkHttpClient sOkHttpClient;

    private AuthUtil() {
    }

    /**
     * The holder class is initialized on the first call, so the JVM creates the single instance
     * lazily and only once, even under concurrent calls.
     */
    public static AuthUtil getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Always returns a fresh builder. A null or empty map is logged and gives a builder with no
     * headers. Entries with a null key or value are skipped.
     */
    private Request.Builder addHeader(Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers == null || headers.isEmpty()) {
            TLog.e(TAG, "post addHeader headerMap is null or empty");
            return builder;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null && value != null) {
                builder.addHeader(key, value);
            }
        }
        return builder;
    }

    /**
     * Cancels every queued and running call of the client's dispatcher.
     */
    public void cancelAll() {
        this.sOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * Closes the idle connections held in the pool.
     */
    public void evictAll() {
        this.sOkHttpClient.connectionPool().evictAll();
    }

    /**
     * cancel drops the socket at once and discards queued messages, whereas closeWs starts a
     * graceful close with a code and reason. Neither clears mWebSocket, so a later send on it
     * returns false.
     */
    public void cancelWs() {
        WebSocket webSocket = this.mWebSocket;
        if (webSocket != null) {
            webSocket.cancel();
        }
    }

    public void closeWs(int code, String reason) {
        WebSocket webSocket = this.mWebSocket;
        if (webSocket != null) {
            webSocket.close(code, reason);
        }
    }

    /**
     * Builds the client with the secure trust manager and SSL factory, strict hostname checks,
     * HTTP/1.1 and HTTP/2, retry on connection failure, a pool of 5 idle connections kept for 5
     * seconds, and 10-second pings. If any caught exception occurs, it is only logged and the
     * client field keeps its previous value, which is null on the first call.
     */
    public void createOkHttpClient(Context lContext) {
        try {
            SecureX509TrustManager x509TrustManager = new SecureX509TrustManager(lContext);
            SecureSSLSocketFactoryNew sslSocketFactory = new SecureSSLSocketFactoryNew(x509TrustManager);
            this.sOkHttpClient = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, x509TrustManager).hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER).protocols(Collections.unmodifiableList(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))).connectTimeout(DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS).readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.MILLISECONDS).writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.MILLISECONDS).retryOnConnectionFailure(true).dispatcher(new Dispatcher()).connectionPool(new ConnectionPool(5, 5, TimeUnit.SECONDS)).pingInterval(10L, TimeUnit.SECONDS).eventListener(new NetworkMeterEventListener()).build();
        } catch (IOException e) {
            TLog.e(TAG, "createOkHttpClient IOException: " + e.getMessage());
        } catch (CertificateException e) {
            TLog.e(TAG, "createOkHttpClient CertificateException: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            TLog.e(TAG, "createOkHttpClient NoSuchAlgorithmException: " + e.getMessage());
        } catch (KeyStoreException e) {
            TLog.e(TAG, "createOkHttpClient KeyStoreException: " + e.getMessage());
        } catch (KeyManagementException e) {
            TLog.e(TAG, "createOkHttpClient KeyManagementException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            TLog.e(TAG, "createOkHttpClient IllegalAccessException: " + e.getMessage());
        }
    }

    /**
     * Blocks the calling thread until the response headers arrive, so on Android it must not be
     * called from the main thread.
     */
    public Response get(String url) throws IOException {
        TLog.d(TAG, "pre connect before access");
        Request request = new Request.Builder().url(url).get().build();
        return this.sOkHttpClient.newCall(request).execute();
    }

    public Response post(String url, String json, Map<String, String> headers, String status) throws IOException {
        TLog.i(TAG, "post status = " + status);
        // Sends json as a UTF-8 JSON body. status is used only for logging.
        Request request = addHeader(headers).url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        Response response = this.sOkHttpClient.newCall(request).execute();
        TLog.i(TAG, "post POST complete, return value");
        return response;
    }

    public Response postMultipart(String url, String json, Map<String, String> headers, String status) throws IOException {
        TLog.i(TAG, "postMultipart status = " + status);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        // Wraps the JSON in a single form part named json, using a fixed boundary string.
        MultipartBody.Builder builder = new MultipartBody.Builder("hivoice-boundary");
        MultipartBody multipartBody = builder.setType(MultipartBody.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"json\""), requestBody).build();
        Request request = addHeader(headers).url(url).post(multipartBody).build();
        Response response = this.sOkHttpClient.newCall(request).execute();
        TLog.i(TAG, "postMultipart POST complete, return value");
        return response;
    }

    /**
     * Returns false when no socket has been opened, or when OkHttp refuses the message because the
     * socket is closing or its outgoing queue is full.
     */
    public boolean sendWs(ByteString byteString) {
        if (this.mWebSocket == null) {
            return false;
        }
        return this.mWebSocket.send(byteString);
    }

    public boolean sendWs(String dataStr) {
        if (this.mWebSocket == null) {
            return false;
        }
        return this.mWebSocket.send(dataStr);
    }

    /**
     * Connects asynchronously: newWebSocket returns immediately, and the token is queued to be
     * sent after the handshake. The result only means the token was queued, and connection events
     * arrive through the listener.
     */
    public boolean sendWs(String url, Map<String, String> headers, String token, WebSocketListener lHiaiWebSocketListener) {
        TLog.i(TAG, "ws connect");
        Request request = addHeader(headers).url(url).build();
        this.mWebSocket = this.sOkHttpClient.newWebSocket(request, lHiaiWebSocketListener);
        return this.mWebSocket.send(token);
    }

    private static class SingleHolder {
        private static final AuthUtil INSTANCE = new AuthUtil();
    }
}

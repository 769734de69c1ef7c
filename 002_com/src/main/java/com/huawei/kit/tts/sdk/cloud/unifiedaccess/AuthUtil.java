/*
 * Sends HTTPS requests to the access layer through one OkHttp client shared by the whole process.
 * getInstance builds that client once, with the imported secure socket factory, its trust manager
 * and strict hostname checking, and the get and post methods all reuse it. The string post wraps a
 * JSON body as the form part named json inside a multipart body. It then hands that body to the
 * RequestBody post, which adds the caller's headers and runs the call synchronously. Each call
 * returns OkHttp's Response as is, so the caller reads and closes it.
 */
package com.huawei.kit.tts.sdk.cloud.unifiedaccess;

import android.content.Context;

import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import utils.NetworkEventListener;
import util.TtsLogger;

public class AuthUtil {
    private static final String TAG = AuthUtil.class.getSimpleName();

    /**
     * Timeouts are in milliseconds: a connection attempt may take at most half a second, and a
     * read or write may stall for up to two seconds.
     */
    private static final long DEFAULT_WRITE_TIME_OUT = 2000;

    private static final long DEFAULT_TIME_OUT = 2000;

    private static final long DEFAULT_CONNECTION_TIME_OUT = 500;

    /**
     * The pool keeps up to 5 idle connections, each for 5 seconds, because the pool is built with
     * TimeUnit.SECONDS.
     */
    private static final int MAX_CONNECTIONPOOL_NUM = 5;

    private static final int ALIVE_TIME = 5;

    /**
     * Static, so it outlives any one AuthUtil; it stays null if construction failed, which
     * getInstance checks before deciding to rebuild.
     */
    private static OkHttpClient sOkHttpClient;

    private static volatile AuthUtil instance;

    private AuthUtil(Context context) {
        // Each listed exception is only logged, so a failure leaves sOkHttpClient unset instead of
        // escaping the constructor.
        try {
            SecureSSLSocketFactory secureSslSocketFactory = SecureSSLSocketFactory.getInstance(context);
            SecureX509TrustManager secureX509TrustManager = new SecureX509TrustManager(context);
            // retryOnConnectionFailure lets OkHttp retry silently after certain connection
            // failures, and NetworkEventListener receives the client's call and connection events.
            sOkHttpClient = new OkHttpClient.Builder().sslSocketFactory(secureSslSocketFactory,
                    secureX509TrustManager).hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                    .connectTimeout(DEFAULT_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true).connectionPool(
                            new ConnectionPool(MAX_CONNECTIONPOOL_NUM, ALIVE_TIME, TimeUnit.SECONDS))
                    .eventListener(new NetworkEventListener()).build();
        } catch (IOException e) {
            TtsLogger.e(TAG, "IOException!");
        } catch (CertificateException e) {
            TtsLogger.e(TAG, "CertificateException!");
        } catch (NoSuchAlgorithmException e) {
            TtsLogger.e(TAG, "NoSuchAlgorithmException!");
        } catch (KeyStoreException e) {
            TtsLogger.e(TAG, "KeyStoreException!");
        } catch (KeyManagementException e) {
            TtsLogger.e(TAG, "KeyManagementException!");
        } catch (IllegalAccessException e) {
            TtsLogger.e(TAG, "IllegalAccessException!");
        }
    }

    /**
     * Double-checked locking on a volatile field means the first caller's context builds the
     * client; if building failed, the next call tries again. Later context arguments are otherwise ignored.
     */
    public static AuthUtil getInstance(Context context) {
        if (instance == null || sOkHttpClient == null) {
            synchronized (AuthUtil.class) {
                if (instance == null || sOkHttpClient == null) {
                    instance = new AuthUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends a plain GET with no custom headers and blocks until the response arrives; its log line
     * marks it as a pre-connect step.
     */
    public Response get(String url) throws IOException {
        TtsLogger.i(TAG, "pre connect before access");
        Request request = new Request.Builder().url(url).get().build();
        return sOkHttpClient.newCall(request).execute();
    }

    public Response post(String url, String body, Map<String, String> header, String msg) throws IOException {
        // The JSON string is sent in UTF-8 under the application/json media type.
        RequestBody stringBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body);
        TtsLogger.i(TAG, msg);
        // The boundary hivoice-boundary matches the one named in the content-type header built by
        // AccessHeader and AuthHeader, so a server reading that header can split the parts.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder("hivoice-boundary");
        multipartBodyBuilder.setType(MultipartBody.FORM);
        // Example: a body of {"a":1} becomes one part with Content-Disposition form-data;
        // name="json" and that JSON as its content.
        multipartBodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"json\""), stringBody);
        return post(url, multipartBodyBuilder.build(), header);
    }

    /**
     * Blocks until the request completes. The header map must not be null. Null keys or values are
     * skipped. If the URL or a header is rejected, nothing is sent and an IOException is thrown.
     */
    public Response post(String url, RequestBody body, Map<String, String> header) throws IOException {
        TtsLogger.d(TAG, "post body");
        Response response = null;
        Request.Builder builder = null;
        try {
            builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> entry : header.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && value != null) {
                    builder.addHeader(key, value);
                }
            }
        } catch (IllegalArgumentException e) {
            TtsLogger.e(TAG, "post IllegalArgumentException occurs");
            throw new IOException("post IllegalArgumentException occurs", e);
        }
        if (builder != null) {
            Request request = builder.post(body).build();
            // execute runs on the calling thread; on Android this must not be the main thread,
            // where network access throws.
            response = sOkHttpClient.newCall(request).execute();
        }
        TtsLogger.i(TAG, "POST complete, return value");
        return response;
    }

    /**
     * Null until getInstance has built a client successfully.
     */
    public static OkHttpClient getOkHttpClient() {
        return sOkHttpClient;
    }
}

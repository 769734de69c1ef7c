/*
 * Builds Retrofit APIs over cached OkHttp clients and runs JSON requests and file downloads
 * asynchronously, reporting through a NetworkListener. request and download both call createApi,
 * which reuses or builds one client per retry flag, and then hand the call to sendPost for
 * enqueuing and response mapping. download wraps the caller's listener so the body is written to a
 * file first, and it schedules a delayed cancel. getInstance gives the shared instance, and
 * isMobileNetOpen separately checks mobile data and SIM state.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.network2.ApiCallback;
import app.network2.GsonConverterFactory;
import app.network2.HttpClientBuilder;

import com.huawei.draleria.base.entity.NetworkRequestInfo;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.hicar.coreplatform.network.api.INetworkAPI;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import app.util3.DraleRiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Network manager.
 *
 */

public class NetworkManager {
    private static final String TAG = "--module_network NetworkMgr ";
    private static final int CONNECT_WAIT_TIME = 3000;
    private static NetworkManager instance;
    /**
     * Keyed by the retry flag, so it holds at most two clients, one with retry and one without;
     * the context matters only when a client is first built.
     */
    private Map<Boolean, OkHttpClient> clientCache = new ConcurrentHashMap<>(2);

    private NetworkManager() {}

    private <T> Optional<T> createApi(Context ctx, Class<T> clz, String baseUrl, boolean isNeedRetry) {
        DraleRiaLog.info(TAG, "create network api");
        OkHttpClient httpClient;
        // Later calls with the same flag reuse the cached client. A client that fails to build is
        // not cached, so the next call tries again.
        if (clientCache.containsKey(isNeedRetry)) {
            httpClient = clientCache.get(isNeedRetry);
        } else {
            httpClient = createHttpClient(ctx, isNeedRetry).orElse(null);
            if (httpClient == null) {
                DraleRiaLog.warn(TAG, "https client is null.");
                return Optional.empty();
            }
            clientCache.put(isNeedRetry, httpClient);
        }
        if (httpClient == null) {
            DraleRiaLog.warn(TAG, "https client is null.");
            return Optional.empty();
        }

        try {
            // Retrofit throws IllegalArgumentException for a base URL not ending in "/" or for an
            // API type that is not an interface, and that becomes an empty result here.
            Retrofit retrofit =
                    new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                            .client(httpClient).build();
            return Optional.of(retrofit.create(clz));
        } catch (IllegalArgumentException exception) {
            DraleRiaLog.error(TAG, "IllegalArgumentException.");
            return Optional.empty();
        }
    }

    private static boolean writeStreamToFile(File out, InputStream in) {
        // Both resources close in reverse order when the block exits, which also flushes the
        // buffered sink to the file.
        try (BufferedSink sink = Okio.buffer(Okio.sink(out)); Source source = Okio.source(in)) {
            sink.writeAll(source);
            DraleRiaLog.info(TAG, "success download.");
        } catch (FileNotFoundException e) {
            DraleRiaLog.error(TAG, "create BufferedSink error, e=FileNotFoundException");
            return false;
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "IOException occurred while outputting to target file");
            return false;
        }
        return true;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private static void cancelCall(Call call) {
        // Cancels only a call that has not been executed or cancelled; a null call is ignored.
        if (call != null && !call.isExecuted() && !call.isCanceled()) {
            call.cancel();
        }
    }

    private Optional<OkHttpClient> createHttpClient(Context ctx, boolean isNeedRetry) {
        try {
            SecureSSLSocketFactory sslSocketFactory = SecureSSLSocketFactory.getInstance(ctx);
            SecureX509TrustManager manager = new SecureX509TrustManager(ctx);
            // The secure socket factory and trust manager both need the context. Any setup
            // exception yields an empty Optional, which createApi reports as a failure.
            return Optional.ofNullable(new HttpClientBuilder().buildClient(sslSocketFactory, manager, isNeedRetry));
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException
                | IllegalAccessException | KeyManagementException e) {
            DraleRiaLog.error(TAG, "network client Secure init failed.");
            return Optional.empty();
        }
    }

    /**
     * The listener must be non-null; callers pass a checked or wrapped one. Status 200 delivers
     * the body through onResponse, and every other outcome goes to onFail with a reason string.
     */
    private static void sendPost(Call<ResponseBody> call, NetworkListener listener) {
        DraleRiaLog.info(TAG, "sendPost");
        if (call == null) {
            listener.onFail("call is null");
            return;
        }
        try {
            call.enqueue(new ApiCallback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null) {
                        listener.onFail("response is null");
                        return;
                    }
                    int code = response.code();
                    // Only 200 counts as success; for example, 204 gives onFail with "response
                    // error, code=204".
                    if (code == HttpURLConnection.HTTP_OK) {
                        listener.onResponse(response.body());
                    } else {
                        listener.onFail("response error, code=" + code);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    DraleRiaLog.error(TAG, "reason is: network connect failed.");
                    listener.onFail("onFailure, network connect failed");
                }
            });
        } catch (IllegalStateException e) {
            listener.onFail("enqueue error");
        } catch (RuntimeException e) {
            listener.onFail("network error");
        }
    }

    /**
     * Checks whether mobile data is enabled and a SIM card is present.
     *
     */
    public boolean isMobileNetOpen(Context context) {
        boolean isMobileEnable = false;
        if (context == null) {
            DraleRiaLog.warn(TAG, "isMobileNetOpen context is null");
            return false;
        }
        try {
            Object objectService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!(objectService instanceof ConnectivityManager)) {
                DraleRiaLog.warn(TAG, "getting connectivity service failed");
                return false;
            }

            // The getter is looked up by reflection on the runtime class. A missing method, an
            // access error or an exception thrown inside it all give false.
            Object isEnable = ((ConnectivityManager) objectService).getClass().getMethod("getMobileDataEnabled")
                    .invoke(objectService);
            if (isEnable instanceof Boolean) {
                isMobileEnable = (boolean) isEnable;
            } else {
                return false;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "isMobileNetTurnOn exception");
            return false;
        }
        if (!isMobileEnable) {
            return false;
        }

        Object objectService = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(objectService instanceof TelephonyManager)) {
            DraleRiaLog.warn(TAG, "getting telephone service failed");
            return false;
        }
        int simStatus = ((TelephonyManager) objectService).getSimState();
        // Any state other than absent or unknown counts as a present SIM; for example, a
        // PIN-locked SIM returns true if mobile data is on.
        return (simStatus != TelephonyManager.SIM_STATE_ABSENT)
                && (simStatus != TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * request network.
     *
     * @param context  context
     * @param info     request entity
     * @param listener result
     */
    public void request(Context context, NetworkRequestInfo info, NetworkListener listener) {
        if (listener == null || context == null || info == null) {
            DraleRiaLog.error(TAG, "param is null.");
            return;
        }
        String baseUrl = info.getBaseUrl();
        String queryPath = info.getQueryPath();
        String conditions = info.getConditions();
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(queryPath)) {
            listener.onFail("url is null.");
            return;
        }
        // Conditions become an extra path segment: "v1/query" with "abc" gives "v1/query/abc",
        // while empty conditions leave the path as it is.
        if (!TextUtils.isEmpty(conditions)) {
            queryPath = queryPath + "/" + conditions;
        }

        Optional<INetworkAPI> networkApi = createApi(context, INetworkAPI.class, baseUrl, info.getIsNeedRetry());
        if (!networkApi.isPresent()) {
            listener.onFail("create network api null");
            return;
        }
        String json = info.getRequestBodyJson();
        Map<String, String> headers = info.getHeaders();
        Call<ResponseBody> call;
        // A non-empty JSON string selects the body-carrying overload with a UTF-8 JSON media type;
        // otherwise only the path and headers are sent.
        if (!TextUtils.isEmpty(json)) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            call = networkApi.get().queryCommand(queryPath, headers, body);
        } else {
            call = networkApi.get().queryCommand(queryPath, headers);
        }
        sendPost(call, listener);
    }

    /**
     * download.
     *
     * @param context  context
     * @param url      download url
     * @param file     file to be downloaded
     * @param listener result
     */
    public void download(Context context, String url, File file, NetworkListener listener) {
        // Context is not null-checked here, and it is used only when the no-retry client is not
        // yet cached.
        if (url == null || file == null || listener == null) {
            DraleRiaLog.warn(TAG, "invalid input");
            return;
        }
        URL downloadUrl;
        try {
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            DraleRiaLog.error(TAG, "invalid downloadUrl");
            return;
        }
        String baseUrl = downloadUrl.getProtocol() + "://" + downloadUrl.getAuthority() + "/";
        String queryPath = downloadUrl.getFile();
        // Downloads always use the no-retry client.
        Optional<INetworkAPI> networkApi = createApi(context, INetworkAPI.class, baseUrl, false);
        if (!networkApi.isPresent()) {
            listener.onFail("create network api null");
            return;
        }
        Call<ResponseBody> call = networkApi.get().downloadCommand(queryPath);
        // The wrapper writes the body stream to the file before reporting: a successful write
        // leads to onFinish, and a failed one to onFail with "download fail".
        sendPost(call, new NetworkListener() {
            @Override
            public void onResponse(ResponseBody responseBody) {
                if (responseBody == null) {
                    listener.onFail("responseBody null.");
                    return;
                }
                boolean isWriteSuccess = writeStreamToFile(file, responseBody.byteStream());
                DraleRiaLog.info(TAG, "onResponse for download result=" + isWriteSuccess);
                if (isWriteSuccess) {
                    listener.onFinish();
                } else {
                    listener.onFail("download fail");
                }
            }

            @Override
            public void onFail(String errorMessage) {
                listener.onFail(errorMessage);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
        // Scheduled right after enqueueing, on the calling thread's looper.
        cancelDelayed(call);
    }

    private void cancelDelayed(Call<ResponseBody> call) {
        // The no-argument Handler binds to the current thread's Looper, so download must be called
        // from a thread that has one; the cancel attempt runs 3000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(() -> cancelCall(call), CONNECT_WAIT_TIME);
    }
}

/*
 * Lazily builds one shared NetworkKit HttpClient for the process and runs blocking GET requests on
 * it. getOkHttpClient triggers init on first use. Under a static lock, init does nothing until the
 * privacy agreement is accepted or while no app context exists. Otherwise it initialises
 * NetworkKit, its connection pool and options, then builds a client with the secure socket
 * factory, trust manager and strict hostname verifier. A skipped or failed init leaves the client
 * null, so later calls try init again, and doGet stores its Submit so cancelWithTag can cancel the
 * latest one.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.content.Context;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509SingleInstance;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkClientMgr {
    private static final String TAG = "OkClientMgr";
    private static final int KEEP_ALIVE = 5_000;
    private static final Object LOCK = new Object();

    /**
     * Holds only the most recent Submit from doGet; each new GET overwrites the previous one.
     */
    private Submit<ResponseBody> call;
    /**
     * Volatile so that the unlocked null check in getOkHttpClient sees a client published inside
     * init's synchronized block.
     */
    private volatile HttpClient okHttpClient;

    /**
     * Options for NetworkKit.setOptions. A JSONException is only logged, and whatever was already
     * put is still returned.
     */
    private String getHaOptions() {
        JSONObject options = new JSONObject();
        try {
            options.put("ha_tag", "voicekit");
            options.put("enable_privacy_policy","true");
        } catch (JSONException e) {
            KitLog.error(TAG, "getHaOptions JSONException");
        }
        return options.toString();
    }

    private String getInitOptions() {
        JSONObject options = new JSONObject();
        try {
            // The AI switch flag comes from the SDK config and is passed to NetworkKit.init as
            // "core_switch_ai".
            boolean isSupportAi = IAssistantConfig.getInstance().sdkConfig().isNetworkKitSupportSwitchAi();
            KitLog.info(TAG, "isSupportAi is " + isSupportAi);
            options.put("core_switch_ai", isSupportAi);
        } catch (JSONException e) {
            KitLog.error(TAG, "json error");
        }
        return options.toString();
    }


    private void init() {
        synchronized (LOCK) {
            // Re-checked under the lock so that concurrent first callers build the client only
            // once.
            if (okHttpClient != null) {
                return;
            }

            // Returning here leaves the client null, so the next getOkHttpClient call attempts
            // init again.
            if (!ModuleInstanceFactory.State.platformState().getSessionState().isPrivacyAgreement()) {
                KitLog.warn(TAG, "not init as privacy nopass");
                return;
            }

            long createTime = System.currentTimeMillis();
            try {
                Context context = IAssistantConfig.getInstance().getAppContext();
                if (context == null) {
                    KitLog.warn(TAG, "cannot init as context is null");
                    return;
                }
                NetworkKit.Callback callback = new NetworkKit.Callback() {
                    @Override
                    public void onResult(boolean success) {
                        KitLog.info(TAG, "onResult " + String.valueOf(success));
                    }
                };

                //初始化NetworkKit
                NetworkKit.init(context,callback, getInitOptions());
                NetworkKit.getInstance().initConnectionPool(5, 5000, TimeUnit.MILLISECONDS);//connection pool for reuse
                NetworkKit.getInstance().setOptions(getHaOptions());

                SecureSSLSocketFactory secureSocketFactory = SecureSSLSocketFactory.getInstance(context);
                SecureX509TrustManager secureX509TrustManager = SecureX509SingleInstance.getInstance(context);

                // QUIC stays off unless the SDK context holds a Boolean "isEnableQuic" set to
                // true.
                Optional<Boolean> quicUse = VoiceKitSdkContext.getInstance().get("isEnableQuic", Boolean.class);
                boolean isUseQuic = quicUse.orElse(false);
                KitLog.debug(TAG, "voicekit_quic  is " + isUseQuic);
                okHttpClient = new HttpClient.Builder()
                        .sslSocketFactory(secureSocketFactory, secureX509TrustManager)
                        .hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER).enableQuic(isUseQuic)
                        .build();
            } catch (IOException | CertificateException | NoSuchAlgorithmException | IllegalAccessException
                    | KeyStoreException | KeyManagementException e) {
                // Any of these exceptions leaves okHttpClient null, so init is retried on the next
                // call; the build cost below is still logged.
                KitLog.error(TAG, "build http client fail.");
            }
            KitLog.info(TAG, "create HttpClient cost " + String.valueOf(System.currentTimeMillis() - createTime));
        }
    }

    public void cancelWithTag(final String tag) {
        if (okHttpClient == null) {
            KitLog.error(TAG, "okHttpClient is null");
            return;
        }
        // Only a null tag is rejected; the tag's value does not decide which call is cancelled,
        // since the stored Submit is cancelled if present.
        if (tag == null) {
            return;
        }
        if (call != null) {
            call.cancel();
        }
    }

    public Optional<Response> doGet(String url) throws IOException {
        HttpClient client = getOkHttpClient();
        if (client == null) {
            return Optional.empty();
        }
        // The URL doubles as the request tag. execute blocks the caller until a response arrives,
        // and an IOException propagates to the caller.
        call = client.newSubmit(okHttpClient.newRequest().url(url).tag(url).method("GET").build());
        return Optional.of(call.execute());
    }


    public static OkClientMgr getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, which the JVM
     * does thread-safely.
     */
    private static class SingletonHolder {
        private static final OkClientMgr instance = new OkClientMgr();
    }

    public HttpClient getOkHttpClient() {
        // Fast path without the lock; init repeats the null check under LOCK.
        if (null == okHttpClient) {
            init();
        }
        return okHttpClient;
    }
}

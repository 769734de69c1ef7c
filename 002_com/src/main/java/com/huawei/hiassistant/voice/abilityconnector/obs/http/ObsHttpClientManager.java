/*
 * Holds one lazily built HMS NetworkKit HttpClient used for OBS uploads. getInstance returns a
 * holder-class singleton, and getHttpClient builds the client on first use under a shared lock,
 * checking again inside the lock so only one caller does the setup. Setup initializes NetworkKit,
 * a connection pool and a QUIC hint for the TRS address, then builds a client with a TLS socket
 * factory, strict hostname checks and fixed timeouts. When the context is null or setup throws,
 * the field stays null, callers get null, and the next call tries again.
 */
package com.huawei.hiassistant.voice.abilityconnector.obs.http;

import android.content.Context;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509SingleInstance;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

/**
 * Obs http client 管理类
 * 用于管理 OBS 发送的HTTP请求的 HMS NetWorkKit
 */
public class ObsHttpClientManager
{
    /**
     * Static lock guarding initialization; with a single manager instance it serializes every
     * build attempt.
     */
    private static final Object lock = new Object();

    /**
     * The JVM creates the instance when this holder class is first touched, that is, on the first
     * getInstance call.
     */
    private static class InstanceHolder
    {
        private static final ObsHttpClientManager instance = new ObsHttpClientManager();
    }

    /**
     * volatile so the unlocked read in getHttpClient sees a fully built client published by
     * another thread.
     */
    private volatile HttpClient httpClient;

    public static ObsHttpClientManager getInstance()
    {
        return InstanceHolder.instance;
    }

    private void initHttpClient(Context context)
    {
        synchronized (lock)
        {
            // Second check: another thread may have built the client while this one waited for the
            // lock.
            if (httpClient != null)
            {
                return;
            }
            long startTime = System.currentTimeMillis();
            try
            {
                // 使用SecureSSLSocketFactory和SecureX509TrustManager加强安全性
                // Use SecureSSLSocketFactory and SecureX509TrustManager to enhance security.
                if (context == null)
                {
                    KitLog.warn("ObsHttpClientMgr", "cannot init as context is null");
                    return;
                }
                // The callback only logs the init result; the build below goes ahead whether or
                // not init succeeded.
                NetworkKit.init(context, new NetworkKit.Callback()
                {
                    @Override
                    public void onResult(boolean isSuccess) { KitLog.info("ObsHttpClientMgr","onResult " + isSuccess); }
                });
                // 初始化连接池，空闲时间5000毫秒
                // Initialize the connection pool with an idle time of 5000 milliseconds
                NetworkKit.getInstance().initConnectionPool(3, 5000, TimeUnit.MILLISECONDS);
                // QUIC预连接到TRS地址
                String httpsAddress = GrsHelper.getInstance().getTrsAddress(context, false, DeviceUtil.getDeviceName());
                NetworkKit.getInstance().addQuicHint(false, httpsAddress);
                SecureSSLSocketFactory secureSSLSocketFactory = SecureSSLSocketFactory.getInstance(context);

                SecureX509TrustManager secureX509TrustManager = SecureX509SingleInstance.getInstance(context);
                // QUIC stays off unless the SDK context holds isEnableQuic as a Boolean true.
                Boolean enableQuic = VoiceKitSdkContext.getInstance().get("isEnableQuic", Boolean.class).orElse(Boolean.FALSE);
                KitLog.debug("ObsHttpClientMgr", "voicekit_quic  is " + enableQuic);
                // Timeouts are in milliseconds: 5 s to connect, 60 s to write the upload body, 10
                // s to read.
                httpClient = new HttpClient
                                .Builder()
                                .sslSocketFactory(secureSSLSocketFactory, secureX509TrustManager)
                                .hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                                .connectTimeout(5000)
                                .writeTimeout(60 * 1000)
                                .readTimeout(10 * 1000)
                                .enableQuic(enableQuic)
                                .build();
            }
            catch (IOException | CertificateException
                | NoSuchAlgorithmException | IllegalAccessException
                | KeyStoreException | KeyManagementException e)
            {
                // On any of these exceptions httpClient stays null, so getHttpClient returns null
                // and uploadFile reports failure to its callback.
                KitLog.error("ObsHttpClientMgr", "build http client fail.");
            }
            // Logged after both success and caught failures, but not after the null-context
            // return, which leaves the try block early.
            KitLog.error("ObsHttpClientMgr",
                "create HttpClient cost " + (System.currentTimeMillis() - startTime));
        }
    }

    HttpClient getHttpClient(Context context)
    {
        if (httpClient == null)
        {
            initHttpClient(context);
        }
        return httpClient;
    }
}

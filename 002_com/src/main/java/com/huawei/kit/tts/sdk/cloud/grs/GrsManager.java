/*
 * Resolves a server URL for a service name and key, preferring locally known values and refreshing
 * them from the GRS network service. A lookup first reads the SpUtil store named ".grs" under
 * serviceName + serviceKey, then falls back to the bundled asset configuration for the default
 * locale's country. On a local hit the value is returned at once and a GRS query runs on a single
 * background thread to refresh the store; with no local hit the GRS query blocks the caller. init
 * must run first, since it supplies the Context every lookup and store write uses.
 */
package com.huawei.kit.tts.sdk.cloud.grs;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.huawei.hiai.pdk.utils.NetworkUtil;
import rh.SpUtil;
import util.TtsLogger;

/**
 * grs管理类
 */
public class GrsManager {
    private static final long MILLISECOND_TO_NANOSECOND = 1000000L;

    private static final Object LOCK = new Object();

    private static final String APP_NAME = "hiai";

    // 公共Grs标识
    private static final String COMMON_GRS_NAME = ".grs";

    private static final String TAG = "GrsManager";

    private Context mContext;

    private ExecutorService mExecutorService;

    /**
     * Guarded by LOCK so GRS SDK initialisation runs once per process, however many times init is
     * called.
     */
    private boolean isInitFlag = false;

    private GrsManager() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取单例对象
     *
     * @return 调用结果
     */
    public static GrsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        TtsLogger.debug(TAG, "init");
        // Assigned outside the lock and on every call, so later lookups use the most recent
        // caller's Context.
        mContext = context;
        synchronized (LOCK) {
            if (!isInitFlag) {
                GrsApiHelper.grsInit(context, APP_NAME);
                isInitFlag = true;
            }
        }
    }

    /**
     * 根据区域和服务的信息，优先从本地获取对应服务的地址。
     *
     * @param service 指定服务
     * @param serviceKey 服务地址key
     * @return 调用结果
     */
    public String grsSyncQueryUrl(String service, String serviceKey) {
        TtsLogger.debug(TAG, "grsSyncQueryUrl");
        String serverUrlLocal = getServerUrlLocal(service, serviceKey);
        TtsLogger.info(TAG, "serverUrlLocal = " + serverUrlLocal);
        if (TextUtils.isEmpty(serverUrlLocal)) {
            return getServerUrlGrs(service, serviceKey);
        } else {
            // 如果存在对应配置缓存，则开启一条子线程，去grsApi中获取最新缓存
            mExecutorService.execute(() -> getServerUrlGrs(service, serviceKey));
            return serverUrlLocal;
        }
    }

    private String getServerUrlLocal(String serviceName, String serverKey) {
        TtsLogger.debug(TAG, "getServerUrlLocal");
        // The store key is a plain concatenation: service "svc" with key "url" is stored under
        // "svcurl".
        String serverUrl = SpUtil.get(mContext, COMMON_GRS_NAME, serviceName + serverKey, "");

        if (!TextUtils.isEmpty(serverUrl)) {
            TtsLogger.debug(TAG, "get serverUrl from sp");
        } else {
            TtsLogger.debug(TAG, "get serverUrl from asset");
            // Country code of the default locale, such as "FR", matched against the asset's
            // country-or-area groups.
            String targetArea = Locale.getDefault().getCountry();
            serverUrl = GrsAnalysisManager.getInstance()
                    .getServerUrlLocal(mContext, targetArea, serviceName, serverKey);
        }
        return serverUrl;
    }

    private String getServerUrlGrs(String serviceName, String serverKey) {
        TtsLogger.debug(TAG, "getServerUrlGrs");
        long curTime = System.currentTimeMillis();
        long startTime = System.nanoTime();
        String serverUrlGrs = GrsApiHelper.grsSyncQueryUrl(serviceName, serverKey);
        TtsLogger.info(TAG, "getServerUrlGrs from GrsApi = " + serverUrlGrs);
        long timeSpent = (System.nanoTime() - startTime) / MILLISECOND_TO_NANOSECOND;
        if (!TextUtils.isEmpty(serverUrlGrs)) {
            SpUtil.put(mContext, COMMON_GRS_NAME, serviceName + serverKey, serverUrlGrs);
            TtsLogger.debug(TAG, "update serverUrl from grs");
        } else {
            TtsLogger.debug(TAG, "serverUrlGrs is null");
            // 如果查询grs服务为空且网络未连接，清空grs缓存
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                grsClear();
                TtsLogger.info(TAG, "clear grs cache");
            }
        }
        return serverUrlGrs;
    }

    private void grsClear() {
        GrsApiHelper.grsClear();
    }

    /**
     * 静态内部类单例
     */
    private static final class InstanceHolder {
        private static final GrsManager INSTANCE = new GrsManager();
    }
}

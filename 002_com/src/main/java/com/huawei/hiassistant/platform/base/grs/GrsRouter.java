/*
 * Provides the analytics report route and keeps it in memory for an hour. getReportUrl is
 * synchronized, so only one lookup runs at a time. Below the system-version check it returns
 * whatever is cached, which is null until a lookup succeeds. A lookup initializes the GRS API with
 * a fixed app name and queries it synchronously. An empty result keeps the previous route and
 * timestamp, so the old route keeps being served while every call retries.
 */
package com.huawei.hiassistant.platform.base.grs;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

public class GrsRouter {
    private static final String TAG = "GrsRouter";
    private static final long ONE_HOUR_IN_MILLIS = 60 * 60 * 1000L;
    private static volatile GrsRouter sInstance;
    private static final Object S_LOCK = new Object();
    private volatile String mReportUrl;
    private volatile long mUpdateTime;
    private GrsBaseInfo mGrsBaseInfo;

    private GrsRouter() {
        // Empty construction
    }

    /**
     * get GrsRouter Instance
     *
     * @return GrsRouter Instance
     */
    public static GrsRouter getInstance() {
        // Double-checked locking. The volatile sInstance makes sure a fully built instance is seen
        // by other threads.
        if (sInstance == null) {
            synchronized (S_LOCK) {
                if (sInstance == null) {
                    sInstance = new GrsRouter();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取上报报文的路由
     */
    public synchronized String getReportUrl() {
        if (!PropertyUtil.isGreaterThanEmuiEleven()) {
            KitLog.info(TAG, "System version lower than 11.0, do not report now.");
            return mReportUrl;
        }
        // elapsedRealtime is monotonic, so wall-clock changes neither extend nor cut short the
        // one-hour window.
        if (!TextUtils.isEmpty(mReportUrl) && SystemClock.elapsedRealtime() - mUpdateTime < ONE_HOUR_IN_MILLIS) {
            return mReportUrl;
        }
        String url = getGrsReportUrl("com" + ".huawei.cloud.hianalytics" + ".geoip", "hianalytics");
        if (!TextUtils.isEmpty(url)) {
            mReportUrl = url;
            mUpdateTime = SystemClock.elapsedRealtime();
        } else {
            KitLog.info(TAG, "getUrlFromGrs is empty");
        }
        return mReportUrl;
    }

    private String getGrsReportUrl(String serviceName, String grsServiceName) {
        KitLog.info(TAG, "getUrlFromGrs");
        if (mGrsBaseInfo == null) {
            mGrsBaseInfo = new GrsBaseInfo();
            mGrsBaseInfo.setAppName("hivoiceoversea");
        }
        // The SDK is initialized before each query, reusing the same base info object.
        GrsApi.grsSdkInit(IAssistantConfig.getInstance().getAppContext(), mGrsBaseInfo);
        String url = GrsApi.synGetGrsUrl(serviceName, grsServiceName);
        if (TextUtils.isEmpty(url)) {
            KitLog.info(TAG, "synGetGrsUrl failed");
        }
        return url;
    }
}

/*
 * Owns the analytics reporter instance tagged "tts_cloud" and exposes event recording and
 * immediate flushing. The first getInstance call builds the singleton, which initialises
 * GrsManager and resolves the collection URL through it. It then creates or refreshes the tagged
 * HiAnalyticsInstance with separate operation and maintenance configurations that share that URL.
 * When no URL can be resolved the reporter stays null, and each onEvent or onReport call retries
 * the whole setup before returning quietly.
 */
package com.huawei.kit.tts.sdk.cloud.report;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hianalytics.util.HiAnalyticTools;
import com.huawei.kit.tts.sdk.cloud.grs.GrsManager;

import java.util.LinkedHashMap;

import rh.PackageUtil;
import util.TtsLogger;

/**
 * analytics report
 */
public class HiAnalyticsCoreManager {

    private static final String TAG = "HiAnalyticsCoreManager";

    /**
     * Static and set only by constructAnalyticsConf; null means setup has not yet succeeded.
     */
    private static HiAnalyticsInstance reporter = null;

    private static volatile HiAnalyticsCoreManager sInstance = null;

    private static final String APP_ID = "com.huawei.ai.tts";

    private static final String CHANNEL_ID = "001";

    private static final String SERVICE_KEY = "ROOT";

    private static final String SERVICE_NAME = "com.huawei.cloud.hianalytics.geoip";

    private static final String REPORT_TAG = "tts_cloud";

    private static final int REPORT_CACHE_SIZE = 200;

    /**
     * maintenance event type
     */
    private static final int TYPE_MAINTENANCE = 1;

    /**
     * operation event type
     */
    private static final int TYPE_OPERATION = 0;

    /**
     * The Context passed to the first getInstance call; later calls with other contexts reuse this
     * one.
     */
    private Context context;

    private HiAnalyticsCoreManager(Context context) {
        this.context = context;
        initHiAnalytics(context);
    }

    /**
     * 构造analytics report配置
     *
     * @param context Context
     */
    private void constructAnalyticsConf(Context context) {
        TtsLogger.info(TAG, "constructAnalyticsConf");
        if (context == null) {
            TtsLogger.error(TAG, "constructAnalyticsConf context is null");
            return;
        }

        // init must come before the query, because GrsManager reads its store and assets through
        // the Context stored there.
        GrsManager.getInstance().init(context);
        String serverUrl = GrsManager.getInstance().grsSyncQueryUrl(SERVICE_NAME, SERVICE_KEY);
        if (TextUtils.isEmpty(serverUrl)) {
            TtsLogger.error(TAG, "constructAnalyticsConf, report serverUrl is null");
            return;
        }
        HiAnalyticsManager.setCustomPkgName(PackageUtil.getPackageName(context));
        // 维测
        HiAnalyticsConfig maintenanceConfig = new HiAnalyticsConfig.Builder().setChannel(CHANNEL_ID)
                .setCollectURL(serverUrl)
                .setEnableUUID(false)
                .setAutoReportThresholdSize(REPORT_CACHE_SIZE)
                .build();
        // 运营
        HiAnalyticsConfig operationConfig = new HiAnalyticsConfig.Builder().setChannel(CHANNEL_ID)
                .setCollectURL(serverUrl)
                .setAutoReportThresholdSize(REPORT_CACHE_SIZE)
                .setEnableUUID(false)
                .build();

        TtsLogger.info(TAG, "constructAnalyticsConf, initialization completed");
        HiAnalyticsInstance tmp;
        // An existing tagged instance is refreshed rather than recreated, so a repeated setup
        // swaps in the new configuration under the same tag.
        if (HiAnalyticsManager.getInstanceByTag(REPORT_TAG) == null) {
            tmp = new HiAnalyticsInstance.Builder(context)
                    .setOperConf(operationConfig)
                    .setMaintConf(maintenanceConfig)
                    .create(REPORT_TAG);
        } else {
            tmp = new HiAnalyticsInstance.Builder(context)
                    .setOperConf(operationConfig)
                    .setMaintConf(maintenanceConfig)
                    .refresh(REPORT_TAG);
        }
        if (tmp != null) {
            tmp.setAppid(APP_ID);
        }
        // Assigned even when the builder returned null, which leaves onEvent and onReport to retry
        // setup.
        reporter = tmp;
    }

    /**
     * 获取单例对象
     *
     * @param context Context
     * @return 调用结果
     */
    public static HiAnalyticsCoreManager getInstance(Context context) {
        // Double-checked locking on the volatile field: the unlocked read skips synchronisation
        // once the instance exists, and the second check stops two threads that both saw null from
        // building two managers.
        if (sInstance == null) {
            synchronized (HiAnalyticsCoreManager.class) {
                if (sInstance == null) {
                    sInstance = new HiAnalyticsCoreManager(context);
                }
            }
        }

        return sInstance;
    }

    private void initHiAnalytics(Context context) {
        TtsLogger.debug(TAG, "initHiAnalytics is called");
        constructAnalyticsConf(context);
        // 打开debug日志开关
        HiAnalyticTools.enableLog(context);
    }

    /**
     * onEvent report
     *
     * @param eventId event id
     * @param originMap event data
     * @param eventType event type
     */
    public void onEvent(int eventType, String eventId, LinkedHashMap<String, String> originMap) {
        TtsLogger.info(TAG, "onEvent");
        if (reporter == null) {
            TtsLogger.info(TAG, "onEvent, reporter init");
            initHiAnalytics(context);
        }
        if (reporter == null) {
            TtsLogger.info(TAG, "onEvent, reporter is null");
            return;
        }
        reporter.onEvent(eventType, eventId, originMap);
    }

    /**
     * 快速上报
     */
    public void onReport() {
        TtsLogger.info(TAG, "onReport");
        if (reporter == null) {
            TtsLogger.info(TAG, "onReport, reporter init");
            initHiAnalytics(context);
        }
        if (reporter == null) {
            TtsLogger.info(TAG, "onReport, reporter is null");
            return;
        }
        // Flushes operation events first, then maintenance events; events from
        // HiAnalyticsCoreInstrument are recorded with type 1, the maintenance type.
        reporter.onReport(TYPE_OPERATION);
        reporter.onReport(TYPE_MAINTENANCE);
    }
}

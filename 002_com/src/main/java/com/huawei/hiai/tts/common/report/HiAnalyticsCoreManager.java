/*
 * Sends TTS synthesis statistics through the HiAnalytics SDK, as operation and maintenance events
 * sharing one collection URL. The URL is looked up through GrsManager, and a reporter instance is
 * built or refreshed under a fixed tag. It is held in mReporter, and any report call rebuilds it
 * while it is still null. Each data map is recorded twice, once per event type and event id.
 * Buffered events are flushed only on Wi-Fi, and at most once per day, using a timestamp persisted
 * in the default shared preferences.
 */
package com.huawei.hiai.tts.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.tts.common.grs.GrsManager;
import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.NetworkUtil;
import com.huawei.hiai.tts.utils.SpUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hianalytics.util.HiAnalyticTools;

import java.util.LinkedHashMap;

public class HiAnalyticsCoreManager {
    private static final String APP_ID = "com.huawei.ai.tts";

    private static final String CHANNEL_ID = "001";

    private static final String HA_REPORT_EVENT_MAINTENANCE_TTS_SYN = "080001";

    private static final String HA_REPORT_EVENT_OPERATION_TTS_SYN = "991640698";

    private static final String LAST_TIME_KEY = "last_report_time";

    /**
     * Applied as the auto-report threshold of both the operation and the maintenance config.
     */
    private static final int REPORT_CACHE_SIZE = 200;

    private static final String REPORT_TAG = "tts_cloud";

    /**
     * One day in milliseconds; onReport flushes only when strictly more time than this has passed
     * since the stored last flush.
     */
    private static final long REPORT_TIME = 86400000;

    private static final String SERVICE_KEY = "ROOT";

    private static final String SERVICE_NAME = "com.huawei.cloud.hianalytics.geoip";

    private static final String TAG = "HiAnalyticsCoreManager";

    /**
     * These two type values select the config for an event; onReport flushes TYPE_OPERATION first,
     * then TYPE_MAINTENANCE.
     */
    private static final int TYPE_MAINTENANCE = 1;

    private static final int TYPE_OPERATION = 0;

    /**
     * Reloaded from shared preferences on every onReport call before it is compared, so the
     * persisted value, not this field, carries the last flush time.
     */
    private long mLastReportTime = 0;

    /**
     * Null until constructAnalyticsConf gets a non-empty URL and the SDK returns an instance;
     * onEvent and onReport call initHiAnalytics again while it is null.
     */
    private HiAnalyticsInstance mReporter;

    /**
     * 上报设置
     *
     * @param context 上下文
     */
    private void constructAnalyticsConf(Context context) {
        TLog.d(TAG, "constructAnalyticsConf");
        if (context == null) {
            TLog.e(TAG, "constructAnalyticsConf context is null");
            return;
        }
        // GrsManager is initialised with the context before its synchronous URL query is made.
        GrsManager.getInstance().init(context);
        String serverUrl = GrsManager.getInstance().grsSyncQueryUrl(context, SERVICE_NAME, SERVICE_KEY);
        // Returning here leaves mReporter unchanged, so on a first run it stays null and the next
        // event retries the whole lookup.
        if (TextUtils.isEmpty(serverUrl)) {
            TLog.e(TAG, "constructAnalyticsConf, report serverUrl is null");
            return;
        }
        HiAnalyticsManager.setCustomPkgName(AppUtil.getProcessName(context));

        // The two configs carry identical settings (channel, URL, UUID disabled, threshold 200);
        // only the builder call order differs.
        HiAnalyticsConfig maintConf = new HiAnalyticsConfig.Builder().setChannel(CHANNEL_ID).setCollectURL(
            serverUrl).setEnableUUID(false).setAutoReportThresholdSize(REPORT_CACHE_SIZE).build();

        HiAnalyticsConfig operConf = new HiAnalyticsConfig.Builder().setChannel(CHANNEL_ID).setCollectURL(
            serverUrl).setAutoReportThresholdSize(REPORT_CACHE_SIZE).setEnableUUID(false).build();

        TLog.d(TAG, "constructAnalyticsConf, initialization completed");

        // An instance already registered under REPORT_TAG gets the new configs through refresh, so
        // a repeated init does not create a second instance.
        HiAnalyticsInstance instance = HiAnalyticsManager.getInstanceByTag(REPORT_TAG);
        HiAnalyticsInstance.Builder builder = new HiAnalyticsInstance.Builder(context).setOperConf(
            operConf).setMaintConf(maintConf);

        if (instance == null) {
            instance = builder.create(REPORT_TAG);
        } else {
            instance = builder.refresh(REPORT_TAG);
        }

        if (instance != null) {
            instance.setAppid(APP_ID);
        }

        // Assigned even when create or refresh returned null, which sends later calls back through
        // initialisation.
        mReporter = instance;
    }

    /**
     * 大数据合并上报
     *
     * @param context    上下文
     * @param reportType 上报类型
     * @param eventId    事件Id
     * @param dataMap    上报数据
     */
    private void onBigReport(Context context, int reportType, String eventId, LinkedHashMap<String, String> dataMap) {
        // A null or empty map records nothing and also skips the flush attempt.
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        onEvent(context, reportType, eventId, dataMap);
        onReport(context);
    }

    /**
     * 上报事件
     *
     * @param context    上下文
     * @param reportType 上报类型
     * @param eventId    事件Id
     * @param dataMap    上报数据
     */
    private void onEvent(Context context, int reportType, String eventId, LinkedHashMap<String, String> dataMap) {
        // Lazy initialisation: the first event after start, or after a failed lookup, builds the
        // reporter here.
        if (mReporter == null) {
            TLog.d(TAG, "onEvent, reporter reInit");
            initHiAnalytics(context);
        }
        if (mReporter == null) {
            TLog.d(TAG, "onEvent, reInit reporter is null");
            return;
        }
        if (dataMap == null || dataMap.isEmpty()) {
            TLog.d(TAG, "onEvent, reportData is empty");
            return;
        }
        // Only the endCode and errorMessage entries are logged; the full map goes to the SDK.
        TLog.d(TAG,
            "onEvent reportType:" + reportType + " eventId: " + eventId + " endCode: " + dataMap.get("endCode")
                + " errorMessage: " + dataMap.get("errorMessage"));
        mReporter.onEvent(reportType, eventId, dataMap);
    }

    /**
     * 上报
     *
     * @param context 上下文
     */
    private void onReport(Context context) {
        // Without Wi-Fi this returns before any initialisation or time check, so recorded events
        // are not flushed by this call.
        if (!NetworkUtil.isWifiConnected(context)) {
            TLog.d(TAG, "onReport wifi is not connected");
            return;
        }
        // Taken before initialisation so the stored flush time reflects when the report was
        // requested.
        long currentTime = System.currentTimeMillis();
        if (mReporter == null) {
            TLog.d(TAG, "onReport, reporter reInit");
            initHiAnalytics(context);
        }

        if (mReporter == null) {
            TLog.d(TAG, "onReport, reInit reporter is null");
            return;
        }

        String spName = SpUtil.getDefaultSharedPreferencesName(context);
        mLastReportTime = SpUtil.getLong(context, spName, LAST_TIME_KEY, 0);
        // Example: stored 1,000,000 and now 87,400,001 gives 86,400,001, above 86,400,000, so both
        // types flush; a difference of exactly 86,400,000 does not. A stored 0 (never flushed)
        // always passes.
        if (currentTime - mLastReportTime > REPORT_TIME) {
            TLog.i(TAG, "report big data");
            mReporter.onReport(TYPE_OPERATION);
            mReporter.onReport(TYPE_MAINTENANCE);
            // The time is stored only after both flush calls, so a skipped flush leaves the
            // previous timestamp in place.
            SpUtil.putLong(context, spName, LAST_TIME_KEY, currentTime);
        }
    }

    public static HiAnalyticsCoreManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化上报SDK
     *
     * @param context 上下文
     */
    public void initHiAnalytics(Context context) {
        TLog.i(TAG, "initHiAnalytics is called");
        constructAnalyticsConf(context);
        // Runs even when constructAnalyticsConf returned early, since it does not depend on
        // mReporter.
        HiAnalyticTools.enableLog(context);
    }

    /**
     * 上报TTS合成数据
     *
     * @param context 上下文
     * @param dataMap 上报数据
     */
    public void onTtsSynReport(Context context, LinkedHashMap<String, String> dataMap) {
        // The same map object is recorded under both types. The second onBigReport's onReport
        // usually finds the time just stored, so it flushes nothing.
        onBigReport(context, TYPE_OPERATION, HA_REPORT_EVENT_OPERATION_TTS_SYN, dataMap);
        onBigReport(context, TYPE_MAINTENANCE, HA_REPORT_EVENT_MAINTENANCE_TTS_SYN, dataMap);
    }

    private static final class InstanceHolder {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class, and
         * class initialisation runs once.
         */
        private static final HiAnalyticsCoreManager INSTANCE = new HiAnalyticsCoreManager();
    }
}

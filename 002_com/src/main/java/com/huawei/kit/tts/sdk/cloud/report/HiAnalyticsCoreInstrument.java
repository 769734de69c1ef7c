/*
 * Records maintenance events off the caller's thread and flushes the analytics buffer at most
 * about once a day, and only on Wi-Fi. onMaintenanceReport queues a task on ThreadPoolManager that
 * logs the event as type 1 through HiAnalyticsCoreManager. The task then calls onReport with
 * isReport false, which flushes only when more than 24 hours have passed since mLastReportTime.
 */
package com.huawei.kit.tts.sdk.cloud.report;

import android.content.Context;

import com.huawei.kit.tts.bean.OriginInfo;

import java.util.LinkedHashMap;

import com.huawei.hiai.pdk.utils.NetworkUtil;
import rh.ThreadPoolManager;
import util.TtsLogger;

/**
 * analytics report
 */
public class HiAnalyticsCoreInstrument {

    private static final String TAG = "HiAnalyticsCoreInstrument";
    // 每天上报一次
    private static final long REPORT_TIME = 24L * 60 * 60 * 1000;
    /**
     * Starts at 0, so the first check on Wi-Fi always flushes; it changes only after a flush, so a
     * check skipped for lack of Wi-Fi is retried on the next event.
     */
    private long mLastReportTime = 0L;

    /**
     * analytics report
     *
     * @param context Context
     * @param isReport if is report
     */
    private void onReport(Context context, boolean isReport) {
        if (!NetworkUtil.isWifiConnected(context)) {
            TtsLogger.info(TAG, "onReport wifi is not connected");
            return;
        }
        if (isReport) {
            HiAnalyticsCoreManager.getInstance(context).onReport();
            mLastReportTime = System.currentTimeMillis();
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime - mLastReportTime > REPORT_TIME) {
                HiAnalyticsCoreManager.getInstance(context).onReport();
                mLastReportTime = nowTime;
            }
        }
    }

    /**
     * 通过HiAnalyticsCoreManager异步上报维测事件。
     *
     * @param context Context
     * @param eventId 事件id
     * @param originInfo 事件
     */
    public void onMaintenanceReport(Context context, String eventId, OriginInfo originInfo) {
        Runnable task = () -> {
            if (originInfo == null) {
                TtsLogger.error(TAG, "onMaintenanceReport originInfo is null");
                return;
            }
            LinkedHashMap<String, String> originMap = originInfo.getOriginMap();
            HiAnalyticsCoreManager.getInstance(context).onEvent(1, eventId, originMap);
            onReport(context, false);
        };
        ThreadPoolManager.getInstance().execute(task);
    }
}

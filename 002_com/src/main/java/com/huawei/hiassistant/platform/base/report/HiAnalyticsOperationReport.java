/*
 * Sends numbered events with string parameters to the analytics library, and sets its collection
 * URL lazily from the router's report URL. reportEvent first checks the user experience plan
 * switch, then moves the work to the shared thread pool. On that thread, initUrl reads the current
 * URL, creates the configuration on first use, and refreshes it only when the URL differs from the
 * one kept in reportUrl. Events arriving while the URL is empty are dropped with a warning. One
 * instance is shared through the holder class.
 */
package com.huawei.hiassistant.platform.base.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.hianalytics.util.HiAnalyticTools;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hianalytics.v2.HiAnalyticsConf;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.grs.GrsRouter;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.IALog;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class HiAnalyticsOperationReport implements OperationReportInterface {
    private static final String TAG = "HiAnalyticsOperationReport";
    private static final String APP_ID = "001";
    /**
     * This is set only after a successful init, so while the router has no URL, each later event
     * tries initialization again.
     */
    private volatile boolean isInited = false;
    // 记录上报的Url
    private volatile String reportUrl;
    /**
     * The same type index registers the collect URL and sends events, which ties each event to
     * that URL.
     */
    private static final int OPERATION = 0;

    /**
     * The holder class loads on the first getInstance call, and JVM class initialization creates
     * exactly one instance even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final HiAnalyticsOperationReport INSTANCE = new HiAnalyticsOperationReport();
    }

    public static HiAnalyticsOperationReport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HiAnalyticsConf.Builder createBuilder(Context context, String url) {
        HiAnalyticsConf.Builder builder = new HiAnalyticsConf.Builder(context);
        // disable udid, android id, imei
        builder.setCollectURL(OPERATION, url)
                .setChannel(APP_ID)
                .setEnableUDID(false)
                .setEnableAndroidID(false)
                .setEnableImei(false);
        return builder;
    }

    private void init(String reportUrl) {
        IALog.debug(TAG,"init");
        Context context = IAssistantConfig.getInstance().getAppContext();
        IALog.debug(TAG, "OperationReportUtils construct");
        HiAnalyticsConf.Builder builder = createBuilder(context, reportUrl);
        // create is used only for the first configuration; later URL changes go through
        // refreshUrl.
        builder.create();

        // 开启探针日志输出
        HiAnalyticTools.enableLog(context);
        this.reportUrl = reportUrl;
    }

    /**
     * 初始化URL，并缓存
     *
     * @param eventId 事件号
     * @return true - 初始化成功，false - 初始化失败
     */
    private boolean initUrl(int eventId) {
        // The URL is read on every event, so a URL change at the router is picked up by the next
        // report.
        String reportUrl = GrsRouter.getInstance().getReportUrl();
        if (TextUtils.isEmpty(reportUrl)) {
            IALog.warn(TAG, "getReportUrl is null eventId:" + eventId);
            return false;
        }
        if (!isInited) {
            init(reportUrl);
            isInited = true;
        } else if (isNeedUrlRefresh(reportUrl)) {
            // 若Url有变更，需要刷新
            refreshUrl(reportUrl);
        } else {
            IALog.debug(TAG, "not need refresh url");
        }
        return true;
    }

    private boolean isNeedUrlRefresh(String url) {
        // A remembered URL is required. For example, stored a and new b gives true and a refresh;
        // stored a and new a gives false.
        return !TextUtils.isEmpty(reportUrl) && !TextUtils.equals(reportUrl, url);
    }

    private void refreshUrl(String reportUrl) {
        IALog.debug(TAG, "refrsh");
        Context context = IAssistantConfig.getInstance().getAppContext();
        HiAnalyticsConf.Builder builder = createBuilder(context, reportUrl);
        builder.refresh(false);
        this.reportUrl = reportUrl;
    }
    
    @Override
    public void reportEvent(int eventId, @Nullable Map<String, String> contents) {
        // When the switch is off, the event is logged and discarded and nothing is queued.
        if (ModuleInstanceFactory.State.platformState().getSessionState().isUserExperiencePlanSwitch()) {
            ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> {
                if (!initUrl(eventId)) {
                    return;
                }
                // Copying into a LinkedHashMap keeps the caller's iteration order and turns null
                // or empty contents into an empty map, so onEvent is never given null.
                Map<String, String> params =  new LinkedHashMap<>();
                if (contents != null && contents.size() != 0) {
                    contents.forEach(params::put);
                }
                IALog.debug(TAG, String.format(Locale.ROOT, "eventId=%s, contents=%s", eventId, GsonUtils.toJson(contents)));
                // The numeric id is sent as its decimal string; for example, eventId 42 becomes
                // the event name 42.
                HiAnalytics.onEvent(OPERATION, String.valueOf(eventId), params);
            });
        } else {
            IALog.info(TAG, "user_experience_plan_switch not open");
        }
    }
}

/*
 * Reports events through the HiAnalytics library, building its instance on first use from a
 * collect URL fetched through GrsHelper. reportEvent checks the SDK switch, then the consent for
 * the event category, then offline mode, and then hands the send to a shared thread pool, where
 * init runs and the event goes out as a stream or plain event. onReport flushes buffered events.
 * One static lock guards the init flag, the reporter and the common properties, which
 * setDeviceType fills and each send attaches.
 */
package com.huawei.hiassistant.platform.base.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.agconnect.apms.APMS;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.policy.OfflineReportManager;
import com.huawei.hiassistant.platform.base.report.fault.InteractionFaultReporter;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class HiAnalyticsReport implements ReportInterface {
    private static final String TAG = "HiAnalyticsReport";
    /**
     * Static lock that guards isInited, reporter and haCommonProp.
     */
    private static final Object LOCK = new Object();

    private static final String APP_ID = "001";
    private static final int AUTO_REPORT_THRESHOLD_SIZE = 10;
    private static final int CACHE_SIZE = 10;
    private static final String REPORT_TAG = "voicekit";

    /**
     * Fault codes: 1000 when the instance could not be built, 1001 when the URL lookup failed in
     * reportEvent, and 1002 when it failed in onReport.
     */
    private static final int HA_INIT_FAIL_CODE = 1000;
    private static final int GET_HA_URL_FAIL_CODE = 1001;
    private static final int GET_HA_URL_FAIL_CODE_REPORT = 1002;
    /**
     * Set under LOCK only after a reporter build was tried, and stays false while the URL is
     * empty, so init tries again on the next call.
     */
    private volatile boolean isInited = false;
    private Map<String, String> haCommonProp = new HashMap<>();
    private HiAnalyticsInstance reporter = null;

    /**
     * Uses create when no instance exists yet under REPORT_TAG and refresh when one does. Outside
     * overseas, the operation config carries the compat UDID with UUID off; overseas it has no
     * UDID and has UUID on. A null result is logged and reported as fault 1000 but still returned.
     */
    private static HiAnalyticsInstance createPrivateBuilder(Context context, String reportUrl) {
        HiAnalyticsConfig operConf;
        if (!DeviceUtil.isOversea()) {
            operConf = new HiAnalyticsConfig.Builder()
                    .setChannel(APP_ID)
                    .setCollectURL(reportUrl)
                    .setUdid(DeviceUtil.getCompatUdid())
                    .setEnableUUID(false)
                    .setAutoReportThresholdSize(AUTO_REPORT_THRESHOLD_SIZE)
                    .build();
        } else {
            operConf = new HiAnalyticsConfig.Builder()
                    .setChannel(APP_ID)
                    .setCollectURL(reportUrl)
                    .setEnableUUID(true)
                    .setAutoReportThresholdSize(AUTO_REPORT_THRESHOLD_SIZE)
                    .build();
        }

        HiAnalyticsConfig mainConf = new HiAnalyticsConfig.Builder()
                .setChannel(APP_ID)
                .setCollectURL(reportUrl)
                .setAutoReportThresholdSize(AUTO_REPORT_THRESHOLD_SIZE)
                .build();
        HiAnalyticsInstance reporter = null;
        if (null == HiAnalyticsManager.getInstanceByTag(REPORT_TAG)) {
            reporter = new HiAnalyticsInstance.Builder(context)
                    .setOperConf(operConf)
                    .setMaintConf(mainConf)
                    .create(REPORT_TAG);
        } else {
            reporter = new HiAnalyticsInstance.Builder(context)
                    .setOperConf(operConf)
                    .setMaintConf(mainConf)
                    .refresh(REPORT_TAG);
        }
        HiAnalyticsManager.setCustomPkgName(BaseUtils.getMyProcessName(context));
        HiAnalyticsManager.setCacheSize(CACHE_SIZE);
        if (reporter != null) {
            // A NullPointerException from setAppid is only logged, so the reporter is still
            // returned.
            try {
                reporter.setAppid("YOUR_APP_ID");
            } catch (NullPointerException exception) {
                KitLog.warn(TAG, "setAppId error");
            }
        } else {
            KitLog.warn(TAG, "init ha failed!!");
            InteractionFaultReporter.getInstance().getFaultRecord().setStatusCode(HA_INIT_FAIL_CODE)
                    .setErrorCode(HA_INIT_FAIL_CODE).setDescription("HA INIT FAILED");
            InteractionFaultReporter.getInstance().reportFault();
        }
        return reporter;
    }

    /**
     * Returns false only when the GRS URL is empty. isInited becomes true even when
     * createPrivateBuilder returned null; no rebuild is tried after that, and sends pass over the
     * null reporter through Optional.
     */
    private boolean init() {
        synchronized (LOCK) {
            if (!isInited) {
                String reportUrl = GrsHelper.getInstance().getHiAnalyticsUrl(IAssistantConfig.getInstance().getAppContext());
                if (TextUtils.isEmpty(reportUrl)) {
                    KitLog.warn(TAG, "getReportUrl is null.");
                    return false;
                }
                KitLog.debug(TAG, "init");
                Context context = IAssistantConfig.getInstance().getAppContext();
                KitLog.debug(TAG, "OperationReportUtils construct");
                reporter = createPrivateBuilder(context, reportUrl);
                isInited = true;
                initApms(context, reportUrl);
            }
            return true;
        }
    }
    /**
     * APMS gets the analytics URL as its collection URL, and gets a user identifier only when
     * getDevF returns a non-empty id.
     */
    private void initApms(Context context, String hiAnalyticsUrl) {
        if (context == null || TextUtils.isEmpty(hiAnalyticsUrl)) {
            return;
        }
        APMS.getInstance().setCollectionUrl(hiAnalyticsUrl);
        String deviceId = DeviceUtil.getDevF(context);
        //获取设备Id方法有可能拿到空，这边进行非空判断
        if (!TextUtils.isEmpty(deviceId)) {
            APMS.getInstance().setUserIdentifier(deviceId);
        }
    }

    /**
     * Category 0 needs the privacy agreement, and any other category needs the user experience
     * plan switch; both are read from the current session state.
     */
    private boolean isAllowReport(int logcategory) {
        if (logcategory == 0) {
            return ModuleInstanceFactory.State.platformState().getSessionState().isPrivacyAgreement();
        } else {
            return ModuleInstanceFactory.State.platformState().getSessionState().isUserExperiencePlanSwitch();
        }
    }

    /**
     * Runs init on the caller's thread, unlike reportEvent, and reports fault 1002 when the URL is
     * missing.
     */
    public void onReport() {
        if (init()) {
            KitLog.debug(TAG, "onReport");
            synchronized (LOCK) {
                Optional.ofNullable(reporter).ifPresent(tager -> {
                    tager.setCommonProp(0, haCommonProp);
                    tager.onReport(0);
                });
            }
        } else {
            KitLog.warn(TAG, "init ha failed, url is empty");
            InteractionFaultReporter.getInstance().getFaultRecord().setStatusCode(GET_HA_URL_FAIL_CODE_REPORT)
                    .setErrorCode(GET_HA_URL_FAIL_CODE_REPORT).setDescription("GET HA URL FAILED");
            InteractionFaultReporter.getInstance().reportFault();
        }
    }

    @Override
    public void reportEvent(int logcategory, boolean isMonitor, int event_id, @Nullable Map<String, ?> contents) {
        // These checks run on the caller's thread; only an event that passes all three moves to
        // the thread pool.
        if (!IAssistantConfig.getInstance().sdkConfig().isAllowHaReport()) {
            KitLog.info(TAG, "report config is disabled");
            return;
        }
        if (!isAllowReport(logcategory)) {
            KitLog.info(TAG, "report switch is disabled");
            return;
        }

        if (OfflineReportManager.getInstance().isOfflineReportMode()) {
            // Offline events are stored under tag 1 with the contents as given, which may be null.
            OfflineReportManager.getInstance().saveToDatabase(1, logcategory, isMonitor, event_id, contents);
            return;
        }

        ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> {
            if (init()) {
                LinkedHashMap<String, String> reportData = new LinkedHashMap<>(); // 按照字段定义的顺序上报数据
                if (contents != null && contents.size() != 0) {
                    // Each value becomes text through String.valueOf, so a null value is sent as
                    // "null"; null or empty contents still send an event with no fields.
                    contents.forEach((k, v) -> reportData.put(k, String.valueOf(v)));
                }
                int eventId = event_id;
                // Category 0 ids are shifted, so event_id 12 is sent as 991670012; other
                // categories keep the id. The fault text below shows the unshifted id.
                if (logcategory == 0) {
                    eventId = event_id + 991670000;
                }
                KitLog.debug(TAG, String.format(Locale.ROOT, "eventId=%s, contents=%s", eventId, String.valueOf(reportData)));
                synchronized (LOCK) {
                    int reportId = eventId;
                    // isMonitor chooses onStreamEvent over onEvent. The common properties are set
                    // before each send, so a device type set at any time applies to later events.
                    if (isMonitor) {
                        Optional.ofNullable(reporter).ifPresent(tager -> {
                            tager.setCommonProp(0, haCommonProp);
                            tager.onStreamEvent(logcategory, String.valueOf(reportId), reportData);
                        });
                    } else {
                        Optional.ofNullable(reporter).ifPresent(tager -> {
                            tager.setCommonProp(0, haCommonProp);
                            tager.onEvent(logcategory, String.valueOf(reportId), reportData);
                        });
                    }
                }

            } else {
                // Fault 1001 records the category, monitor flag, raw id and contents of the
                // dropped event.
                KitLog.warn(TAG, "reportEvent, init ha failed, url is empty");
                InteractionFaultReporter.getInstance().getFaultRecord().setStatusCode(GET_HA_URL_FAIL_CODE)
                        .setErrorCode(GET_HA_URL_FAIL_CODE).setDescription("GET HA URL FAILED"
                                + ": type=" + logcategory + " isRealTime=" + isMonitor
                                + " eventId=" + event_id + " contents=" + contents);
                InteractionFaultReporter.getInstance().reportFault();
            }
        });
    }

    public static HiAnalyticsReport getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Goes into the common properties under the key devicetype and takes effect from the next
     * send, even if it is set before init.
     */
    public void setDeviceType(String deviceType) {
        synchronized (LOCK) {
            haCommonProp.put("devicetype", deviceType);
        }
    }

    private static class SingletonHolder {
        private static final HiAnalyticsReport INSTANCE = new HiAnalyticsReport();
    }
}

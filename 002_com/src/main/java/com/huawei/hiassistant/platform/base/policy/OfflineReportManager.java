/*
 * Controls offline reporting. It tracks whether offline mode is on, stores report events in a
 * local repository while offline, and later replays them to the reporting tools.
 * updateOfflineReportMode or setOfflineReportMode turns the mode on or off. Each call mirrors the
 * flag into a global system setting, and switching on through an intent also registers a time
 * fence. saveToDatabase queues events on the thread pool. reportToCloud later reads every stored
 * record, sends it through the tool chosen by its tool type, and deletes it. The shared state is
 * the volatile mode flag and the repository.
 */
package com.huawei.hiassistant.platform.base.policy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.report.BdOperationReport;
import com.huawei.hiassistant.platform.base.report.HiAnalyticsReport;
import com.huawei.hiassistant.platform.base.report.PseudoReport;
import com.huawei.hiassistant.platform.base.report.ReportInterface;
import com.huawei.hiassistant.platform.base.report.offlinemode.OfflineReportInfo;
import com.huawei.hiassistant.platform.base.report.offlinemode.OfflineReportRepository;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * 离线上报流程管理
 *
 */
public class OfflineReportManager {
    // 上报工具类型
    public static final int REPORT_TOOL_HA = 1;
    public static final int REPORT_TOOL_BD = 2;

    public static final String CA_TIME_FENCE_IDENTIFIER = "offlineReportTimeFence";

    private static final String TAG = "OfflineReportManager";
    private static final Object LOCK = new Object();
    private static final int TIME_TEN_MINUTES_MS = 10 * 60 * 1000;
    private static final int TIME_ONE_HOUR_MS = 60 * 60 * 1000;

    /**
     * These values are written into each record's pointStatus. saveToDatabase always stores
     * POINT_STATUS_OFFLINE.
     */
    public static final int POINT_STATUS_NORMAL = 0;
    public static final int POINT_STATUS_OFFLINE = 1;
    public static final int POINT_STATUS_NA = 2;

    private static volatile OfflineReportManager offlineReportManager;
    private volatile boolean isOfflineReportMode = false;

    private OfflineReportManager() {}

    public static OfflineReportManager getInstance() {
        if (offlineReportManager == null) {
            synchronized (LOCK) {
                if (offlineReportManager == null) {
                    offlineReportManager = new OfflineReportManager();
                }
            }
        }
        return offlineReportManager;
    }

    /**
     * 设置离线上报模式(HIAI框架)
     *
     * @param isOn true-开启离线上报模式 false-关闭离线上报模式
     */
    private void setHiaiOfflineReportMode(boolean isOn) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        // Writing a global secure setting needs WRITE_SECURE_SETTINGS. Without that permission, or
        // without an app context, only the system setting is skipped, and callers still change the
        // in-memory flag.
        if (context == null || context.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS")
                != PackageManager.PERMISSION_GRANTED) {
            KitLog.error(TAG, "setHiaiOfflineReportMode failed");
            return;
        }
        Settings.Global.putString(context.getContentResolver(), "hiai_offlinemode_enabled",
                isOn ? "true" : "false");
    }

    /**
     * 重置
     */
    public void reset() {
        KitLog.info(TAG, "reset");
        isOfflineReportMode = false;
        setHiaiOfflineReportMode(false);
    }

    /**
     * 上报本地缓存的离线数据到云侧
     */
    public void reportToCloud() {
        KitLog.info(TAG, "reportToCloud");
        // The work runs on the thread pool, so the caller returns at once and the repository is
        // not read on the calling thread.
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> {
            List<OfflineReportInfo> tempOfflineReportInfoList =
                    OfflineReportRepository.getInstance().getAllReportInfo();

            // Each record is deleted right after it is reported, so a later reportToCloud call
            // does not send it twice. The loop does not check whether the report succeeded before
            // deleting.
            for (OfflineReportInfo info : tempOfflineReportInfoList) {
                reportInfo(info);
                OfflineReportRepository.getInstance().deleteReportInfo(info);
            }
            KitLog.debug(TAG, "reportToCloud count {}", tempOfflineReportInfoList.size());
        });
    }

    /**
     * 设置是否在离线上报模式
     *
     * @param isSwitchOn 是否在离线上报模式
     */
    public void setOfflineReportMode(boolean isSwitchOn) {
        KitLog.debug(TAG, "isOfflineMode " + isSwitchOn);
        isOfflineReportMode = isSwitchOn;
        setHiaiOfflineReportMode(isSwitchOn);
    }

    /**
     * 更新离线上报状态
     *
     * @param intent intent
     */
    public void updateOfflineReportMode(Intent intent) {
        // The mode changes only when the intent carries the isOfflineReport extra. A null intent,
        // or an intent without the extra, leaves the current mode as it is.
        if (intent != null && intent.hasExtra("isOfflineReport")) {
            isOfflineReportMode = SecureIntentUtil.getSecureIntentBoolean(intent, "isOfflineReport", false);
            KitLog.info(TAG, "updateOfflineReportMode " + isOfflineReportMode);
            setHiaiOfflineReportMode(isOfflineReportMode);

            // The time fence is registered only when the mode turns on. Switching the mode off
            // registers nothing and cancels nothing here.
            if (isOfflineReportMode) {
                ModuleInstanceFactory.Ability.externalDataService().registerTimeFence(
                        generateCaTimeFenceTime(), CA_TIME_FENCE_IDENTIFIER);
            }
        } else {
            KitLog.warn(TAG, "updateOfflineReportMode param is error");
        }
    }

    /**
     * 生成离线上报检查的时间围栏触发时间
     *
     * @return 触发时间
     */
    private long generateCaTimeFenceTime() {
        String offlineReportCaTimeFence =
                SystemProxyFactory.getProxy().getPropOfflineReportCaTimeFence();
        // A debug override applies only when the system property holds a value and debug logging
        // is on. For example, a property of "30000" puts the fence 30 seconds from now. A value
        // that does not parse as an int falls through to the random delay.
        if (!TextUtils.equals(offlineReportCaTimeFence, "")
                && IAssistantConfig.getInstance().isLogDebug()) {
            try {
                int addDelayMs = Integer.parseInt(offlineReportCaTimeFence);
                KitLog.debug(TAG, "generateCaTimeFenceTime debug {}", addDelayMs);
                return System.currentTimeMillis() + addDelayMs;
            } catch (NumberFormatException e) {
                KitLog.warn(TAG, "generateCaTimeFenceTime error");
            }
        }
        // nextInt returns a value from 0 to 3,599,999. Adding 600,000 puts the fence between 10
        // minutes and just under 70 minutes from now, which spreads the fire times across devices.
        int delayTime = new SecureRandom().nextInt(TIME_ONE_HOUR_MS) + TIME_TEN_MINUTES_MS;
        KitLog.debug(TAG, "generateCaTimeFenceTime random {}", delayTime);
        return System.currentTimeMillis() + delayTime;
    }

    /**
     * 当前是否在离线上报模式
     *
     * @return 是否在离线上报模式
     */
    public boolean isOfflineReportMode() {
        return isOfflineReportMode;
    }

    /**
     * 保存数据到本地数据库
     *
     * @param reportToolType 上报工具
     * @param type 上报类型
     * @param isRealTime 是否实时上报
     * @param event 事件
     * @param contents Data
     */
    public void saveToDatabase(int reportToolType, int type,
                               boolean isRealTime, int event, Map<String, ?> contents) {
        // The null and empty checks run inside the task, after it is queued. Empty contents are
        // dropped with a warning and nothing is stored.
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> {
            if (contents == null || contents.isEmpty()) {
                KitLog.warn(TAG, "saveToDatabase contents is error");
                return;
            }
            OfflineReportInfo info = new OfflineReportInfo();
            info.setReportToolType(reportToolType);
            info.setType(type);
            info.setRealTime(isRealTime);
            info.setEventId(event);
            // The contents are stored as a JSON string. reportInfo parses them back into a map
            // before reporting.
            String data = GsonUtils.toJson(contents);
            info.setContents(data);
            info.setPointStatus(POINT_STATUS_OFFLINE);
            info.setPointTime(System.currentTimeMillis());
            OfflineReportRepository.getInstance().insertReportInfo(info);
            KitLog.debug(TAG, "saveToDatabase: {} {}", event, data);
        });
    }

    /**
     * ReportSDK上报接口上报
     *
     * @param info 上报信息
     */
    private void reportInfo(OfflineReportInfo info) {
        if (info == null) {
            KitLog.warn(TAG, "reportInfo info is null");
            return;
        }
        ReportInterface report;
        int reportToolType = info.getReportToolType();
        // Tool type 1 selects HiAnalyticsReport and 2 selects BdOperationReport. Any other stored
        // value goes to a new PseudoReport.
        if (reportToolType == REPORT_TOOL_HA) {
            report = HiAnalyticsReport.getInstance();
        } else if (reportToolType == REPORT_TOOL_BD) {
            report = BdOperationReport.getInstance();
        } else {
            report = new PseudoReport();
        }

        // The anonymous TypeToken subclass keeps the generic Map<String, Object> type at runtime,
        // so Gson can build a map instead of an untyped object.
        Type dataType = new TypeToken<Map<String, Object>>(){}.getType();
        Map<String, Object> tempMap = (Map<String, Object>) GsonUtils.toBean(info.getContents(), dataType);
        // If the stored JSON does not parse, tempMap is null. The status and time are then not
        // added, and the null map is still passed to reportEvent.
        if (tempMap != null) {
            tempMap.put("pointStatus", String.valueOf(info.getPointStatus()));
            tempMap.put("pointTime", String.valueOf(info.getPointTime()));
        }
        report.reportEvent(info.getType(), info.isRealTime(), info.getEventId(), tempMap);
    }
}

/*
 * Reports app usage through BdReporter: app clicks (13), counts for five app groups (101), pending
 * app clicks (134), card button clicks (161) and app changes (119). The two AtomicBoolean flags
 * arm one report each for types 0 and 1. setPendingReports sets both flags, and
 * reportPendingAppClick clears each flag once it sends that type. appCountPending is only stored
 * and returned through its accessors. reportDockViewClick turns a dock view id into a click type
 * and package name, then calls reportAppClick.
 */
package com.huawei.draleria.common.report.helper;

import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.recentapps.RecentAppsCardMgr;

import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;

import simcard.SimCardUtils;

public class ReportHelperForApps {
    /**
     * Once its report is sent, a flag is cleared, so further calls for that type send nothing
     * until setPendingReports(true) arms it again.
     */
    private static AtomicBoolean typeZeroReportPending = new AtomicBoolean(false);
    private static AtomicBoolean typeOneReportPending = new AtomicBoolean(false);
    /**
     * volatile so a change is seen across threads. Callers set it before they count and report,
     * and a sent report leaves it set, so the counts are reported once.
     */
    private static volatile boolean appCountPending = false; // 是否需要补报应用数量

    /**
     * app使用统计枚举
     */
    public enum AppClickType {
        /**
         * 默认
         */
        DEFAULT(0), DOCK_HOME(1), DOCK_NAV(2),
        /**
         * Codes are not contiguous: 6 is unused, and INTEGRATION_LAUNCHER (10) is declared after
         * DOCK_RECENT (11).
         */
        DOCK_MUSIC(3), DOCK_PHONE(4),
        LAUNCHER_CONTROL(5), LAUNCHER_CARD(7),
        LAUNCHER_IMG(8), VOICE_OPEN(9),
        DOCK_RECENT(11), INTEGRATION_LAUNCHER(10);

        private int mValue = -1;

        AppClickType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 卡片按钮点击统计
     */
    public enum CardButtonClickType {
        GO_HOME(0), GO_COMPANY(1), CRUISE(2);

        private int mValue = -1;

        CardButtonClickType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Returns -1 when the driving mode channel is not found, so reportAppClick still reports, with
     * drivingMode -1.
     */
    private static int getDrivingModeType() {
        int drivingModeType;
        try {
            drivingModeType = CarDataChannelManager.getInstance()
                    .getDrivingModeMgr()
                    .getDrivingMode();
        } catch (CarChannelNotFoundException exception) {
            drivingModeType = -1;
            DraleRiaLog.error("AppsCountsReportHelper", "drivingModeMgr is not support");
        }
        return drivingModeType;
    }

    /**
     * 上报应用使用数量
     *
     * @param clickType 应用点击类型
     * @param app       应用信息
     */
    public static void reportAppClick(ReportHelperForApps.AppClickType clickType, String app) {
        if (clickType == null) {
            return;
        }
        // The value from SimCardUtils is sent as the "call" field as is.
        int isCallOrNot = SimCardUtils.getPhoneState(CarApplication.getAppContext());
        BdReporter.reportE(CarApplication.getAppContext(),
                13,
                "\"type\":%d,\"call\":%d,\"app\":\"%s\",\"drivingMode\":%d",
                clickType.getValue(), isCallOrNot, app, getDrivingModeType());
    }

    /**
     * 上报5大应用使用数量
     *
     * @param appCounts 各应用数量
     */
    public static void reportAppCounts(int[] appCounts) {
        // Only an array of exactly five entries is reported, in the fixed order map, media,
        // carService, carControl, carInsurance; anything else is logged and dropped.
        if (appCounts == null || appCounts.length != 5) {
            DraleRiaLog.warn("AppsCountsReportHelper", "appCounts is erro!");
            return;
        }
        DraleRiaLog.info("AppsCountsReportHelper", "report app count for bd!");
        BdReporter.reportE(CarApplication.getAppContext(),
                101,
                "\"map\":%d,\"media\":%d,\"carService\":%d,"
                        + "\"carControl\":%d,\"carInsurance\":%d",
                appCounts[0], appCounts[1], appCounts[2],
                appCounts[3], appCounts[4]);
    }

    /**
     * 上报需要补报的应用点击类型
     *
     * @param app  应用包名
     * @param type 补报应用点击类型
     */
    public static void reportPendingAppClick(String app, int type) {
        // A null or empty package name is sent as an empty string.
        String realAppPkgName = "";
        if (!TextUtils.isEmpty(app)) {
            realAppPkgName = app;
        }

        // Any type other than 0 or 1 never reports, and a type whose flag is not set sends
        // nothing.
        if (typeZeroReportPending.get() && type == 0) {
            BdReporter.reportE(CarApplication.getAppContext(),
                    134,
                    "\"app\":\"%s\",\"type\":%d",
                    realAppPkgName, type);
            typeZeroReportPending.set(false);
        }

        if (typeOneReportPending.get() && type == 1) {
            BdReporter.reportE(CarApplication.getAppContext(),
                    134,
                    "\"app\":\"%s\",\"type\":%d",
                    realAppPkgName, type);
            typeOneReportPending.set(false);
        }
    }

    /**
     * 上报卡片按钮点击统计
     *
     * @param clickType 应用点击类型
     * @param app       应用信息
     */
    public static void reportCardButtonClick(CardButtonClickType clickType, String app) {
        if (clickType == null) {
            return;
        }
        BdReporter.reportE(CarApplication.getAppContext(),
                161, "\"type\":%d,\"app\":\"%s\"",
                clickType.getValue(), app);
    }

    /**
     * 上报应用切换
     *
     * @param oldApp  应用包名
     * @param newApp  新应用名
     * @param type    类别
     * @param success 是否成功切换
     */
    public static void reportAppChange(String oldApp, String newApp, int type, int success) {
        BdReporter.reportE(CarApplication.getAppContext(),
                119,
                "\"oldApp\":\"%s\",\"newApp\":\"%s\",\"type\":%d,\"success\":%d",
                oldApp, newApp, type, success);
    }


    /**
     * 上报dock栏点击情况
     *
     * @param view dock栏区域
     */
    public static void reportDockViewClick(View view) {
        if (view == null) {
            return;
        }

        AppClickType appClickType;
        String currentApp;
        // Only the recent-task and app-page layouts are reported; every other view id is ignored.
        switch (view.getId()) {
            case R.id.recent_task_high_layout:
            case R.id.recent_task_low_layout:
                appClickType = AppClickType.DOCK_RECENT;
                // Starts from the saved contact package and switches to the top recent app's
                // package only when that app and its package name are present.
                String packageName = CarDefaultAppManager.getInstance().getSavedContactPackage();
                Optional<AppInfo> optionalAppInfo =
                        RecentAppsCardMgr.getInstance().getRecentTopAppInfo();
                AppInfo appInfo = optionalAppInfo.orElse(null);
                if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
                    packageName = appInfo.getPackageName();
                }
                currentApp = packageName;
                reportAppClick(appClickType, currentApp);
                break;
            case R.id.app_page_high_layout:
            case R.id.app_page_low_layout:
                appClickType = AppClickType.DOCK_HOME;
                // The home dock click is reported with an empty app name.
                currentApp = "";
                reportAppClick(appClickType, currentApp);
                break;
            default:
                break;
        }
    }

    /**
     * Both flags always take the same value: true arms one pending report for each type, and false
     * cancels both.
     */
    public static void setPendingReports(boolean state) {
        typeZeroReportPending.set(state);
        typeOneReportPending.set(state);
    }

    public static boolean isAppCountPending() {
        return appCountPending;
    }

    /**
     * Only stores the value; nothing in this class reads it apart from isAppCountPending.
     */
    public static void setAppCountPending(boolean pending) {
        appCountPending = pending;
    }
}

/*
 * Reports app analytics: app clicks with call type and driving mode, per-category app counts, dock
 * clicks, card button clicks, app changes and app switches. Shared static state gates two of
 * these. appCountsReported records that the counts event was sent. Two pending flags, armed by
 * setPendingReport, each allow one app-switch report, one for state 0 and one for state 1.
 */
package com.huawei.draleria.common.reporthelper;

import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.CarDefaultAppManager;

import java.util.concurrent.atomic.AtomicBoolean;

import exceptions.ServiceNotSupportedException;

import app.util3.DraleRiaLog;

import services.ServiceManager;

import calltype.CallTypeUtil;

public class ReportHelperForApps {
    /**
     * Set by a successful reportAppCounts or by setAppCountsReported. It is volatile so that
     * threads see each other's updates.
     */
    private static volatile boolean appCountsReported = false;
    /**
     * Each flag permits one app-switch report for its state and is cleared once that report is
     * sent.
     */
    private static AtomicBoolean pendingTypeOneReport = new AtomicBoolean(false);
    private static AtomicBoolean pendingTypeZeroReport = new AtomicBoolean(false);

    public enum AppClickType {
        DEFAULT(0),
        DOCK_HOME(1),
        DOCK_NAV(2),
        DOCK_MUSIC(3),
        DOCK_PHONE(4),
        LAUNCHER_CONTROL(5),
        LAUNCHER_CARD(7),
        LAUNCHER_IMG(8),
        VOICE_OPEN(9);
        
        private int mValue;

        private AppClickType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum CardButtonClickType {
        GO_HOME(0),
        GO_COMPANY(1),
        CRUISE(2);
        
        private int mValue;

        private CardButtonClickType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportAppClick(AppClickType clickType, String appPackage) {
        if (clickType == null) {
            return;
        }
        // The call type comes from CallTypeUtil. The driving mode comes from getDrivingMode and is
        // -1 when the driving-mode service is unsupported.
        int callType = CallTypeUtil.getCallType(CarApplication.getAppContext());
        int drivingModeType = getDrivingMode();
        BdReporter.reportE(CarApplication.getAppContext(), 13, "\"type\":%d,\"call\":%d,\"app\":\"%s\",\"drivingMode\":%d", Integer.valueOf(clickType.getValue()), Integer.valueOf(callType), appPackage, Integer.valueOf(drivingModeType));
    }

    public static void reportAppCounts(int[] appTypeCount) {
        // Needs exactly five counts, in the order map, media, car service, car control and car
        // insurance. Any other input logs an error and leaves appCountsReported unchanged.
        if (appTypeCount == null || appTypeCount.length != 5) {
            DraleRiaLog.error("AppsCountsReportHelper", "appCounts is erro!");
            return;
        }
        DraleRiaLog.info("AppsCountsReportHelper", "report app count for bd!");
        BdReporter.reportE(CarApplication.getAppContext(), 101, "\"map\":%d,\"media\":%d,\"carService\":%d,\"carControl\":%d,\"carInsurance\":%d", Integer.valueOf(appTypeCount[0]), Integer.valueOf(appTypeCount[1]), Integer.valueOf(appTypeCount[2]), Integer.valueOf(appTypeCount[3]), Integer.valueOf(appTypeCount[4]));
        appCountsReported = true;
    }

    public static void reportAppSwitch(String pkg, int state) {
        // A null or empty package is reported as an empty string.
        String packageName = pkg;
        if (TextUtils.isEmpty(pkg)) {
            packageName = "";
        }
        // Example: after setPendingReport(true), a call with state 0 reports once and clears the
        // state-0 flag. A second state-0 call then sends nothing until the flags are re-armed.
        // State values other than 0 and 1 never report.
        if (pendingTypeZeroReport.get() && state == 0) {
            BdReporter.reportE(CarApplication.getAppContext(), 134, "\"app\":\"%s\",\"type\":%d", packageName, Integer.valueOf(state));
            pendingTypeZeroReport.set(false);
        }
        if (pendingTypeOneReport.get() && state == 1) {
            BdReporter.reportE(CarApplication.getAppContext(), 134, "\"app\":\"%s\",\"type\":%d", packageName, Integer.valueOf(state));
            pendingTypeOneReport.set(false);
        }
    }

    public static void reportCardButtonClick(CardButtonClickType clickType, String appPackage) {
        if (clickType == null) {
            return;
        }
        BdReporter.reportE(CarApplication.getAppContext(), 161, "\"type\":%d,\"app\":\"%s\"", Integer.valueOf(clickType.getValue()), appPackage);
    }

    public static void reportAppChange(String oldApp, String newApp, int type, int result) {
        BdReporter.reportE(CarApplication.getAppContext(), 119, "\"oldApp\":\"%s\",\"newApp\":\"%s\",\"type\":%d,\"success\":%d", oldApp, newApp, Integer.valueOf(type), Integer.valueOf(result));
    }

    public static void reportDockClick(View view) {
        if (view == null) {
            return;
        }
        // Only the gallery and phone views report, for either the icon or the label id. Gallery
        // reports an empty package and phone reports the saved contact package. Other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.gallery_app:
            case R.id.gallery_app_name:
                reportAppClick(AppClickType.DOCK_HOME, "");
                return;
            case R.id.phone_app:
            case R.id.phone_app_name:
                reportAppClick(AppClickType.DOCK_PHONE, CarDefaultAppManager.getInstance().getSavedContactPackage());
                return;
            default:
                return;
        }
    }

    private static int getDrivingMode() {
        int drivingMode = -1;
        try {
            // If the service is not supported, the exception is logged and the -1 default is
            // returned.
            drivingMode = ServiceManager.getInstance().getDrivingModeService().getDrivingMode();
        } catch (ServiceNotSupportedException e) {
            DraleRiaLog.warn("AppsCountsReportHelper", "drivingModeMgr is not support");
        }
        return drivingMode;
    }

    /**
     * Arms or disarms both pending switch reports together.
     */
    public static void setPendingReport(boolean canBeReported) {
        pendingTypeZeroReport.set(canBeReported);
        pendingTypeOneReport.set(canBeReported);
    }

    public static boolean isAppCountsReported() {
        return appCountsReported;
    }

    public static void setAppCountsReported(boolean reported) {
        appCountsReported = reported;
    }
}

/*
 * Reports driving-mode start, exit and launch-method events. reportStart stores the
 * elapsed-realtime start in a shared static field. reportClose reports the time since that start
 * along with the close method, so a close is measured from the latest start, or from class loading
 * if no start was reported. The enum wrappers ignore null and pass the enum's numeric code.
 */
package com.huawei.draleria.common.reporthelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.DefaultAppConfig;

import utils.SpHelper;

public class DrivingModeReportHelper {
    private static long startTime = DefaultAppConfig.getElapsedRealtime();

    public enum StartUser {
        DEFAULT(-1),
        LAUNCHER_ICON(0),
        CAR_BLUETOOTH(1),
        MAP(2),
        CONTROLL_CENTER(3),
        VOICE_CMD(4),
        OTHER(5);
        
        private int mValue;

        private StartUser(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum ExitUser {
        NOTICATION_BUTTON(0),
        CONTROLL_CENTER(1),
        VOICE_CMD(2),
        FLOAT_WIN(3),
        TOOL_BAR(4),
        OTHER(5);
        
        private int mValue;

        private ExitUser(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Each entry carries a name as well as a code, but only the code is reported.
     */
    public enum LauncherUser {
        DEFAULT("DEFAULT", -1),
        LAUNCHER_ICON("LAUNCHER_ICON", 0),
        FLOAT_WIN("FLOAT_WIN", 1),
        NOTICATION_BUTTON("NOTICATION_BUTTON", 2),
        OTHER("OTHER", 3);
        
        private String mName;
        private int mValue;

        private LauncherUser(String name, int value) {
            this.mValue = value;
            this.mName = name;
        }

        public String getName() {
            return this.mName;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportStartUser(StartUser startUser) {
        if (startUser == null) {
            return;
        }
        reportStart(startUser.getValue());
    }

    public static void reportExit(ExitUser exitUser) {
        if (exitUser == null) {
            return;
        }
        reportClose(exitUser.getValue());
    }

    public static void reportLauncher(LauncherUser launcher) {
        if (launcher == null) {
            return;
        }
        reportOpenMethod(launcher.getValue());
    }

    public static void reportStart(int openMethod) {
        startTime = DefaultAppConfig.getElapsedRealtime();
        // isFirst is 1 while the super_app_first_start preference is unset or true. Nothing here
        // clears that preference.
        int isFirst = SpHelper.getInstance().getBoolean("super_app_first_start", true) ? 1 : 0;
        BdReporter.reportE(CarApplication.getAppContext(), 103, "\"openMethod\":%d,\"isFirst\":%d", Integer.valueOf(openMethod), Integer.valueOf(isFirst));
    }

    public static void reportClose(int exit) {
        // Example: a start at 10,000 ms and a close at 70,000 ms report a time of 60000. Repeated
        // closes all measure from the same start.
        BdReporter.reportE(CarApplication.getAppContext(), 102, "\"time\":%d,\"closeMethod\":%d", Long.valueOf(DefaultAppConfig.getElapsedRealtime() - startTime), Integer.valueOf(exit));
    }

    public static void reportOpenMethod(int method) {
        BdReporter.reportE(CarApplication.getAppContext(), 104, "\"openMethod\":%d", Integer.valueOf(method));
    }
}

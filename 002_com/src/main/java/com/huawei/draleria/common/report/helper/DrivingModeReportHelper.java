/*
 * Reports driving-mode start, exit and launch events, plus app-mode switches and dock clicks,
 * through BdReporter. The static startTime, in seconds, is shared state. It is set when the class
 * loads and reset by reportDriveModeStart, and reportDriveModeClose subtracts it to get the
 * session length, so a start report should come before each close. StartUser and LauncherUser can
 * travel in a Bundle made by createUserBundle and be reported later by reportUsersFromBundle.
 * Every start, close and open report carries driveMode 2 when split screen is supported and 1
 * otherwise.
 */
package com.huawei.draleria.common.report.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.CommonUtil;

import app.util3.DraleRiaSettings;

import java.io.Serializable;
import java.util.Locale;

import splitscreen.AutoSplitScreenModeManager;

public class DrivingModeReportHelper {
    private static final String DEFAULT_APP_NAME = "com.huawei.draleria";

    private static final String START_USER_KEY = "start_drive_mode_key";
    private static final String LAUNCHER_USER_KEY = "launcher_drive_mode_key";

    /**
     * Set when the class is loaded, so a close reported before any start measures from class
     * loading instead.
     */
    private static long startTime = CommonUtil.getCurrentTimeSeconds();

    /**
     * ExitUser退出驾驶模式用户
     */
    public enum ExitUser {
        NOTICATION_BUTTON(0),   // 通知栏按钮
        CONTROLL_CENTER(1),     // 控制中心
        VOICE_CMD(2),           // 语音命令
        FLOAT_WIN(3),           // 悬浮窗
        TOOL_BAR(4),            // 工具条
        OTHER(5),               // 其他
        BACK_PRESSED(6),        // 返回键退出
        WINDOW_CHANGE(7),       // 窗口变化退出
        ICON_BUTTON(8),         // 图标按钮
        SYSTEM_CONFIGURATION_CHANGE(9), // 系统配置变化
        CONNECT_TO_CAR(10),
        BLUETOOTH_DISCONNECT(11),   // 车机蓝牙断开
        STOP_SERVICE(12);

        private int mValue = -1;

        ExitUser(int type) {
            this.mValue = type;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * StartUser启动驾驶模式用户
     */
    public enum StartUser {
        /**
         * 系统默认启动
         */
        DEFAULT(-1),
        LAUNCHER_ICON(0),   // 图标
        CAR_BLUETOOTH(1),   // 车机蓝牙
        MAP(2),    // 地图跳转
        CONTROLL_CENTER(3), // 控制中心
        VOICE_CMD(4),       // 语音命令
        OTHER(5),           // 其他
        CAPSULE(6),         // 胶囊
        DISCONNECT_CAR(7),  // 断开车机
        PARK_ASSISTANT(8),  // 停车助手
        FROM_V_DRIVE(9);    // V-drive

        private int mValue = -1;

        StartUser(int type) {
            this.mValue = type;
        }

        public int getValue() {
            return this.mValue;
        }

    }

    /**
     * LauncherUser启动驾驶模式用户
     */
    public enum LauncherUser {
        /**
         * The name string repeats the constant name. Codes differ from StartUser for the same
         * sources, for example CAR_BLUETOOTH is 10 here but 1 there, so the two enums' values are
         * not interchangeable.
         */
        DEFAULT("DEFAULT", -1),  // 系统默认启动
        LAUNCHER_ICON("LAUNCHER_ICON", 0),   // 图标
        FLOAT_WIN("FLOAT_WIN", 1),   // 悬浮窗
        NOTIFICATION_BUTTON("NOTIFICATION_BUTTON", 2), // 通知栏按钮
        NOTIFICATION_TO_EXCLUSIVE("NOTIFICATION_TO_EXCLUSIVE", 3), // 通知到独占
        DRIVE_MODE_SPLIT_CONFIG_UPDATE("DRIVE_MODE_SPLIT_CONFIG_UPDATE", 4),
        OTHER("OTHER", 5),           // 其他
        CAPSULE("CAPSULE", 6),         // 胶囊
        DISCONNECT_CAR("DISCONNECT_CAR", 7),  // 断开车机
        PARK_ASSISTANT("PARK_ASSISTANT", 8),  // 停车助手
        FROM_V_DRIVE("FROM_V_DRIVE", 9),    // V-drive
        CAR_BLUETOOTH("CAR_BLUETOOTH", 10),
        VOICE_CMD("VOICE_CMD", 11);

        private int mValue = -1;
        private String mName = "";

        LauncherUser(String name, int type) {
            this.mValue = type;
            this.mName = name;
        }

        public String getName() {
            return mName;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * 上报退出用户
     *
     * @param exituser 退出用户信息
     */
    public static void reportExitUser(ExitUser exituser) {
        // A null exit source is ignored and nothing is reported.
        if (exituser == null) {
            return;
        }

        reportDriveModeClose(exituser.getValue());
    }

    /**
     * 上报启动用户
     *
     * @param startUser 用户启动驾驶模式用户
     */
    public static void reportStartUser(StartUser startUser) {
        if (startUser == null) {
            return;
        }

        reportDriveModeStart(startUser.getValue());
    }

    /**
     * 上报launcher用户
     *
     * @param launcherUser 用户launcher用户
     */
    public static void reportLauncherUser(LauncherUser launcherUser) {
        if (launcherUser == null) {
            return;
        }

        reportDriveModeOpen(launcherUser.getValue());
    }

    /**
     * 创建LauncherUser Bundle
     *
     * @return bundle
     */
    public static Bundle createUserBundle(StartUser startUser, LauncherUser launcherUser) {
        // Either argument may be null. Enums are Serializable in Java, and reportUsersFromBundle's
        // instanceof checks skip a null or wrongly typed value.
        Bundle bundle = new Bundle();
        // 创建包含自定义对象的Bundle
        bundle.putSerializable(START_USER_KEY, startUser);
        bundle.putSerializable(LAUNCHER_USER_KEY, launcherUser);
        return bundle;
    }

    /**
     * 从bundle中获取LauncherUser, StartUser用户并上报
     *
     * @param bundle extra
     */
    public static void reportUsersFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Each key is handled on its own: a missing entry does not stop the other, and the start
        // report always goes before the launcher report.
        Serializable serializable = bundle.getSerializable(START_USER_KEY);
        if (serializable instanceof StartUser) {
            StartUser startUser = (StartUser) serializable;
            reportStartUser(startUser);
        }
        serializable = bundle.getSerializable(LAUNCHER_USER_KEY);
        if (serializable instanceof LauncherUser) {
            LauncherUser launcherUser = (LauncherUser) serializable;
            reportLauncherUser(launcherUser);
        }
    }

    /**
     * 启动驾驶模式时记录开始时间并上报
     */
    public static void reportDriveModeStart(int openType) {
        // startTime is reset before reporting. isFirst is 1 when "super_app_first_start" is true
        // or absent (default true); this method does not change that setting.
        startTime = CommonUtil.getCurrentTimeSeconds();
        BdReporter.reportE(CarApplication.getAppContext(),
                103,
                "\"openMethod\":%d,\"isFirst\":%d,\"driveMode\":%d",
                openType,
                DraleRiaSettings.getInstance().getBoolean("super_app_first_start", true)
                        ? 1 : 0,
                getDriveModeType());
    }

    /**
     * 上报退出注销驾驶模式用户 closeType
     *
     * @param closeType 用户退出驾驶模式携带参数
     */
    public static void reportDriveModeClose(int closeType) {
        // Example: startTime 1000 and now 1300 gives "time":300 seconds; startTime is left
        // unchanged, so a second close measures from the same start.
        long duration = CommonUtil.getCurrentTimeSeconds() - startTime;
        BdReporter.reportE(CarApplication.getAppContext(),
                102,
                "\"time\":%d,\"closeMethod\":%d,\"driveMode\":%d",
                duration, closeType, getDriveModeType());
    }

    /**
     * 上报驾驶模式用户 openType
     *
     * @param openType 启动驾驶模式携带参数
     */
    public static void reportDriveModeOpen(int openType) {
        // Unlike reportDriveModeStart, this neither reads nor resets startTime.
        BdReporter.reportE(CarApplication.getAppContext(),
                104, "\"openMethod\":%d,\"driveMode\":%d",
                openType, getDriveModeType());
    }

    /**
     * 上报应用与驾驶模式的切换情况
     *
     * @param appName  应用名称
     * @param closeApp 模式
     */
    public static void reportModeSwitch(String appName, int closeApp) {
        // A null or empty appName is replaced by DEFAULT_APP_NAME; Locale.ENGLISH keeps the
        // numbers ASCII.
        String content = String.format(Locale.ENGLISH,
                "{\"APPNAME\":\"%s\",\"MODENAME\":%d}",
                TextUtils.isEmpty(appName) ? DEFAULT_APP_NAME : appName, closeApp);
        BdReporter.reportE(CarApplication.getAppContext(),
                170, content);
    }

    /**
     * 上报驾驶模式dock栏点击情况
     *
     * @param clickType ClickTypeOnDock enum
     * @param appName   点击应用
     */
    public static void reportDockClick(int clickType, String appName) {
        String content = String.format(Locale.ENGLISH,
                "{\"CLICKTYPE\":%d,\"APPNAME\":\"%s\"}",
                clickType, TextUtils.isEmpty(appName) ? DEFAULT_APP_NAME : appName);
        BdReporter.reportE(CarApplication.getAppContext(),
                171, content);
    }

    /**
     * Returns 2 when AutoSplitScreenModeManager reports split support, otherwise 1.
     */
    private static int getDriveModeType() {
        return AutoSplitScreenModeManager.getInstance().isSupportSplit()
                ? 2 : 1;
    }

    /**
     * 针对dock栏点击
     */
    public enum ClickTyepOnDock {
        /**
         * Codes run 0 to 4 in declaration order; callers pass getValue to reportDockClick as
         * clickType.
         */
        CARD_PAGE(0), APP_PAGE(1), NAVIGATION_PAGE(2),
        MEDIA_PAGE(3), CURRENTUSED_APP_PAGE(4);

        private int mValue = -1;

        ClickTyepOnDock(int type) {
            this.mValue = type;
        }

        public int getValue() {
            return this.mValue;
        }
    }
}

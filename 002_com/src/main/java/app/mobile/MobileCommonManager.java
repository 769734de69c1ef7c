/*
 * Static helpers for the driving-mode phone UI: choosing which app to use for navigation or media,
 * deciding which activity to show at launch, and checking device state such as keyguard and
 * screen. Preferred apps are stored as package-name strings in DraleRiaSettings under fixed keys,
 * and an empty string means none is set. The getters feed the selection helpers; for example,
 * getNavigationPackageName tries the stored navigation choice first. Every installation check goes
 * through MobileAppUtils.checkAppExist, and system services come from CarApplication's application
 * context.
 */
package app.mobile;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import app.theme.ThemeManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.DisclaimerActivity;
import com.huawei.draleria.mobile.LauncherActivity;
import com.huawei.draleria.mobile.OobeViewPagerActivity;
import com.huawei.draleria.mobile.PrePermissionActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveAction;
import com.huawei.draleria.settings.notice.StatementManager;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import splitscreen.AutoSplitScreenModeManager;
import drivemode2.DriveModeContext;
import mode.ModeSwitchContext;
import mobile.app.MobileAppUtils;

public class MobileCommonManager {
    private static final String TAG = "MobileCommonManager ";

    /**
     * Get the target package name that can be navigated
     * @return the package name, or empty if no navigation app is installed
     */
    public static String getNavigationPackageName() {
        // The stored choice wins only if it is non-empty and still installed. Otherwise three
        // fixed package names are tried in order and the first installed one is returned. For
        // example, with no stored choice and only the second fixed package installed, that second
        // name is the result; with none installed the result is "".
        String drivingModeNavi = getDriveModeDefaultNavigation();
        String resultPackageName = "";
        if (!TextUtils.isEmpty(drivingModeNavi) && MobileAppUtils.checkAppExist(drivingModeNavi)) {
            resultPackageName = drivingModeNavi;
        } else if (MobileAppUtils.checkAppExist("com.autonavi.minimap")) {
            resultPackageName = "com.autonavi.minimap";
        } else if (MobileAppUtils.checkAppExist("com.baidu.BaiduMap")) {
            resultPackageName = "com.baidu.BaiduMap";
        } else if (MobileAppUtils.checkAppExist("com.huawei.maps.app")) {
            resultPackageName = "com.huawei.maps.app";
        }
        return resultPackageName;
    }

    /**
     * 获取需要经过disclaimer授权后启动的Activity
     *
     * @param versionCode 版本号
     * @param needReport 是否上报
     * @return 需要启动的Activity
     */
    public static Optional<Class<?>> getLaunchTarget(int versionCode, boolean needReport) {
        // The checks run in a fixed order and the first match decides the target, so reordering
        // them changes which screen wins. For example, versionCode 0 with a pending statement
        // update goes to PrePermissionActivity, while versionCode 2 skips both the statement and
        // first-run checks.
        if (versionCode < 1 && StatementManager.getInstance().needsAiStatementUpdate()) {
            return Optional.of(PrePermissionActivity.class);
        }
        if (versionCode < 2) {
            // The flag defaults to true when it was never written, so a fresh install with
            // versionCode below 2 lands on DisclaimerActivity.
            if (SettingsHelper.getBoolean("firstrun", true)) {
                return Optional.of(DisclaimerActivity.class);
            }
        }
        AutoSplitScreenModeManager autoSplitScreenModeManager = AutoSplitScreenModeManager.getInstance();
        // For versionCode below 3, a false result from initBoolean for this key pair sends the
        // user to the onboarding pager.
        if (versionCode < 3
                && !DraleRiaSettings.getInstance().initBoolean("DraleRiaDisclaimer_phone", "DraleRiaDisclaimer")) {
            return Optional.of(OobeViewPagerActivity.class);
        }
        boolean isSupportSplit = autoSplitScreenModeManager.isSupportSplit();
        // Even after the version checks pass, the onboarding pager is returned while this flag is
        // unset or true, but only on devices that support split screen.
        if (SettingsHelper.getBoolean("fristLookOOBE", true) && isSupportSplit) {
            return Optional.of(OobeViewPagerActivity.class);
        }
        // Reporting happens only after every onboarding check has passed, so a launch that returns
        // an onboarding screen is not reported.
        if (needReport) {
            DrivingModeReportHelper.reportUsersFromBundle(DrivingModeReportHelper.createUserBundle(
                    DrivingModeReportHelper.StartUser.LAUNCHER_ICON,
                    DrivingModeReportHelper.LauncherUser.LAUNCHER_ICON));
        }
        // Without split-screen support the LauncherActivity class is returned. With support, no
        // class is returned: the theme mode is set, a LAUNCH action is sent to DriveModeContext,
        // and the caller receives an empty Optional.
        if (!isSupportSplit) {
            return Optional.of(LauncherActivity.class);
        }
        ThemeManager.getInstance().setThemeModeOnly();
        DriveModeContext.getInstance().handleAction(DriveAction.LAUNCH);
        return Optional.empty();
    }

    public static boolean isCarModeActive() {
        ModeName activeModeName = ModeSwitchContext.getInstance().getCurrentModeName();
        // True only in the two car modes; any other current mode, including null, gives false.
        return activeModeName == ModeName.CAR_ALONE || activeModeName == ModeName.CAR_WITH_PHONE;
    }

    /**
     * Check whether Navigation Apps exists on phone or not.
     * @return If one or more of AMaps, BaiduMaps and HMSMaps is installed, return true.
     */
    public static boolean hasNavigationAppInstalled() {
        // Checks the same three fixed packages as getNavigationPackageName but ignores the stored
        // preference, and stops at the first installed one.
        return MobileAppUtils.checkAppExist("com.autonavi.minimap") || MobileAppUtils.checkAppExist(
            "com.baidu.BaiduMap") || MobileAppUtils.checkAppExist(
            "com.huawei.maps.app");
    }

    /**
     * 判断packageName是否为iconnect应用包名
     *
     * @param packageName - 包名
     * @return true - packageName 为iconnect应用包名
     */
    public static boolean isIConnectPackage(String packageName) {
        // Both null and "" return false; otherwise only exact, case-sensitive matches of the two
        // fixed names count.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return TextUtils.equals(packageName, "com.huawei.iconnect.ui")
             || TextUtils.equals(packageName, "com.huawei.iconnect");
    }

    /**
     * 判断className是否为iconnect应用iConnectAlertDialog类名
     *
     * @param className - 类名
     * @return true - className 为iconnect应用iconnectAlertDialog类名
     */
    public static boolean isIConnectAlertDialog(String className) {
        // The last 19 characters, the length of "iConnectAlertDialog", are compared ignoring case,
        // so a qualified name such as "a.b.IConnectAlertDialog" matches. Shorter names return
        // false before substring could throw.
        if (TextUtils.isEmpty(className) || className.length() < 19) {
            return false;
        }
        String iConnectAlertDialog = className.substring(className.length() - 19);
        return "iConnectAlertDialog".equalsIgnoreCase(iConnectAlertDialog);
    }

    public static boolean isKeyguardUnlocked() {
        Context context = CarApplication.getAppContext();
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        // A missing KeyguardManager counts as unlocked; only a present, locked keyguard returns
        // false.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            DraleRiaLog.info(TAG, "keyguard is locked");
            return false;
        }
        return true;
    }

    /**
     * 屏幕是否开启
     *
     * @return true: screen is on
     */
    public static boolean isScreenOn() {
        Context context = CarApplication.getAppContext();
        Object powerManager = context.getSystemService(Context.POWER_SERVICE);
        // The instanceof test also rejects null, so an unavailable PowerManager counts as screen
        // on.
        if (powerManager instanceof PowerManager && !((PowerManager) powerManager).isInteractive()) {
            DraleRiaLog.info(TAG, "screen is off");
            return false;
        }
        return true;
    }

    /**
     * 是否已安装常用应用
     *
     * @return true if use apps has installed, else false
     */
    public static boolean hasAnyCommonAppInstalled() {
        Context context = CarApplication.getAppContext();
        // Returns true as soon as any package listed in the resource array is installed; an empty
        // array gives false.
        String[] commonApps = context.getResources().getStringArray(R.array.common_apps_package_name);
        List<String> commonAppList = Arrays.asList(commonApps);
        for (String item : commonAppList) {
            if (MobileAppUtils.checkAppExist(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已安装音乐应用
     *
     * @return true if use apps has installed, else false
     */
    public static boolean hasAnyMediaAppInstalled() {
        Context context = CarApplication.getAppContext();
        // Same early-exit scan as hasAnyCommonAppInstalled, over the media package array.
        String[] mediaApps = context.getResources().getStringArray(R.array.media_apps_package_name);
        List<String> mediaAppsList = Arrays.asList(mediaApps);
        for (String item : mediaAppsList) {
            if (MobileAppUtils.checkAppExist(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 华为音乐替换为网易云
     * @return 默认音乐应用和网易云都已安装，且未设置驾驶模式默认媒体应用
     */
    public static boolean shouldUseNeteaseMusic() {
        // All three conditions must hold: the package from getDefaultMediaPackageName is
        // installed, the fixed alternative package is installed, and no driving-mode media
        // preference is stored.
        return MobileAppUtils.checkAppExist(getDefaultMediaPackageName())
                && MobileAppUtils.checkAppExist("com.netease.cloudmusic")
                && TextUtils.isEmpty(getDriveModeDefaultMedia());
    }

    /**
     * 启动UniHome桌面
     * @param context 上下文
     */
    public static void launchUniHomeLauncher(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.android.launcher",
                "com.huawei.android.launcher.unihome.UniHomeLauncher");
        // FLAG_ACTIVITY_NEW_TASK lets the explicit component start from a non-activity context;
        // the launch itself goes through ComponentUtils2.startActivitySafely.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(context, intent);
    }


    /* 驾驶模式应用偏好设置开始*/

    /**
     * 设置驾驶模式下默认通用软件设置
     *
     * @param packageName 包名
     */
    public static void setDriveModeDefaultCommon(String packageName) {
        DraleRiaLog.info(TAG, "setDriveModeDefaultCommon:" + packageName);
        // The value is stored as given, with no empty or null check; an empty value reads back the
        // same as unset.
        DraleRiaSettings.getInstance().putString("default_common_package_name", packageName);
    }

    /**
     * 设置驾驶模式下默认媒体应用偏好设置
     *
     * @param packageName 包名
     */
    public static void setDriveModeDefaultMedia(String packageName) {
        DraleRiaLog.info(TAG, "setDriveModeDefaultMedia:" + packageName);
        DraleRiaSettings.getInstance().putString("default_media_package_name", packageName);
    }

    /**
     * 设置驾驶模式下默认地图导览应用偏好设置
     *
     * @param packageName 包名
     */
    public static void setDriveModeDefaultNavigation(String packageName) {
        DraleRiaLog.info(TAG, "setDriveModeDefaultNavigation:" + packageName);
        DraleRiaSettings.getInstance().putString("drive_mode_default_navigation_package_name", packageName);
    }

    /**
     * 获取驾驶模式下默认通用应用偏好设置
     *
     * @return 包名
     */
    public static String getDriveModeDefaultCommon() {
        return DraleRiaSettings.getInstance().getString("default_common_package_name", "");
    }

    /**
     * 获取驾驶模式下默认媒体应用偏好设置
     *
     * @return 包名
     */
    public static String getDriveModeDefaultMedia() {
        // Returns "" when nothing was stored, which shouldUseNeteaseMusic treats as no preference.
        return DraleRiaSettings.getInstance().getString("default_media_package_name", "");
    }

    /**
     * 获取驾驶模式下默认地图导览应用偏好设置
     *
     * @return 包名
     */
    public static String getDriveModeDefaultNavigation() {
        // getNavigationPackageName reads this value before trying its fixed fallbacks.
        return DraleRiaSettings.getInstance().getString("drive_mode_default_navigation_package_name", "");
    }

    public static String getDefaultMediaPackageName() {
        // Falls back to the other fixed media package when the first is not installed, without
        // checking that the fallback is installed itself; shouldUseNeteaseMusic performs that
        // check.
        return !MobileAppUtils.checkAppExist("com.huawei.music") ? "com.android.mediacenter" :
                "com.huawei.music";
    }
    /* 驾驶模式应用偏好设置结束*/
}

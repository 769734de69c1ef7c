/*
 * Static helpers that launch third-party apps during a driving session, list the apps that can run
 * in it, and resolve default apps. The launch paths first check split-screen support and the split
 * whitelist. When both pass, they set the DriveModeContext state, show a mask with the app icon,
 * and start the app only from the mask's callback; otherwise they start the activity directly. The
 * listing methods turn the resolved activities from LauncherAppsCompat into AppInfo or
 * SpinnerAdapterData entries, with voice-search metadata taken from the package itself or from
 * PluginManager. Default-app lookups read DraleRiaSettings and fall back when the stored package
 * has no launcher activity.
 */
package mobile.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.client.bean.InvokerName;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.mobile.ReqOverlayPermDialogActivity;
import com.huawei.draleria.mobile.notification.DrivingSceneNotifManager;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveAction;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;

import app.ixvafen.AppIxvaFenUtils;
import app.music.MediaUtils;
import app.mobile.SettingsHelper;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import drivemode2.DriveModeContext;
import id.SplitStartHelper;
import splitscreen.AutoSplitScreenModeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Holds no state; every method is static, and most take their Context from
 * CarApplication.getAppContext(), so callers need not pass one.
 */
public class MobileAppUtils {
    /**
     * start third app to feature window mode, must switch to app split drive state first
     *
     * @param context context
     * @param intent intent
     */
    private static void startAppWithSplit(Context context, Intent intent) {
        // INIT is handled here, after startThirdAppIntent has already set the current state to
        // APP_SPLIT_STATE, and before the split update places the app in that state.
        DriveModeContext.getInstance().handleAction(DriveAction.INIT);
        AutoSplitScreenModeManager.getInstance()
                .updateSplitScreenState(context, intent, DriveState.APP_SPLIT_STATE);
    }

    /**
     * switch to the given drive state and start the app of the intent in split mode
     *
     * @param intent intent
     */
    private static void switchDriveState(Intent intent, DriveState driveState) {
        // The launch-type update is asynchronous, so it may still be running when the split update
        // below starts.
        SplitStartHelper.getInstance().updateLaunchTypeAsync(intent.getPackage());
        // Same order as the startThirdAppIntent path: set the state, handle INIT, then update the
        // split screen.
        DriveModeContext.getInstance().setCurrentState(driveState);
        DriveModeContext.getInstance().handleAction(DriveAction.INIT);
        int result = AutoSplitScreenModeManager.getInstance()
                .updateSplitScreenState(
                        CarApplication.getAppContext(),
                        intent,
                        driveState);
        // -1 is the only result checked. A failure is only logged; the drive state set above is
        // not rolled back.
        if (result == -1) {
            DraleRiaLog.warn("MobileAppUtils ", "switchToSpecifiedDriveState failed");
        }
    }

    public static void restoreDriveState(DriveState lastDriveState) {
        // Does nothing unless split screen is supported and the app split mode is active. In that
        // case the split ratio is reset before lastDriveState becomes current.
        if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            return;
        }
        if (!AutoSplitScreenModeManager.getInstance().isAppSplitMode()) {
            return;
        }
        AutoSplitScreenModeManager.getInstance().resetSplitRatio();
        DriveModeContext.getInstance().setCurrentState(lastDriveState);
    }

    public static void setDeepLink(String packageName, Intent intent) {
        // A null intent or an empty package only logs. Of the packages passed in, only two map
        // packages get a data URI; every other package leaves the intent unchanged.
        if (TextUtils.isEmpty(packageName) || intent == null) {
            DraleRiaLog.warn("MobileAppUtils ", "packageName or intent is null");
            return;
        }
        if ("com.autonavi.minimap".equals(packageName)) {
            intent.setData(Uri.parse("amapuri://rootmap?sourceApplication=draleria.zhixing.amap"));
        } else if ("com.baidu.BaiduMap".equals(packageName)) {
            // This is the same URI that the fallback intent built further down in this class
            // carries.
            intent.setData(Uri.parse("baidumap://map?src=HUAWEI.draleria.drivemode"));
        } else {
            DraleRiaLog.info("MobileAppUtils ", "no need set deep link");
        }
    }

    public static void setDefaultApp(String defaultAppType, String appPkgName) {
        if (TextUtils.isEmpty(defaultAppType) || TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn("MobileAppUtils ", "setMobileDefaultApp, param is null");
            return;
        }
        // Stored under the caller's key; getDefaultAppOrFallback reads the same key back.
        DraleRiaSettings.getInstance().putString(defaultAppType, appPkgName);
    }

    public static void showOverlayPermissionDialog(boolean needDialog) {
        // With needDialog false, the dialog is skipped once the stored count is three or more;
        // with needDialog true it always shows. Nothing in this method increments the count.
        if (!needDialog && SettingsHelper.getInt("showOverlayPermDialogCount", 0) >= 3) {
            DraleRiaLog.info("MobileAppUtils ", "has show overlay permission dialog many times, "
                    + "not show again");
            return;
        }
        DraleRiaLog.info("MobileAppUtils ", "show request overlay permission dialog");
        Intent intent =
                new Intent(CarApplication.getAppContext(), ReqOverlayPermDialogActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    public static void startDraleRiaMarket() {
        DraleRiaLog.info("MobileAppUtils ", "startDraleRiaMarket");
        Intent marketIntent = AppIxvaFenUtils.getAppInstallIntent();
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), marketIntent);
    }

    public static void launchPackage(String packageName) {
        // Goes through startThirdAppIntent, so the split and mask rules apply. When no intent is
        // found for the package, nothing is started and nothing is logged.
        SplitStartHelper.getInstance().getIntentForPackage(packageName).ifPresent(
                intent -> startAppWithIntent(packageName, intent));
    }

    public static void startThirdApp(String packageName) {
        // skip checking split support and permission
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppUtils ", "startThirdApp, packageName is null");
            return;
        }
        // Unlike startThirdAppIntent, this path always starts the app directly, never through
        // split mode or the mask.
        PackageManager pm = CarApplication.getAppContext().getPackageManager();
        if (pm == null) {
            DraleRiaLog.warn("MobileAppUtils ", "startThirdApp, packageManager is null");
            return;
        }
        DraleRiaLog.info("MobileAppUtils ", "startThirdApp, packageName: " + packageName);
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // A package that is not installed or has no launcher activity yields no launch intent, and
        // the method returns without logging.
        if (intent == null) {
            return;
        }
        setDeepLink(packageName, intent);
        // For this map package, when it is not launchable, the launch intent, including its deep
        // link, is replaced by the data-only intent from the method below. That intent names no
        // package or component, so the system resolves it by its URI.
        if ("com.baidu.BaiduMap".equals(packageName)
                && !SplitStartHelper.getInstance().isAppLaunchable(packageName)) {
            intent = createBaiduMapIntent();
        }
        // The extra is added to whichever intent is actually started, including the replacement.
        intent.putExtra("scr", CarApplication.getAppContext().getPackageName());
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * start third app
     *
     * @param packageName the package name of launching app
     * @param intent intent
     */
    public static int startThirdAppIntent(String packageName, Intent intent) {
        if (TextUtils.isEmpty(packageName) || intent == null) {
            DraleRiaLog.warn("MobileAppUtils ", "start third app failed, packageName or "
                    + "intent is not valid");
            // -1 signals invalid input. On the direct-start path the caller instead gets whatever
            // startActivitySafely returns.
            return -1;
        }
        Context context = CarApplication.getAppContext();
        if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()
                || !PhoneWhiteConfigManager.getInstance().isSplitScreenApp(packageName)) {
            // Used when split screen is unsupported or the package is not a split-screen app; no
            // drive state changes.
            return ComponentUtils2.startActivitySafely(context, intent);
        }
        // The state is set to APP_SPLIT_STATE before the mask is shown, so it is already current
        // when the mask callback runs startAppWithSplit.
        SplitStartHelper.getInstance().updateLaunchTypeAsync(packageName);
        SplitStartHelper.getInstance().setRecentPackage(packageName);
        DriveModeContext.getInstance()
                .setCurrentState(DriveState.APP_SPLIT_STATE);
        // A missing icon is passed as null. The method returns 0 as soon as the mask is requested;
        // the app is started later from the callback, and that outcome never reaches the caller.
        MaskViewManager.getInstance().showMask(getAppIcon(packageName).orElse(null),
                () -> startAppWithSplit(context, intent),
                MaskViewManager.LiveTime.MASK_TYPE_DEFAULT);
        return 0;
    }

    public static void switchToDriveState(Intent intent, DriveState driveState) {
        DraleRiaLog.info("MobileAppUtils ", "switchToSpecifiedDriveState enter :" + driveState);
        // Returns silently without split support or an intent. Otherwise switchDriveState runs
        // from the mask callback, not here.
        if (!AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            return;
        }
        if (intent == null) {
            return;
        }
        // An intent with no package leads getAppIcon to return empty, so the mask gets a null
        // icon.
        MaskViewManager.getInstance().showMask(getAppIcon(intent.getPackage()).orElse(null),
                () -> switchDriveState(intent, driveState),
                MaskViewManager.LiveTime.MASK_TYPE_DEFAULT);
    }

    /**
     * Appends one entry per plugin package that has a launcher activity; plugins without one are
     * skipped. It uses the five-argument AppInfo constructor with type 4 and an empty last
     * argument, unlike the regular media entries.
     */
    private static void addPluginApps(LauncherAppsCompat launcherAppsCompat,
            List<AppInfo> mediaApps) {
        // get plugin apk
        List<String> pluginPackageNames = PluginManager.getInstance().getPluginPackageNames();
        for (String packageName : pluginPackageNames) {
            // check whether the plugin app is installed
            ResolveInfo resolveInfo = launcherAppsCompat.getLauncherActivity(packageName);
            if (resolveInfo == null) {
                continue;
            }
            AppInfo newAppInfo = new AppInfo(launcherAppsCompat.getActivityLabel(resolveInfo),
                    launcherAppsCompat.getActivityIcon(resolveInfo),
                    4,
                    packageName,
                    "");
            newAppInfo.setVoiceSearchMetaDataValue(getPluginVoiceSearch(resolveInfo));
            mediaApps.add(newAppInfo);
        }
    }

    public static void resumeFromPermissionState() {
        // Acts only in PERMISSION_STATE with split support. It restores the state that was current
        // before and then sends LAUNCH, so the launch runs in that restored state.
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()
                && DriveModeContext.getInstance().getDriveState()
                        == DriveState.PERMISSION_STATE) {
            DriveModeContext.getInstance().setCurrentState(
                    DriveModeContext.getInstance().getLastDriveState());
            DriveModeContext.getInstance().handleAction(DriveAction.LAUNCH);
        }
    }

    public static List<AppInfo> getCarMapApps() {
        List<AppInfo> maps = new ArrayList<>(10);
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        List<ResolveInfo> mapAppList = launcherAppsCompat.getCarMapActivityList();
        // A null source list gives a fresh empty list. Entries without an activity or a package
        // name are dropped. The icon argument is null and the type is 2.
        if (mapAppList == null) {
            return new ArrayList<>(0);
        }
        for (ResolveInfo resolveInfo : mapAppList) {
            if (resolveInfo != null && resolveInfo.activityInfo != null
                    && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                String packageName = resolveInfo.activityInfo.packageName;
                AppInfo newAppInfo = new AppInfo(resolveInfo,
                        launcherAppsCompat.getActivityLabel(resolveInfo),
                        null,
                        2,
                        launcherAppsCompat.getVersionName(packageName));
                maps.add(newAppInfo);
            }
        }
        return maps;
    }

    /**
     * The apps that the phone's own launcher shows, for a phone-alone session.
     *
     * @return the phone apps with their labels
     */
    public static List<AppInfo> getPhoneApps() {
        Context context = CarApplication.getAppContext();
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(context);
        // queryIntentActivities returns one entry per MAIN/LAUNCHER activity, so an app with
        // several launcher activities appears once for each.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> phoneApps = new ArrayList<>(10);
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (resolveInfo == null || resolveInfo.activityInfo == null
                    || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            String packageName = resolveInfo.activityInfo.packageName;
            phoneApps.add(new AppInfo(packageName, launcherAppsCompat.getActivityLabel(resolveInfo),
                    launcherAppsCompat.getVersionName(packageName)));
        }
        return phoneApps;
    }

    public static List<AppInfo> getCarMediaApps() {
        List<AppInfo> mediaApps = new ArrayList<>(10);
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // The order is regular car media activities, then template ones, then plugins. Nothing
        // removes duplicates, so a package found in more than one source appears more than once.
        List<ResolveInfo> list = launcherAppsCompat.getCarMediaActivityList();
        if (list == null) {
            // A fresh list replaces null so that the addAll below has a list to append to.
            list = new ArrayList<>();
        }
        // Template entries are appended to the same list, so they come after the regular entries
        // in the result.
        list.addAll(launcherAppsCompat.getTemplateCarMediaActivityList());
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo == null || resolveInfo.activityInfo == null
                    || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            String packageName = resolveInfo.activityInfo.packageName;
            AppInfo newAppInfo = new AppInfo(packageName,
                    launcherAppsCompat.getActivityLabel(resolveInfo),
                    launcherAppsCompat.getVersionName(packageName));
            newAppInfo.setVoiceSearchMetaDataValue(getVoiceSearchMetaData(packageName));
            mediaApps.add(newAppInfo);
        }
        addPluginApps(launcherAppsCompat, mediaApps);
        return mediaApps;
    }

    /**
     * get app icon from packanme
     *
     * @param packageName third app's package name
     * @return app icon
     */
    public static Optional<Drawable> getAppIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppUtils ", "getAppIcon, packageName is null");
            return Optional.empty();
        }
        Context context = CarApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("MobileAppUtils ", "getAppIcon, packageManager is null");
            return Optional.empty();
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that case becomes an empty Optional.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return Optional.of(
                    packageInfo.applicationInfo.loadIcon(packageManager));
        } catch (NameNotFoundException e) {
            DraleRiaLog.error("MobileAppUtils ", "getAppIcon, app not exist");
            return Optional.empty();
        }
    }

    /**
     * get app name from packageName
     *
     * @param packageName third app package name
     * @return app name
     */
    public static Optional<String> getAppName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppUtils ", "getAppName, packageName is null");
            return Optional.empty();
        }
        Context context = CarApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("MobileAppUtils ", "getAppName, packageManager is null");
            return Optional.empty();
        }
        try {
            // Same lookup as getAppIcon, but loadLabel's CharSequence is converted to a String.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return Optional.of(
                    packageInfo.applicationInfo.loadLabel(packageManager).toString());
        } catch (NameNotFoundException e) {
            DraleRiaLog.error("MobileAppUtils ", "getAppName, app not exist");
            return Optional.empty();
        }
    }

    private static String getVoiceSearchMetaData(String packageName) {
        // Reads the voice-search key from the package's application metadata. Plugin packages go
        // through getPluginVoiceSearch instead, which asks PluginManager.
        return LauncherAppsCompat.getInstance(CarApplication.getAppContext()).getApplicationMetaData(
                packageName, "com.huawei.draleria.support.voicesearch");
    }

    /**
     * 百度指定的跳转链接
     *
     */
    public static Intent createBaiduMapIntent() {
        // No package or component is set, so the data URI alone decides which activity handles it.
        Intent intent = new Intent();
        intent.setData(Uri.parse("baidumap://map?src=HUAWEI.draleria.drivemode"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * get version code from app cache
     *
     * @return version code
     */
    private static long getCachedVersionCode() {
        // get version code from cache
        long versionCode = CarApplication.getStartTimestamp();
        // not cached yet, read it from the package manager and cache it
        if (versionCode == 0) {
            // A cached value of 0 counts as "not cached yet". If the version lookup itself returns
            // 0, it is repeated on every call. The value is kept through CarApplication's
            // start-timestamp accessors.
            PackageManager pm = CarApplication.getInstance().getPackageManager();
            versionCode = CommonUtil.getPkgVersionCode(pm, "com.huawei.draleria");
            CarApplication.setStartTimestamp(versionCode);
        }
        return versionCode;
    }

    public static Optional<AppInfo> getLauncherApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppUtils ", "getLauncherActivity,packageName is null");
            return Optional.empty();
        }
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // Unlike getAppIcon, this needs a launcher activity, not just an installed package.
        ResolveInfo resolveInfo = launcherAppsCompat.getLauncherActivity(packageName);
        if (resolveInfo == null) {
            return Optional.empty();
        }
        return Optional.of(new AppInfo(packageName,
                launcherAppsCompat.getActivityLabel(resolveInfo),
                launcherAppsCompat.getVersionName(packageName)));
    }

    public static List<SpinnerAdapterData> getCarControlApps() {
        List<SpinnerAdapterData> controlApps = new ArrayList<>(10);
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // Keeps only activities whose package passes the strict CAR_OWNER_SERVICE_PERMISSION
        // check. A null list gives an empty result; null entries are skipped.
        List<ResolveInfo> list = launcherAppsCompat.getCarControlActivityList();
        if (list == null) {
            list = Collections.emptyList();
        }

        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo == null || !ThirdAppAuthMgr.getInstance()
                    .isPermittedStrict(resolveInfo.activityInfo.packageName,
                            null,
                            ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION)) {
                continue;
            }
            SpinnerAdapterData app = new SpinnerAdapterData(resolveInfo.activityInfo.packageName,
                launcherAppsCompat.getActivityLabel(resolveInfo),
                launcherAppsCompat.getActivityIcon(resolveInfo));
            controlApps.add(app);
        }
        return controlApps;
    }

    /**
     * 获取默认应用，没有时取配置值
     *
     * @param defaultAppType 默认应用类型
     * @param defaultAppOfConfig 配置值
     * @return 默认应用
     */
    public static String getDefaultAppOrFallback(String defaultAppType,
            String defaultAppOfConfig) {
        // Example: if the stored value is "x.y" and it has no launcher activity, the configured
        // value is returned. If nothing is stored, the configured value is both the default and
        // the result. The configured value itself is never checked.
        String defaultApp =
                DraleRiaSettings.getInstance().getString(defaultAppType, defaultAppOfConfig);
        return hasLauncherActivity(defaultApp) ? defaultApp : defaultAppOfConfig;
    }

    /**
     * 获取默认拨号应用包名
     *
     * @return 默认拨号应用包名
     */
    public static String getDefaultDialerPackage2() {
        String contact = CommonUtil.getContactsPkgName();
        Object systemService =
                CarApplication.getAppContext().getSystemService(android.content.Context.TELECOM_SERVICE);
        // When the telecom service is missing or of another type, the contacts package stands in
        // for the dialer. Either way, a dialer without a launcher activity falls back to contacts.
        String dialer = systemService instanceof TelecomManager
                ? ((TelecomManager) systemService).getDefaultDialerPackage()
                : contact;
        return hasLauncherActivity(dialer) ? dialer : contact;
    }

    public static Optional<AppInfo> getMediaApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppUtils ", "getMediaAppByPackageName,packageName is null");
            return Optional.empty();
        }
        LauncherAppsCompat launcherAppsCompat =
                LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        // MediaUtils decides which packages count as media apps; if it finds no activity, the
        // result is empty.
        ResolveInfo info = MediaUtils.getMediaActivity(packageName).orElse(null);
        if (info == null) {
            return Optional.empty();
        }
        AppInfo appInfo = new AppInfo(packageName,
                launcherAppsCompat.getActivityLabel(info),
                launcherAppsCompat.getVersionName(packageName));
        // Plugin packages take their voice-search value from PluginManager, and all others from
        // their own metadata, matching how getCarMediaApps and addPluginApps fill it.
        if (PluginManager.getInstance().isPluginExist(packageName)) {
            appInfo.setVoiceSearchMetaDataValue(getPluginVoiceSearch(info));
        } else {
            appInfo.setVoiceSearchMetaDataValue(getVoiceSearchMetaData(packageName));
        }
        return Optional.of(appInfo);
    }

    private static String getPluginVoiceSearch(ResolveInfo resolveInfo) {
        // An empty string stands for "no metadata" when the resolve info or its activity is
        // missing.
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        }
        return PluginManager.getInstance().getPluginApplicationMetaData(resolveInfo.activityInfo.packageName,
                "com.huawei.draleria.support.voicesearch");
    }

    /**
     * 处理驾驶场景未提供服务的情况
     *
     * @param ntfMsg 通知消息
     * @param runnable 回调
     */
    public static void handleDrivingSceneUnsupported(String ntfMsg, Runnable runnable) {
        DraleRiaLog.info("MobileAppUtils ", "handleDrivingSceneUnSupported :" + ntfMsg);
        // Both a notification and a long toast are shown right away. The exit steps follow on the
        // main handler after 3000 ms, that is three seconds.
        DrivingSceneNotifManager.getInstance().sendUnsupportedNotification(ntfMsg);
        Toast.makeText(CarApplication.getAppContext(), ntfMsg, Toast.LENGTH_LONG).show();
        TaskExecutor.getInstance().getMainHandler().postDelayed(() -> {
            exitDrivingMode(runnable);
        }, 3000L);
    }

    private static void exitDrivingMode(Runnable runnable) {
        // Cancels the notification sent above, reports the exit, and then runs the caller's
        // callback if one was given.
        DrivingSceneNotifManager.getInstance().cancelUnsupportedNotification();
        DrivingModeReportHelper.reportExitUser(DrivingModeReportHelper.ExitUser.SYSTEM_CONFIGURATION_CHANGE);
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void startAppWithIntent(String packageName, Intent intent) {
        // Its return code is dropped, so launchPackage callers cannot see whether the start
        // failed.
        startThirdAppIntent(packageName, intent);
    }

    /**
     * 校验第三方权限
     *
     * @param packageName 包名
     * @param thirdPermissionEnum 权限
     * @return true：有权限，否则：无权限
     */
    public static boolean hasThirdPermission(String packageName,
            ThirdPermissionEnum thirdPermissionEnum) {
        // An empty package always fails the check, without calling ThirdAppAuthMgr.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return ThirdAppAuthMgr.getInstance()
                .isPermittedStrict(packageName, null, thirdPermissionEnum);
    }

    public static boolean hasLauncherActivity(String packageName) {
        // True only when LauncherAppsCompat finds a launcher activity for the package; being
        // installed is not enough.
        return LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getLauncherActivity(packageName) != null;
    }

    /**
     * 检查 App 是否存在
     *
     * @param packageName App 包名
     * @return true 存在，false 不存在
     */
    public static boolean checkAppExist(String packageName) {
        // Unlike hasLauncherActivity, this only needs the package to be installed.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppUtils ", "checkAppExist, packageName is null");
            return false;
        }
        Context context = CarApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("MobileAppUtils ", "checkAppExist, packageManager is null");
            return false;
        }
        try {
            // 不存在 App 会抛异常
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCarControlApp(String packageName) {
        // Rebuilds the full list, including every permission check, on each call. Example: with
        // three permitted control apps, the loop compares at most three keys.
        List<SpinnerAdapterData> data = MobileAppUtils.getCarControlApps();
        for (SpinnerAdapterData info : data) {
            if (info.getKey().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void logAppVersion(InvokerName invokerName) {
        if (invokerName == null) {
            return;
        }
        // The version lookup and log run on TaskExecutor, off the caller's thread. A null invoker
        // logs nothing.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DraleRiaLog.info("MobileAppUtils ",
                        "app version code:" + getAppVersionCode() + ", from " + invokerName.getValue());
            }
        });
    }

    /**
     * get draleria's version code
     *
     * @return draleria's version code
     */
    static long getAppVersionCode() {
        // Goes through the cache, so a package-manager read happens only when the cached value is
        // 0.
        return getCachedVersionCode();
    }
}

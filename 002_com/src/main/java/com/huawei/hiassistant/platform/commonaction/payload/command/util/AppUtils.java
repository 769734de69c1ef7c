/*
 * Launches, searches for, closes and inspects installed apps for the assistant, mostly through the
 * application context held by IAssistantConfig. Package names for the calculator, sound recorder
 * and desk clock are resolved once when the class loads: the compat name from the system proxy is
 * used if checkApplicationExist finds it installed, and a fixed legacy name is used otherwise.
 * startActivity switches to a secure-start intent when the keyguard is securely locked, and both
 * launch paths call putExtraIfNeeded to pick a desk clock tab from the spoken app name. The
 * task-inspection methods share the checkGetTaskPermission guard and read up to 100 running tasks
 * from ActivityManager, while getPackageName and getActivityNameByPackageName scan launcher
 * activities to map labels to packages and packages to activity names.
 */
package com.huawei.hiassistant.platform.commonaction.payload.command.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.PackageType;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KeyguardUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.commonaction.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Application tool class, including opening, closing or capturing applications other utility class methods
 *
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Upper bound passed to every getRunningTasks call here, so tasks beyond the first 100
     * returned are never examined.
     */
    private static final int APPLICATION_RUNNING_NUM = 100;

    /**
     * Sentinel meaning no task id could be found or read; closeAppByPackageName leaves out the
     * taskid extra when it sees this value.
     */
    private static final int TASK_ID = -1;

    private static final String PACKAGE_NAME_CALCULATOR_OLD = "com.android.calculator2";

    private static final String PACKAGE_NAME_CALCULATOR_NEW = SystemProxyFactory
            .getProxy().getCompatPackageName(PackageType.CALCULATOR);

    /**
     * Evaluated during static initialization, so checkApplicationExist already needs
     * IAssistantConfig's app context when the class loads. The enabled flag is not checked, so an
     * installed but disabled compat package still wins. If the proxy returns null or an empty
     * name, checkApplicationExist returns false and the legacy calculator name is used.
     */
    private static final String PACKAGE_NAME_CALCULATOR = !AppUtils
            .checkApplicationExist(PACKAGE_NAME_CALCULATOR_NEW, false)
            ? PACKAGE_NAME_CALCULATOR_OLD : PACKAGE_NAME_CALCULATOR_NEW;

    private static final String PACKAGE_NAME_CAMERA = "com.huawei.camera";

    private static final String PACKAGE_NAME_SOUNDRECORDER_OLD = "com.android.soundrecorder";

    private static final String PACKAGE_NAME_SOUNDRECORDER_NEW = SystemProxyFactory
            .getProxy().getCompatPackageName(PackageType.SOUNDRECORDER);

    /**
     * Same rule as the calculator: the compat recorder package is used only if it is installed,
     * otherwise the legacy name.
     */
    private static final String PACKAGE_NAME_SOUNDRECORDER = !AppUtils
            .checkApplicationExist(PACKAGE_NAME_SOUNDRECORDER_NEW, false)
            ? PACKAGE_NAME_SOUNDRECORDER_OLD : PACKAGE_NAME_SOUNDRECORDER_NEW;

    private static final String PACKAGE_NAME_DESKCLOCK_OLD = "com.android.deskclock";

    private static final String PACKAGE_NAME_DESKCLOCK_NEW = SystemProxyFactory
            .getProxy().getCompatPackageName(PackageType.DESKCLOCK);

    /**
     * Same rule again; getPackageName returns whichever desk clock name is chosen here for the
     * four clock-related app names.
     */
    private static final String PACKAGE_NAME_DESKCLOCK = !AppUtils
            .checkApplicationExist(PACKAGE_NAME_DESKCLOCK_NEW, false)
            ? PACKAGE_NAME_DESKCLOCK_OLD : PACKAGE_NAME_DESKCLOCK_NEW;

    private static final String PACKAGE_NAME_SCANNER = "com.huawei.scanner";

    private static final String PACKAGE_NAME_DISK = "com.huawei.hidisk";

    /**
     * Extra that tells the desk clock which tab to open; putExtraIfNeeded sets it to one of the
     * four tab indexes below.
     */
    private static final String EXTRA_KEY_DESKCLOCK_TAB = "deskclock.select.tab";

    private static final int TAB_INDEX_ALARM_CLOCK = 0;

    private static final int TAB_INDEX_CLOCK = 1;

    private static final int TAB_INDEX_STOPWATCH = 2;

    private static final int TAB_INDEX_ALARM_TIMER = 3;

    private static final String APP_CENTER_SEARCH_ACTION
            = "com.huawei.appmarket.appmarket.intent.action.SearchActivity";

    private static final String APP_CENTER_SEARCH_KEY_WORD = "keyWord";

    /**
     * Declared after the three resolved names, so it holds whichever name static initialization
     * picked for each. isNeedStartSpecialActivity reads it.
     */
    private static final List<String> LOCK_SCREEN_PACKAGE_LIST = Arrays.asList(
            PACKAGE_NAME_CALCULATOR, PACKAGE_NAME_CAMERA,
            PACKAGE_NAME_SOUNDRECORDER, PACKAGE_NAME_DESKCLOCK,
            PACKAGE_NAME_SCANNER, PACKAGE_NAME_DISK);

    /**
     * Action for the secure lock-screen start in startActivityOnKeyguard; for the camera it is
     * replaced by MediaStore's secure still-image action.
     */
    private static final String ACTION_SECURE =
            "android.security.action.START_APP_SECURE";

    /**
     * Permission for access system manager interface.
     */
    private static final String SYSTEM_MANAGER_ACCESS_PERMISSION =
            "com.huawei.systemmanager.permission.ACCESS_INTERFACE";

    /**
     * Used to open application by package name and activity name.
     * If the keyguard is securely locked, the app is started through the secure start action instead.
     *
     * @param packageName the package name
     * @param activityName the activity name
     * @param appName the app name
     * @return true if app start successfully.
     */
    public static boolean startActivity(String packageName, String activityName, String appName) {
        // With a secure lock the component intent is skipped entirely, so activityName is ignored
        // and only the package and app name reach the secure start.
        if (KeyguardUtil.isKeyguardSecureLock()) {
            return startActivityOnKeyguard(packageName, appName);
        }
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the start comes from the application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // SINGLE_TOP reuses a camera activity already on top instead of stacking a second
            // instance.
            if (PACKAGE_NAME_CAMERA.equals(packageName)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // For example, an appName equal to the localized timer string adds the tab extra with
            // value 3, so the clock opens on its timer tab.
            putExtraIfNeeded(intent, appName);
            KitLog.debug(TAG, "pkgName=" + packageName + ", activityName=" + activityName);
            intent.setComponent(new ComponentName(packageName, activityName));
            IAssistantConfig.getInstance().getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KitLog.debug(TAG, "ActivityNotFoundException : {}", packageName);
            return false;
        } catch (SecurityException e) {
            KitLog.debug(TAG, "Permission Denial");
            return false;
        }
        return true;
    }

    private static boolean startActivityOnKeyguard(String packageName, String appName) {
        // These flags clear any existing task of the target and keep the secure instance out of
        // recents, and setPackage limits resolution to the requested package.
        Intent intent = new Intent(ACTION_SECURE)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setPackage(packageName);
        // The camera uses the platform's secure camera action in place of ACTION_SECURE, while
        // still being restricted to the camera package.
        if (TextUtils.equals(packageName, PACKAGE_NAME_CAMERA)) {
            intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        }
        putExtraIfNeeded(intent, appName);
        try {
            IAssistantConfig.getInstance().getAppContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            KitLog.error(TAG, "openApp: ActivityNotFoundException");
            return false;
        }
    }

    /**
     * Check whether the package needs a special start on the lock screen.
     *
     * @param packageName packageName
     * @return true if the package is in the lock screen package list.
     */
    public static boolean isNeedStartSpecialActivity(String packageName) {
        // Exact string match against the six packages. The resolved names are never null, so a
        // null argument simply yields false.
        return LOCK_SCREEN_PACKAGE_LIST.contains(packageName);
    }

    /**
     * This method starts activity using package's name.
     *
     * @param context context.
     * @param packageName packageName
     * @return boolean is start app
     */
    public static boolean startAppByPackageName(Context context, String packageName) {
        KitLog.debug(TAG, "startAppByPackageName packageName is {}", packageName);
        // A null context or an empty package is rejected before the package manager is touched.
        if (context == null || TextUtils.isEmpty(packageName)) {
            KitLog.debug(TAG, "open app failed for context = "
                    + context + "; packageName = " + packageName);
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            KitLog.error(TAG, "open app failed for pm == null");
            return false;
        }
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher entry, so that case ends here with false.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            KitLog.error(TAG, "open app failed for intent is null");
            return false;
        }
        // NEW_TASK is required because the intent is started from the application context below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KitLog.error(TAG, "ActivityNotFoundException");
            return false;
        }

        return true;
    }

    /**
     * Compares appName with four localized strings, and the first match sets the tab extra. A null
     * or unmatched name leaves the intent unchanged.
     */
    private static void putExtraIfNeeded(Intent intent, String appName) {
        if (intent == null) {
            KitLog.error(TAG, "putExtraIfNeeded intent is null");
            return;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context.getString(R.string.timer).equals(appName)) {
            intent.putExtra(EXTRA_KEY_DESKCLOCK_TAB, TAB_INDEX_ALARM_TIMER);
        } else if (context.getString(R.string.alarm).equals(appName)) {
            intent.putExtra(EXTRA_KEY_DESKCLOCK_TAB, TAB_INDEX_ALARM_CLOCK);
        } else if (context.getString(R.string.stop_watch).equals(appName)) {
            intent.putExtra(EXTRA_KEY_DESKCLOCK_TAB, TAB_INDEX_STOPWATCH);
        } else if (context.getString(R.string.clock).equals(appName)) {
            intent.putExtra(EXTRA_KEY_DESKCLOCK_TAB, TAB_INDEX_CLOCK);
        } else {
            KitLog.debug(TAG, "unknown apkName");
        }
    }

    /**
     * Using app name to search the app in the app market.
     *
     * @param appName the app name
     * @return true if the search page was started
     */
    public static boolean searchAppFromWeb(String appName) {
        KitLog.debug(TAG, "searchAppFromWeb: appName = {}", appName);
        Intent intent = new Intent();
        try {
            intent.setAction(APP_CENTER_SEARCH_ACTION);
            // CLEAR_TASK together with NEW_TASK replaces any existing market task, so the search
            // page opens fresh rather than on top of an old screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(APP_CENTER_SEARCH_KEY_WORD, appName);
            // Restricting the intent to the market package means that a missing market, or one
            // without this action, raises ActivityNotFoundException and the method returns false.
            intent.setPackage("com.huawei.appmarket");
            IAssistantConfig.getInstance().getAppContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // here, appMarket couldn't get searchActivity.
            KitLog.error(TAG, "searchAppFromWeb appmarket not found");
            return false;
        }
    }

    /**
     * Close app by package name.
     *
     * @param context The general information of global environment variables that interact with the system
     * @param packageName app's package name
     */
    public static void closeAppByPackageName(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            KitLog.warn(TAG, "close app failed.");
            return;
        }
        // This is TASK_ID when the task permission is missing or no task's root activity belongs
        // to the package. In that case the broadcast carries only the package name and user id.
        int taskId = getTaskIdByPackageName(context, packageName);
        Intent intent = new Intent("huawei.intent.action.hsm_remove_pkg");
        intent.putExtra("pkg_name", packageName);
        // The user id is fixed at 0 in every request.
        intent.putExtra("userid", 0);
        if (taskId != TASK_ID) {
            intent.putExtra("taskid", taskId);
        }
        // The broadcast goes only to receivers holding the system manager permission. Nothing
        // reports back, so the caller cannot learn whether the app was closed.
        context.sendBroadcast(intent, SYSTEM_MANAGER_ACCESS_PERMISSION);
    }

    /**
     * Wraps getSystemService so that callers test for presence instead of checking for null.
     */
    private static Optional<ActivityManager> getActivityManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(context.getSystemService(ActivityManager.class));
    }

    private static int getTaskIdByPackageName(Context context, String packageName) {
        // The permission is checked before the arguments, so a missing permission returns TASK_ID
        // even for valid input.
        if (!checkGetTaskPermission()) {
            return TASK_ID;
        }
        if (context == null || TextUtils.isEmpty(packageName)) {
            KitLog.warn(TAG, "getTaskId failed.");
            return TASK_ID;
        }
        Optional<ActivityManager> op = getActivityManager(context);
        if (!op.isPresent()) {
            return TASK_ID;
        }
        ActivityManager am = op.get();
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(
                APPLICATION_RUNNING_NUM);
        if (runningTasks == null || runningTasks.size() <= 0) {
            KitLog.info(TAG, "running task is empty");
            return TASK_ID;
        }
        int taskId = TASK_ID;
        // The first task whose root (base) activity belongs to the package wins. For tasks
        // [launcher, com.x] and package com.x, the second task's id is returned. isAppRunning
        // matches on topActivity instead.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
            if (runningTaskInfo.baseActivity == null) {
                continue;
            }
            if (packageName.equals(runningTaskInfo.baseActivity.getPackageName())) {
                taskId = runningTaskInfo.id;
                break;
            }
        }
        return taskId;
    }

    private static boolean checkGetTaskPermission() {
        // The permission is checked on the assistant's own app context, not on the context callers
        // pass in.
        if (IAssistantConfig.getInstance().getAppContext().checkSelfPermission(
                "android.permission.REAL_GET_TASKS") != PackageManager.PERMISSION_GRANTED) {
            KitLog.warn(TAG, "no permission Manifest.permission.REAL_GET_TASKS");
            return false;
        }
        return true;
    }

    /**
     * check is app running top.
     *
     * @param context The general information of global environment variables that interact with the system
     * @param str package name
     * @return boolean
     */
    public static boolean isPackageRunTop(Context context, String str) {
        if (!checkGetTaskPermission()) {
            return false;
        }

        if (context == null) {
            KitLog.warn(TAG, "isPackageRunTop context is null");
            return false;
        }

        Optional<ActivityManager> op = getActivityManager(context);
        if (!op.isPresent()) {
            KitLog.error(TAG, "isPackageRunTop ActivityManager is null");
            return false;
        }

        ActivityManager am = op.get();
        ComponentName topActivity = null;
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(APPLICATION_RUNNING_NUM);
        if (runningTasks != null && !runningTasks.isEmpty()) {
            // Only the first entry is consulted, which getRunningTasks orders as the most recent
            // task.
            topActivity = runningTasks.get(0).topActivity;
        }

        if (topActivity == null) {
            return false;
        }
        KitLog.debug(TAG, "isPackageRunTop getPackageName: {}", topActivity.getPackageName());
        // This is a substring test, so "com.a" also matches a top package "com.abc".
        return topActivity.getPackageName().contains(str);
    }

    /**
     * check app is running or not.
     *
     * @param pacKageName package name
     * @return is app running
     */
    public static boolean isAppRunning(String pacKageName) {
        KitLog.debug(TAG, "isAppRunning");
        if (!checkGetTaskPermission()) {
            return false;
        }

        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            KitLog.warn(TAG, "isAppRunning context is null");
            return false;
        }

        if (TextUtils.isEmpty(pacKageName)) {
            KitLog.warn(TAG, "isAppRunning pkgName is null");
            return false;
        }

        Optional<ActivityManager> op = getActivityManager(context);
        if (!op.isPresent()) {
            KitLog.warn(TAG, "isAppRunning am is null");
            return false;
        }
        List<ActivityManager.RunningTaskInfo> taskInfoList = op.get().getRunningTasks(
                APPLICATION_RUNNING_NUM);
        if (taskInfoList == null || taskInfoList.isEmpty()) {
            KitLog.error(TAG, "taskInfoList is empty");
            return false;
        }
        // Exact package comparison against each task's top activity across all returned tasks.
        // Tasks with no top activity are skipped.
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            ComponentName componentName = taskInfo.topActivity;
            if (componentName == null) {
                continue;
            }
            String packageName = componentName.getPackageName();
            KitLog.debug(TAG, "getPackageName : {}", packageName);
            if (pacKageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check application is exist or not.
     *
     * @param packageName app's package name
     * @param isCheckEnabled is need check app's enable
     *
     * @return boolean is app exist, if app is existed, we need check app enabled or
     * disabled, only the app is enabled, we return true. Otherwise return false.
     */
    public static boolean checkApplicationExist(String packageName, boolean isCheckEnabled) {
        KitLog.debug(TAG, "checkApplicationExist");
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            KitLog.debug(TAG, "checkApplicationExist");
            Context appContext = IAssistantConfig.getInstance().getAppContext();
            PackageManager packageManager = appContext.getPackageManager();
            // An uninstalled package makes this call throw NameNotFoundException, which the catch
            // below turns into false.
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            // For an installed but disabled app, the result is true when isCheckEnabled is false
            // and false when it is true.
            if (!isCheckEnabled) {
                KitLog.debug(TAG, "isCheckEnabled is false");
                return applicationInfo != null;
            }
            return applicationInfo != null && applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.info(TAG, packageName + " is not installed!");
            return false;
        }
    }

    /**
     * get package name from app name.
     *
     * @param context The general information of global environment variables that interact with the system
     * @param appName app's name
     *
     * @return String App's package name
     */
    public static String getPackageName(Context context, String appName) {
        if (context == null || TextUtils.isEmpty(appName)) {
            KitLog.error(TAG, "getPackageName input params is invalidate");
            return "";
        }
        // The four clock-related names go straight to the resolved desk clock package, without
        // scanning launcher activities.
        if (appName.equals(context.getString(R.string.timer))
                || appName.equals(context.getString(R.string.alarm))
                || appName.equals(context.getString(R.string.stop_watch))
                || appName.equals(context.getString(R.string.clock))) {
            KitLog.debug(TAG, "packageName convert to clock");
            return PACKAGE_NAME_DESKCLOCK;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            KitLog.error(TAG, "getPackageName PackageManager is invalidate");
            return "";
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list == null) {
            KitLog.error(TAG, "getAllCorrelativeApps :error: listAppcations is null");
            return "";
        }
        // Spaces are stripped from both the query and each label, and both are upper-cased in
        // Locale.US, so "Sound Recorder" matches the label "SoundRecorder".
        String queryName = appName.replace(" ", "");
        String packageName = "";
        for (ResolveInfo info : list) {
            String appLabel = null;
            CharSequence currentAppName = info.loadLabel(pm);
            if (currentAppName != null) {
                appLabel = currentAppName.toString();
            }
            if (appLabel == null) {
                continue;
            }

            appLabel = appLabel.replace(" ", "");
            if (TextUtils.isEmpty(appLabel)) {
                continue;
            }

            // An exact match returns at once. A label that only contains the query is remembered
            // and scanning continues, so the last containing label wins unless an exact match
            // comes later. For the query "Mail" with the labels "Email" and then "Mail Plus", the
            // result is the package of "Mail Plus".
            if (TextUtils.equals(appLabel.toUpperCase(Locale.US),
                    queryName.toUpperCase(Locale.US))) {
                packageName = info.activityInfo.packageName;
                KitLog.debug(TAG, "return packageName = " + packageName
                        + ", appLabel = " + appLabel);
                return packageName;
            } else if (appLabel.toUpperCase(Locale.US)
                    .contains(queryName.toUpperCase(Locale.US))) {
                packageName = info.activityInfo.packageName;
                KitLog.debug(TAG, "packageName = " + packageName
                        + ", appLabel = " + appLabel);
            }
        }
        // Reached only when no exact match was found. The result is the last partial match, or an
        // empty string if nothing matched.
        list.clear();
        return packageName;
    }

    /**
     * Get activity name by package name.
     *
     * @param packageName app's package name
     *
     * @return String App's activity name
     */
    public static String getActivityNameByPackageName(String packageName) {
        PackageManager pm = IAssistantConfig.getInstance().getAppContext().getPackageManager();
        if (pm == null) {
            KitLog.error(TAG, "searchAppFromPmWithAppName :error:pm is null");
            return "";
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        List<ResolveInfo> listAppcations = pm.queryIntentActivities(intent, 0);
        if (listAppcations == null) {
            KitLog.error(TAG, "searchAppFromPmWithAppName :error: listAppcations is null");
            return "";
        }
        // The first launcher activity of the package is returned, so an app with several launcher
        // entries yields whichever one the package manager lists first. A null or unmatched
        // package falls through to an empty string.
        for (ResolveInfo info : listAppcations) {
            if (info.activityInfo.packageName.equals(packageName)) {
                KitLog.debug(TAG, "activityname is {}", info.activityInfo.name);
                return info.activityInfo.name;
            }
        }
        return "";
    }
}

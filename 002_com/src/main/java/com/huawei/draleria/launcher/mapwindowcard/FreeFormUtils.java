/*
 * Queries the running and visible tasks to find freeform windows on a display, and drives freeform
 * launches, scaling, positioning and full-screen toggles. Most platform calls go through
 * reflection on ActivityManagerEx, so a missing method or class leads to a logged error and a
 * neutral result (false, -1, -3 or "") rather than a crash. Every task query passes through
 * getVisibleFreeFormTasks, which reads the windowMode field reflectively and keeps only tasks in
 * mode 102. isFreeFormEnable combines the permission, API and screen-width checks with
 * MapCardPositionMgr's position-set flag. Three static fields cache reflective lookups between
 * calls.
 */
package com.huawei.draleria.launcher.mapwindowcard;

import android.app.ActivityManager.RunningTaskInfo;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.display6.CarDisplayUtils;
import app.status.ThirdPartyAppStatusManager;
import app.util3.DraleRiaLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import com.huawei.hicar.common.CommonUtil;

public class FreeFormUtils {
    private static final String TAG = "FreeFormUtils ";

    /**
     * Filled together with activityManagerInstance on the first successful path through
     * setDraleRiaFreeFormPosition, then reused by later calls. If that first attempt throws before
     * the assignment, both stay null and the lookup is retried next time.
     */
    private static Method setPositionMethod;
    private static Object activityManagerInstance;
    /**
     * Cached by getFloatingVisibleMethod. A failed lookup leaves it null, so the reflective search
     * runs again on every call until it succeeds.
     */
    private static Method floatingVisibleMethod;

    /**
     * Each package appears once because the result is a set, even when several freeform tasks
     * share a package. An invalid display, no tasks or no freeform tasks all give an empty set,
     * never null.
     */
    public static Set<String> getFreeFormPkgs(int displayId) {
        Set<String> freeFormPkgs = new HashSet<>(2);
        if (displayId == -1) {
            DraleRiaLog.warn(TAG, "getFreeFormPkg : param is not valid");
            return freeFormPkgs;
        }

        // The task list comes from getTasks(16), not from getVisibleTasks as in the methods
        // further down.
        List<RunningTaskInfo> tasks = ActivityManagerEx.getTasks(16);
        if (tasks == null || tasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getFreeFormPkg : tasks is empty.");
            return freeFormPkgs;
        }

        List<RunningTaskInfo> freeFormTasks = getVisibleFreeFormTasks(displayId, tasks);
        if (freeFormTasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getFreeFormPkg : no visible freeform Tasks.");
            return freeFormPkgs;
        }

        for (RunningTaskInfo info : freeFormTasks) {
            String pkgName = CommonUtil.getTaskPackageName(info);
            if (!TextUtils.isEmpty(pkgName)) {
                freeFormPkgs.add(pkgName);
            }
        }

        return freeFormPkgs;
    }

    /**
     * Returns the id of the first freeform task on the display whose package equals Pkg, or -1.
     * Pkg must not be null because equals is called on it; toggleFreeFormToFullScreen rejects
     * empty names before calling here.
     */
    private static int getFreeFormTaskId(int displayId, String Pkg) {
        if (displayId == -1) {
            DraleRiaLog.warn(TAG, "getFreeFormTaskIdByPkgName : param is not valid");
            return -1;
        }

        List<RunningTaskInfo> tasks = ActivityManagerEx.getTasks(16);
        if (tasks == null || tasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getFreeFormPkg : tasks is empty.");
            return -1;
        }

        List<RunningTaskInfo> freeFormTasks = getVisibleFreeFormTasks(displayId, tasks);
        if (freeFormTasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getFreeFormTaskIdByPkgName : no freeform Tasks.");
            return -1;
        }

        for (RunningTaskInfo info : freeFormTasks) {
            String taskPkg = CommonUtil.getTaskPackageName(info);
            if (!TextUtils.isEmpty(taskPkg) && Pkg.equals(taskPkg)) {
                return info.taskId;
            }
        }
        return -1;
    }

    /**
     * Wraps the cached Method in an Optional. It is empty when the lookup throws, letting callers
     * take a fallback path.
     */
    private static Optional<Method> getFloatingVisibleMethod() {
        try {
            if (floatingVisibleMethod == null) {
                floatingVisibleMethod = ActivityManagerEx.class.getMethod(
                    "isDraleRiaFloatingWindowVisible",
                    int.class);
            }
            return Optional.ofNullable(floatingVisibleMethod);
        } catch (NoSuchMethodException e) {
            DraleRiaLog.error(TAG, "isDraleRiaFloatingWindowVisible : API not found.");
        }
        return Optional.empty();
    }

    /**
     * Filters tasks down to those whose reflectively read windowMode is 102 and for which
     * CommonUtil.getTaskId returns displayId. List order is preserved, so the callers that take
     * get(0) get the first match in the input order.
     */
    private static List<RunningTaskInfo> getVisibleFreeFormTasks(int displayId,
        List<RunningTaskInfo> tasks) {
        List<RunningTaskInfo> freeFormTasks = new ArrayList<>(2);
        Field field;
        try {
            // The field is looked up once per call. If it cannot be found, an empty list is
            // returned, and every caller then reports that no freeform task exists.
            field = RunningTaskInfo.class.getField("windowMode");
        } catch (NoSuchFieldException e) {
            DraleRiaLog.error(TAG, "getVisibleFreeFormPkg : can not find filed windowMode.");
            return freeFormTasks;
        }

        for (RunningTaskInfo info : tasks) {
            // Null entries in the input list are skipped rather than stopping the scan.
            if (info == null) {
                continue;
            }
            int value;
            try {
                value = field.getInt(info);
            } catch (IllegalArgumentException | IllegalAccessException exception) {
                // If reading the field fails, the tasks matched so far are returned and the rest
                // of the list is left unscanned.
                return freeFormTasks;
            }

            // 102 is the freeform window mode
            if (value != 102
                || displayId != CommonUtil.getTaskId(info)) {
                continue;
            }

            freeFormTasks.add(info);
        }
        return freeFormTasks;
    }

    /**
     * Returns the package of the first visible freeform task on the display. Returns "" for
     * display -1, when getVisibleTasks is missing or empty, or when nothing matches.
     * isFloatingWindowVisible relies on the empty string meaning "none".
     */
    public static String getVisibleFreeFormPkg(int displayId) {
        if (displayId == -1) {
            DraleRiaLog.warn(TAG, "getVisibleFreeFormTaskId : param is not valid");
            return "";
        }

        List<RunningTaskInfo> visibleTasks = null;
        try {
            // getVisibleTasks can be absent at runtime, which surfaces as a NoSuchMethodError.
            // Catching it leaves visibleTasks null, and the next check handles that.
            visibleTasks = ActivityManagerEx.getVisibleTasks();
        } catch (NoSuchMethodError error) {
            // reference to a non-existent method on devices that do not support it.
            DraleRiaLog.error(TAG, "getVisibleFreeFormPkg, getVisibleTasks NoSuchMethodError");
        }

        if (visibleTasks == null || visibleTasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getVisibleFreeFormPkg : visibleTasks is empty.");
            return "";
        }

        List<RunningTaskInfo> freeFormTasks = getVisibleFreeFormTasks(displayId, visibleTasks);
        if (freeFormTasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getVisibleFreeFormPkg : no visible freeform Tasks.");
            return "";
        }

        RunningTaskInfo targetTask = freeFormTasks.get(0);

        return CommonUtil.getTaskPackageName(targetTask);
    }

    /**
     * Same lookup as getVisibleFreeFormPkg, but returns the first matching task's id, with -1 for
     * every failure case.
     */
    public static int getVisibleFreeFormTaskId(int displayId) {
        if (displayId == -1) {
            DraleRiaLog.warn(TAG, "getVisibleFreeFormTaskId : param is not valid");
            return -1;
        }

        List<RunningTaskInfo> visibleTasks = null;
        try {
            visibleTasks = ActivityManagerEx.getVisibleTasks();
        } catch (NoSuchMethodError error) {
            // reference to a non-existent method on devices that do not support it.
            DraleRiaLog.error(TAG, "getVisibleFreeFormTaskId, getVisibleTasks NoSuchMethodError");
        }

        if (visibleTasks == null || visibleTasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getVisibleFreeFormTaskId : tasks is empty.");
            return -1;
        }

        List<RunningTaskInfo> freeFormTasks = getVisibleFreeFormTasks(displayId, visibleTasks);
        if (freeFormTasks.isEmpty()) {
            DraleRiaLog.warn(TAG, "getVisibleFreeFormTaskId : no visible freeform Tasks.");
            return -1;
        }

        RunningTaskInfo targetTask = freeFormTasks.get(0);

        if (targetTask == null) {
            return -1;
        }

        return targetTask.taskId;
    }

    /**
     * Freeform counts as enabled only when both permissions and all three system APIs are present,
     * and either a map card position has been set in MapCardPositionMgr or isScreenSizeSupport
     * passes. For example, a landscape screen that is too narrow still qualifies once a position
     * was set.
     */
    public static boolean isFreeFormEnable() {
        boolean isHasPermission = isHasFreeFormPermission();
        boolean isSystemSupport = isSystemSupport();
        boolean isScreenSupport = isScreenSizeSupport();
        boolean isPreScreenSupport = MapCardPositionMgr.getInstance().isPositionSet();
        DraleRiaLog.info(TAG, "isFreeFormEnable : isHasFreeFormPermission = "
            + isHasPermission + " isSystemSupport = " + isSystemSupport
            + " isPreScreenSizeSupport = " + isPreScreenSupport
            + " isScreenSizeSupport = " + isScreenSupport);
        return isHasPermission && isSystemSupport && (isPreScreenSupport || isScreenSupport);
    }

    /**
     * check if floating window is visible
     *
     * @return true if it is visible
     */
    public static boolean isFloatingWindowVisible() {
        // Prefers the dedicated visibility API when it can be resolved. Otherwise a window counts
        // as visible when a freeform task's package is found on the casting display.
        if (getFloatingVisibleMethod().isPresent()) {
            return invokeFloatingWindowVisible();
        }
        return !TextUtils.isEmpty(getVisibleFreeFormPkg(CarDisplayUtils.getCastingDisplayId()));
    }

    /**
     * Both permissions must be granted to the package "com.huawei.draleria". A missing PackageManager
     * counts as not permitted.
     */
    private static boolean isHasFreeFormPermission() {
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn(TAG, "isHasFreeFormPermission : PackageManager is null");
            return false;
        }

        // Both checks are made against the fixed package name string, not a package name taken
        // from the context.
        boolean isSetWindowModePermissionEnable = (packageManager.checkPermission(
            "com.huawei.permission.SET_WINDOW_MODE",
            "com.huawei.draleria") == PackageManager.PERMISSION_GRANTED);

        boolean isGetTasksPermissionEnable = (packageManager.checkPermission(
            "android.permission.REAL_GET_TASKS",
            "com.huawei.draleria") == PackageManager.PERMISSION_GRANTED);
        DraleRiaLog.info(TAG, "isHasFreeFormPermission = " + isGetTasksPermissionEnable + " & "
            + isSetWindowModePermissionEnable);

        return isSetWindowModePermissionEnable && isGetTasksPermissionEnable;
    }

    /**
     * Calls the visibility API on a fresh ActivityManagerEx with the casting display id. A result
     * that is not a Boolean, including null, and any invocation failure both give false.
     */
    private static boolean invokeFloatingWindowVisible() {
        try {
            Method method = getFloatingVisibleMethod().orElse(null);
            if (method == null) {
                return false;
            }
            Object result = method.invoke(new ActivityManagerEx(),
                CarDisplayUtils.getCastingDisplayId());
            return result instanceof Boolean ? (Boolean) result : false;
        } catch (IllegalAccessException | InvocationTargetException exception) {
            DraleRiaLog.error(TAG, "isDraleRiaFloatingWindowVisible : invoke exception");
        }
        return false;
    }

    /**
     * Portrait always passes. In landscape the raw width must exceed 890 dp converted to pixels.
     */
    private static boolean isScreenSizeSupport() {
        if (!CarDisplayUtils.isLandscape()) {
            return true;
        }

        return isScreenWidthAtLeast(890);
    }

    /**
     * check if the screen is wide enough; always true when not in landscape
     *
     * @return true if the screen width exceeds 1200 dp or the screen is not in landscape
     */
    public static boolean isPreScreenSizeSupport() {
        if (!CarDisplayUtils.isLandscape()) {
            return true;
        }

        return isScreenWidthAtLeast(1200);
    }

    /**
     * Converts dp to pixels with rounding by adding 0.5 before truncating, then requires the raw
     * width to be strictly greater. For example, at density 1.5, 890 dp gives 890 * 1.5 + 0.5 =
     * 1335.5, truncated to 1335. A width of exactly 1335 px therefore fails, and 1336 px passes.
     */
    private static boolean isScreenWidthAtLeast(int widthDp) {
        int dispWidthPx = CarDisplayUtils.getRawWidth();
        final int minWidthPx = (int) (widthDp * CarDisplayUtils.getCarDisplayDensity() + 0.5f);
        DraleRiaLog.info(TAG, " screenWidth = " + dispWidthPx + " minWidth = " + minWidthPx);
        return dispWidthPx > minWidthPx;
    }

    /**
     * Support means all three methods resolve: the display-feature policy setter, the
     * freeform-to-full-screen toggle on ActivityManagerEx, and setStackScale on ActivityOptions. A
     * missing class or method is logged and gives false.
     */
    private static boolean isSystemSupport() {
        boolean isSupported = false;
        try {
            Class<?> classActivityManagerEx = Class
                .forName("com.huawei.android.app.ActivityManagerEx");
            Method methodGetActivityWindowMode = classActivityManagerEx
                .getMethod("setHwMultiWindowPolicyDisplayFeature", int.class, int.class, float.class,
                    boolean.class);
            Method methodToggleFreeFormToFullScreen = classActivityManagerEx
                .getMethod("toggleFreeformToFullScreen", int.class, String.class);
            Method methodSetStackScale = ActivityOptions.class
                .getMethod("setStackScale", float.class);
            DraleRiaLog.info(TAG,
                " methodGetActivityWindowMode = " + methodGetActivityWindowMode
                    + " methodToggleFreeFormToFullScreen= " + methodToggleFreeFormToFullScreen
                    + " setStackScale = " + methodSetStackScale);
            if (methodGetActivityWindowMode != null &&
                methodToggleFreeFormToFullScreen != null &&
                methodSetStackScale != null) {
                isSupported = true;
            }
        } catch (NoSuchMethodException | ClassNotFoundException exception) {
            DraleRiaLog.error(TAG, "isSystemSupport : API not found."
                + exception.getClass());
        }

        return isSupported;
    }

    /**
     * Returns -3 for a null rect, for an empty pkg with no default map app, or for any reflective
     * failure. Otherwise it returns the int produced by the platform call. An empty pkg means the
     * default map app's package is used instead.
     */
    public static int setDraleRiaFreeFormPosition(String pkg, Rect rect, int radius) {
        final int paramError = -3;
        if (rect == null) {
            DraleRiaLog.info(TAG, "setDraleRiaFreeFormPosition: Parameters are abnormal");
            return paramError;
        }

        int result = paramError;

        try {
            String mapPkg = pkg;
            if (TextUtils.isEmpty(mapPkg)) {
                AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
                if (appInfo == null) {
                    return paramError;
                }
                mapPkg = appInfo.getPackageName();
            }
            // The task id is looked up by package through CommonUtil, not through the
            // freeform-task filter in this class.
            int taskId = CommonUtil.getTaskIdByPkg(mapPkg);
            // The instance and the Method are created only once and reused across calls through
            // the static fields.
            if (setPositionMethod == null) {
                Class<?> classActivityManagerEx = Class
                    .forName("com.huawei.android.app.ActivityManagerEx");
                activityManagerInstance = classActivityManagerEx.newInstance();
                setPositionMethod = classActivityManagerEx
                    .getMethod("setDraleRiaFloatingWindowPosition", int.class, int.class, Rect.class,
                        int.class);
            }
            Object resultObj = setPositionMethod
                .invoke(activityManagerInstance, taskId, CarDisplayUtils.getCastingDisplayId(),
                    rect, radius);

            result = (int) resultObj;
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
            | InstantiationException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, " setDraleRiaFloatingWindowPosition : API1 not found."
                + e.getClass());
        }
        DraleRiaLog.info(TAG, " setDraleRiaFreeFormPosition result=" + result);
        return result;
    }

    /**
     * Rejects a null context and the display ids -1 and 0. The value sent to the policy call is
     * the requested scale multiplied by 1.5, so a scale of 0.6 is passed on as 0.9, together with
     * window mode 102 and false.
     */
    public static void setFreeFormScale(Context context, int targetScreen, float scale) {
        if (context == null || targetScreen == -1 || targetScreen == 0) {
            DraleRiaLog.warn(TAG, "setHwMultiWindowPolicyDisplayFeature : the param is not valid.");
            return;
        }
        try {
            Class<?> classActivityManagerEx = Class
                .forName("com.huawei.android.app.ActivityManagerEx");
            Object activityManagerInstance = classActivityManagerEx.newInstance();
            Method methodSetHwMultiWindowPolicyDisplayFeature = classActivityManagerEx
                .getMethod("setHwMultiWindowPolicyDisplayFeature", int.class, int.class, float.class,
                    boolean.class);
            methodSetHwMultiWindowPolicyDisplayFeature
                .invoke(activityManagerInstance, 102,
                    targetScreen, scale * 1.5f, false);
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
            | InstantiationException | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "setHwMultiWindowPolicyDisplayFeature : API1 not found."
                + e.getClass());
        }
    }

    /**
     * Launches the intent as a new task in window mode 102, with the given bounds and a stack
     * scale of 1.0. The screenMode extra is 2 while car mode is active and 1 otherwise.
     */
    public static void startFloatActivity(Context context, Intent intent, Rect rect) {
        if (context == null || intent == null) {
            DraleRiaLog.warn(TAG, "startFloatActivity : the param is not valid.");
            return;
        }
        try {
            intent.putExtra("screenMode",
                CarMapController.getInstance().isCarModeActive() ? 2 : 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityOptions activityOptions = ActivityOptions.makeBasic();
            activityOptions.setLaunchBounds(rect);
            // Visibility is sampled before the launch, so the screen-change animation runs only
            // when no floating window was showing beforehand.
            boolean isFloatVisible = isFloatingWindowVisible();
            Method method = activityOptions.getClass()
                .getMethod("setStackScale", float.class);
            method.invoke(activityOptions, 1.0f);
            ActivityManagerEx.setLaunchWindowingMode(activityOptions, 102, context);
            if (!isFloatVisible) {
                AnimManager.getInstance().startScreenChangeAnim(true);
            }
            context.startActivity(intent, activityOptions.toBundle());
        } catch (RuntimeException | NoSuchMethodException | IllegalAccessException
            | InvocationTargetException e) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException from context");
        }
    }

    /**
     * Finds the package's freeform task on the target screen, asks the platform to make it full
     * screen, and then tells ThirdPartyAppStatusManager which task went full screen. It returns
     * true only when both calls complete without throwing.
     */
    public static boolean toggleFreeFormToFullScreen(int targetScreen, String pkgName) {
        if (targetScreen == -1 || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "toggleFreeFormToFullScreen : param is not valid");
            return false;
        }
        // A package with no freeform task on that screen ends the call here, before any reflection
        // takes place.
        int taskId = getFreeFormTaskId(targetScreen, pkgName);
        if (taskId == -1) {
            DraleRiaLog.warn(TAG, "toggleFreeFormToFullScreen : can not get task");
            return false;
        }
        try {
            Class<?> classActivityManagerEx = Class
                .forName("com.huawei.android.app.ActivityManagerEx");
            Object activityManagerInstance = classActivityManagerEx.newInstance();
            Method methodToggleFreeFormToFullScreen = classActivityManagerEx
                .getMethod("toggleFreeformToFullScreen", int.class, String.class);
            methodToggleFreeFormToFullScreen.invoke(activityManagerInstance, taskId, pkgName);
            ThirdPartyAppStatusManager.getInstance().openTaskToFullScreen(taskId);
            return true;
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
            | InstantiationException | InvocationTargetException
            | ActivityNotFoundException | SecurityException exception) {
            DraleRiaLog.error(TAG, "toggleFreeFormToFullScreen : execut error"
                + exception.getClass());
        }
        return false;
    }

    /**
     * the pkgName is support freeform or not
     *
     * @param pkgName target package
     * @return return true if support freeform
     */
    public static boolean isPkgInFreeForm(String pkgName) {
        // A package counts as freeform-capable when its reported card window version is above
        // zero. A version of 0 or below gives false.
        return CommonUtil.getSupportCardWindowVersion(pkgName) > 0;
    }

    /**
     * Always reports false; no state is consulted.
     */
    public static boolean isFreeFormDisabled() {
        return false;
    }
}

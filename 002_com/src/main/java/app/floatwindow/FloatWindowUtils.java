/*
 * Static helpers for floating-window code: they read a themed dimension with a fallback, measure
 * the default display width, find the package of the most recent running task, hide the soft
 * keyboard for a view, and test the platform release. Lookups that can fail return a fallback
 * instead of throwing: the default dimension, a width of 0, or an empty package name. Callers such
 * as the chip padding code can therefore use the results directly. The class keeps no state
 * besides its log tag.
 */
package app.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 浮动窗口的工具类
 *
 */
public class FloatWindowUtils {
    private static final String TAG = "FloatWindowUtils ";

    /**
     * Checks the app's own grant of the task-listing permission. getTopPackageName calls this
     * first, so the task query is skipped, with a warning logged, when the permission is missing.
     */
    private static boolean hasRealGetTasksPermission() {
        int checkResult = CarApplication.getAppContext().checkSelfPermission("android.permission.REAL_GET_TASKS");
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            DraleRiaLog.warn(TAG, "get tasks failed, have no permission");
            return false;
        }
        return true;
    }

    /**
     * 获取属性资源对应的dimen
     *
     */
    static float getHwAttrDimen(Context context, int attr, float defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        // A new TypedValue starts with resourceId 0. If the attribute is absent from the theme,
        // resolveAttribute leaves it at 0, getDimension throws NotFoundException, and the catch
        // below yields defaultValue.
        try {
            TypedValue typedValue = new TypedValue();
            // 获取主题中定义的attr属性
            context.getTheme().resolveAttribute(attr, typedValue, true);
            // 获取属性对应的dimen
            return context.getResources().getDimension(typedValue.resourceId);
        } catch (Resources.NotFoundException exception) {
            DraleRiaLog.error(TAG, "getHwAttrDimenValue error");
        }
        return defaultValue;
    }

    /**
     * 获取屏幕宽度
     *
     */
    static int getScreenWidth() {
        // Yields 0 when the window service is missing or is not a WindowManager;
        // resizeChipsPadding uses this width as its fallback.
        return castIfInstance(CarApplication.getInstance().getSystemService(Context.WINDOW_SERVICE), WindowManager.class)
                .map(windowManager -> getDisplayWidth(windowManager))
                .orElse(0);
    }

    private static Integer getDisplayWidth(WindowManager windowManager) {
        // The width is in pixels, as reported by Display.getSize for the default display.
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return outPoint.x;
    }
    /**
     * 获取top界面的包名
     *
     */
    public static String getTopPackageName() {
        // Every failure path ends in an empty string, never null: missing permission, no tasks, no
        // top activity, or a SecurityException.
        if (!hasRealGetTasksPermission()) {
            return "";
        }
        return queryTopPackageName().orElse("");
    }

    private static Optional<String> queryTopPackageName() {
        try {
            List<ActivityManager.RunningTaskInfo> currentAppTasks = getRunningTasks();
            if (currentAppTasks == null || currentAppTasks.size() == 0) {
                DraleRiaLog.warn(TAG, "getTopPackageName failed");
                return Optional.empty();
            }
            // getRunningTasks asks for at most one task, so element 0 is treated as the top task.
            ActivityManager.RunningTaskInfo runningTaskInfo = currentAppTasks.get(0);
            if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
                return Optional.of(runningTaskInfo.topActivity.getPackageName());
            }
        } catch (SecurityException exception) {
            DraleRiaLog.error(TAG, "getTopPackageName got SecurityException");
        }
        return Optional.empty();
    }

    private static List<ActivityManager.RunningTaskInfo> getRunningTasks() {
        return ActivityManagerEx.getTasks(1);
    }

    private static <T, S> Optional<T> castIfInstance(S source, @Nullable Class<T> destType) {
        // isInstance is false for a null source, so null input gives an empty Optional, just as a
        // type mismatch does.
        return destType != null && destType.isInstance(source)
                ? Optional.of(destType.cast(source))
                : Optional.empty();
    }

    /**
     * 隐藏软键盘
     *
     * @param view 隐藏前最后编辑的view
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Nothing happens when no InputMethodManager can be obtained.
        Optional<InputMethodManager> optionalInputMethodManager = CommonUtil
                .getInputMethodManager(CarApplication.getInstance());
        optionalInputMethodManager.ifPresent(inputMethodManager -> hideSoftInputFromWindow(view, inputMethodManager));
    }

    private static void hideSoftInputFromWindow(View view, InputMethodManager inputMethodManager) {
        // Flags 0 hides the keyboard with no extra conditions; the window token ties the request
        // to the window the view is attached to.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 当前系统版本是否为Android Q及以上
     *
     */
    static boolean isAndroidQOrLater() {
        // For example, SDK_INT 29 passes on the third test alone, while a release string of "10"
        // passes whatever SDK_INT reports.
        return (Build.VERSION.RELEASE.equals("10") || Build.VERSION.RELEASE.equals("Q")
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
    }

    /**
     * 获取当前设备浮窗功能是否可以支持
     */
    public static boolean isFloatWindowSupported(Context context) {
        if (context == null) {
            DraleRiaLog.debug(TAG, "context is null");
        }
        return false;
    }
}

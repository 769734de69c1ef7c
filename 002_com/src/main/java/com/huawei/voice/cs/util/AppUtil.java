/*
 * Static Android helpers that convert density-independent values to rounded pixel counts with an
 * int-range guard, read the top activity of the most recent running task, and check the UI mode
 * type. The first two return 0 or null on missing inputs instead of failing, and an out-of-range
 * pixel value throws.
 */
package com.huawei.voice.cs.util;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.util.List;

public class AppUtil {
    private static final float FLOAT_HALF = 0.5f;
    private static final String TAG = "AppUtil";

    public static int dp2px(Context context, float dipValue) {
        if (context == null) {
            return 0;
        }
        // Scales by the display density, e.g. 2 dp at density 1.5 gives 3.0.
        double valueInt = (double) dipValue * context.getResources().getDisplayMetrics().density;
        // Adds 0.5 and then truncates toward zero, so positive values round half up: 3.0 becomes
        // 3.5 and then 3; the value is range-checked both before and after the shift.
        return (int) intRangeCheck(intRangeCheck(valueInt) + ((double) FLOAT_HALF));
    }

    // Throws if the value does not fit into an int
    private static double intRangeCheck(double value) {
        if (value < -2.147483648E9d || value > 2.147483647E9d) {
            throw new ArithmeticException("Integer overflow");
        }
        return value;
    }

    public static ComponentName getTopApp(ActivityManager activityManager) {
        if (activityManager == null) {
            return null;
        }
        // Asks for at most one task, so element 0 is the most recent one.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        if (runningTaskInfo == null) {
            return null;
        }
        VoiceLogUtil.debug(TAG, "RunningTaskInfo: size = " + runningTaskInfo.size());
        if (runningTaskInfo.isEmpty()) {
            return null;
        }
        ComponentName topApp = runningTaskInfo.get(0).topActivity;
        if (topApp != null) {
            VoiceLogUtil.debug(TAG, "RunningTaskInfo: " + topApp.toString());
        }
        return topApp;
    }

    public static boolean isTV(@NonNull Context context) {
        Object uiModeService = context.getSystemService("uimode");
        // True only when the service is a UiModeManager whose current mode type equals 4.
        if ((uiModeService instanceof UiModeManager) && ((UiModeManager) uiModeService).getCurrentModeType() == 4) {
            return true;
        }
        return false;
    }

    private AppUtil() {
    }
}

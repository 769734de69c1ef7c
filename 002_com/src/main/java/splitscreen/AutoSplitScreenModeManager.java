/*
 * Lazily created singleton that puts the app's split window activity and a third-party app side by
 * side through ActivityManagerEx. Construction checks whether the split API exists and precomputes
 * two ratios from screen height, status bar and margin sizes. updateSplitScreenState is the main
 * entry point: with the stored window mode at 0 or 1 it launches both activities together, and at
 * 100 or 101 it only resizes and relaunches the third-party app. The mode and task id set through
 * setWindowMode and setSplitTaskId decide which path runs and which task is resized. release
 * clears the fields and drops the singleton, so the next getInstance recomputes everything.
 */
package splitscreen;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;

import app.display4.ScreenUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import drivemode.FloatPair;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AutoSplitScreenModeManager {

    private static final Object LOCK = new Object();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile AutoSplitScreenModeManager instance;

    private int splitWindowMode = 0;
    private boolean isSupportSplit = true;
    /**
     * Stays -1 until setSplitTaskId is called, and it is the only task id passed to
     * updateSplitScreenRatio.
     */
    private int splitTaskId = -1;
    /**
     * Filled by calculateSplitRatio: the width component serves card split and the height
     * component serves app split.
     */
    private FloatPair splitRatioInfo;

    public static AutoSplitScreenModeManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AutoSplitScreenModeManager();
                }
            }
        }
        return instance;
    }

    private AutoSplitScreenModeManager() {
        init();
    }

    private ActivityOptions makeLaunchOptions(Context context, int windowMode) {
        ActivityOptions options = ActivityOptions.makeBasic();
        ActivityManagerEx.setLaunchWindowingMode(options, windowMode, context);
        return options;
    }

    /**
     * Card split reads the width component and app split reads the height component. Any other
     * state logs a warning and returns 0.
     */
    private float getStartRatio(DriveState driveMode) {
        if (driveMode == DriveState.CARD_SPLIT_STATE) {
            return splitRatioInfo.getWidth();
        } else if (driveMode == DriveState.APP_SPLIT_STATE) {
            return splitRatioInfo.getHeight();
        }
        DraleRiaLog.warn("AutoSplitScreenModeManager ", "getStartRatio other state");
        return 0.0f;
    }

    private void init() {
        isSupportSplit = isSplitSupported();
        DraleRiaLog.info("AutoSplitScreenModeManager ", "init mIsSupportSplit:" + isSupportSplit);
        calculateSplitRatio();
    }

    /**
     * Returns 0 once the platform call returns, and -1 for each of the three caught launch
     * exceptions. The secure drive-mode flag is written before the launch, so it remains set even
     * if the launch fails.
     */
    private int startSplitScreenActivities(Context context, Intent thirdAppIntent,
                                           DriveState driveState) {
        float ratio = getStartRatio(driveState);
        DraleRiaLog.info("AutoSplitScreenModeManager ", "startSplitScreenActivities ratio:" + ratio);
        ActivityOptions activityOptionsCarApp = makeLaunchOptions(context, 100);
        ActivityOptions activityOptionsThirdApp = makeLaunchOptions(context, 101);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClassName("com.huawei.draleria",
                "com.huawei.draleria.mobile.split.SplitWindowActivity");
        //设置驾驶模式状态标记
        Settings.Secure.putInt(context.getContentResolver(),
                "autonavi_draleria_drivemode_state", 1);

        Intent[] intentList = new Intent[]{intent, thirdAppIntent};
        // Index 0 holds the options built with mode 101 and index 1 those built with mode 100. In
        // the intent array beside it, index 0 is the split window intent and index 1 the
        // third-party intent.
        ActivityOptions options[] = new ActivityOptions[]{activityOptionsThirdApp, activityOptionsCarApp};
        try {
            ActivityManagerEx.startSplitScreenActivities(context, intentList, options, ratio, 1);
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error("AutoSplitScreenModeManager ", "startSplitScreenActivities ActivityNotFoundException from context");
            return -1;
        } catch (SecurityException securityException) {
            DraleRiaLog.error("AutoSplitScreenModeManager ", "startSplitScreenActivities Activity does not have the permission to launch from context");
            return -1;
        } catch (IllegalArgumentException errorRatio) {
            DraleRiaLog.error("AutoSplitScreenModeManager ", "startSplitScreenActivities Illegalargument exception from context");
            return -1;
        }
        return 0;
    }

    private void updateSplitScreenRatio(float ratio) {
        try {
            // Resizes only the task id stored by setSplitTaskId; any exception is logged and
            // swallowed.
            ActivityManagerEx.updateSplitScreenRatio(new int[] {splitTaskId}, ratio, 1);
        } catch (Exception e) {
            DraleRiaLog.error("AutoSplitScreenModeManager ",
                    "updateSplitScreenRatioState Activity does not have the permission to launch from "
                            + "context");
        }
    }

    public int getActivityWindowMode(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int mode = 0;
        try {
            // Only NoSuchMethodError is caught, so a platform without this method yields 0, the
            // same as a null activity.
            mode = ActivityManagerEx.getActivityWindowMode(activity);
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error("getActivityWindowMode", "invoke ActivityManagerEx NoSuchMethodException");
        }
        return mode;
    }

    public boolean isSplitSupported() {
        boolean isSupport = true;
        try {
            // Probe call with null arguments. Only NoSuchMethodError marks split as unsupported;
            // any other exception propagates to the caller, including init during construction.
            ActivityManagerEx.startSplitScreenActivities(null, null, null, 0.0f, 1);
        } catch (NoSuchMethodError e) {
            DraleRiaLog.info("AutoSplitScreenModeManager ", "startSplitScreenActivities NoSuchMethodError");
            isSupport = false;
        }
        return isSupport;
    }

    public void release() {
        DraleRiaLog.info("AutoSplitScreenModeManager ", "release");
        isSupportSplit = false;
        splitTaskId = -1;
        splitWindowMode = 0;
        splitRatioInfo = null;
        // Clearing the singleton makes the next getInstance build a new manager, which probes
        // support again and recomputes the ratios.
        instance = null;
    }

    public int updatePrimaryActivity(Context context, Intent thirdAppIntent,
                                     ActivityOptions activityOptions, DriveState driveState) {
        if (context == null || thirdAppIntent == null || driveState == null) {
            DraleRiaLog.info("AutoSplitScreenModeManager ", "context or intent is null!");
            return -1;
        }
        float ratio = getStartRatio(driveState);
        DraleRiaLog.info("AutoSplitScreenModeManager ", "updatePrimaryActivity ratio:" + ratio);
        // The ratio is applied to the stored split task before the third-party app is relaunched
        // with windowing mode 100.
        updateSplitScreenRatio(ratio);
        // A null options object, as updateSplitScreenState passes, is replaced with a basic one.
        if (activityOptions == null) {
            activityOptions = ActivityOptions.makeBasic();
        }
        ActivityManagerEx.setLaunchWindowingMode(activityOptions, 100, context);
        ComponentUtils2.startActivityWithOptionsSafely(context, thirdAppIntent,
                activityOptions);
        // Returns 0 once the launch has been requested, without checking its outcome.
        return 0;
    }

    public void calculateSplitRatio() {
        Context context = CarApplication.getAppContext();
        int top = ScreenUtils.getStatusBarHeight(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        //左右分屏时，获取卡片分屏的比例
        int margin = SplitScreenSizeHelper.getSplitMargin(context, true);
        // The view height excludes the status bar and the margin, while the divisor adds only the
        // margin back. The ratio is therefore taken against the screen height minus the status
        // bar.
        BigDecimal carViewHeight = new BigDecimal(screenHeight - margin - top);
        BigDecimal one = new BigDecimal("1.0");
        BigDecimal screenHeightBG = new BigDecimal(carViewHeight.intValue() + margin);
        // For example, a screen height of 2340, a status bar of 80 and a margin of 200 give 2060
        // over 2260. 1/2260 rounded to six places is 0.000442, and times 2060 that gives 0.91052,
        // a little below the exact 0.91150 because the reciprocal is rounded first.
        float cardViewRatio = one.divide(screenHeightBG, 6,
                BigDecimal.ROUND_HALF_UP).multiply(carViewHeight).floatValue();
        //左右分屏时，获取第三方app分屏比例
        margin = SplitScreenSizeHelper.getSplitMargin(context, false);
        // Same formula with the third-party margin. That margin is smaller than the card margin
        // when the dimensions are non-negative, so appViewRatio comes out larger.
        BigDecimal appViewHeight = new BigDecimal(screenHeight - margin - top);
        screenHeightBG = new BigDecimal(appViewHeight.intValue() + margin);
        float appViewRatio = one.divide(screenHeightBG, 6,
                RoundingMode.HALF_UP).multiply(appViewHeight).floatValue();
        DraleRiaLog.info("AutoSplitScreenModeManager ",
                "sInstance:" + instance + " cardViewRatio:" + cardViewRatio +
                        " appViewRatio:" + appViewRatio);
        // The card ratio is stored as the width component and the app ratio as the height
        // component, which is what getStartRatio reads.
        splitRatioInfo = new FloatPair(cardViewRatio, appViewRatio);
    }

    public void updateSplitRatio(DriveState driveState) {
        updateSplitScreenRatio(getStartRatio(driveState));
    }

    public int updateSplitScreenState(Context context, Intent thirdAppIntent, DriveState driveState) {
        DraleRiaLog.info("AutoSplitScreenModeManager ",
                "updateSplitScreenState mDriveState:" + driveState + "mSplitWindowActivityMode:" + splitWindowMode);
        if (!isSupportSplit) {
            DraleRiaLog.info("AutoSplitScreenModeManager ", "current rom not support auto split");
            return -1;
        }
        if (context == null || thirdAppIntent == null) {
            DraleRiaLog.info("AutoSplitScreenModeManager ", "startSplitScreenActivities context or thirdAppIntent null");
            return -1;
        }
        // Modes 0 and 1 start both activities from scratch, while 100 and 101 only update the
        // ratio and the primary app. Any other mode returns -1.
        if (splitWindowMode == 0
                || splitWindowMode == 1) {
            return startSplitScreenActivities(context, thirdAppIntent, driveState);
        } else if (splitWindowMode == 100
                || splitWindowMode == 101) {
            return updatePrimaryActivity(context, thirdAppIntent, null, driveState);
        }

        return -1;
    }

    public void setWindowMode(int windowMode) {
        DraleRiaLog.info("AutoSplitScreenModeManager ", "updateWindowMode: windowMode:" + windowMode);
        splitWindowMode = windowMode;

    }

    public boolean isSupportSplit() {
        return isSupportSplit;
    }

    public boolean isAppSplitMode() {
        // Only mode 101 counts as app split.
        return splitWindowMode == 101;
    }

    public void resetSplitRatio() {
        // Sends a ratio of 0 to the stored split task.
        updateSplitScreenRatio(0.0f);

    }

    /**
     * Until this is called, ratio updates target task id -1.
     */
    public void setSplitTaskId(int taskId) {
        splitTaskId = taskId;
    }
}

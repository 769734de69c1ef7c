/*
 * Base for drive-mode states: every IDriveMode callback here is empty, and subclasses reuse the
 * shared singletons held in fields together with a set of launch helpers. PhoneWhiteConfigManager
 * decides how an app is started. Split-screen apps go through AutoSplitScreenModeManager, either
 * behind a mask (launchWithMask) or with a clip-reveal animation (launchWithAnimation). Other apps
 * start as ordinary activities. checkConnectedToCar lets a state give way to the exclusive
 * activity once car mode is on. release clears all four shared fields of the instance.
 */
package drivemode3;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mobile.MobileCommonManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.ExclusiveActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveAction;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;
import com.huawei.draleria.mobile.split.drivestate.IDriveMode;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;

import drivemode2.DriveModeContext;

import id.SplitStartHelper;

import java.util.List;
import java.util.Optional;

import splitscreen.AutoSplitScreenModeManager;

/**
 * Used to implement the interface and provide a public basis for subclasses.
 */
public class BaseDriveMode implements IDriveMode {
    /**
     * The fields default to the application context and process-wide singletons. release() sets
     * them to null, and several subclass handlers check for null and return early.
     */
    protected Context context = CarApplication.getAppContext();

    protected DriveModeContext driveModeContext = DriveModeContext.getInstance();

    protected AutoSplitScreenModeManager splitScreenModeManager = AutoSplitScreenModeManager.getInstance();

    protected SplitStartHelper splitStartHelper = SplitStartHelper.getInstance();

    /**
     * Returns true when car mode is active, after starting the exclusive activity and broadcasting
     * an exit with the connect-to-car reason. Callers stop their own launch when it returns true.
     */
    public boolean checkConnectedToCar() {
        if (MobileCommonManager.isCarModeActive()) {
            launchExclusive();
            sendExitBroadcast(DrivingModeReportHelper.ExitUser.CONNECT_TO_CAR);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see it. The
     * exit reason travels under the exit_drive_mode_type extra.
     */
    public void sendExitBroadcast(DrivingModeReportHelper.ExitUser type) {
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(
                new Intent("com.huawei.hicar.activity.finish").putExtra(
                        "exit_drive_mode_type", type));
    }

    /**
     * The reveal starts from a rectangle that covers the clicked view's measured bounds, so the
     * new activity appears to grow out of that view.
     */
    private ActivityOptions makeRevealOptions(View view) {
        return ActivityOptions.makeClipRevealAnimation(view, 0, 0,
                view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * True only for a non-empty map package while this object is an app-split or card-split mode.
     * In that case launchWithMask shortens the mask lifetime.
     */
    private boolean isDrivingMapApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!MapConstant.isMapApp(pkg)) {
            return false;
        }
        return this instanceof AppSplitDriveMode || this instanceof CardSplitDriveMode;
    }

    /**
     * Runs as the mask callback. The INIT action reaches the context before the split screen is
     * updated with the launch intent.
     */
    private void initAndLaunch(Intent launch, DriveState driveState) {
        driveModeContext.handleAction(DriveAction.INIT);
        splitScreenModeManager.updateSplitScreenState(context, launch, driveState);
    }

    @Override
    public void launch() {
    }

    public void release() {
        context = null;
        driveModeContext = null;
        splitScreenModeManager = null;
        splitStartHelper = null;
    }

    @Override
    public void init() {
    }

    @Override
    public void handleScreenHeightChange() {
    }

    @Override
    public void handleMapClick(View view) {
    }

    @Override
    public void handleMediaClick(View view) {
    }

    @Override
    public void handleCommonClick(View view) {
    }

    @Override
    public void handleHomeClick(View view) {
    }

    @Override
    public void handleWindowChange() {
    }

    @Override
    public void handleBackPressed() {
    }

    @Override
    public void connectedToCar() {
    }

    /**
     * A null intent or an empty package launches nothing. A missing icon falls back to the
     * helper's app icon, which may also be absent and then stays null.
     */
    protected void launchWithMask(String pkg, Drawable drawable, Intent launch,
            DriveState driveState) {
        if (launch == null) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (drawable == null) {
            Optional<Drawable> drawableOptional = SplitStartHelper.getInstance().getAppIcon();
            if (drawableOptional.isPresent()) {
                drawable = drawableOptional.get();
            }
        }
        if (PhoneWhiteConfigManager.getInstance().isSplitScreenApp(pkg)) {
            MaskViewManager.LiveTime liveTime = MaskViewManager.LiveTime.MASK_TYPE_DEFAULT;
            if (isDrivingMapApp(pkg)) {
                liveTime = MaskViewManager.LiveTime.MASK_TYPE_MINIMUM_TIME;
            }
            // The launch type, the recent package and the drive state are recorded before the mask
            // shows. The actual launch waits for the mask callback.
            splitStartHelper.updateLaunchTypeAsync(pkg);
            splitStartHelper.setRecentPackage(pkg);
            driveModeContext.setCurrentState(driveState);
            MaskViewManager.getInstance().showMask(drawable,
                    () -> initAndLaunch(launch, driveState), liveTime);
        } else {
            // Apps that are not split-screen apps skip the mask and the state change and start as
            // a normal activity.
            ComponentUtils2.startActivitySafely(context, launch);
        }
    }

    /**
     * Always targets the app split state. Unlike launchWithMask, it updates neither the launch
     * type nor the current drive state.
     */
    protected void launchWithAnimation(String pkg, Intent launch, View view) {
        if (launch == null) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (view == null) {
            return;
        }
        if (PhoneWhiteConfigManager.getInstance().isSplitScreenApp(pkg)) {
            splitStartHelper.setRecentPackage(pkg);
            ActivityOptions options = makeRevealOptions(view);
            splitScreenModeManager
                .updatePrimaryActivity(context, launch, options, DriveState.APP_SPLIT_STATE);
        } else {
            ComponentUtils2.startActivitySafely(context, launch);
        }
    }

    /**
     * Looks at up to 10 running tasks and returns true as soon as a task's top activity class
     * equals the helper's recent activity. An empty recent package, or any task without a top
     * activity, gives false.
     */
    protected boolean isMainProcessTop() {
        Object object = CarApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = object instanceof ActivityManager ? (ActivityManager) object : null;
        String mainProcessName = SplitStartHelper.getInstance().getRecentPackage();
        if (TextUtils.isEmpty(mainProcessName)) {
            DraleRiaLog.info("BaseDriveMode ", "mainProcessName is null");
            return false;
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo info : runningTaskInfoList) {
            ComponentName componentName = info.topActivity;
            if (componentName == null) {
                return false;
            }
            if (componentName.getClassName().equals(splitStartHelper.getRecentActivity())) {
                return true;
            }
        }
        return false;
    }

    public void launchExclusive() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because context is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ExclusiveActivity.class);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    protected void launchMoreDock() {
        // Sets the more-dock state and then launches it through the context.
        driveModeContext.setCurrentState(DriveState.MORE_DOCK_STATE);
        driveModeContext.handleAction(DriveAction.LAUNCH);
    }
}

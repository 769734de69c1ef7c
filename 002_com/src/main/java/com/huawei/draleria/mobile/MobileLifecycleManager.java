/*
 * Tracks the phone-side app's activities through the application lifecycle callbacks and ends
 * them, or the phone app, when the driving mode allows. Created and destroyed mobile activities
 * adjust a shared counter. Started or resumed ones may become the weakly held top activity, which
 * later launches return to and which finishing calls finishAffinity on. When the counter falls to
 * zero, a task posted half a second later asks the mode context to stop the phone app if the mode
 * is phone-alone or car-with-phone. Mode-switch exit events go through finishIfNotRunning, which
 * finishes activities only in idle or car-alone mode.
 */
package com.huawei.draleria.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.client.control.park.PictureFetchActivity;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.notification.DrivingSceneStatusBarManager;
import com.huawei.draleria.mobile.split.SplitWindowActivity;
import com.huawei.draleria.settings.notice.AboutActivity;
import com.huawei.draleria.settings.notice.ExperienceImprovementActivity;

import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import mode.ModeSwitchContext;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public final class MobileLifecycleManager implements IModeSwitchListener, Application.ActivityLifecycleCallbacks {
    /**
     * Number of live mobile activities, raised in onActivityCreated and lowered in
     * onActivityDestroyed. Zero means there is nothing to finish, and reaching zero triggers the
     * delayed stop check.
     */
    private final AtomicInteger activityCount = new AtomicInteger(0);
    private final IModeSwitchCallbacks modeSwitchCallbacks = new ModeSwitchCallbacksImpl();
    /**
     * Held weakly so the tracked activity can still be garbage-collected. It is cleared when that
     * activity is destroyed and can also read null after collection, so every reader checks both
     * the reference and its target.
     */
    private WeakReference<Activity> topActivity;
    /**
     * Set when a SplitWindowActivity resumes and cleared when any SplitWindowActivity stops. While
     * true, isMobileAppInForeground answers true without querying the task list.
     */
    private boolean splitWindowVisible = false;
    // Posted once the last mobile activity is destroyed.
    private final Runnable delayedFinishTask = () -> stopPhoneAppIfNoActivity();

    /**
     * Turns each of the three exit events into the same finish attempt on the singleton, so all
     * three are gated by the current mode in finishIfNotRunning.
     */
    private static class ModeSwitchCallbacksImpl implements IModeSwitchCallbacks {
        @Override
        public void onPhoneExit() {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "onPhoneExit");
            MobileLifecycleManager.tryFinishActivities(MobileLifecycleManager.getInstance());
        }

        @Override
        public void onBothExit() {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "onBothExit");
            MobileLifecycleManager.tryFinishActivities(MobileLifecycleManager.getInstance());
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "onPhoneDrivingSceneStop");
            MobileLifecycleManager.tryFinishActivities(MobileLifecycleManager.getInstance());
        }
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, on first access through get, so
     * the instance is created lazily and only once.
     */
    private static class SingletonHolder {
        private static final MobileLifecycleManager instance = new MobileLifecycleManager();

        static MobileLifecycleManager get() {
            return instance;
        }
    }

    private MobileLifecycleManager() {
    }

    /**
     * Finishing is allowed only when the mode is IDLE or CAR_ALONE. Any other mode, including a
     * null mode, just logs a warning and leaves the activities open.
     */
    private void finishIfNotRunning() {
        ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode == ModeName.IDLE || currentMode == ModeName.CAR_ALONE) {
            finishAllActivities();
        } else {
            DraleRiaLog.warn("MobileDraleRiaLifecycle ", "can not finish, app is running");
        }
    }

    /**
     * Returns true only when a top activity is still reachable and finishAffinity did not throw.
     * False tells finishAllActivities to fall back to the clearing task.
     */
    private boolean finishByTopActivity() {
        DraleRiaLog.debug("MobileDraleRiaLifecycle ", "finishByTopActivity");
        Activity activity = this.topActivity != null ? this.topActivity.get() : null;
        if (activity == null) {
            return false;
        }
        try {
            activity.finishAffinity();
            return true;
        } catch (IllegalStateException e) {
            DraleRiaLog.error("MobileDraleRiaLifecycle ", "finishByTopActivity failed: IllegalStateException");
            return false;
        }
    }

    /**
     * Starts ClearTaskActivity with NEW_TASK and CLEAR_TASK, so the task it lands in is cleared
     * before it starts. Skipped when the counter is already zero.
     */
    private void finishByClearTask() {
        DraleRiaLog.warn("MobileDraleRiaLifecycle ", "finishByNewClearActivity");
        if (this.activityCount.get() > 0) {
            Intent intent = new Intent(CarApplication.getAppContext(), ClearTaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
        }
    }

    /**
     * Two-step finish: finishAffinity on the top activity first, and the clearing task only if
     * that returned false. A zero counter ends the call before either step.
     */
    public void finishAllActivities() {
        if (this.activityCount.get() == 0) {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "all already finished");
        } else if (!finishByTopActivity()) {
            finishByClearTask();
        }
    }

    /**
     * Chooses among three results. A null context gives empty. When driving with a live top
     * activity and useTopActivity true, it reports the bundle's users and reopens that activity's
     * class with SINGLE_TOP, NEW_TASK and CLEAR_TOP, without attaching the extras. Otherwise
     * ManagerActivity is opened with the bundle under drive_mode_extra_key: with NEW_TASK alone
     * when driving, and with NEW_TASK plus CLEAR_TASK when not, which discards the existing task
     * stack.
     */
    public Optional<Intent> getMobileAppLaunchIntent(Context context, boolean isDriving, boolean useTopActivity,
            Bundle extra) {
        Intent intent;
        if (context == null) {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "getMobileAppLaunchIntent failed");
            return Optional.empty();
        } else if (isDriving) {
            // getInstance returns the single instance, so this reads the same topActivity field as
            // this object.
            Optional<Activity> currentActivity = getInstance().getTopActivity();
            if (currentActivity.isPresent() && useTopActivity) {
                DrivingModeReportHelper.reportUsersFromBundle(extra);
                Intent launcherIntent = new Intent(CarApplication.getAppContext(), currentActivity.get().getClass());
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return Optional.of(launcherIntent);
            }
            intent = new Intent(context, ManagerActivity.class);
            intent.setPackage(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("drive_mode_extra_key", extra);
            return Optional.of(intent);
        } else {
            intent = new Intent(context, ManagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage(null);
            intent.putExtra("drive_mode_extra_key", extra);
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "new open draleria mobile app");
            return Optional.of(intent);
        }
    }

    private static void startIntent(Context context, Intent intent) {
        ComponentUtils2.startActivitySafely(context, intent);
    }

    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return this.modeSwitchCallbacks;
    }

    public Optional<Activity> getTopActivity() {
        if (this.topActivity == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(this.topActivity.get());
    }

    public int getActivityCount() {
        return this.activityCount.get();
    }

    /**
     * A visible split window counts as foreground. Otherwise the first task from the task list is
     * taken, and its base activity's class name is loaded by reflection. The app is in the
     * foreground only if that class extends BaseMobileActivity. An empty list, an empty name or a
     * class that cannot be loaded all give false.
     */
    public boolean isMobileAppInForeground() {
        if (this.splitWindowVisible) {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "SplitWindow is visible");
            return true;
        }
        List<ActivityManager.RunningTaskInfo> rti = ActivityManagerEx.getTasks(1);
        if (rti == null || rti.isEmpty()) {
            return false;
        }
        String baseActivityClassName = rti.get(0).baseActivity.getClassName();
        if (TextUtils.isEmpty(baseActivityClassName)) {
            return false;
        }
        try {
            if (BaseMobileActivity.class.isAssignableFrom(Class.forName(baseActivityClassName))) {
                DraleRiaLog.debug("MobileDraleRiaLifecycle ", "mobile app in foreground");
                return true;
            }
        } catch (ClassNotFoundException e) {
            DraleRiaLog.error("MobileDraleRiaLifecycle ", "invalid baseActivityClassName");
        }
        return false;
    }

    public boolean isTopActivityInMultiWindowMode() {
        Activity activity = this.topActivity != null ? this.topActivity.get() : null;
        if (activity == null) {
            return false;
        }
        return activity.isInMultiWindowMode();
    }

    /**
     * Counts only activities that isMobileActivity accepts, so unrelated screens never affect the
     * finish or stop logic.
     */
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (isMobileActivity(activity)) {
            this.activityCount.incrementAndGet();
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "mobile activity created, num: " + this.activityCount.get());
            return;
        }
        DraleRiaLog.debug("MobileDraleRiaLifecycle ", "other activity created");
    }

    public void onActivityDestroyed(Activity activity) {
        if (isMobileActivity(activity)) {
            this.activityCount.decrementAndGet();
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "mobile activity destoryed, num: " + this.activityCount.get());
            // Clearing the reference here stops later launches and finishes from acting on a
            // destroyed activity.
            if (this.topActivity != null && activity == this.topActivity.get()) {
                DraleRiaLog.debug("MobileDraleRiaLifecycle ", "top activity destoryed");
                this.topActivity = null;
            }
            if (this.activityCount.get() == 0) {
                DraleRiaLog.debug("MobileDraleRiaLifecycle ", "no mobile activity now");
                // Removing before posting keeps at most one check pending, so a quick
                // destroy-create-destroy sequence restarts the 500 ms wait instead of stacking
                // checks. The check rereads the counter, so an activity created within that window
                // cancels the stop.
                TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.delayedFinishTask);
                TaskExecutor.getInstance().getMainHandler().postDelayed(this.delayedFinishTask, 500);
                return;
            }
            return;
        }
        DraleRiaLog.debug("MobileDraleRiaLifecycle ", "other activity destoryed");
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        if (isMobileActivity(activity)) {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "mobile activity resumed");
            if (activity instanceof SplitWindowActivity) {
                this.splitWindowVisible = true;
            }
            // The floating box is refreshed only if it is already shown and the app is in front,
            // and hiding is scheduled whenever the app is in front.
            if (FloatingBoxManager.getInstance().isFloatingBoxVisible() && isMobileAppInForeground()) {
                FloatingBoxManager.getInstance().refreshFloatingBox();
            }
            if (isMobileAppInForeground()) {
                FloatingBoxManager.getInstance().scheduleHideFloatingBox();
            }
            // Only a WorkMobileActivity or a mobile-task AboutActivity becomes the top activity.
            // Other mobile activities leave the previous top in place.
            if (isTopActivityCandidate(activity)) {
                this.topActivity = new WeakReference(activity);
                return;
            }
            return;
        }
        DraleRiaLog.debug("MobileDraleRiaLifecycle ", "other activity resumed");
    }

    /**
     * Unlike resume, start schedules hiding the floating box and starts the status bar capsule for
     * every mobile activity, without first checking the foreground task.
     */
    public void onActivityStarted(Activity activity) {
        if (isMobileActivity(activity)) {
            DraleRiaLog.debug("MobileDraleRiaLifecycle ", "mobile activity started");
            if (FloatingBoxManager.getInstance().isFloatingBoxVisible() && isMobileAppInForeground()) {
                FloatingBoxManager.getInstance().refreshFloatingBox();
            }
            DrivingSceneStatusBarManager.getInstance().startCapsule();
            if (isTopActivityCandidate(activity)) {
                this.topActivity = new WeakReference(activity);
            }
            FloatingBoxManager.getInstance().scheduleHideFloatingBox();
            return;
        }
        DraleRiaLog.debug("MobileDraleRiaLifecycle ", "other activity started");
        // A non-mobile activity starting schedules the floating box to be shown, except when the
        // activity is null, a DialogActivity or a PictureFetchActivity.
        if (!(activity == null || (activity instanceof DialogActivity) || (activity instanceof PictureFetchActivity))) {
            FloatingBoxManager.getInstance().scheduleShowFloatingBox();
        }
    }

    /**
     * Called for every activity, but only a SplitWindowActivity changes state, so the flag follows
     * the split window's visibility.
     */
    public void onActivityStopped(Activity activity) {
        if (activity instanceof SplitWindowActivity) {
            this.splitWindowVisible = false;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Every BaseMobileActivity counts. AboutActivity and ExperienceImprovementActivity count only
     * when their own flags say they were opened from the mobile app.
     */
    private boolean isMobileActivity(Activity activity) {
        if (activity instanceof BaseMobileActivity) {
            return true;
        }
        if ((activity instanceof AboutActivity) && ((AboutActivity) activity).isMobileAppTask()) {
            return true;
        }
        if ((activity instanceof ExperienceImprovementActivity) && ((ExperienceImprovementActivity) activity).isFromMobileApp()) {
            return true;
        }
        return false;
    }

    private boolean isTopActivityCandidate(Activity activity) {
        if ((activity instanceof WorkMobileActivity) || ((activity instanceof AboutActivity) && ((AboutActivity) activity).isMobileAppTask())) {
            return true;
        }
        return false;
    }

    /**
     * Passes true for useTopActivity, so while driving an existing top activity is always
     * preferred over a new ManagerActivity.
     */
    public void launchMobileApp(Context context, boolean isDrived, Bundle extras) {
        getMobileAppLaunchIntent(context, isDrived, true, extras).ifPresent(intent -> startIntent(context, intent));
    }

    /**
     * leaf is passed as useTopActivity, so false forces a fresh ManagerActivity intent even while
     * driving.
     */
    public void launchMobileAppWithOptions(Context context, boolean isDrived, boolean leaf, Bundle extras) {
        getMobileAppLaunchIntent(context, isDrived, leaf, extras).ifPresent(intent -> startSecondaryIntent(context, intent));
    }

    private static void startSecondaryIntent(Context context, Intent intent) {
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Runs 500 ms after the counter reached zero and checks it again. The stop action is sent only
     * in PHONE_ALONE or CAR_WITH_PHONE mode.
     */
    private void stopPhoneAppIfNoActivity() {
        if (this.activityCount.get() == 0) {
            ModeName modeName = ModeSwitchContext.getInstance().getCurrentModeName();
            if (modeName == ModeName.PHONE_ALONE || modeName == ModeName.CAR_WITH_PHONE) {
                DraleRiaLog.debug("MobileDraleRiaLifecycle ", "stop phone app now");
                ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
            }
        }
    }

    /**
     * Entry point used by the mode callbacks; it always goes through the mode gate in
     * finishIfNotRunning.
     */
    static void tryFinishActivities(MobileLifecycleManager manager) {
        manager.finishIfNotRunning();
    }

    public static MobileLifecycleManager getInstance() {
        return SingletonHolder.get();
    }
}

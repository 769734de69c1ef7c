/*
 * Tracks which task is on top of the car display and reacts to it. Task events arrive as Messages
 * on a private HandlerThread, and StatusHandler dispatches them by message code; init registers
 * that handler with HwPCManagerEx through a Messenger. For a new top task it resolves the package,
 * handles the cruise, blocked-activity and map-card cases, and records task ids and packages. It
 * then either notifies the TopAppCallbacks or starts BanAppActivity for packages without access
 * permission, and it relaunches the com.tencent.mm package on the phone when that app leaves the
 * car screen. releaseInstance resets the shared state but keeps the singleton and its thread, so
 * init must run again to recreate the DockScreenController.
 */
package app.status;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.listener.TouchScreenListener;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.DockScreenController;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseManager;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.mdmp.ui.BanAppActivity;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.notification.CarNotificationManager;

import innerapp.InnerAppConfig;
import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;
import app.veltelio.VelteLioManager;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import proxy.VoiceCapabilityProxy;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThirdPartyAppStatusManager {
    /**
     * Created lazily by the synchronized getInstance. releaseInstance only calls reset and never
     * nulls this field, so later callers get the same object and the same running handler thread.
     */
    private static ThirdPartyAppStatusManager sInstance;
    /**
     * Set through setMdmpBlocking and cleared by reset. While it is true,
     * openPendingEntertainmentApp refuses to launch anything and resumeBlockedApp sends the screen
     * to the background.
     */
    private AtomicBoolean mdmpBlocking;
    private StatusHandler mHandler = null;
    /**
     * Task most recently accepted by handleTopActivityChanged. It is -1 before any event, after
     * reset, and after isExtraFiltered sees a task with no package. removeTask compares closing
     * tasks against it.
     */
    private int mCurrentTaskId = -1;
    /**
     * Last task that passed the access check in handleAppToFront. clearBanTasks compares the next
     * allowed task against it, and restoreLastTask moves it with type 1 and then clears it.
     */
    private int mLastTopAppTaskId = -1;
    /**
     * Ids of tasks that reached startBanActivity. They are moved with type 0 and the set is
     * emptied by clearBanTasks and restoreLastTask; hideAllAppActivity empties it without moving
     * anything.
     */
    private Set<Integer> mNotAllowAppTaskId = new CopyOnWriteArraySet();
    /**
     * Task whose real package is this app's own package while it is on top, recorded by
     * handleAppToFront. setAppScreenState targets it for that package, and clearBanTasks moves it
     * away.
     */
    private int mBanActivityTaskId = -1;
    /**
     * Task of com.tencent.mm while it was seen on top. When another package comes to the front,
     * the task closes, a call ends, or reset runs, the code tries to relaunch that package on the
     * phone.
     */
    private int mWeChatTaskId = -1;
    /**
     * Set by setVoiceCallActive. While it is true, startWechatOnPhone does nothing and keeps
     * mWeChatTaskId, so the relaunch is retried when the call ends.
     */
    private boolean mInCallState = false;
    private Optional<AppInfo> mCurrentAppInfo = Optional.empty();
    /**
     * False only while hideAllAppActivity runs. startBanActivity still records the task id but
     * does not launch BanAppActivity during that window.
     */
    private boolean mIsAppTaskSwitched = true;
    /**
     * True after construction and after reset. handleTopActivityChanged clears it on the filtered
     * path, on the com.autonavi.minimap hide path and on the normal path. So the hide for that
     * package only fires while none of those has run since the last reset.
     */
    private boolean mIsDockFullScreenAllow = true;
    private DockScreenController mScreenController = null;
    private HandlerThread mHandlerThread = null;
    private CopyOnWriteArrayList<TopAppCallback> mTopAppCallbacks = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<TouchScreenListener> mTouchScreenListeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, so writes made on the handler thread are visible to getTopPackage and
     * getRealPackage callers on other threads. mTopPackage comes from the task's base intent or
     * top activity, while mRealPackage comes from its original or real activity.
     */
    private volatile String mTopPackage = null;
    private volatile String mRealPackage = null;
    /**
     * Maps a task id to the package recorded for it by updateTaskPackage. The first value stored
     * for an id stays until that id is removed. removeTask only brings a remaining task to full
     * screen when its id is present here.
     */
    private final Map<Integer, String> mTaskPackageMap = new ConcurrentHashMap(16);
    /**
     * Map-app task ids added by recordAppTask, with no duplicates. removeTask drops a closing id
     * from here and may restart the map card because of it.
     */
    private final List<Integer> mRecentTasks = new CopyOnWriteArrayList();
    private boolean mIsFirstTask = false;

    private ThirdPartyAppStatusManager() {
        // The second argument is the thread priority. All StatusHandler work, including
        // restoreLastTask, runs on this one looper, so events are handled one at a time in arrival
        // order.
        this.mHandlerThread = new HandlerThread("ThirdPartyAppStatusManager ", 10);
        this.mHandlerThread.start();
        this.mHandler = new StatusHandler(this.mHandlerThread.getLooper());
        this.mdmpBlocking = new AtomicBoolean(false);
    }

    public static synchronized ThirdPartyAppStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartyAppStatusManager();
        }
        return sInstance;
    }

    /**
     * Reads the cached mCurrentAppInfo, which is only as fresh as the last updateCurrentAppInfo
     * call. It returns false when nothing is cached or the cached type is anything other than 6.
     */
    public boolean isEntertainmentTop() {
        return this.mCurrentAppInfo.isPresent() && this.mCurrentAppInfo.get().getType() == 6;
    }

    /**
     * Shows the map loading page through the cruise callbacks. The page hides itself once a map
     * app is on top or its timer ends, so false only logs.
     *
     * @param isShow true to show the loading page
     */
    public void showLoading(boolean isShow) {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "showLoading: " + isShow);
        if (isShow) {
            DraleRiaCruiseManager.getInstance().showLoadingIcons();
        }
    }

    /**
     * A callback that is already registered is ignored. Copy-on-write lists let notify loops walk
     * a snapshot even if a callback registers or unregisters during a call.
     */
    public void addTopAppCallback(TopAppCallback topAppCallback) {
        if (topAppCallback == null) {
            return;
        }
        if (!this.mTopAppCallbacks.contains(topAppCallback)) {
            this.mTopAppCallbacks.add(topAppCallback);
        }
    }

    public void removeTopAppCallback(TopAppCallback topAppCallback) {
        if (topAppCallback == null) {
            return;
        }
        this.mTopAppCallbacks.remove(topAppCallback);
    }

    public void addTouchScreenListener(TouchScreenListener touchScreenListener) {
        if (touchScreenListener == null) {
            return;
        }
        if (!this.mTouchScreenListeners.contains(touchScreenListener)) {
            this.mTouchScreenListeners.add(touchScreenListener);
        }
    }

    public void removeTouchScreenListener(TouchScreenListener touchScreenListener) {
        if (touchScreenListener == null) {
            return;
        }
        this.mTouchScreenListeners.remove(touchScreenListener);
    }

    /**
     * Caches the app entry for whatever mRealPackage holds at call time. An empty result makes
     * isEntertainmentTop false until this is called again.
     */
    public void updateCurrentAppInfo() {
        this.mCurrentAppInfo = CarDefaultAppManager.getInstance().getAppByPackageName(getInstance().getRealPackage());
    }

    /**
     * Picks the task id by package: this app's own package uses mBanActivityTaskId, and any other
     * package uses mCurrentTaskId. For example, with mRealPackage com.huawei.draleria and a ban
     * task of 42, a true argument calls enterFullScreen(42).
     */
    public void setAppScreenState(String packageName, boolean isFullScreen) {
        int taskId;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(this.mRealPackage)) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "packageName invalid.");
            return;
        }
        if ("com.huawei.draleria".equals(packageName)) {
            taskId = this.mBanActivityTaskId;
        } else {
            taskId = this.mCurrentTaskId;
        }
        // Acts only when the chosen task id is set and the caller names the package that is
        // currently real on top. Any other package only logs.
        if (taskId != -1 && TextUtils.equals(this.mRealPackage, packageName)) {
            DockScreenController dockScreenController = this.mScreenController;
            if (dockScreenController == null) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "null screen ctrl.");
                return;
            }
            if (isFullScreen) {
                dockScreenController.enterFullScreen(taskId);
                return;
            } else {
                dockScreenController.exitFullScreen(taskId);
                return;
            }
        }
        DraleRiaLog.warn("ThirdPartyAppStatusManager ", "now not on the top.");
    }

    /**
     * Only acts while mdmpBlocking is set; otherwise this is a no-op.
     */
    public void resumeBlockedApp() {
        if (this.mdmpBlocking.get()) {
            CommonUtil.setScreenToBackground(true);
        }
    }

    /**
     * Sends the current app away from the car screen. Map apps of type 2 may go to the free-form
     * card instead, and every other case toggles home. Task bookkeeping is then cleared.
     */
    public void hideAllAppActivity(boolean needAnim, boolean isToggleTwice) {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "hideAllAppActivity");
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController != null) {
            dockScreenController.updateDockLayout(false);
        }
        // Cleared so that ban handling triggered during the hide records the task but does not
        // relaunch BanAppActivity over the launcher.
        this.mIsAppTaskSwitched = false;
        try {
            AppInfo appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(this.mRealPackage).orElse(null);
            boolean isNavApp = appInfo != null && appInfo.getType() == 2;
            // The card path needs all four conditions: animation ready, float supported, new card
            // style, and launcher page 0.
            boolean canShowCard = AnimManager.getInstance().isAnimReady() && MapFreeFormCardManager.getInstance().isFloatSupported() && MapFreeFormCardManager.getInstance().isNewStyle() && LauncherPageManager.getInstance().getCurrentPage() == 0;
            // True only when com.autonavi.minimap is both the real package and the map
            // controller's navigation package, and the MoreApp mode is enabled for it.
            boolean isMoreAppAmap = "com.autonavi.minimap".equals(this.mRealPackage) && this.mRealPackage.equals(CarMapController.getInstance().getNavPackageName()) && MoreAppManager.getInstance().isMoreAppEnabledFor(this.mRealPackage);
            // Example: a type 2 app with canShowCard true, no screen mode change and isMoreAppAmap
            // false keeps its own task and only moves the other tasks away. Any failing condition
            // falls through to toggling home.
            if (isNavApp && canShowCard && !AnimManager.getInstance().isChangeScreenMode(this.mRealPackage) && !isMoreAppAmap) {
                moveOtherTasksAway(this.mRealPackage);
            } else {
                // For the MoreApp case the quit animation is skipped unless AnimManager still has
                // a pending mode for the package.
                if (isMoreAppAmap && !AnimManager.getInstance().hasPendingMode(this.mRealPackage)) {
                    needAnim = false;
                }
                finishAnimation(needAnim);
                // When isToggleTwice is true, home is toggled a second time right after the first
                // call.
                HwPCManagerEx.toggleHome();
                if (isToggleTwice) {
                    HwPCManagerEx.toggleHome();
                }
            }
            // Reached only if no RemoteException was thrown, so a failed toggle leaves the
            // last-top, blocked and ban task ids in place.
            this.mLastTopAppTaskId = -1;
            this.mNotAllowAppTaskId.clear();
            this.mBanActivityTaskId = -1;
        } catch (RemoteException e) {
            DraleRiaLog.error("ThirdPartyAppStatusManager ", "hideAllAppActivity RemoteException");
        }
        // These two lines sit outside the try, so the switch flag comes back and the task map is
        // emptied even after a RemoteException.
        this.mIsAppTaskSwitched = true;
        this.mTaskPackageMap.clear();
    }

    public void hideAllApps() {
        hideAppsWithoutToggle(true);
    }

    /**
     * Returns an empty string when the task has no top activity; updateTaskPackage then falls back
     * to this app's own package.
     */
    private static String getTopActivityClassName(ActivityManager.RunningTaskInfo runningTaskInfo) {
        ComponentName componentName = runningTaskInfo.topActivity;
        if (componentName == null) {
            return "";
        }
        return componentName.getClassName();
    }

    /**
     * Posts code 20 for the package's own task, which runs notifyBackToLauncher on the handler
     * thread. It then resizes the map card and moves every other task on the casting display with
     * type 0.
     */
    private void moveOtherTasksAway(String packageName) {
        StatusHandler statusHandler = this.mHandler;
        if (statusHandler == null) {
            return;
        }
        int taskIdByPkg = CommonUtil.getTaskIdByPkg(packageName);
        // Going through the handler keeps the back-to-launcher bookkeeping on the same thread as
        // top-task events, after any messages already queued.
        Message message = Message.obtain();
        message.what = 20;
        message.arg1 = taskIdByPkg;
        this.mHandler.sendMessage(message);
        MapFreeFormCardManager.getInstance().updateCardSize(packageName);
        List<ActivityManager.RunningTaskInfo> taskInfos = CommonUtil.getTaskInfos(CarDisplayUtils.getCastingDisplayId());
        if (CommonUtil.isCollectionEmpty(taskInfos)) {
            return;
        }
        // Tasks with a null info or the kept package are skipped. When the task list is empty the
        // method returns after the card size update.
        Iterator<ActivityManager.RunningTaskInfo> it = taskInfos.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningTaskInfo taskInfo = it.next();
            if (taskInfo != null && !TextUtils.equals(packageName, CommonUtil.getTaskPackageName(taskInfo))) {
                ActivityManagerEx.moveTaskByType(CarDisplayUtils.getCarDisplayContext().get(), taskInfo.taskId, 0, null, 0);
            }
        }
    }

    /**
     * Clears the controller, callbacks, listeners, mdmp flag and task records. mRealPackage,
     * mTopPackage, mLastTopAppTaskId, mBanActivityTaskId and mNotAllowAppTaskId keep their values.
     */
    private void reset() {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "destroy");
        this.mIsAppTaskSwitched = true;
        this.mIsDockFullScreenAllow = true;
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController != null) {
            dockScreenController.release();
            this.mScreenController = null;
        }
        this.mCurrentAppInfo = Optional.empty();
        this.mCurrentTaskId = -1;
        this.mTopAppCallbacks.clear();
        this.mTouchScreenListeners.clear();
        this.mdmpBlocking.set(false);
        this.mTaskPackageMap.clear();
        this.mRecentTasks.clear();
        // The relaunch check must run before mWeChatTaskId is cleared on the next line, because
        // that id is what shows the package was on top.
        if (this.mWeChatTaskId != -1) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "wechat is on top when disconnect, start wechat on phone");
            startAppOnPhone("com.tencent.mm");
        }
        this.mWeChatTaskId = -1;
        this.mInCallState = false;
    }

    /**
     * The instance is kept for reuse, so a later init re-registers and creates a new
     * DockScreenController.
     */
    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            sInstance.reset();
        }
    }

    /**
     * Runs on mHandlerThread. It receives messages through the Messenger passed to HwPCManagerEx
     * in registerController, as well as the messages the outer class posts itself.
     */
    private class StatusHandler extends Handler {
        private StatusHandler(Looper looper) {
            super(looper);
        }

        /**
         * Dispatch by code: 7 notifies touch listeners, 17 and 20 go to notifyBackToLauncher, 18
         * handles a new top task, 101 relaunches from a Bundle, 104 passes an Intent to
         * VelteLioManager, and 105 runs the screen check. Other codes get no special handling.
         */
        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }
            int what = message.what;
            int taskId = message.arg1;
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "what= " + what + " taskId=" + taskId);
            if (what != 7) {
                if (what != 20) {
                    if (what != 101) {
                        if (what != 17) {
                            if (what != 18) {
                                if (what != 104) {
                                    if (what == 105) {
                                        handleScreenCheck(message);
                                    }
                                } else {
                                    Object payload = message.obj;
                                    if (payload instanceof Intent) {
                                        VelteLioManager.getInstance().handleIntentAfterReconnect((Intent) payload);
                                    }
                                }
                            } else {
                                handleTopActivityChanged(taskId);
                            }
                        } else {
                            notifyBackToLauncher(what, taskId);
                        }
                    } else {
                        handleRelaunchApp(message);
                    }
                } else {
                    notifyBackToLauncher(what, taskId);
                }
            } else {
                Iterator<TouchScreenListener> it = ThirdPartyAppStatusManager.this.mTouchScreenListeners.iterator();
                while (it.hasNext()) {
                    it.next().onTouchScreen();
                }
            }
            // Every non-null message, whether its code is known or not, also reaches the screen
            // controller with its arg1 task id, after the specific handling above.
            if (ThirdPartyAppStatusManager.this.mScreenController != null) {
                ThirdPartyAppStatusManager.this.mScreenController.handleTaskEvent(taskId, what);
            }
        }

        /**
         * Handles a new top task in a fixed order. It first updates the tracked chat task and then
         * runs the cruise, blocked-activity and extra filters, any of which can stop processing.
         * Only then does it record the task and decide between notifying callbacks and banning.
         */
        private void handleTopActivityChanged(int taskId) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "top activity taskId:" + taskId);
            HwRecentTaskInfoEx recentTaskInfo = CommonUtil.getRecentTaskInfo(taskId).orElse(null);
            String packageName = getTaskPackageName(recentTaskInfo).orElse(null);
            // Runs before any filter so that a different package coming to the front relaunches
            // the tracked chat app, even when a later check returns early.
            updateWechatTask(taskId, packageName);
            DraleRiaCruiseManager.getInstance().startCarMultiLocation();
            String taskTopClassName = getTaskTopClassName(taskId);
            // A cruise activity on top while the map controller reports no cruise, and without
            // MoreApp mode, ends the cruise and hides all apps. None of the task fields are
            // updated on this path.
            if (MapConstant.isCruiseActivity(taskTopClassName) && !CarMapController.getInstance().isCruising(packageName)
                    && !MoreAppManager.getInstance().isMoreAppEnabledFor(packageName)) {
                CarCruiseManager.endCruise(packageName, null);
                ThirdPartyAppStatusManager.this.hideAllApps();
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "end cruise state.packageName:" + packageName);
                return;
            }
            // A blocked activity returns here before any task fields change, so callbacks still
            // see the previous top package.
            if (handleBlockedActivity(packageName, taskTopClassName)) {
                return;
            }
            // Filtered tasks, such as card windows, tasks without a package, or the listed
            // launcher activity, skip the rest of the handling but still clear the dock
            // full-screen flag.
            if (isExtraFiltered(recentTaskInfo, packageName, taskId)) {
                ThirdPartyAppStatusManager.this.mIsDockFullScreenAllow = false;
                return;
            }
            // isExtraFiltered returned false, which means recentTaskInfo is non-null at this
            // point.
            updateTopPackage(recentTaskInfo);
            ThirdPartyAppStatusManager.this.mTopPackage = packageName;
            ThirdPartyAppStatusManager.this.mCurrentTaskId = taskId;
            // isTopAppAllowed reads the mRealPackage and mCurrentTaskId values just written, so
            // these assignments must come first.
            if (!isTopAppAllowed() && ThirdPartyAppStatusManager.this.mScreenController != null) {
                ThirdPartyAppStatusManager.this.mScreenController.updateDockLayout(false);
            }
            // Example: the first accepted top task after reset is com.autonavi.minimap and
            // single-map mode is off. All apps are hidden, the flag is cleared, and later top
            // events for that package pass through normally.
            if (ThirdPartyAppStatusManager.this.mIsDockFullScreenAllow && "com.autonavi.minimap".equals(packageName)
                    && !MapFreeFormCardManager.getInstance().isSingleMapMode()) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "hide amap app");
                ThirdPartyAppStatusManager.this.hideAllApps();
                ThirdPartyAppStatusManager.this.mIsDockFullScreenAllow = false;
                return;
            }
            // Both records must be written before handleAppToFront, since a back-to-launcher event
            // for this task relies on them.
            ThirdPartyAppStatusManager.this.updateTaskPackage();
            ThirdPartyAppStatusManager.this.recordAppTask(packageName, taskId);
            ThirdPartyAppStatusManager.this.mIsDockFullScreenAllow = false;
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "top package:" + ThirdPartyAppStatusManager.this.mTopPackage
                    + " real package:" + ThirdPartyAppStatusManager.this.mRealPackage);
            handleAppToFront(taskId);
        }

        /**
         * Looks up the task info separately from the caller's copy. It returns an empty string
         * when the task or its top activity is missing, and the cruise and blocked checks treat
         * that as no match.
         */
        private String getTaskTopClassName(int taskId) {
            ComponentName topActivity;
            HwRecentTaskInfoEx taskInfo = CommonUtil.getRecentTaskInfo(taskId).orElse(null);
            if (taskInfo == null || (topActivity = taskInfo.getTopActivity()) == null) {
                return "";
            }
            return topActivity.getClassName();
        }

        /**
         * Returns true only for another app's non-empty package with MoreApp mode enabled, a
         * matching phone app rule, and a non-empty disable tip for this class. The notice and
         * relaunch then run after a 1000 ms delay on the background handler.
         */
        private boolean handleBlockedActivity(final String packageName, final String className) {
            BlockAndWhiteListInfo.PhoneAppInfo appRule;
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className) || "com.huawei.draleria".equals(packageName) || !MoreAppManager.getInstance().isMoreAppEnabledFor(packageName) || (appRule = HagBlockWhiteManager.getInstance().findPhoneAppRule(packageName).orElse(null)) == null) {
                return false;
            }
            final String disableTip = appRule.getDisableTip(className);
            if (TextUtils.isEmpty(disableTip)) {
                return false;
            }
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> scheduleStartApp(packageName, disableTip), 1000L);
            return true;
        }

        /**
         * Expects message.obj to be a Bundle with a non-empty pkgName entry; anything else is
         * ignored silently.
         */
        private void handleRelaunchApp(Message message) {
            Object payload = message.obj;
            if (!(payload instanceof Bundle)) {
                return;
            }
            Bundle bundle = (Bundle) payload;
            if (!bundle.containsKey("pkgName")) {
                return;
            }
            String packageName = BundleUtils2.getString(bundle, "pkgName", "");
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "handleRelaunchApp,pkgName:" + packageName);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            ScreenSwitchManager.getInstance().relaunchApp(packageName);
        }

        /**
         * The controller gets the inverse of canHideDock. It only receives true when canHideDock
         * returns false.
         */
        private void handleScreenCheck(Message message) {
            if (ThirdPartyAppStatusManager.this.mScreenController != null) {
                ThirdPartyAppStatusManager.this.mScreenController.updateDockLayout(!canHideDock(message));
            }
        }

        /**
         * Trace: if arg2 is 0, it returns true. If arg2 is 1 with no Rect, it returns true. If
         * arg2 is 1 with full-screen bounds, an allowed top app and assistant state 0, it returns
         * false, and handleScreenCheck passes true.
         */
        private boolean canHideDock(Message message) {
            boolean isNotFullScreen = message.arg2 == 0;
            if (isNotFullScreen) {
                return isNotFullScreen;
            }
            Object payload = message.obj;
            if (!(payload instanceof Rect)) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "no bounds info, can't hide dock.");
                return true;
            }
            Rect rect = (Rect) payload;
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "hide dock, bounds: " + rect);
            if (!isFullScreenBounds(rect) || !isTopAppAllowed() || VoiceCapabilityProxy.getInstance().getAssistantState() != 0) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "not full screen or top app can't full screen or voice ball is not idle: " + ThirdPartyAppStatusManager.this.mRealPackage);
                return true;
            }
            return isNotFullScreen;
        }

        /**
         * Allowed when MoreApp marks the real package for display, or when the current task is the
         * controller's full-screen task. Without a controller, only the first test counts.
         */
        private boolean isTopAppAllowed() {
            return MoreAppManager.getInstance().isAppSelectedForDisplay(ThirdPartyAppStatusManager.this.mRealPackage) || (ThirdPartyAppStatusManager.this.mScreenController != null && ThirdPartyAppStatusManager.this.mCurrentTaskId == ThirdPartyAppStatusManager.this.mScreenController.getFullScreenTaskId());
        }

        /**
         * Requires an exact match of both raw display sizes. For example, on a 1920 by 720
         * display, bounds of 1920 by 680 fail.
         */
        private boolean isFullScreenBounds(Rect rect) {
            return rect.width() == CarDisplayUtils.getRawWidth() && rect.height() == CarDisplayUtils.getRawHeight();
        }

        /**
         * Prefers the original activity's package over the real activity's. mRealPackage becomes
         * null only when the real activity or its package is missing, even if an original activity
         * exists.
         */
        private void updateTopPackage(HwRecentTaskInfoEx hwRecentTaskInfoEx) {
            if (hwRecentTaskInfoEx.getRealActivity() == null || hwRecentTaskInfoEx.getRealActivity().getPackageName() == null) {
                ThirdPartyAppStatusManager.this.mRealPackage = null;
            } else if (hwRecentTaskInfoEx.getOrigActivity() != null && hwRecentTaskInfoEx.getOrigActivity().getPackageName() != null) {
                ThirdPartyAppStatusManager.this.mRealPackage = hwRecentTaskInfoEx.getOrigActivity().getPackageName();
            } else {
                ThirdPartyAppStatusManager.this.mRealPackage = hwRecentTaskInfoEx.getRealActivity().getPackageName();
            }
        }

        /**
         * Returns true for four cases: a supported card window, which is shown and recorded; a
         * null package, which also clears the top, real and current task fields; a null task info;
         * and the listed launcher activity on top.
         */
        private boolean isExtraFiltered(HwRecentTaskInfoEx hwRecentTaskInfoEx, String packageName, int taskId) {
            if (MapFreeFormCardManager.getInstance().isCardSupported(packageName, taskId)) {
                MapFreeFormCardManager.getInstance().onCardWindowShow(packageName, true);
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "handleAppToFront : current is show in float window.");
                ThirdPartyAppStatusManager.this.recordAppTask(packageName, taskId);
                return true;
            }
            if (packageName == null) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "isExtraFilter, package name is null.");
                ThirdPartyAppStatusManager.this.mTopPackage = null;
                ThirdPartyAppStatusManager.this.mRealPackage = null;
                ThirdPartyAppStatusManager.this.mCurrentTaskId = -1;
                return true;
            }
            if (hwRecentTaskInfoEx == null) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "isExtraFilter, taskInfoEx is null");
                return true;
            }
            ComponentName topActivity = hwRecentTaskInfoEx.getTopActivity();
            if (topActivity == null || !"com.android.mediacenter.openability.interaction.LauncherActivity".equals(topActivity.getClassName())) {
                return false;
            }
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "isExtraFilter, start examplecorp music deepLink");
            return true;
        }

        /**
         * Prefers the base intent's explicit package and falls back to the top activity's package.
         * It is empty when the info is missing, reported empty, or has no top activity.
         */
        private Optional<String> getTaskPackageName(HwRecentTaskInfoEx hwRecentTaskInfoEx) {
            if (hwRecentTaskInfoEx == null || hwRecentTaskInfoEx.isEmpty() || hwRecentTaskInfoEx.getTopActivity() == null) {
                DraleRiaLog.error("ThirdPartyAppStatusManager ", "task info or top activity is empty.");
                return Optional.empty();
            }
            if (hwRecentTaskInfoEx.getBaseIntent() != null && !TextUtils.isEmpty(hwRecentTaskInfoEx.getBaseIntent().getPackage())) {
                return Optional.of(hwRecentTaskInfoEx.getBaseIntent().getPackage());
            }
            return Optional.of(hwRecentTaskInfoEx.getTopActivity().getPackageName());
        }

        /**
         * A -1 task is ignored. A com.tencent.mm task is remembered. Any other package while a
         * chat task is remembered triggers the phone relaunch.
         */
        private void updateWechatTask(int taskId, String packageName) {
            if (taskId == -1) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "task is -1, no need handle wechat");
            } else if (TextUtils.equals(packageName, "com.tencent.mm")) {
                ThirdPartyAppStatusManager.this.mWeChatTaskId = taskId;
            } else if (ThirdPartyAppStatusManager.this.mWeChatTaskId != -1) {
                startWechatOnPhone();
            }
        }

        /**
         * The setting holds the default input method's component name, so a package matches when
         * it is the part of that value before the '/'.
         */
        private boolean isInputMethod(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            String inputMethod = Settings.Secure.getString(CarApplication.getAppContext().getContentResolver(), "default_input_method");
            // The appended slash stops a shorter prefix from matching. For example, a setting of
            // com.example.ime/.Service matches com.example.ime but not com.example.
            return inputMethod != null && inputMethod.startsWith(packageName + "/");
        }

        /**
         * The task id is recorded even when no car display context exists or a hide is in
         * progress, so clearBanTasks and restoreLastTask still move it later.
         */
        private void startBanActivity(int taskId) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "start ban activity.");
            ThirdPartyAppStatusManager.this.mNotAllowAppTaskId.add(Integer.valueOf(taskId));
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "mNotAllowAppTaskId to front " + ThirdPartyAppStatusManager.this.mNotAllowAppTaskId);
            Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
            if (carDisplayContext.isPresent() && ThirdPartyAppStatusManager.this.mIsAppTaskSwitched) {
                Intent intent = new Intent(carDisplayContext.get(), BanAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AnimManager.getInstance().putPageSwitchExtras(intent, "com.huawei.draleria");
                CarDisplayUtils.startActivitySafely(carDisplayContext.get(), intent);
            }
        }

        /**
         * This app's own package records the ban task and notifies callbacks. A package with
         * access permission notifies callbacks and clears ban tasks. The default input method is
         * left alone. Every other package starts the ban activity.
         */
        private void handleAppToFront(int taskId) {
            if ("com.huawei.draleria".equals(ThirdPartyAppStatusManager.this.mRealPackage)) {
                ThirdPartyAppStatusManager.this.mBanActivityTaskId = taskId;
                ThirdPartyAppStatusManager.this.notifyTopActivityChanged(ThirdPartyAppStatusManager.this.mTopPackage, taskId);
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "mBanActivityTaskId:" + ThirdPartyAppStatusManager.this.mBanActivityTaskId);
            } else if (CarDefaultAppManager.getInstance().hasAccessPermission(ThirdPartyAppStatusManager.this.mRealPackage)) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "isAppInWhiteList");
                ThirdPartyAppStatusManager.this.notifyTopActivityChanged(ThirdPartyAppStatusManager.this.mTopPackage, taskId);
                // Runs before mLastTopAppTaskId is updated, so it compares the new task with the
                // previously allowed one.
                clearBanTasks(taskId);
                ThirdPartyAppStatusManager.this.mLastTopAppTaskId = taskId;
            } else if (isInputMethod(ThirdPartyAppStatusManager.this.mRealPackage)) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "it is input method.");
            } else {
                startBanActivity(taskId);
            }
        }

        /**
         * Example: with last allowed task 12 and new task 15, every blocked task and the ban task
         * are moved with type 0 and forgotten. A repeat of task 12, or either id being -1, moves
         * nothing.
         */
        public void clearBanTasks(int topTaskId) {
            Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
            if (!carDisplayContext.isPresent()) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "CarModeContext is null.");
                return;
            }
            Context context = carDisplayContext.get();
            if (ThirdPartyAppStatusManager.this.mLastTopAppTaskId != -1 && topTaskId != -1 && ThirdPartyAppStatusManager.this.mLastTopAppTaskId != topTaskId) {
                if (!ThirdPartyAppStatusManager.this.mNotAllowAppTaskId.isEmpty()) {
                    for (Integer taskId : ThirdPartyAppStatusManager.this.mNotAllowAppTaskId) {
                        ActivityManagerEx.moveTaskByType(context, taskId.intValue(), 0, null, 0);
                        DraleRiaLog.info("ThirdPartyAppStatusManager ", "mNotAllowAppTaskId remove " + taskId);
                    }
                    ThirdPartyAppStatusManager.this.mNotAllowAppTaskId.clear();
                }
                if (ThirdPartyAppStatusManager.this.mBanActivityTaskId != -1) {
                    ActivityManagerEx.moveTaskByType(context, ThirdPartyAppStatusManager.this.mBanActivityTaskId, 0, null, 0);
                    DraleRiaLog.info("ThirdPartyAppStatusManager ", "mBanActivityTaskId remove " + ThirdPartyAppStatusManager.this.mBanActivityTaskId);
                    ThirdPartyAppStatusManager.this.mBanActivityTaskId = -1;
                }
            }
        }

        /**
         * Runs on the handler thread, like the top-task messages. Moves the last allowed task with
         * type 1 and every blocked task with type 0, then forgets them.
         */
        public void restoreLastTask() {
            Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
            if (!carDisplayContext.isPresent()) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "CarModeContext is null.");
                return;
            }
            if (ThirdPartyAppStatusManager.this.mLastTopAppTaskId != -1) {
                ActivityManagerEx.moveTaskByType(carDisplayContext.get(), ThirdPartyAppStatusManager.this.mLastTopAppTaskId, 0, null, 1);
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "mLastTopAppTaskId to front " + ThirdPartyAppStatusManager.this.mLastTopAppTaskId);
                ThirdPartyAppStatusManager.this.mLastTopAppTaskId = -1;
            }
            if (!ThirdPartyAppStatusManager.this.mNotAllowAppTaskId.isEmpty()) {
                for (Integer taskId : ThirdPartyAppStatusManager.this.mNotAllowAppTaskId) {
                    ActivityManagerEx.moveTaskByType(carDisplayContext.get(), taskId.intValue(), 0, null, 0);
                    DraleRiaLog.info("ThirdPartyAppStatusManager ", "mNotAllowAppTaskId remove " + taskId);
                }
            }
            ThirdPartyAppStatusManager.this.mNotAllowAppTaskId.clear();
        }

        private void scheduleStartApp(String packageName, String tip) {
            startAppOnPhoneAndShowNotice(packageName, tip);
        }
    }

    /**
     * Called only from handleAppToFront, so callbacks run on the handler thread.
     */
    private void notifyTopActivityChanged(String packageName, int taskId) {
        Iterator<TopAppCallback> it = this.mTopAppCallbacks.iterator();
        while (it.hasNext()) {
            it.next().setTopActivityApp(packageName, taskId);
        }
    }

    /**
     * For code 17, when removeTask reports that it handled the close, only the task's map entry is
     * dropped. Otherwise the dock layout is reset, mRealPackage is cleared and callbacks are told.
     */
    private void notifyBackToLauncher(int what, int taskId) {
        if (what == 17 && removeTask(taskId)) {
            this.mTaskPackageMap.remove(Integer.valueOf(taskId));
            return;
        }
        this.mTaskPackageMap.remove(Integer.valueOf(taskId));
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController != null) {
            dockScreenController.updateDockLayout(false);
        }
        this.mRealPackage = null;
        Iterator<TopAppCallback> it = this.mTopAppCallbacks.iterator();
        while (it.hasNext()) {
            it.next().notifyBackToLauncher(what, taskId);
        }
        // Only code 20 for the tracked chat task schedules the phone relaunch, after 1000 ms on
        // the background handler. The code 17 path clears the tracked id in removeTask instead.
        if (what == 20 && this.mWeChatTaskId == taskId) {
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> startWechatOnPhone(), 1000L);
        }
    }

    /**
     * Returns true when the close is absorbed. That happens for a recent map task on the car home
     * launcher page 0, for a task other than the current one, or when another mapped car-screen
     * task is reopened. It returns false otherwise.
     */
    private boolean removeTask(int taskId) {
        if (this.mWeChatTaskId == taskId) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "remove wechat task.");
            this.mWeChatTaskId = -1;
            this.mInCallState = false;
        }
        // Checked before the current-task tests, so on the home page a recent map task closes
        // without reopening anything else.
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME && LauncherPageManager.getInstance().getCurrentPage() == 0 && this.mRecentTasks.contains(Integer.valueOf(taskId))) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "removeTask = " + taskId + " CurrentTopAppTaskId = " + this.mCurrentTaskId);
            this.mRecentTasks.remove(Integer.valueOf(taskId));
            MapFreeFormCardManager.getInstance().checkAndRestartCard();
            return true;
        }
        if (this.mRecentTasks.contains(Integer.valueOf(taskId))) {
            this.mRecentTasks.remove(Integer.valueOf(taskId));
        }
        // With no current task there is nothing to reopen, so the caller takes the full
        // back-to-launcher path.
        if (this.mCurrentTaskId == -1) {
            return false;
        }
        if (this.mCurrentTaskId != taskId) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "removeTask = " + taskId + " CurrentTopAppTaskId = " + this.mCurrentTaskId);
            MapFreeFormCardManager.getInstance().checkAndRestartCard();
        } else {
            // When the current task itself closes, a remaining car-screen task is reopened only if
            // it is in mTaskPackageMap. An empty map, as after a home toggle, sends the caller to
            // the launcher path.
            Optional<ActivityManager.RunningTaskInfo> appInCarScreenTask = CommonUtil.getAppInCarScreenTask();
            ActivityManager.RunningTaskInfo taskInfo = appInCarScreenTask.orElse(null);
            if (taskInfo == null) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "notifyBackToLauncher no task avaliable");
                return false;
            }
            if (!this.mTaskPackageMap.containsKey(Integer.valueOf(taskInfo.taskId))) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "notifyBackToLauncher has toggle home before");
                return false;
            }
            // Posts code 18, so the reopened task goes through handleTopActivityChanged like any
            // new top task.
            openTaskToFullScreen(taskInfo.taskId);
        }
        return true;
    }

    /**
     * The Messenger wraps mHandler, so system events are delivered to StatusHandler on
     * mHandlerThread. A RemoteException is only logged and leaves events unregistered.
     */
    private void registerController() {
        try {
            HwPCManagerEx.registHwSystemUIController(new Messenger(this.mHandler));
        } catch (RemoteException e) {
            DraleRiaLog.error("ThirdPartyAppStatusManager ", "initHandler RemoteException:");
        }
    }

    /**
     * Registers again on every call but keeps an existing screen controller. Call it after
     * releaseInstance to restore the controller that reset released.
     */
    public void init() {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "init");
        registerController();
        if (this.mScreenController == null) {
            this.mScreenController = new DockScreenController();
        }
        this.mIsAppTaskSwitched = true;
    }

    /**
     * Launches the cached app only while mdmp blocking is off and the cached entry is of type 6.
     * The cache is cleared whether or not a display context exists.
     */
    public void openPendingEntertainmentApp() {
        if (this.mdmpBlocking.get()) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "open app from mdmp and block open entertainment app");
            return;
        }
        if (!isEntertainmentTop()) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "Top app info is not ENTERTAINMENT");
            return;
        }
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "The display is null.");
            this.mCurrentAppInfo = Optional.empty();
        } else {
            // isEntertainmentTop has already confirmed that mCurrentAppInfo is present, so get()
            // has a value here.
            CarDisplayUtils.startActivitySafely(carDisplayContext.get(), this.mCurrentAppInfo.get().getIntent().orElse(null));
            this.mCurrentAppInfo = Optional.empty();
        }
    }

    /**
     * Does not resize anything directly; code 18 makes the handler treat the task as the new top
     * task.
     */
    public void openTaskToFullScreen(int taskId) {
        if (this.mHandler == null) {
            return;
        }
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "openTaskToFullScreen taskId = " + taskId);
        Message message = Message.obtain();
        message.what = 18;
        message.arg1 = taskId;
        this.mHandler.sendMessage(message);
    }

    /**
     * Defers restoreLastTask to the handler thread so it runs after the task events already
     * queued.
     */
    public void restoreTasksToFront() {
        this.mHandler.post(this.mHandler::restoreLastTask);
    }

    /**
     * Records a package only for a set current task that is not yet mapped and has a non-empty
     * real package. Another package is stored as is, while this app's own package is stored under
     * an alias.
     */
    private void updateTaskPackage() {
        if (this.mCurrentTaskId != -1 && !this.mTaskPackageMap.containsKey(Integer.valueOf(this.mCurrentTaskId)) && !TextUtils.isEmpty(this.mRealPackage)) {
            if (!TextUtils.equals("com.huawei.draleria", this.mRealPackage)) {
                this.mTaskPackageMap.put(Integer.valueOf(this.mCurrentTaskId), this.mRealPackage);
                return;
            }
            // Own tasks are recorded under the alias of their top activity, if one is known
            String className = CommonUtil.getTaskInfoOrEmpty(this.mCurrentTaskId).map(ThirdPartyAppStatusManager::getTopActivityClassName).orElse(null);
            String packageAlias = null;
            if (!TextUtils.isEmpty(className)) {
                packageAlias = InnerAppConfig.PackageAliasMap.get(className);
            }
            if (packageAlias == null) {
                packageAlias = "com.huawei.draleria";
            }
            this.mTaskPackageMap.put(Integer.valueOf(this.mCurrentTaskId), packageAlias);
        }
    }

    /**
     * Passes mCurrentTaskId even when it is -1; the controller receives whatever value is current.
     */
    public void recoverScreenController() {
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController == null) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "recover failed");
        } else {
            dockScreenController.onTaskResized(this.mCurrentTaskId);
        }
    }

    public void refreshScreenController() {
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController == null) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "refresh failed");
        } else {
            dockScreenController.resetDockStatus(this.mCurrentTaskId);
        }
    }

    /**
     * The flag is stored even without a controller; the dock flag is only forwarded when a
     * controller exists.
     */
    public void setMdmpBlocking(boolean isBlocking) {
        this.mdmpBlocking.set(isBlocking);
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController != null) {
            dockScreenController.setDockFlag(isBlocking);
        }
    }

    public boolean isMdmpBlocking() {
        return this.mdmpBlocking.get();
    }

    public void notifyDockState(DockState dockState) {
        DockScreenController dockScreenController = this.mScreenController;
        if (dockScreenController != null) {
            dockScreenController.onStateChanged(dockState);
        }
    }

    /**
     * Ending a call while the chat task is still remembered, and that package is not the real top
     * package, retries the phone relaunch that the call had deferred.
     */
    public void setVoiceCallActive(boolean isActive) {
        this.mInCallState = isActive;
        if (!isActive && this.mWeChatTaskId != -1 && !TextUtils.equals(this.mRealPackage, "com.tencent.mm")) {
            startWechatOnPhone();
        }
    }

    /**
     * During a call or a MoreApp restart the remembered id is kept for a later retry. Otherwise
     * the id is cleared whether or not the relaunch condition below holds.
     */
    private void startWechatOnPhone() {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "start wechat on phone");
        if (this.mInCallState) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "WeChat is during voice call, can't start on phone");
        } else if (MoreAppManager.getInstance().isDuringRestart()) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "WeChat is restart since change dpi, do not start it on phone");
        } else {
            if (CommonUtil.getTaskIdByPkgName("com.tencent.mm") == CarDisplayUtils.getCastingDisplayId()) {
                startAppOnPhone("com.tencent.mm");
                showWechatStartNotification();
            }
            this.mWeChatTaskId = -1;
        }
    }

    /**
     * Sends a title-only notice with its own id and channel, separate from the chat relaunch
     * notice, carrying the rule's disable tip.
     */
    private void showBlockNotification(String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("large_icon_res", R.drawable.ic_notification_logo);
        bundle.putString("packageName", "com.huawei.draleria.blockActivityNotification");
        bundle.putString("channelId", "block_activity_and_start_on_phone");
        bundle.putInt("id", 80000);
        bundle.putInt("type", 5);
        bundle.putBoolean("only_title", true);
        bundle.putString("title", title);
        bundle.putInt("notification_stay_max_time", 5000);
        CarNotificationManager.getInstance().sendNotification(bundle);
    }

    private void showWechatStartNotification() {
        Bundle bundle = new Bundle();
        bundle.putInt("large_icon_res", R.drawable.ic_notification_logo);
        bundle.putString("packageName", "com.huawei.draleria.wechat.notification");
        bundle.putString("channelId", "wechat_start_on_phone");
        bundle.putInt("id", 70000);
        bundle.putInt("type", 5);
        bundle.putString("title", CarApplication.getAppContext().getString(R.string.wechat_start_on_phone_text));
        bundle.putString("content", CarApplication.getAppContext().getString(R.string.wechat_start_on_phone_content));
        bundle.putInt("notification_stay_max_time", 5000);
        CarNotificationManager.getInstance().sendNotification(bundle);
    }

    /**
     * The notice is sent before the app is killed and restarted.
     */
    private void startAppOnPhoneAndShowNotice(String packageName, String tip) {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "startAppOnPhoneAndShowNotice");
        showBlockNotification(tip);
        startAppOnPhone(packageName);
    }

    /**
     * Kills the package first, then starts its launch intent from the application context with a
     * new, cleared task. A package with no launch intent is only killed.
     */
    private void startAppOnPhone(String packageName) {
        CommonUtil.killApp(packageName);
        Intent launchIntentForPackage = CarApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage != null) {
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), launchIntentForPackage);
        }
    }

    /**
     * Only map apps are added, and only once per task id; removeTask later drops them.
     */
    private void recordAppTask(String packageName, int taskId) {
        if (taskId != -1 && !this.mRecentTasks.contains(Integer.valueOf(taskId)) && MapFreeFormCardManager.isMapApp(packageName)) {
            this.mRecentTasks.add(Integer.valueOf(taskId));
        }
    }

    private void finishAnimation(boolean needAnim) {
        if (needAnim) {
            AnimManager.getInstance().notifyAppQuit();
        }
    }

    /**
     * Returns the live concurrent map rather than a copy, so callers see later updates and their
     * own changes affect removeTask.
     */
    public Map<Integer, String> getTaskPackageMap() {
        return this.mTaskPackageMap;
    }

    public String getTopPackage() {
        return this.mTopPackage;
    }

    public String getRealPackage() {
        return this.mRealPackage;
    }

    /**
     * Toggles home at most once. hideAllApps is this call with the quit animation turned on.
     */
    public void hideAppsWithoutToggle(boolean needAnim) {
        hideAllAppActivity(needAnim, false);
    }

    public int getCurrentTaskId() {
        return this.mCurrentTaskId;
    }
}

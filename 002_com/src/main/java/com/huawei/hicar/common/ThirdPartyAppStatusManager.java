/*
 * Tracks which task is on top of the car display, keeps only allowed apps visible there, and keeps
 * a requested fullscreen state and the dock area in step with the top task. A single lazily
 * created instance owns a background HandlerThread. Its TaskHandler is given to HwPCManagerEx as a
 * Messenger, so task events arrive as Messages on that thread, and handleMessage routes them by
 * msg.what. A top-task change is sorted by the real package of the task into the app's own
 * package, a whitelisted app, the current input method, or anything else, which starts
 * BanAppActivity. setAppFullscreen records the fullscreen package and task, resizes the task and
 * then checks its window state; changeDockAreaStatus hides or shows the navigation bar root view
 * on the main thread. init must run before any events are received, and registered callbacks are
 * told about allowed top apps and returns to the launcher.
 */
package com.huawei.hicar.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.widget.ToastEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.common.carmode.CarModeContextHelper;
import com.huawei.draleria.launcher.extraapp.controller.IDownloadAppController;
import com.huawei.draleria.mdmp.ui.BanAppActivity;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import app.util3.DraleRiaLog;

/**
 * 第三方APP状态管理
 *
 */
public class ThirdPartyAppStatusManager {
    /**
     * Despite the name, this is only used as the delay in milliseconds before
     * checkFullscreenAfterDelay re-evaluates the dock after a top-task change.
     */
    private static final int TOAST_TIME = 250;

    /**
     * Set once by the synchronized getInstance; the constructor is private, so this is the only
     * instance.
     */
    private static ThirdPartyAppStatusManager instance;

    /**
     * Copy-on-write so the dispatch loops can iterate while other threads register or unregister;
     * registerCallback keeps the entries unique.
     */
    private CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    private HandlerThread handlerThread = null;

    /**
     * Bound to handlerThread's looper and wrapped in the Messenger given to HwPCManagerEx, so task
     * messages and the posted restoreLastTasks run one after another on that background thread.
     */
    private TaskHandler handler = null;

    /**
     * 仅用于标记hicar界面上最顶部是哪个包名
     */
    private String topPackageName = null;

    /**
     * 仅用于标记hicar界面上最顶部是哪个任务
     */
    private int topTaskId = -1;

    /**
     * 仅用于标记真是上屏APP包名
     */
    private String realPackageName = null;

    /**
     * Id of the last whitelisted top task, or -1 when there is none; setAppFullscreen refuses to
     * act while it is -1, and restoreLastTasks moves it back to the front and then clears it.
     */
    private int lastTopTaskId = -1;

    /**
     * Id of the task that caused BanAppActivity to start; it is moved away when another
     * whitelisted task or restoreLastTasks takes over, and startBanActivity uses it to ignore
     * repeats for the same task.
     */
    private int notAllowTaskId = -1;

    /**
     * Set when the real package of the top task is the app's own package, which covers the
     * BanAppActivity task; clearBannedTasks moves it away once a different whitelisted task is on
     * top.
     */
    private int banActivityTaskId = -1;

    /**
     * Task last resized through setAppFullscreen; recoverDockArea only acts on messages for this
     * task, and recoverResizedTask does nothing while it is -1. Nothing shown here resets it.
     */
    private int resizeTaskId = -1;

    /**
     * Kept so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast = null;

    /**
     * False only while hideAllAppActivities toggles home, so that startBanActivity records a
     * banned task during that window but does not launch BanAppActivity.
     */
    private boolean canStartBanActivity = true;

    private IDownloadAppController downloadAppController = null;

    /**
     * fullscreenPackageName and fullscreenTaskId record the app and task that asked for
     * fullscreen; isFullscreen is true only when that request was for fullscreen and the task's
     * window state confirmed it.
     */
    private String fullscreenPackageName = null;

    private int fullscreenTaskId = -1;

    private boolean isFullscreen = false;

    private ThirdPartyAppStatusManager() {
        // The thread is started when the instance is built, so the handler exists before init
        // registers it with HwPCManagerEx.
        handlerThread = new HandlerThread("ThirdPartyAppStatusManager ", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new TaskHandler(handlerThread.getLooper());
    }

    /**
     * All three fields are cleared together, so isCurrentAppFullscreen stays false until a new
     * fullscreen request is made.
     */
    private void resetFullscreenState() {
        isFullscreen = false;
        fullscreenPackageName = null;
        fullscreenTaskId = -1;
    }

    /**
     * Without this registration no task events reach handleMessage; a RemoteException is only
     * logged, and then no events arrive.
     */
    private void registerSystemUiHandler() {
        try {
            HwPCManagerEx.registHwSystemUIController(new Messenger(handler));
        } catch (RemoteException e) {
            DraleRiaLog.error("ThirdPartyAppStatusManager ", "initHandler RemoteException:");
        }
    }

    private boolean isCurrentAppFullscreen() {
        // 如果进入的是hicar就不再重新全屏
        if (TextUtils.equals("com.huawei.hicar", realPackageName)) {
            return false;
        }
        // Both the package and the task must match the recorded fullscreen pair. Example:
        // fullscreenTaskId 12 with topTaskId 12 and the same package gives true, but topTaskId 13
        // gives false.
        return !TextUtils.isEmpty(fullscreenPackageName) && !TextUtils.isEmpty(realPackageName)
                && TextUtils.equals(fullscreenPackageName, realPackageName) && fullscreenTaskId != -1
                && fullscreenTaskId == topTaskId;
    }

    /**
     * 恢复当前APP的app最最顶层任务为当前的全屏状态
     * 
     */
    public void resetFullscreenStatus() {
        // When the current top app is not the recorded fullscreen one, the dock is shown again.
        if (!isCurrentAppFullscreen()) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "no need to set fullscreen");
            changeDockAreaStatus(false);
            return;
        }
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "reset current app status and dock area to fullscreen status");
        // The resize is posted to the main thread after 50 ms, and changeTaskFullScreen then
        // re-checks the window state. The dock is hidden right away only if fullscreen had already
        // been confirmed.
        HandlerHolder.getInstance().getMainHandler().postDelayed(() ->
            changeTaskFullScreen(true, fullscreenTaskId), 50L);
        if (isFullscreen) {
            changeDockAreaStatus(true);
        }
    }

    /**
     * 隐藏第三方APP任务页面
     *
     */
    public void hideAllAppActivities() {
        if (downloadAppController != null) {
            // The launcher is switched to the normal type before going home.
            downloadAppController.switchLauncherType(IDownloadAppController.LauncherType.NORMAL_TYPE);
        }
        canStartBanActivity = false;
        try {
            HwPCManagerEx.toggleHome();
            // The task ids are reset only after toggleHome succeeds; on a RemoteException they
            // keep their previous values.
            lastTopTaskId = -1;
            notAllowTaskId = -1;
            banActivityTaskId = -1;
        } catch (RemoteException e) {
            DraleRiaLog.error("ThirdPartyAppStatusManager ", "hideAllAppActivity RemoteException");
        }
        // Turned back on whether or not toggleHome threw.
        canStartBanActivity = true;
    }

    /**
     * 初始化相应的数据
     *
     */
    public void init() {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "init");
        // Until this runs, no task messages are received, so the top-task fields stay unset and
        // setAppFullscreen keeps returning early.
        registerSystemUiHandler();
        canStartBanActivity = true;
        // Created only once per init/destroy cycle; destroy sets it to null, so a later init
        // creates a new one.
        if (downloadAppController == null) {
            downloadAppController = IDownloadAppController.create();
        }
    }

    /**
     * 已调整过任务大小时恢复DockArea的显示
     */
    public void recoverResizedTask() {
        if (resizeTaskId == -1) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "not resize task.");
            return;
        }

        // Only the dock is shown here; the task itself is restored only by recoverDockArea, which
        // also calls changeTaskFullScreen.
        changeDockAreaStatus(false);
    }

    /**
     * getInstance
     *
     * @return ThirdPartyAppStatusManager
     */
    public static synchronized ThirdPartyAppStatusManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyAppStatusManager();
        }
        return instance;
    }

    /**
     * 获取顶层APP来源的包名称
     *
     * @return String
     */
    public String getTopPackageName() {
        return topPackageName;
    }

    /**
     * 获取真实的上屏APP的包名
     *
     * @return String
     */
    public String getRealPackageName() {
        return realPackageName;
    }

    /**
     * 销毁时重置状态
     */
    public void destroy() {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "destroy");
        // Only the ban flag, the controller and the fullscreen state are reset; the task ids and
        // the registered callbacks keep their values.
        canStartBanActivity = true;
        downloadAppController = null;
        resetFullscreenState();
    }

    private void updateFullscreenState(boolean isFullScreen, int taskId) {
        // Updates for any task other than the recorded fullscreen task are ignored, including
        // every call made before a fullscreen request.
        if (taskId != fullscreenTaskId) {
            return;
        }
        // Example: a fullscreen request whose task does not report a fullscreen layout leaves
        // isFullscreen false and logs a warning. A non-fullscreen request always gives false, with
        // no warning.
        isFullscreen = isFullScreen && isTaskFullscreen(taskId);
        if (isFullScreen != isFullscreen) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "set app fullscreen is failed.");
        }
    }

    /**
     * 恢复之前的顶层任务并隐藏不允许显示的任务
     *
     */
    public void restoreLastTasks() {
        // Posted so that lastTopTaskId and notAllowTaskId are changed on the same thread as
        // handleMessage.
        handler.post(handler::restoreLastTasks);
    }

    /**
     * 设置APP是否需要全屏显示
     *
     * @param topPkgName 顶层APP的包名
     * @param isFullScreen 是否需要全屏
     */
    public void setAppFullscreen(String topPkgName, boolean isFullScreen) {
        // realPackageName is set only by a handled top-task message, so at least one must have
        // arrived first.
        if (TextUtils.isEmpty(topPkgName) || TextUtils.isEmpty(realPackageName)) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "packageName invalid.");
            return;
        }
        if (lastTopTaskId == -1) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "now not on the top.");
            return;
        }
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "isFullScreen: " + isFullScreen);
        // Requests for any package other than the real top app are ignored. The order matters:
        // resizeTaskId is set first so updateFullscreenPackage copies it into fullscreenTaskId,
        // and only then does changeTaskFullScreen run, whose updateFullscreenState needs
        // fullscreenTaskId to match.
        if (realPackageName.equals(topPkgName)) {
            resizeTaskId = lastTopTaskId;
            updateFullscreenPackage(isFullScreen, topPkgName);
            changeTaskFullScreen(isFullScreen, lastTopTaskId);
        }
    }

    /**
     * 反注册回调函数
     *
     * @param callback
     */
    public void unregisterCallback(Callback callback) {
        if (callback == null) {
            return;
        }

        callbacks.remove(callback);
    }

    private boolean isTaskFullscreen(int taskId) {
        try {
            HwRecentTaskInfoEx taskInfo = HwPCManagerEx.getHwRecentTaskInfo(taskId);
            // A missing task or a RemoteException both count as not fullscreen.
            return taskInfo != null && HwPCUtilsEx.isLayoutFullscreen(taskInfo.getWindowState());
        } catch (RemoteException e) {
            DraleRiaLog.error("ThirdPartyAppStatusManager ", "RemoteException.");
            return false;
        }
    }

    private void updateFullscreenPackage(boolean isFullScreen, String topPkgName) {
        // 当设置为全屏态时，全屏的包名永远只会有一个，那么不管原先的包名是什么，统计设置为新的包名
        if (isFullScreen) {
            // The stored package is realPackageName; the clearing branch below compares with
            // topPkgName, which setAppFullscreen has already checked is equal to it.
            fullscreenTaskId = resizeTaskId;
            fullscreenPackageName = realPackageName;
        }
        // 如果脱离此界面则要重新刷新保存的页面
        if (!isFullScreen && TextUtils.equals(fullscreenPackageName, topPkgName)) {
            resetFullscreenState();
        }
    }

    private void changeTaskFullScreen(boolean isFullScreen, int resizeTaskId) {
        DraleRiaLog.info("ThirdPartyAppStatusManager ", "changeFullScreenByTaskId: " + resizeTaskId + "/" + isFullScreen);
        Rect pipPositionRect = new Rect(-1, -1, -1, -1);
        try {
            if (isFullScreen) {
                // A fullscreen request passes the rectangle with all four values -1, and a restore
                // passes -1 for both float arguments.
                HwPCManagerEx.hwResizeTask(resizeTaskId, pipPositionRect);
            } else {
                HwPCManagerEx.hwRestoreTask(resizeTaskId, -1.0F, -1.0F);
            }
        } catch (RemoteException e) {
            DraleRiaLog.error("ThirdPartyAppStatusManager ", "enterFullScreen RemoteException.");
        }
        // This runs even after a RemoteException, so a failed resize leaves isFullscreen false
        // whenever the window state does not confirm fullscreen.
        updateFullscreenState(isFullScreen, resizeTaskId);
    }

    private void dispatchBackToLauncher(int message, int reason) {
        // Called from the handler thread, so callbacks run there, not on the main thread.
        for (Callback callback : callbacks) {
            callback.notifyBackToLauncher(message, reason);
        }
    }

    private void dispatchTopActivityApp(String packageName, int taskId) {
        for (Callback callback : callbacks) {
            callback.setTopActivityApp(packageName, taskId);
        }
    }

    /**
     * 注册回调函数
     *
     * @param callback
     */
    public void registerCallback(Callback callback) {
        if (callback == null) {
            return;
        }

        // A null callback is ignored, and an already registered one is not added twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 修改DockArea的状态
     *
     * @param isShow 为true时隐藏DockArea，为false时显示DockArea
     */
    private void changeDockAreaStatus(boolean isShow) {
        Optional<View> optional = CarApplication.getNavigationBarRootView();
        // When the navigation bar root view is not present, the request is dropped rather than
        // queued.
        if (!optional.isPresent()) {
            DraleRiaLog.warn("ThirdPartyAppStatusManager ", "NavigationBarRootView is null.");
            return;
        }
        final View rootView = optional.get();

        DraleRiaLog.info("ThirdPartyAppStatusManager ", "changeDockAreaStatus=" + isShow);
        // 更新导航栏和语音球
        HandlerHolder.getInstance().getMainHandler().post(
                () -> {
                    // This is a no-op when the dock is already in the requested state. The check
                    // uses the visibility on the main thread, right before the change is applied.
                    if (rootView.getVisibility() == View.VISIBLE && !isShow) {
                        DraleRiaLog.warn("ThirdPartyAppStatusManager ", "rootView is visible.");
                        return;
                    }

                    if (rootView.getVisibility() != View.VISIBLE && isShow) {
                        DraleRiaLog.warn("ThirdPartyAppStatusManager ", "rootView is invisible.");
                        return;
                    }

                    // The parameter is inverted relative to the view: true sets GONE, false sets
                    // VISIBLE.
                    rootView.setVisibility(isShow ? View.GONE : View.VISIBLE);
                    // 三方APP切换后需要恢复VoiceBall成原始状态
                    if (!isShow && AssistantManger.getInstance().getState() == 0) {
                        VoiceAnimatorIdleLiteView voiceAnimatorIdleView = rootView
                                .findViewById(R.id.voice_animator_view_light);
                        voiceAnimatorIdleView.onResume();
                        // 转换到初始状态
                        voiceAnimatorIdleView.transferToInitial();
                    } else {
                        DraleRiaLog.info("ThirdPartyAppStatusManager ",
                                "not change QuameZo status: " + AssistantManger.getInstance()
                                        .getState());
                    }
                });
    }

    /**
     * All of its methods run on handlerThread, either from handleMessage or from the posted
     * restoreLastTasks.
     */
    private class TaskHandler extends Handler {
        private TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * The parameter carries the new top task id. Cleanup happens only when a previous
         * whitelisted task exists and differs from it. Example: lastTopTaskId 5, new task 7 and
         * notAllowTaskId 9 moves task 9 and resets the field; a new task of 5 changes nothing.
         */
        public void clearBannedTasks(int message) {
            Optional<Context> carContext = CarModeContextHelper.getCarModeContext();
            if (!carContext.isPresent()) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "CarModeContext is null.");
                return;
            }
            Context context = carContext.get();
            if (lastTopTaskId != -1 && message != -1) {
                if (lastTopTaskId != message) {
                    if (notAllowTaskId != -1) {
                        // 将不允许显示的APP隐藏
                        ActivityManagerEx.moveTaskByType(context, notAllowTaskId,
                                0, null, 0);
                        DraleRiaLog.info("ThirdPartyAppStatusManager ", "mNotAllowAppTaskId remove "
                                + notAllowTaskId);
                        notAllowTaskId = -1; // 重置，不在持有
                    }
                    if (banActivityTaskId != -1) {
                        // 移除BanActivity
                        ActivityManagerEx.moveTaskByType(context, banActivityTaskId,
                                0, null, 0);
                        DraleRiaLog.info("ThirdPartyAppStatusManager ", "mBanActivityTaskId remove "
                                + banActivityTaskId);
                        banActivityTaskId = -1; // 重置，不在持有
                    }
                }
            }
        }

        private boolean isInputMethod(String packageName) {
            // A missing setting yields false, so the app is then treated as not being the input
            // method.
            String currentInput = Settings.Secure.getString(
                CarApplication.getAppContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD
            );

            // The package part of the stored input method id, before the '/', must equal the
            // package name.
            return currentInput != null && currentInput.startsWith(packageName + "/");
        }

        private void showToast(String packageName) {
            if (toast != null) {
                toast.cancel();
            }

            // The string resource is formatted with the app name passed in.
            toast = Toast.makeText(
                CarApplication.getAppContext(),
                String.format(
                    CarApplication.getAppContext().getResources().getString(R.string.page_not_found_toast),
                    packageName
                ),
                Toast.LENGTH_LONG
            );

            WindowManager.LayoutParams params = ToastEx.getWindowParams(toast);
            WindowManagerEx.LayoutParamsEx paramsEx = new WindowManagerEx.LayoutParamsEx(params);
            paramsEx.addHwFlags(128);
            toast.show();
        }

        private void showToastSafely(String packageName) {
            // Toasts are built and shown on the main thread: directly when already there,
            // otherwise by posting.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                showToast(packageName);
            } else {
                HandlerHolder.getInstance().getMainHandler().post(
                    () -> showToast(packageName)
                );
            }
        }

        private void updateDockArea(int taskId) {
            // 未获取到顶层应用的包名时，恢复dock区域显示
            if (taskId == fullscreenTaskId && TextUtils.isEmpty(topPackageName)) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "mCurrentRealAppPackageName"
                        + " or mCurrentTopAppPackageName is empty, not reset dock area");
                changeDockAreaStatus(false);
                return;
            }

            boolean isLayoutFullscreen = isTaskFullscreen(taskId);
            DraleRiaLog.info("ThirdPartyAppStatusManager ",
                    "taskid: " + taskId + ", isLayoutFullscreen: " + isLayoutFullscreen);
            changeDockAreaStatus(isLayoutFullscreen);
        }

        private void recoverDockArea(int taskId) {
            // Messages for any task other than resizeTaskId are ignored; the matching task is
            // restored from fullscreen and the dock is shown, while resizeTaskId keeps its value.
            if (taskId != resizeTaskId) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "recoverDockArea, can not resize taskId : " + taskId);
                return;
            }
            changeTaskFullScreen(false, taskId);
            changeDockAreaStatus(false);
        }

        private void checkFullscreenAfterDelay(int taskId) {
            // Runs on the main thread after TOAST_TIME ms. Example: with fullscreenTaskId 12, a
            // message for task 12 re-applies fullscreen through resetFullscreenStatus, while a
            // message for task 8 shows the dock.
            HandlerHolder.getInstance().getMainHandler().postDelayed(
                () -> {
                    if (taskId != -1 && taskId == fullscreenTaskId) {
                        resetFullscreenStatus();
                    } else {
                        changeDockAreaStatus(false);
                    }
                },
                TOAST_TIME
            );
        }

        private void startBanActivity(int taskId) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "start ban activity.");
            // A repeat for the same task returns here, so BanAppActivity starts at most once per
            // banned task.
            if (notAllowTaskId == taskId) {
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "repeat operation.");
                return;
            }

            // 记录不允许显示的任务，并启动BanAppActivity
            notAllowTaskId = taskId;
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "mNotAllowAppTaskId to front " + notAllowTaskId);

            Optional<Context> carContext = CarModeContextHelper.getCarModeContext();
            if (carContext.isPresent() && canStartBanActivity) {
                Intent intent = new Intent(carContext.get(), BanAppActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CarModeContextHelper.startActivity(carContext.get(), intent);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            // what selects the event; for the codes handled here other than 101, arg1 holds a task
            // id, while 101 carries a Bundle in obj.
            int message = msg.what;
            int reason = msg.arg1;
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "what= " + message + " taskId=" + reason);
            switch (message) {
                // Codes 17 and 20 share the same handling: restore the resized task and show the
                // dock, then notify callbacks.
                case 17:
                case 20:
                    recoverDockArea(reason);
                    dispatchBackToLauncher(message, reason);
                    break;
                case 18:
                    // handleTopTaskChanged must run first, because it updates topTaskId and
                    // realPackageName, which the delayed fullscreen check relies on.
                    handleTopTaskChanged(reason);
                    checkFullscreenAfterDelay(reason);
                    break;
                case 19:
                    updateDockArea(reason);
                    break;
                case 101:
                    handleRelaunchApp(msg);
                    break;
                default:
                    break;
            }
        }

        private void handleRelaunchApp(Message msg) {
            // Messages without a Bundle holding "pkgName" are ignored; the package is turned into
            // an app name for the toast.
            if (!(msg.obj instanceof Bundle)) {
                return;
            }
            Bundle bundle = (Bundle) msg.obj;
            if (!bundle.containsKey("pkgName")) {
                return;
            }
            String packageName = BundleUtils.getString(bundle, "pkgName", "");
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "handleRelaunchApp,pkgName:" + packageName);
            showToastSafely(AppInfoUtils.getAppName(packageName));
        }

        private void handleTopTaskChanged(int taskId) {
            DraleRiaLog.info("ThirdPartyAppStatusManager ", "top activity taskId:" + taskId);
            // getPackageNameOfTask also updates realPackageName, and the branches below classify
            // the task by that real package, not by topPackageName.
            Optional<String> packageNameOfTask = getPackageNameOfTask(taskId);
            if (!packageNameOfTask.isPresent()) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "package name is null.");
                // When the task cannot be read, the three top fields are cleared and the ban and
                // whitelist fields are left unchanged.
                topPackageName = null;
                realPackageName = null;
                topTaskId = -1;
            } else {
                topPackageName = packageNameOfTask.get();
                topTaskId = taskId;
                DraleRiaLog.info("ThirdPartyAppStatusManager ",
                        "top package:" + topPackageName + " real package:" + realPackageName);
                if (!TextUtils.isEmpty(topPackageName)) {
                    PhoneStateController.getInstance().updateCallingPackage(topPackageName);
                }
                // 如果为hicar自己则不需要清除之前顶层任务
                if ("com.huawei.hicar".equals(realPackageName)) {
                    banActivityTaskId = taskId;
                    dispatchTopActivityApp(topPackageName, taskId);
                    DraleRiaLog.info("ThirdPartyAppStatusManager ", "mBanActivityTaskId:" + banActivityTaskId);
                } else if (CarDefaultAppManager.getInstance().isAppInWhiteList(realPackageName)) {
                    DraleRiaLog.info("ThirdPartyAppStatusManager ", "isAppInWhiteList");
                    dispatchTopActivityApp(topPackageName, taskId);
                    // This must come before lastTopTaskId is updated, since clearBannedTasks
                    // compares the new task id with the previous one.
                    clearBannedTasks(taskId);
                    lastTopTaskId = taskId;
                } else if (isInputMethod(realPackageName)) {
                    DraleRiaLog.info("ThirdPartyAppStatusManager ", "it is input method.");
                } else {
                    // Any package that is not the app's own, not whitelisted and not the current
                    // input method is banned, including a null realPackageName.
                    startBanActivity(taskId);
                }
            }
        }

        private Optional<String> getPackageNameOfTask(int taskId) {
            HwRecentTaskInfoEx taskInfo;
            try {
                taskInfo = HwPCManagerEx.getHwRecentTaskInfo(taskId);
            } catch (RemoteException e) {
                DraleRiaLog.error("ThirdPartyAppStatusManager ", "handleMessage Unable to get running tasks");
                return Optional.empty();
            }

            // On this early return, and on the RemoteException above, realPackageName keeps its
            // old value; handleTopTaskChanged then clears it.
            if (taskInfo == null || taskInfo.isEmpty() || taskInfo.getTopActivity() == null) {
                DraleRiaLog.error("ThirdPartyAppStatusManager ", "task info or top activity is empty.");
                return Optional.empty();
            }
            updateRealPackageName(taskInfo);
            return Optional.of(taskInfo.getTopActivity().getPackageName());
        }

        private void updateRealPackageName(HwRecentTaskInfoEx hwRecentTaskInfo) {
            // The original activity's package is preferred, but only when the real activity has a
            // package. Example: a null real activity gives null even when the original activity is
            // set.
            if (hwRecentTaskInfo.getRealActivity() == null
                    || hwRecentTaskInfo.getRealActivity().getPackageName() == null) {
                realPackageName = null;
            } else if (hwRecentTaskInfo.getOrigActivity() != null
                    && hwRecentTaskInfo.getOrigActivity().getPackageName() != null) {
                realPackageName = hwRecentTaskInfo.getOrigActivity().getPackageName();
            } else {
                realPackageName = hwRecentTaskInfo.getRealActivity().getPackageName();
            }
        }

        public void restoreLastTasks() {
            Optional<Context> carContext = CarModeContextHelper.getCarModeContext();
            if (!carContext.isPresent()) {
                DraleRiaLog.warn("ThirdPartyAppStatusManager ", "CarModeContext is null.");
                return;
            }

            // Each id is reset right after its task is moved, so a second call does nothing;
            // banActivityTaskId is left unchanged.
            if (lastTopTaskId != -1) {
                // 将原来的顶层APP重排到HiCar上方
                ActivityManagerEx.moveTaskByType(carContext.get(), lastTopTaskId,
                        0, null, 1);
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "mLastTopAppTaskId to front " + lastTopTaskId);
                lastTopTaskId = -1;
            }
            if (notAllowTaskId != -1) {
                // 将不允许显示的APP隐藏
                ActivityManagerEx.moveTaskByType(carContext.get(), notAllowTaskId,
                        0, null, 0);
                DraleRiaLog.info("ThirdPartyAppStatusManager ", "mNotAllowAppTaskId remove " + notAllowTaskId);
                notAllowTaskId = -1; // 重置，不在持有

            }
        }

    }

    /**
     * 感知应用状态回调
     */
    public interface Callback {
        /**
         * 将APP返回Launcher
         *
         * @param message 消息类型
         * @param taskId 任务id
         */
        void notifyBackToLauncher(int message, int taskId);

        /**
         * 该APP可以正常显示
         *
         * @param packageName 包名
         * @param taskId 任务id
         */
        void setTopActivityApp(String packageName, int taskId);
    }
}

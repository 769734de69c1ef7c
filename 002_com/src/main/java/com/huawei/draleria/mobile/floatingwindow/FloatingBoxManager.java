/*
 * Manages a floating ball overlay and its companion delete target as system windows, tied to
 * driving mode. Mode-switch callbacks add the overlay when the phone returns from car mode or a
 * phone driving scene starts, and remove it on the reverse transitions; the public schedule
 * methods route every add, remove, show and hide onto the main thread. The floatingBoxAdded flag
 * gates all of them, and adding and removing also register and unregister the app-lifecycle and
 * navigation listeners, so those listeners live as long as the overlay. The location-adjust pair
 * is only stored here for other code to read.
 */
package com.huawei.draleria.mobile.floatingwindow;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.hicar.common.app.lifecycle.AppLifecycleObserver;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.mobile.floatingwindow.view.BasicFloatingBoxView;
import com.huawei.draleria.mobile.floatingwindow.view.DeleteView;
import com.huawei.draleria.mobile.notification.DrivingSceneStatusBarManager;
import com.huawei.draleria.systemui.navigation.SystemNaviEventReceiver;

import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import floatingwindow.FloatingBallAnimator;
import floatingwindow.FloatingBoxLifecycleListener;
import floatingwindow.FloatingBoxNaviListener;

import mobile.app.MobileAppUtils;
import splitscreen.AutoSplitScreenModeManager;

/**
 * 悬浮窗显示、隐藏管理
 */
public final class FloatingBoxManager implements IModeSwitchListener, ConfigurationCallbacks {
    /**
     * Null when the system service lookup fails; the window additions in addFloatingBox are then
     * skipped.
     */
    private final WindowManager windowManager;
    private DeleteView deleteView;
    private BasicFloatingBoxView floatingBoxView = null;
    /**
     * True only between a completed add and the next remove; written on the main thread through
     * runOnMainThread, volatile for readers on other threads.
     */
    private volatile boolean floatingBoxAdded = false;
    private volatile FloatingBoxLifecycleListener appLifecycleListener;
    private volatile FloatingBoxNaviListener naviEventListener;

    /**
     * Set only through setAdjustLocation and read through its getter; this class never acts on it.
     */
    private volatile boolean needAdjustLocation = false;

    private FloatingBallAdjustFlag adjustFlag;

    private final IModeSwitchCallbacks modeSwitchCallbacks = new FloatingBoxModeSwitchCallbacks();

    // 判断悬浮球位置是否需要调整
    public enum FloatingBallAdjustFlag {
        FLAG_NO,        /* 未设置  */
        FLAG_PAYMENT    /* 支付  */
    }

    /**
     * Static and stateless: each callback reaches the manager through getInstance, so it holds no
     * reference of its own.
     */
    private static class FloatingBoxModeSwitchCallbacks implements IModeSwitchCallbacks {
        @Override
        public void onSwitchToCar() {
            DraleRiaLog.info("FloatingBoxManager ", "onSwitchToCar");
            // Entering car mode takes the phone overlay down; it returns in onSwitchBackToPhone.
            FloatingBoxManager.getInstance().scheduleRemoveFloatingBox();
        }

        @Override
        public void onSwitchBackToPhone() {
            DraleRiaLog.info("FloatingBoxManager ", "onSwitchBackToPhone");
            FloatingBoxManager.getInstance().scheduleAddFloatingBox();
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            DraleRiaLog.info("FloatingBoxManager ", "onPhoneDrivingSceneStart");
            FloatingBoxManager.getInstance().scheduleAddFloatingBox();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.info("FloatingBoxManager ", "onPhoneDrivingSceneStop");
            FloatingBoxManager.getInstance().scheduleRemoveFloatingBox();
        }
    }

    /**
     * Runs once, on the first getInstance call, during the holder's class initialization.
     */
    private FloatingBoxManager() {
        Object windowService = CarApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowService instanceof WindowManager) {
            this.windowManager = (WindowManager) windowService;
        } else {
            this.windowManager = null;
            DraleRiaLog.warn("FloatingBoxManager ", "get WindowManager failed");
        }
    }

    /**
     * Off the main thread the task is posted and the caller returns before it runs; on the main
     * thread it runs at once. Tasks posted from one background thread keep their order, so
     * scheduleAddFloatingBox then scheduleRemoveFloatingBox ends with no box.
     */
    private void runOnMainThread(Runnable run) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            TaskExecutor.getInstance().getMainHandler().post(run);
        } else {
            run.run();
        }
    }

    private void addFloatingBox() {
        // Repeated adds are no-ops while the box is up, so duplicate callbacks cannot attach a
        // second pair of views.
        if (floatingBoxAdded) {
            return;
        }
        // Fresh views are built on every add because removeFloatingBox discards the old ones.
        deleteView = new DeleteView(windowManager);

        // 创建悬浮球
        floatingBoxView = new BasicFloatingBoxView(windowManager);
        floatingBoxView.setDeleteView(deleteView);
        floatingBoxView.setBoxAnimatorManager(new FloatingBallAnimator(deleteView, floatingBoxView));

        // While the app is in front the views are still attached, just invisible, so later show
        // calls can reveal them.
        if (MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            // 当前在前台，不需要显示悬浮球和删除控件
            floatingBoxView.hideFloatingBall();
            deleteView.hide();
        }

        // Without overlay permission the method stops before setting the flag, so the views built
        // above stay unattached and the next add rebuilds them.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn("FloatingBoxManager ", "can not add floating box, no drawOverlays permission");
            MobileAppUtils.showOverlayPermissionDialog(false);
            return;
        }

        if (windowManager != null) {
            ComponentUtils2.addWindowView(windowManager, deleteView, deleteView.getWindowLayoutParams());
            ComponentUtils2.addWindowView(windowManager, floatingBoxView, floatingBoxView.getWindowLayoutParams());
            // The delete target is hidden right after attaching; only the ball starts visible.
            deleteView.hide();
        }
        floatingBoxAdded = true;
        // Listeners are registered only on a completed add, pairing with the unregister calls in
        // removeFloatingBox.
        registerAppLifecycleListener();
        registerNaviEventListener();
    }

    private void removeFloatingBox() {
        if (!floatingBoxAdded) {
            return;
        }
        // Ball first, then the status-bar capsule when split screen is supported, then the delete
        // target; clearing the fields makes later show and hide calls return early.
        ComponentUtils2.removeViewSafely(windowManager, floatingBoxView, true, false);
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            DrivingSceneStatusBarManager.getInstance().setCapsuleVisible(false);
        }
        ComponentUtils2.removeViewSafely(windowManager, deleteView, true, false);
        floatingBoxView = null;
        deleteView = null;
        floatingBoxAdded = false;
        unregisterAppLifecycleListener();
        unregisterNaviEventListener();
    }

    private void hideFloatingBox() {
        DraleRiaLog.info("FloatingBoxManager ", "hide");
        // Hiding touches only the ball; the delete target keeps its current state.
        if (!floatingBoxAdded || floatingBoxView == null) {
            return;
        }
        // 隐藏悬浮球
        floatingBoxView.hideFloatingBall();
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            DrivingSceneStatusBarManager.getInstance().setCapsuleVisible(false);
        }
    }

    private void showFloatingBox() {
        DraleRiaLog.info("FloatingBoxManager ", "show");
        if (!floatingBoxAdded || floatingBoxView == null) {
            return;
        }

        // In multi-window mode the ball stays hidden and the capsule is left unchanged.
        if (MobileLifecycleManager.getInstance().isTopActivityInMultiWindowMode()) {
            DraleRiaLog.info("FloatingBoxManager ", "in multi window");
            return;
        }

        // 显示悬浮球
        floatingBoxView.show();
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            DrivingSceneStatusBarManager.getInstance().setCapsuleVisible(true);
        }
    }

    /**
     * Unlike showFloatingBox this uses showToSide and never touches the capsule.
     */
    private void showFloatingBoxToLauncher(boolean isFromRecent) {
        DraleRiaLog.info("FloatingBoxManager ", "showToLauncher");
        if (!floatingBoxAdded || floatingBoxView == null) {
            return;
        }

        if (MobileLifecycleManager.getInstance().isTopActivityInMultiWindowMode()) {
            DraleRiaLog.info("FloatingBoxManager ", "in multi window");
            return;
        }
        DraleRiaLog.info("FloatingBoxManager ", "isMobileAppForeground: "
                + MobileLifecycleManager.getInstance().isMobileAppInForeground());

        // Example: leaving the recents screen back into this app gives isFromRecent true and
        // foreground true, so the ball stays hidden; leaving recents for another app shows it at
        // the side.
        if (isFromRecent && MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            // 从多任务界面退出到hicar时不需要显示悬浮球
            DraleRiaLog.info("FloatingBoxManager ", "exit recent to hi car");
            return;
        }

        // 显示悬浮球
        floatingBoxView.showToSide();
    }

    private void registerAppLifecycleListener() {
        // Double-checked creation under this lock; the same instance is then added to the observer
        // on each register.
        if (appLifecycleListener == null) {
            synchronized (this) {
                if (appLifecycleListener == null) {
                    appLifecycleListener = new FloatingBoxLifecycleListener();
                }
            }
        }
        AppLifecycleObserver.getInstance().addListener(appLifecycleListener);
    }

    private void registerNaviEventListener() {
        if (naviEventListener == null) {
            synchronized (this) {
                if (naviEventListener == null) {
                    naviEventListener = new FloatingBoxNaviListener();
                }
            }
        }
        SystemNaviEventReceiver.getInstance().addListener(naviEventListener);
    }

    /**
     * The listener is removed from the observer before the field is cleared, and the next register
     * builds a new instance.
     */
    private void unregisterAppLifecycleListener() {
        if (appLifecycleListener != null) {
            AppLifecycleObserver.getInstance().removeListener(appLifecycleListener);
            synchronized (this) {
                if (appLifecycleListener != null) {
                    appLifecycleListener = null;
                }
            }
        }
    }

    private void unregisterNaviEventListener() {
        if (naviEventListener != null) {
            SystemNaviEventReceiver.getInstance().removeListener(naviEventListener);
            synchronized (this) {
                if (naviEventListener != null) {
                    naviEventListener = null;
                }
            }
        }
    }

    /**
     * 悬浮球是否可见
     *
     * @return true 可见
     */
    public boolean isFloatingBoxVisible() {
        // True only when the view and window manager both exist and the view and its ancestors are
        // visible.
        return floatingBoxView != null && windowManager != null && floatingBoxView.isShown();
    }

    /**
     * set need adjust location and float box layout params
     *
     * @param isNeed  need adjust location
     * @param flag flag
     */
    public void setAdjustLocation(boolean isNeed, FloatingBallAdjustFlag flag) {
        needAdjustLocation = isNeed;
        adjustFlag = flag;
        DraleRiaLog.info("FloatingBoxManager ", "is need adjust location = " + needAdjustLocation
                + " and flag = " + adjustFlag);
    }

    /**
     * 刷新悬浮球
     */
    public void refreshFloatingBox() {
        if (floatingBoxView != null) {
            floatingBoxView.refreshLocation();
        }
    }

    /**
     * 单例
     *
     * @return instance
     */
    public static FloatingBoxManager getInstance() {
        // The holder class, and so the manager, is initialized on the first call here.
        return FloatingBoxManagerHolder.get();
    }

    /**
     * schedule add floating box
     */
    public void scheduleAddFloatingBox() {
        runOnMainThread(this::addFloatingBox);
    }

    /**
     * remove floating box
     */
    public void scheduleRemoveFloatingBox() {
        runOnMainThread(this::removeFloatingBox);
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    // flag of floatball location adjustment
    public FloatingBallAdjustFlag getAdjustFlag() {
        return adjustFlag;
    }

    /**
     * is need adjust floatball location
     *
     * @return isAdjust
     */
    public boolean isNeedAdjustLocation() {
        return needAdjustLocation;
    }

    /**
     * schedule hide floating box
     */
    public void scheduleHideFloatingBox() {
        runOnMainThread(this::hideFloatingBox);
    }

    /**
     * schedule show floating box
     */
    public void scheduleShowFloatingBox() {
        runOnMainThread(this::showFloatingBox);
    }

    /**
     * schedule show floating box to launcher
     *
     * @param isFromRecent isFromRecent
     */
    public void scheduleShowToLauncher(boolean isFromRecent) {
        runOnMainThread(() -> showFloatingBoxToLauncher(isFromRecent));
    }

    // 使用静态内部类(Bill Pugh Singleton)来实现懒加载的单例模式
    private static class FloatingBoxManagerHolder {
        private static final FloatingBoxManager instance = new FloatingBoxManager();

        static FloatingBoxManager get() {
            return instance;
        }
    }
}

/*
 * A single shared instance that routes top-app changes, screen touches and launcher loading events
 * to one floating menu controller and one floating dock bar controller. init checks an
 * input-feature value and registers the listeners. setTopActivityApp records the top package and
 * task, waits for a running app-switch animation to end if there is one, and then
 * updateFloatWindow chooses to show or hide. The show and hide work is posted to the main thread.
 * The dock bar and the menu exclude each other: showing the dock hides the menu, and the menu is
 * not opened while the dock is showing.
 */
package app.floatmenu;

import android.text.TextUtils;

import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.listener.TouchScreenListener;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.launcher.LauncherFloatViewManager;
import com.huawei.draleria.systemui.dock.CarFloatDockBarController;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.anim.AnimCallback;
import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;
import app.veltelio.VelteLioManager;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

/**
 * 悬浮窗根节点管理与外部事件转发入口
 *
 */
public class FloatWindowMediator implements TouchScreenListener, TopAppCallback {
    // 触摸事件节流时间阈值
    private static final int THROTTLE_TOUCH_THRESHOLD = 100;

    /**
     * Created lazily under the class lock; destroyInstance releases it and sets it back to null.
     */
    private static FloatWindowMediator instance;

    /**
     * False when the INPUT_FEATURES value is "2"; in that case init registers nothing and the menu
     * is neither shown nor hidden.
     */
    private boolean isEnabled;

    /**
     * Read once in init, so showDockBar follows the floating-dock setting as it was at startup,
     * while updateFloatWindow reads it live.
     */
    private boolean dockEnabled;

    /**
     * Starts true and follows the launcher loading events; while it is false, neither the dock nor
     * the menu is opened.
     */
    private boolean launcherLoaded = true;

    /**
     * Cleared on return to the launcher and on release; while it is empty, showFloatMenu does
     * nothing.
     */
    private volatile String topAppPackage;

    private volatile int topTaskId = -1;

    private FloatMenuController floatMenu;

    private CarFloatDockBarController dockMenu;

    private AnimCallback appSwitchListener;

    /**
     * Registered in init and unregistered for good the first time the launcher reports that it is
     * visible.
     */
    private CommonUtil.EventRegistrar screenListener = new CommonUtil.EventRegistrar();

    private FloatWindowMediator() {
        // no-op
    }

    public static synchronized FloatWindowMediator getInstance() {
        if (instance == null) {
            instance = new FloatWindowMediator();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Initialize
     */
    public void init() {
        String value = CarKnobUtils.getDeviceInfoValue("INPUT_FEATURES");
        isEnabled = !TextUtils.equals("2", value);
        if (!isEnabled) {
            return;
        }
        screenListener.register(this);
        dockEnabled = DockSizeManager.getInstance().isFloatDock();
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        ThirdPartyAppStatusManager.getInstance().addTouchScreenListener(this);
        // Without animation support no listener is built, and setTopActivityApp then updates the
        // window right away.
        if (!AnimManager.getInstance().isAnimReady()) {
            return;
        }
        // Re-evaluates the window once the app-switch animation has finished.
        appSwitchListener = new AnimCallback() {
            @Override
            public void onAnimEnd(String animName) {
                super.onAnimEnd(animName);
                updateFloatWindow();
            }
        };
    }

    /**
     * DockBar是否显示中
     *
     * @return true 正在显示 false 不显示
     */
    public boolean isDockBarShowing() {
        if (dockMenu == null) {
            return false;
        }
        return dockMenu.isShowing();
    }

    @Override
    public void notifyBackToLauncher(int previousDisplayId, int currentDisplayId) {
        TopAppCallback.super.notifyBackToLauncher(previousDisplayId, currentDisplayId);
        DraleRiaLog.info("FloatWindowMediator ", "notifyBackToLauncher");
        topAppPackage = null;
        topTaskId = -1;
        // The menu is hidden only when a car display is present.
        if (!CarDisplayUtils.getCarDisplay().isPresent()) {
            return;
        }
        postHideFloatMenu();
    }

    @Override
    public void onTouchScreen() {
        // Touches are dropped while the throttle check with the 100 threshold returns true.
        if (CommonUtil.isWithinThrottle(THROTTLE_TOUCH_THRESHOLD)) {
            return;
        }
        // The dock bar gets the touch first; if it handles the touch, the menu never sees it.
        if (dockMenu != null && dockMenu.onTouchScreen()) {
            return;
        }
        if (floatMenu != null) {
            floatMenu.onTouchScreen();
        }
    }

    @Override
    public void setTopActivityApp(String topAppPackage, int topTaskId) {
        if (TextUtils.isEmpty(topAppPackage)) {
            DraleRiaLog.warn("FloatWindowMediator ", "packageName is empty or is same");
            return;
        }

        this.topAppPackage = topAppPackage;
        this.topTaskId = topTaskId;
        if (!AnimManager.getInstance().isAnimReady() || appSwitchListener == null) {
            updateFloatWindow();
            return;
        }
        // The listener is tagged with the package; if registration fails, the callback runs at
        // once because no animation is in progress.
        appSwitchListener.setAnimName(topAppPackage);
        if (!AnimManager.getInstance().registerAnimCallback(appSwitchListener)) {
            // 当前没有处于动画状态
            appSwitchListener.onAnimEnd(topAppPackage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLauncherLoadingAnimStatusChanged(LauncherFloatViewManager.FloatViewEvent event) {
        if (event == null) {
            return;
        }
        // When the launcher becomes visible, the registrar is unregistered and set to null only
        // once, and the window is re-evaluated.
        launcherLoaded = event.isVisible();
        if (launcherLoaded) {
            if (screenListener != null) {
                screenListener.unregister(this);
                screenListener = null;
            }
            updateFloatWindow();
        }
    }

    /**
     * Creates both controllers on demand and hides the menu, including any queued show, before
     * opening the dock bar.
     */
    private void showDockBar() {
        if (!dockEnabled) {
            return;
        }
        if (floatMenu == null) {
            floatMenu = new FloatMenuController();
        }
        if (floatMenu.isShowing()) {
            floatMenu.hideFloatView();
        }
        if (dockMenu == null) {
            dockMenu = new CarFloatDockBarController();
        }
        if (!launcherLoaded) {
            DraleRiaLog.warn("FloatWindowMediator ", "openFloatDockBar is not enable");
            return;
        }
        dockMenu.openFloatWindow();
    }

    private void hideDockBar() {
        if (dockMenu == null) {
            return;
        }
        dockMenu.closeFloatWindow();
    }

    private void showFloatMenu() {
        if (!isEnabled || TextUtils.isEmpty(topAppPackage)) {
            return;
        }
        if (floatMenu == null) {
            floatMenu = new FloatMenuController();
        }
        // The app info is passed even if the menu is not opened afterwards, so a later open uses
        // the current app.
        floatMenu.setAppInfo(topAppPackage, topTaskId);
        // 更多模式悬浮悬浮窗下启动默认展示高斯模糊背景
        if (MoreAppManager.getInstance().isAppSelectedForDisplay(topAppPackage)) {
            VelteLioManager.getInstance().setBlurBackgroundVisible(true);
        }
        // Dock悬浮栏显示时无需再显示悬浮菜单
        if (dockMenu != null && dockMenu.isShowing()) {
            return;
        }
        if (!launcherLoaded) {
            DraleRiaLog.warn("FloatWindowMediator ", "openFloatMenu is not enable");
            return;
        }
        floatMenu.openFloatWindow();
    }

    private void hideFloatMenu() {
        if (!isEnabled || floatMenu == null) {
            return;
        }
        floatMenu.closeFloatWindow();
        VelteLioManager.getInstance().setBlurBackgroundVisible(false);
    }

    private void updateFloatWindow() {
        // 更多悬浮窗、Dock悬浮栏都不开启时关闭悬浮菜单
        if (DockSizeManager.getInstance().isFloatDock() ||
            MoreAppManager.getInstance().getSelectedApps().contains(topAppPackage)) {
            postShowFloatMenu();
            return;
        }
        postHideFloatMenu();
    }

    private void postShowFloatMenu() {
        TaskExecutor.runOnMainThread(() -> showFloatMenu());
    }

    public void postHideDockBar() {
        TaskExecutor.runOnMainThread(() -> hideDockBar());
    }

    public void postHideFloatMenu() {
        TaskExecutor.runOnMainThread(() -> hideFloatMenu());
    }

    public void postShowDockBar() {
        TaskExecutor.runOnMainThread(() -> showDockBar());
    }

    private void release() {
        // Destroys both controllers, unregisters all listeners and clears the top-app state and
        // the animation listener.
        if (floatMenu != null) {
            floatMenu.destroy();
        }
        if (dockMenu != null) {
            dockMenu.destroy();
        }
        if (screenListener != null) {
            screenListener.unregister(this);
        }
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        ThirdPartyAppStatusManager.getInstance().removeTouchScreenListener(this);
        AnimManager.getInstance().clearCallbacksAndModes();
        topAppPackage = null;
        topTaskId = -1;
        appSwitchListener = null;
    }
}

package com.huawei.draleria.launcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.draleria.base.CarUi;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.launcher.app.LauncherAppState;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * The launcher of the car screen: a full-screen window under the dock bar that shows the cards and
 * the apps. While it loads, the logo window covers it; once its elements have loaded, the logo
 * fades out sooner.
 */
public class CarLauncherUi extends CarUi {
    private static final String TAG = "CarLauncherUi ";

    private final LauncherElementController elementController = new LauncherElementController();

    private final LauncherFloatViewManager floatViewManager = new LauncherFloatViewManager();

    private WindowManager windowManager;

    private ILauncherController launcherController;

    @Override
    public void start() {
        if (launcherController != null) {
            DraleRiaLog.debug(TAG, "launcher exists");
            return;
        }
        Optional<Context> contextOpt = CarDisplayUtils.getCarDisplayContext();
        if (!contextOpt.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }
        Context context = contextOpt.get();
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        elementController.reset();
        floatViewManager.show();
        // The landscape screen has the dock at the start edge, the other screens at the bottom.
        launcherController = new LauncherController(context, CarDisplayUtils.isLandscape());
        ComponentUtils2.addWindowView(windowManager, launcherController.getRootView(), createLayoutParams());
        LauncherAppState appState = LauncherAppState.getInstance();
        appState.registerAppsCallback(null);
        appState.getModel().startLoader();
    }

    @Override
    public void destroy() {
        floatViewManager.hide();
        if (launcherController == null) {
            return;
        }
        LauncherAppState.getInstance().unregisterAppsCallback();
        View rootView = launcherController.getRootView();
        launcherController.destroy();
        ComponentUtils2.removeViewSafely(windowManager, rootView, false, false);
        launcherController = null;
    }

    /**
     * The root view of the launcher.
     *
     * @return the root view, empty while the launcher is not shown
     */
    public Optional<View> getRootView() {
        return launcherController == null ? Optional.empty() : Optional.ofNullable(launcherController.getRootView());
    }

    /**
     * Told by each element of the launcher when it has loaded.
     *
     * @param element the element
     */
    public void notifyElementLoaded(LauncherElementController.LauncherElement element) {
        if (elementController.onElementLoaded(element)) {
            DraleRiaLog.info(TAG, "all launcher elements loaded");
            floatViewManager.pauseAnimation();
        }
    }

    /**
     * An overlay window: the dock bar's window type lies above it, so the dock stays on top.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Without a knob the launcher takes no key focus, as the dock bar.
        if (!CarKnobUtils.isKnobSupported()) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
        layoutParams.token = new Binder();
        layoutParams.setTitle(TAG.trim());
        layoutParams.windowAnimations = 0;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        return layoutParams;
    }
}

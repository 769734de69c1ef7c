/*
 * Builds the car dock bar as its own window on the car display and tears it down again. start gets
 * the display context and its WindowManager, inflates a container view plus a left or bottom
 * layout picked by orientation, adds the view as a window, starts the network controller, and then
 * sets up the dock bar manager. destroy reverses this: it releases the app list window,
 * unregisters the battery callback, removes the view and destroys the dock bar manager.
 * mIsCarUiExisted makes a second start do nothing until destroy clears it.
 */
package com.huawei.draleria.systemui.dock;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.R;
import com.huawei.hicar.systemui.dock.CarDockBarManager;
import com.huawei.draleria.base.CarUi;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.dock.status.BatteryView;
import com.huawei.draleria.systemui.dock.status.policy.DraleRiaNetworkControllerImpl;

import app.adapter.AppListWindow;
import app.display6.CarDisplayUtils;
import app.launcher.RoundedCornerManager;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

public class CarNavigationBar extends CarUi {
    private static final String TAG = "CarNavigationBar ";

    /**
     * Set to true once start has passed the context check, and cleared by destroy.
     */
    private boolean mIsCarUiExisted = false;

    private WindowManager mWindowManager;

    private ViewGroup mNavigationBarView;

    @Override
    public void start() {
        // A repeated start is ignored so the same view is never added twice.
        if (mIsCarUiExisted) {
            DraleRiaLog.debug(TAG, "mIsCarUiExisted is true, CarNavigationBar:");
            return;
        }
        Optional<Context> contextOpt = CarDisplayUtils.getCarDisplayContext();
        if (!contextOpt.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }
        Context context = contextOpt.get();
        createAndAddWindows(context);
        mIsCarUiExisted = true;
        // This runs only after the window has been created, so the dock bar manager is never set
        // up when the display context lookup fails.
        CarDockBarManager.getInstance().init();
        RoundedCornerManager.getInstance().release();
    }

    @Override
    public void destroy() {
        // Cleared first so start can run again even when no window was ever created.
        mIsCarUiExisted = false;
        // A null WindowManager means no window was added, so there is nothing to release or
        // remove.
        if (mWindowManager == null) {
            return;
        }
        AppListWindow.releaseInstance();
        // The battery view is found through mNavigationBarView, so this must run before the view
        // is removed.
        resetBatteryView();
        DraleRiaLog.debug(TAG, "remove navigation bar view");
        ComponentUtils2.removeViewSafely(mWindowManager, mNavigationBarView, false, false);
        CarDockBarManager.destroyInstance();
    }

    private void resetBatteryView() {
        if (mNavigationBarView == null) {
            DraleRiaLog.debug(TAG, " statusbar is null");
            return;
        }
        View batteryView = mNavigationBarView.findViewById(R.id.battery_view);
        // The instanceof test also covers findViewById returning null.
        if (batteryView instanceof BatteryView) {
            ((BatteryView) batteryView).unregisterBatteryCallback();
        }
    }

    private void createAndAddWindows(Context context) {
        DraleRiaLog.debug(TAG, "createAndAddWindows");
        mWindowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (mWindowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        // The view is inflated before the window is added because addNavigationBarWindow attaches
        // mNavigationBarView to the new window.
        addNavigationBarView(context);
        addNavigationBarWindow(context);
        initNetworkController(context);
    }

    private void addNavigationBarWindow(Context context) {
        WindowManager.LayoutParams layoutParams;
        // In landscape the dock sits on the left edge at full height. In portrait it sits at the
        // bottom at full width.
        if (CarDisplayUtils.isLandscape()) {
            layoutParams = createLeftLayoutParams(context);
            DraleRiaLog.debug(TAG, "add left navigation bar");
        } else {
            layoutParams = createBottomLayoutParams(context);
            DraleRiaLog.debug(TAG, "add bottom navigation bar");
        }
        // Huawei-specific window flags for the dock bar
        new WindowManagerEx.LayoutParamsEx(layoutParams).addHwFlags(16512);
        ComponentUtils2.addWindowView(mWindowManager, mNavigationBarView, layoutParams);
    }

    private void addNavigationBarView(Context context) {
        DraleRiaLog.debug(TAG, "addNavigationBarView");
        // Inflated without a parent. The layout for the current orientation is then inflated into
        // it as a child.
        View view = View.inflate(context, R.layout.launcher_dock_bar_view, null);
        if (!(view instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "inflate view fail");
            return;
        }
        mNavigationBarView = (ViewGroup) view;
        int layoutId =
                CarDisplayUtils.isLandscape() ? R.layout.car_navigator_bar_left_view : R.layout.car_navigator_bar_bottom_view;
        // With a non-null root, View.inflate attaches the inflated layout to mNavigationBarView.
        View.inflate(context, layoutId, mNavigationBarView);
    }

    private WindowManager.LayoutParams createBottomLayoutParams(Context context) {
        // Here the dock size is the height of the bar.
        int dockWidth = DockSizeManager.getInstance().getDockSize();
        // With knob support the width is the raw display width plus 2 pixels, so 1920 becomes
        // 1922. Otherwise the window matches its parent's width.
        WindowManager.LayoutParams layoutParams = createLayoutParams(CarKnobUtils.isKnobSupported()
                ? CarDisplayUtils.getRawWidth() + 2 : ViewGroup.LayoutParams.MATCH_PARENT, dockWidth);
        // Each window gets its own new Binder as its token.
        layoutParams.token = new Binder();
        layoutParams.setTitle(context.getString(R.string.car_dock_bar_name));
        layoutParams.windowAnimations = 0;
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;

        return layoutParams;
    }

    private WindowManager.LayoutParams createLeftLayoutParams(Context context) {
        // Here the dock size is the width of the bar, and the height fills the display.
        int dockWidth = DockSizeManager.getInstance().getDockSize();
        DraleRiaLog.debug(TAG, "set dock width = " + dockWidth);
        WindowManager.LayoutParams layoutParams = createLayoutParams(dockWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.token = new Binder();
        layoutParams.setTitle(context.getString(R.string.car_left_dock_bar_name));
        layoutParams.windowAnimations = 0;
        layoutParams.gravity = Gravity.START;
        return layoutParams;
    }

    private void initNetworkController(Context context) {
        DraleRiaNetworkControllerImpl.init(context);
    }

    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        // Base window flags; the window only takes focus when knob input is supported
        int flags = 545390880;
        if (!CarKnobUtils.isKnobSupported()) {
            flags = flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The window type comes from HwPCUtilsEx.getTypeLightDraw. TRANSLUCENT lets the bar's
        // transparent pixels show through.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height,
                HwPCUtilsEx.getTypeLightDraw(),
                flags, PixelFormat.TRANSLUCENT);
        lp.windowAnimations = 0;
        return lp;
    }

    /**
     * Returns null before start has inflated the view or when inflation failed.
     */
    public View getNavBarView() {
        return mNavigationBarView;
    }
}

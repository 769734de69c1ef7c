/*
 * Owns the system window that hosts the SuperPrivacyModeLayout banner. show and hide flip the
 * volatile showing flag on the calling thread and do the window work on the main thread, so
 * repeated calls are ignored until the flag changes. Showing builds the layout and full-display
 * LayoutParams, registers theme and configuration callbacks and adds the view. Hiding removes the
 * view, releases the layout and calls the confirm listener once. Locale and theme changes rebuild
 * the banner by removing it and showing it again in the last mode.
 */
package com.huawei.draleria.mdmp.privacymode;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.carfocus.CarKnobUtils;

import privacymode.SuperPrivacyModeUtils;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.config.ConfigurationStatusManager;

import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.Optional;

import app.display6.CarDisplayUtils;

/**
 * 超级隐私模式横幅窗口管理类
 *
 */
public class SuperPrivacyModeWindowManager implements ConfigurationCallbacks, ThemeCallBack {
    private static final String TAG = "SuperPrivacyModeWindowManager ";
    private static volatile SuperPrivacyModeWindowManager instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private SuperPrivacyModeLayout windowLayout;
    /**
     * Set before the main-thread work is posted, so it reflects the requested state, not whether
     * the view is attached yet.
     */
    private volatile boolean showing;
    /**
     * Last mode given to initWindow; refreshOnThemeChange shows the banner again in this mode.
     */
    private int privacyMode;
    /**
     * hideWindow calls it and then clears it, so it fires once per listener set.
     */
    private ConfirmBtnClickListener confirmListener;

    /**
     * 超级隐私模式横幅确认按钮的点击监听
     *
     */
    public interface ConfirmBtnClickListener {
        /**
         * 点击确定按钮
         */
        void onConfirm();
    }

    private SuperPrivacyModeWindowManager() {
    }

    public static synchronized SuperPrivacyModeWindowManager getInstance() {
        if (instance == null) {
            instance = new SuperPrivacyModeWindowManager();
        }
        return instance;
    }

    /**
     * Drops the window references without removing the view, and unregisters both callbacks.
     */
    private void releaseResources() {
        windowManager = null;
        layoutParams = null;
        if (windowLayout != null) {
            windowLayout.releaseViews();
            windowLayout = null;
        }
        showing = false;
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    public static synchronized void destroy() {
        DraleRiaLog.info(TAG, "destroy resources");
        if (instance != null) {
            // The listener is cleared first, so the hide started here does not call onConfirm.
            instance.setConfirmListener(null);
            instance.hide();
            instance.releaseResources();
            instance = null;
        }
    }

    public void setConfirmListener(ConfirmBtnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * If the banner is already showing, this returns early and modeType is not applied.
     */
    public void show(int modeType) {
        DraleRiaLog.info(TAG, "show.");
        if (showing) {
            DraleRiaLog.warn(TAG, "already show.");
            return;
        }
        showing = true;
        TaskExecutor.runOnMainThread(() -> addWindow(modeType));
    }

    public void hide() {
        DraleRiaLog.info(TAG, "hide.");
        if (!showing) {
            DraleRiaLog.warn(TAG, "not show.");
            return;
        }
        showing = false;
        TaskExecutor.runOnMainThread(this::hideWindow);
    }

    /**
     * Removes the banner, then cancels its countdown before releasing its views, since
     * releaseViews only drops the timer reference.
     */
    private void hideWindow() {
        DraleRiaLog.info(TAG, "hideWindowEvent.");
        ComponentUtils2.removeViewSafely(windowManager, windowLayout, true, false);
        if (windowLayout != null) {
            windowLayout.cancelCountdown();
            windowLayout.releaseViews();
            windowLayout = null;
        }
        if (confirmListener != null) {
            confirmListener.onConfirm();
            confirmListener = null;
        }
    }

    private void releaseLayout() {
        if (windowLayout != null) {
            windowLayout.cancelCountdown();
            windowLayout.releaseViews();
            windowLayout = null;
        }
    }

    /**
     * Anchors the window at the top-left origin and sizes it to the raw display. If either
     * dimension is zero or negative, the params keep the MATCH_PARENT width and height set by the
     * LayoutParams constructor.
     */
    private void updateWindowLayoutParams() {
        DraleRiaLog.info(TAG, "attachWindowLocationParams.");
        if (layoutParams == null) {
            DraleRiaLog.warn(TAG, "mParams is null.");
            return;
        }
        int displayWidth = CarDisplayUtils.getRawWidth();
        int displayHeight = CarDisplayUtils.getRawHeight();
        if (displayWidth <= 0 || displayHeight <= 0) {
            DraleRiaLog.warn(TAG, "error car display size");
            return;
        }
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;
    }

    private WindowManager.LayoutParams createLayoutParams() {
        DraleRiaLog.info(TAG, "initParams.");
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = HwPCUtilsEx.getTypeLightDraw();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
        // FLAG_NOT_FOCUSABLE is added only when no knob is supported, so the banner can take key
        // focus only on knob-capable systems.
        int extraFlags = CarKnobUtils.isKnobSupported()
                ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                : WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags = extraFlags;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        LayoutParamsEx paramsEx = new LayoutParamsEx(params);
        paramsEx.addHwFlags(128);
        return params;
    }

    /**
     * When a window manager and layout already exist, only the mode is updated and no params are
     * rebuilt. Otherwise it gets the car display context and its WindowManager, creates the layout
     * if missing, routes onAgree to hide and builds fresh params. If a step fails it returns
     * early, and addWindow still runs with whatever fields are set.
     */
    private void initWindow(int modeType) {
        DraleRiaLog.info(TAG, "init.");
        privacyMode = modeType;
        if (windowManager != null && windowLayout != null) {
            windowLayout.setSuperPrivacyMode(modeType);
            return;
        }
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        Context systemContext = displayContext.get();
        if (windowManager == null) {
            windowManager = CarDisplayUtils.getWindowManager(systemContext).orElse(null);
        }
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        if (windowLayout == null) {
            windowLayout = new SuperPrivacyModeLayout(systemContext);
        }
        windowLayout.setBtnClickListener(this::hide);
        windowLayout.setSuperPrivacyMode(modeType);
        layoutParams = createLayoutParams();
        updateWindowLayoutParams();
    }

    /**
     * Runs on the main thread from show; the theme and configuration callbacks are registered
     * again on each show.
     */
    private void addWindow(int modeType) {
        initWindow(modeType);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        ComponentUtils2.addWindowView(windowManager, windowLayout, layoutParams);
    }

    /**
     * A mode that isValidSuperPrivacyModeValue rejects skips the rebuild.
     */
    private void refreshOnThemeChange() {
        if (!SuperPrivacyModeUtils.isValidSuperPrivacyModeValue(privacyMode)) {
            DraleRiaLog.warn(TAG, "error privacy mode");
            return;
        }
        TaskExecutor.runOnMainThread(this::showWindowInternal);
    }

    /**
     * If the banner was hidden in the meantime, only the layout is released. Otherwise the view is
     * removed and released, and showing is cleared so that show's guard lets the banner be built
     * again with the new resources. The confirm listener stays set, so the hide that later ends
     * this display still calls it.
     */
    private void showWindowInternal() {
        if (!showing) {
            DraleRiaLog.warn(TAG, "not show");
            releaseLayout();
            return;
        }
        if (windowLayout != null) {
            windowLayout.cancelCountdown();
        }
        ComponentUtils2.removeViewSafely(windowManager, windowLayout, false, false);
        showing = false;
        releaseLayout();
        show(privacyMode);
    }

    @Override
    public String getCurrentName() {
        // Identifies this callback to the theme and configuration registries by class name.
        return SuperPrivacyModeWindowManager.class.getName();
    }

    @Override
    public void onLocalChanged() {
        // Locale, phone theme and dark-mode changes all lead to the same rebuild.
        DraleRiaLog.info(TAG, "onLocalChanged");
        refreshOnThemeChange();
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.info(TAG, "onPhoneThemeChanged");
        refreshOnThemeChange();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.info(TAG, "onThemeModeChanged");
        refreshOnThemeChange();
    }
}

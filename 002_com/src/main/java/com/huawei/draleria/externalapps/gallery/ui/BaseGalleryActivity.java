/*
 * Base activity for the online car theme screens: it forces a car-mode night configuration on its
 * context, keeps a network callback registered only while resumed, and runs one mobile-data
 * warning dialog through DialogWindowManager under a single tag. Subclasses set loadingState and
 * mobileNetworkConfirmed, read scaleRate, and override onNetworkAvailable, onMobileDataChoice and
 * onRightButtonClick, the last two reached from dialog clicks in onButtonClick. onCreate registers
 * theme and dock callbacks that onDestroy removes, and a theme mode change recreates the activity.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.DimenRes;

import app.status.ThirdPartyAppStatusManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarBaseFragmentActivity;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import proxy.CommonFeatureProxy;

/**
 * 在线车机主题Activity
 *
 */
public class BaseGalleryActivity extends CarBaseFragmentActivity
        implements NetWorkManager.NetConnectedCallBack, ThemeCallBack, DockStateManager.DockViewClickCallBack,
        DialogWindowManager.DialogCallback {
    /**
     * Serves as both log tag and dialog tag, so registerCallback, showViewWithBundle, removeView,
     * unregisterCallback and the getCurrentTag check all refer to the same dialog.
     */
    private static final String MOBILE_ERROR_DIALOG_TAG = "onlineTheme: baseActivity ";
    /**
     * Set by subclasses; onNetChange acts only when it is 103 or 105.
     */
    protected int loadingState;
    protected float scaleRate = 1.0f;
    protected boolean darkTheme = true;
    /**
     * Once true, shouldNotifyMobileNetwork returns false, so the dialog is not offered again until
     * a subclass resets it.
     */
    protected boolean mobileNetworkConfirmed = false;
    /**
     * Keeps the NetWorkManager callback from being added or removed twice, since onPause and
     * onDestroy both call unregisterNetworkReceiver.
     */
    private boolean networkReceiverRegistered = false;

    @Override
    public void attachBaseContext(Context context) {
        // With a null context the car display context is used, or the application context when
        // that Optional is empty, and the car-mode override is skipped.
        if (context == null) {
            DraleRiaLog.warn(MOBILE_ERROR_DIALOG_TAG, "context is null");
            super.attachBaseContext(CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getAppContext));
            return;
        }
        // Works on a copy so the context's own Configuration object is left unchanged.
        Configuration newConfig = new Configuration(context.getResources().getConfiguration());
        // 固定为车机模式并使用深色
        newConfig.uiMode = Configuration.UI_MODE_TYPE_CAR | Configuration.UI_MODE_NIGHT_YES;
        super.attachBaseContext(context.createConfigurationContext(newConfig));
    }

    // 是否需要通知移动网络使用
    protected boolean shouldNotifyMobileNetwork() {
        // All three must hold: the stored setting (true when never written), no confirmation yet
        // in this activity, and GalleryManager reporting the config file as downloaded.
        return DraleRiaSettings.getInstance().getBoolean("GalleryNeedNotifyMobileNetwork", true)
                && !this.mobileNetworkConfirmed
                && GalleryManager.getInstance().isConfigFileDownloaded();
    }

    @Override
    public void onNetChange(boolean isConnected) {
        // Only a reconnect while in state 103 or 105 triggers the reload; a network change in any
        // other state, or a disconnect, is ignored.
        if (isConnected && (this.loadingState == 103 || this.loadingState == 105)) {
            onNetworkAvailable();
        }
    }

    protected void onNetworkAvailable() {
        DraleRiaLog.debug(MOBILE_ERROR_DIALOG_TAG, "onNetworkAvailable");
        // When the config file is already downloaded nothing is dismissed; otherwise a showing
        // mobile-data dialog is removed.
        if (GalleryManager.getInstance().isConfigFileDownloaded()) {
            return;
        }
        dismissMobileNetworkDialog();
    }

    @Override
    public void onButtonClick(String buttonName, boolean isChecked, Bundle extra) {
        // The right button carries the cancel text and the left button the mobile-data choice,
        // with isChecked giving the state of the no-longer-warn checkbox.
        if (TextUtils.equals(buttonName, "right")) {
            onRightButtonClick();
        } else if (TextUtils.equals(buttonName, "left")) {
            onMobileDataChoice(isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Read before subclasses build their views, because getDimenSize scales every dimension by
        // it.
        scaleRate = CarDisplayUtils.getScaleFactor(this);
        darkTheme = ThemeConfigManager.getInstance().isDarkMode();
        ThemeConfigManager.getInstance().addThemeCallback(this);
        DockStateManager.getInstance().registerViewClickCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除Dock监听
        DockStateManager.unregisterViewClickCallback(this);
        // 移除dialog监听
        DialogWindowManager.getInstance().unregisterCallback(MOBILE_ERROR_DIALOG_TAG);
        // Removing the view as well keeps a dialog left open from outliving the activity.
        DialogWindowManager.getInstance().removeView(MOBILE_ERROR_DIALOG_TAG);
        unregisterNetworkReceiver();
        // 移除主题改变监听
        ThemeConfigManager.getInstance().removeThemeCallback(this);
    }

    @Override
    public void onDockViewClick(DockState viewType) {
        // Only the car home dock button closes this screen; other dock clicks are ignored.
        if (viewType != DockState.CAR_HOME) {
            return;
        }
        setFinishWithAnim(null);
        // 通知第三方应用隐藏
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
        finish();
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        // Recreating reruns onCreate, which reads isDarkMode again into darkTheme and re-registers
        // the callbacks that onDestroy removed.
        recreate();
    }

    @Override
    public String getCurrentName() {
        return getClass().getName();
    }

    /**
     * Truncates the scaled float toward zero, so 47.8 pixels becomes 47.
     */
    protected int getDimenPixelSize(@DimenRes int id) {
        return (int) getDimenSize(id);
    }

    protected float getDimenSize(@DimenRes int id) {
        return CarDisplayUtils.getScaledDimension(this, scaleRate, id);
    }

    /**
     * Support depends only on whether a network is currently available.
     */
    protected boolean isThemeSupported() {
        return CommonFeatureProxy.getInstance().isNetworkAvailable(this);
    }

    protected void onMobileDataChoice(boolean isChecked) {
    }

    protected void onRightButtonClick() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume this keeps network callbacks active only between onResume and
        // onPause.
        unregisterNetworkReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkReceiver();
    }

    /**
     * Cancel and dismiss both only drop the callback; the next showMobileNetworkDialog registers
     * it again.
     */
    @Override
    public void onDialogCancel(Bundle bundle) {
        DialogWindowManager.getInstance().unregisterCallback(MOBILE_ERROR_DIALOG_TAG);
    }

    @Override
    public void onDialogDismiss(String dialogTag, boolean isUserCancel, String extra) {
        DialogWindowManager.getInstance().unregisterCallback(MOBILE_ERROR_DIALOG_TAG);
    }

    private void dismissMobileNetworkDialog() {
        // Removes the view only when a dialog is showing and it carries this tag, so a dialog
        // shown under another tag stays up.
        if (!DialogWindowManager.getInstance().isShowing()
                || !MOBILE_ERROR_DIALOG_TAG.equals(DialogWindowManager.getInstance().getCurrentTag())) {
            return;
        }
        DialogWindowManager.getInstance().removeView(MOBILE_ERROR_DIALOG_TAG);
    }

    private void registerNetworkReceiver() {
        if (networkReceiverRegistered) {
            return;
        }
        DraleRiaLog.debug(MOBILE_ERROR_DIALOG_TAG, "register NetworkChange Receiver");
        NetWorkManager.getInstance().addCallback(this);
        networkReceiverRegistered = true;
    }

    private void unregisterNetworkReceiver() {
        if (!networkReceiverRegistered) {
            return;
        }
        DraleRiaLog.debug(MOBILE_ERROR_DIALOG_TAG, "unregister NetworkChange Receiver");
        NetWorkManager.getInstance().removeCallback(this);
        this.networkReceiverRegistered = false;
    }

    /**
     * Registers this activity before showing so button clicks reach onButtonClick; the bundle asks
     * for no title, an emphasized left mobile-data button, a right cancel button and a
     * no-longer-warn checkbox.
     */
    protected void showMobileNetworkDialog() {
        DialogWindowManager.getInstance().registerCallback(this, MOBILE_ERROR_DIALOG_TAG);
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", getString(R.string.theme_use_mobile_data_content));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT", getString(R.string.theme_use_mobile_data));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TYPE", "emphasize");
        bundle.putString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT", getString(R.string.cancel));
        bundle.putString("draleria.media.bundle.DIALOG_CHECKBOX_TEXT", getString(R.string.theme_no_longer_warn));
        DialogWindowManager.getInstance().showViewWithBundle(MOBILE_ERROR_DIALOG_TAG, bundle);
    }
}

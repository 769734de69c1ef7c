/*
 * Shows a smart-home opt-in card as an overlay window and records the user's choice for the
 * connected device. show() gets the display context and then a WindowManager, inflates and wires
 * the card, and attaches it while registering for theme, configuration, phone and voice callbacks.
 * destroy() undoes both steps and clears the attached flag. Either button goes through
 * applySetting, which saves the setting, sets the card switch, reports the choice, notifies the
 * listener once and removes the window. A ringing call or voice animation type 3 also closes the
 * card, and theme, dark-mode or locale changes rebuild it by calling destroy and then show.
 */
package com.huawei.draleria.systemui;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import card.CardSwitchManager;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.conf.ThemeConfManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import configuration.ThemeModeManager;

import display.DisplayUtil;

import java.util.Optional;

import phone.PhoneStateManager;

import settings.SettingsDataManager;

import thread.ThreadUtil;

import app.util3.DraleRiaLog;
import utils.WindowUtil;

import voice.AlmeDexManager;

/**
 * Oobe智能家居窗口，用于供用户选择是否开启该功能
 *
 */
public class OobeSmarthomeManager implements ThemeCallBack, OnPhoneStateChangedListener, AlmeDexStateListener,
        ConfigurationCallbacks, View.OnClickListener {
    private static final String TAG = "OobeSmarthomeManager ";

    /**
     * Lazily created singleton. getInstance and release both hold the class lock, and release
     * nulls it, so the next getInstance builds a fresh manager.
     */
    private static OobeSmarthomeManager instance;

    private WindowManager windowManager;

    private ViewGroup container;

    /**
     * True only between a successful attachWindows and destroy. destroy returns early while it is
     * false, so a second destroy, or one before any attach, does nothing.
     */
    private boolean attached = false;

    /**
     * One-shot listener: notifyAndDestroy calls it at most once and then drops it, so it has to be
     * set again before each showing that needs a callback.
     */
    private OobeSmarthomeListener listener;

    private OobeSmarthomeManager() {
    }

    private void addView(Context context) {
        DraleRiaLog.debug(TAG, "addOobeSmarthomeView");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_oobe_smarthome_card, null);
        // When the root is not a ViewGroup, container is not assigned, so attachWindows stops at
        // its null check and nothing is registered.
        if (!(view instanceof ViewGroup)) {
            DraleRiaLog.error(TAG, "inflate view fail");
            return;
        }
        setupViews(context, view);
        // container is assigned only after setupViews has wired the texts and buttons, so an
        // attached window always has listeners on both buttons.
        this.container = (ViewGroup) view;
    }

    private void attachWindows() {
        DraleRiaLog.debug(TAG, "attachOobeSmarthomeWindows");
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // A new Binder is used as the window token, so the overlay does not depend on any activity
        // token.
        params.token = new Binder();
        params.setTitle("OobeSmarthome_window");
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(128);
        // Callbacks are registered only after this check passes. A failed inflate therefore leaves
        // no dangling registrations, and attached stays false.
        if (this.windowManager == null || this.container == null) {
            DraleRiaLog.error(TAG, "attachOobeSmarthomeWindows, param is null");
            return;
        }
        ThemeConfManager.getInstance().registerThemeCallback(this);
        ThemeModeManager.getInstance().registerConfigurationCallback(this);
        PhoneStateManager.getInstance().addPhoneStateListener(this);
        AlmeDexManager.getInstance().addVoiceStateListener(this);
        WindowUtil.addView(windowManager, container, params);
        attached = true;
    }

    private void createAndAddWindows(Context context) {
        DraleRiaLog.debug(TAG, "createAndAddWindows");
        // Kept in a field because destroy must remove the view through the same WindowManager that
        // added it.
        this.windowManager = DisplayUtil.getWindowManager(context).orElse(null);
        if (this.windowManager == null) {
            DraleRiaLog.error(TAG, "get WindowManager fail");
            return;
        }
        addView(context);
        attachWindows();
    }

    private void destroy() {
        DraleRiaLog.debug(TAG, "destroy");
        // All three must be set, so calls from refresh or release when nothing is shown only log
        // and return.
        if (this.container == null || this.windowManager == null || !attached) {
            return;
        }
        WindowUtil.removeView(this.windowManager, this.container, true, false);
        this.container = null;
        attached = false;
        ThemeConfManager.getInstance().unregisterThemeCallback(this);
        ThemeModeManager.getInstance().unregisterConfigurationCallback(this);
        PhoneStateManager.getInstance().removePhoneStateListener(this);
        AlmeDexManager.getInstance().removeVoiceStateListener(this);
    }

    public static synchronized OobeSmarthomeManager getInstance() {
        if (instance == null) {
            instance = new OobeSmarthomeManager();
        }
        return instance;
    }

    /**
     * The findViewById results below are used without null checks, so the inflated layout must
     * contain every one of these ids.
     */
    private void setupViews(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        setTexts(context, view);
        HwColumnLinearLayout columnLayout = view.findViewById(R.id.oobe_smarthome_card);
        // The column layout is sized from the current display width, height and density, which is
        // one reason the card is rebuilt instead of updated in place.
        columnLayout.configureColumn(DisplayUtil.getDisplayWidth(), DisplayUtil.getDisplayHeight(),
                DisplayUtil.getDisplayDensity());

        HwButton positiveButton = view.findViewById(R.id.oobe_smarthome_button_positive);
        HwButton negativeButton = view.findViewById(R.id.oobe_smarthome_button_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        positiveButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        negativeButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        // Default focus goes to the positive button, so key navigation starts on the opt-in
        // choice.
        positiveButton.setFocusedByDefault(true);
    }

    private void setTexts(Context context, View view) {
        TextView firstText = view.findViewById(R.id.oobe_smarthome_first_text);
        // Each text is formatted with its own step number (1, 2 and 3) as the format argument.
        firstText.setText(context.getResources().getString(R.string.oobe_smarthome_first_text, 1));
        TextView secondText = view.findViewById(R.id.oobe_smarthome_second_text);
        secondText.setText(context.getResources().getString(R.string.oobe_smarthome_second_text, 2));
        TextView thirdText = view.findViewById(R.id.oobe_smarthome_third_text);
        thirdText.setText(context.getResources().getString(R.string.oobe_smarthome_third_text, 3));
    }

    private void applySetting(boolean enable) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getConnectedDevice();
        // With no connected device or an empty id, this logs and returns. The listener is not
        // notified and the window stays open.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            DraleRiaLog.error(TAG, "device or id is empty");
            return;
        }
        // The device setting is saved as the string "true" whichever button was pressed. Only the
        // card switch and the report receive the enable value.
        SettingsDataManager.getInstance().saveDeviceSetting(deviceInfo.getDeviceId(), "DraleRiaSmarthome",
                String.valueOf(true));
        CardSwitchManager.getInstance().setCardSwitch("com.huawei.smarthome", enable);
        SettingReportHelper.reportSettingSwitch(SettingReportHelper.SettingCardTypeEnum.SMARTHOME, enable);
        notifyAndDestroy();
    }

    private void notifyAndDestroy() {
        // The listener is cleared before destroy, so a later ring or voice event cannot notify it
        // a second time.
        if (listener != null) {
            listener.notifyUserApplySetting();
            listener = null;
        }
        destroy();
    }

    @Override
    public void onHangup() {}

    @Override
    public void onCallHook() {}

    @Override
    public void onCallRing() {
        DraleRiaLog.debug(TAG, "phone is ring");
        // A ringing call closes the card the same way a button press does, including the listener
        // notification, but no setting is applied.
        notifyAndDestroy();
    }

    public void show() {
        // If no display context is available, nothing is created and the listener is not notified.
        Optional<Context> contextOptional = DisplayUtil.getDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }
        createAndAddWindows(contextOptional.get());
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.oobe_smarthome_button_positive) {
            applySetting(true);
        } else if (id == R.id.oobe_smarthome_button_negative) {
            applySetting(false);
        }
    }

    @Override
    public void onLayoutDirectionChanged(int layoutDirection) {
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.debug(TAG, "onLocalChanged");
        refresh();
    }

    @Override
    public void onNewAnimationArrived(int type, String animation, Intent intent) {
        DraleRiaLog.debug(TAG, "onNewAnimationArrived state = " + type);
        // Only animation type 3 closes the card. exitVoice gets postNotifyAndDestroy as its
        // completion, which moves the teardown onto the main thread.
        if (type == 3) {
            AlmeDexManager.getInstance().exitVoice("", this::postNotifyAndDestroy);
        }
    }

    private void postNotifyAndDestroy() {
        ThreadUtil.postToMainThread(this::notifyAndDestroy);
    }

    @Override
    public String getCurrentName() {
        return OobeSmarthomeManager.class.getName();
    }

    private void refresh() {
        // destroy runs first so its unregistrations happen before show registers the callbacks
        // again. The listener survives because only notifyAndDestroy clears it.
        destroy();
        show();
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.debug(TAG, "onPhoneThemeChanged");
        refresh();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.debug(TAG, "onThemeModeChanged");
        refresh();
    }

    /**
     * 设置用户应用设置后的回调
     *
     */
    public void setListener(OobeSmarthomeListener listener) {
        this.listener = listener;
    }

    /**
     * 用户应用设置的回调
     *
     */
    public interface OobeSmarthomeListener {
        void notifyUserApplySetting();
    }

    /**
     * 释放资源
     */
    public static synchronized void release() {
        // When there is no instance, nothing happens. Otherwise the window is torn down without
        // notifying the listener, and the singleton is dropped.
        if (instance == null) {
            return;
        }
        OobeSmarthomeManager.instance.destroy();
        OobeSmarthomeManager.instance = null;
    }
}

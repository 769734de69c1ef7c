/*
 * Shows an overlay card that offers an AEC detection run through the voice manager, counts down on
 * a button, and then shows whether detection reported support. show() follows the same path as the
 * smart-home card: get the display context and WindowManager, inflate and wire the views, start
 * the countdown, and attach while registering theme, phone and voice callbacks. A detection result
 * is stored in the common config, and the title, subtitle and confirm button are then updated on
 * the main thread. The detecting flag makes voice animations be ignored during a run. Every click
 * marks the device's extra data as shown, and shouldShow checks that mark together with the
 * config, voice capability and restricted mode.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.listener.voice.AecDetectCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.common.CapabilityManager;
import com.huawei.draleria.common.CommonConfigManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.conf.ThemeConfManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import display.DisplayUtil;

import java.util.Optional;

import phone.PhoneStateManager;

import thread.ThreadUtil;

import app.util3.DraleRiaLog;
import utils.WindowUtil;

import voice.AlmeDexManager;
import com.huawei.hicar.common.CommonUtil;

/**
 * Oobe麦克风打断检测窗口
 *
 */
public class OobeAecDetectManager implements ThemeCallBack, OnPhoneStateChangedListener, AlmeDexStateListener,
        View.OnClickListener {
    private static final String TAG = "OobeAiListenManager ";

    /**
     * Countdown length in milliseconds. Ticks come every COUNT_DOWN_INTERVAL milliseconds, and
     * updateCountdownText divides the remaining time by that interval.
     */
    private static final int COUNT_DOWN_TIME = 3200;

    private static final int COUNT_DOWN_INTERVAL = 1000;

    private static OobeAecDetectManager instance;

    private WindowManager windowManager;

    private ViewGroup container;

    /**
     * Set only by attachWindows and cleared by destroy. postUpdateCountdown uses it to drop ticks
     * while no window is attached.
     */
    private boolean attached = false;

    /**
     * One-shot callback: notifyAndDestroy calls notifyUserInterruptSetting at most once and then
     * drops it. onFinished is never called here.
     */
    private OobeAiListenCallback callback;

    /**
     * Created once and then reused. Later showings restart the same timer, whose onTick still
     * passes the Context captured when it was first built.
     */
    private CountDownTimer countDownTimer;

    private HwButton confirmButton;

    private HwButton countdownButton;

    private HwColumnLinearLayout primaryColumn;

    private HwColumnLinearLayout secondaryColumn;

    private HwTextView hintView;

    private HwTextView subtitleView;

    private HwTextView titleView;

    /**
     * Volatile because the detection callbacks clear it while click and voice handlers read it.
     */
    private volatile boolean detecting = false;

    private void addView(Context context) {
        DraleRiaLog.debug(TAG, "addOobeAiListenView");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_oobe_aec_detect_card, null);
        if (!(view instanceof ViewGroup)) {
            DraleRiaLog.error(TAG, "inflate view fail");
            return;
        }
        setupViews(context, view);
        this.container = (ViewGroup) view;
    }

    private void attachWindows() {
        DraleRiaLog.debug(TAG, "attachOobeAecDetectWindows");
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        params.token = new Binder();
        params.setTitle("OobeAiListen_window");
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(128);
        // Registrations and attached happen only after both fields are non-null, so a failed
        // inflate leaves no callbacks registered.
        if (this.windowManager == null || this.container == null) {
            DraleRiaLog.error(TAG, "attachOobeAecDetectWindows, param is null");
            return;
        }
        ThemeConfManager.getInstance().registerThemeCallback(this);
        PhoneStateManager.getInstance().addPhoneStateListener(this);
        AlmeDexManager.getInstance().addVoiceStateListener(this);
        WindowUtil.addView(windowManager, container, params);
        attached = true;
    }

    private void createAndAddWindows(Context context) {
        DraleRiaLog.debug(TAG, "createAndAddWindows");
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
        // The countdown timer is not touched here, which is why postUpdateCountdown checks
        // attached before posting.
        if (this.container == null || this.windowManager == null || !attached) {
            return;
        }
        WindowUtil.removeView(this.windowManager, this.container, true, false);
        this.container = null;
        attached = false;
        ThemeConfManager.getInstance().unregisterThemeCallback(this);
        PhoneStateManager.getInstance().removePhoneStateListener(this);
        AlmeDexManager.getInstance().removeVoiceStateListener(this);
    }

    public static synchronized OobeAecDetectManager getInstance() {
        if (instance == null) {
            instance = new OobeAecDetectManager();
        }
        return instance;
    }

    /**
     * The views below are found without null checks, so the layout must contain all these ids.
     * Fields such as confirmButton and titleView keep pointing at the last inflated views.
     */
    private void setupViews(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        this.secondaryColumn = view.findViewById(R.id.aec_detect_secondary_card);
        this.primaryColumn = view.findViewById(R.id.aec_detect_primary_card);
        this.secondaryColumn.configureColumn(DisplayUtil.getDisplayWidth(), DisplayUtil.getDisplayHeight(),
                DisplayUtil.getDisplayDensity());
        this.primaryColumn.configureColumn(DisplayUtil.getDisplayWidth(), DisplayUtil.getDisplayHeight(),
                DisplayUtil.getDisplayDensity());

        this.confirmButton = view.findViewById(R.id.aec_detect_primary_button);
        HwButton cancelButton = view.findViewById(R.id.aec_detect_secondary_button_cancel);
        this.countdownButton = view.findViewById(R.id.aec_detect_secondary_button_countdown);
        cancelButton.setOnClickListener(this);
        this.countdownButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);

        cancelButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        this.countdownButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        this.confirmButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        // Default focus goes to the cancel button, which onClick handles by calling retryDetect.
        cancelButton.setFocusedByDefault(true);

        this.titleView = view.findViewById(R.id.aec_detect_title);
        this.subtitleView = view.findViewById(R.id.aec_detect_subtitle);
        this.hintView = view.findViewById(R.id.aec_detect_hint);

        // The hint is formatted with two looked-up strings as its arguments.
        this.hintView.setText(VoiceStringUtil.formatString(R.string.aec_detect_hint,
                VoiceStringUtil.getString(R.string.my_car_config), VoiceStringUtil.getString(R.string.ai_explore_name)));
        startCountdown(context);
    }

    private void startCountdown(Context context) {
        // A timer built earlier is restarted instead of replaced. start() resets it to the full
        // COUNT_DOWN_TIME.
        if (this.countDownTimer != null) {
            this.countDownTimer.start();
        } else {
            this.countDownTimer = new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    postUpdateCountdown(context, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the countdown button is enabled and given its final
                    // label. After that, the button shows no remaining time.
                    if (countdownButton != null) {
                        countdownButton.setEnabled(true);
                        countdownButton.setText(R.string.aec_detect_continue_die);
                    }
                }
            };
            this.countDownTimer.start();
        }
    }

    private void startDetect() {
        // detecting is set before the request, so voice animations arriving during the run are
        // ignored. Both callbacks clear it, but only a result updates the views.
        this.detecting = true;
        AlmeDexManager.getInstance().startAecDetect(new AecDetectCallback() {
            @Override
            public void onDetectResult(boolean isSupported) {
                DraleRiaLog.debug(TAG, "isSupportAec: " + isSupported);
                if (isSupported) {
                    // Only a supported result writes the config value. An unsupported result
                    // leaves it unchanged, so shouldShow keeps its earlier answer.
                    CommonConfigManager.getInstance().setAecSupportValue(String.valueOf(5L));
                }
                OobeAecDetectManager.this.detecting = false;
                postUpdateResult(isSupported);
            }

            @Override
            public void onDetectInterrupt() {
                DraleRiaLog.error(TAG, "onDetectInterrupt");
                OobeAecDetectManager.this.detecting = false;
            }
        }, false);
    }

    private void notifyAndDestroy() {
        // The callback is cleared before destroy, so a later ring, click or voice event cannot
        // notify it again.
        if (callback != null) {
            callback.notifyUserInterruptSetting();
            callback = null;
        }
        destroy();
    }

    private void cancelDetect() {
        // The voice manager is asked to stop only while a run is active. The window is closed
        // either way.
        if (detecting) {
            AlmeDexManager.getInstance().stopAecDetect();
        }
        notifyAndDestroy();
    }

    /**
     * Touches views, so it must run on the main thread, and postUpdateResult posts it there. The
     * confirm button switches to its emphasized look and an OK label.
     */
    private void updateResultViews(boolean result) {
        this.confirmButton.setText(R.string.aec_detect_ok);
        this.confirmButton.setTextColor(this.confirmButton.getContext()
                .getColor(com.huawei.uikit.hwbutton.R.color.hwbutton_selector_text_emphasize_emui));
        this.confirmButton.setBackground(this.confirmButton.getContext()
                .getDrawable(com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui_drawable));
        if (result) {
            this.titleView.setText(R.string.aec_detect_result_success);
        } else {
            this.titleView.setText(R.string.aec_detect_result_fail);
        }
        this.subtitleView.setVisibility(View.VISIBLE);
        // The subtitle becomes visible, and a success or failure hint is formatted with three
        // looked-up strings.
        this.subtitleView.setText(VoiceStringUtil.formatString(result ? R.string.aec_detect_result_hint_success
                : R.string.aec_detect_result_hint_fail, VoiceStringUtil.getString(R.string.my_car_config),
                VoiceStringUtil.getString(R.string.ai_explore_name),
                VoiceStringUtil.getString(com.huawei.draleria.deviceai.R.string.ai_listen_swith_title)));
    }

    private void refresh() {
        // Rebuilds the window after a theme mode change. destroy unregisters the callbacks before
        // show registers them again.
        destroy();
        show();
    }

    private void postUpdateCountdown(Context context, long millisUntilFinished) {
        if (!attached) {
            return;
        }
        // Text updates go through the shared handler from ThreadUtil rather than running inside
        // onTick.
        ThreadUtil.getInstance().getHandler().post(() -> updateCountdownText(context, millisUntilFinished));
    }

    private void postUpdateResult(boolean result) {
        // The post is skipped if the views were never set up, for example when inflation failed.
        if (this.confirmButton != null && this.titleView != null) {
            ThreadUtil.postToMainThread(() -> this.updateResultViews(result));
        }
    }

    private void updateCountdownText(Context context, long millisUntilFinished) {
        if (context == null) {
            return;
        }
        // Integer division floors the value. For example, 2200 ms left gives 2200 / 1000 = 2, and
        // 1999 ms gives 1.
        int countdown = (int) (millisUntilFinished / COUNT_DOWN_INTERVAL);
        // countdown is used both to pick the plural form and as the format argument.
        String text = context.getResources().getQuantityString(R.plurals.aec_detect_countdown, countdown, countdown);
        if (this.countdownButton != null) {
            this.countdownButton.setText(text);
        }
    }

    private void resetViews() {
        // Only these three are checked. subtitleView and hintView are assigned in the same
        // setupViews call, so they are expected to be set as well.
        if (this.primaryColumn != null && this.secondaryColumn != null && this.titleView != null) {
            this.primaryColumn.setVisibility(View.VISIBLE);
            this.secondaryColumn.setVisibility(View.GONE);
            this.titleView.setText(R.string.aec_detect_title);
            this.subtitleView.setVisibility(View.GONE);
            this.hintView.setVisibility(View.GONE);
        }
    }

    private void retryDetect() {
        // Detection starts before the views reset, so the detecting flag is already set when the
        // primary column becomes visible again.
        startDetect();
        resetViews();
    }

    public void show() {
        Optional<Context> contextOptional = DisplayUtil.getDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.error(TAG, "start");
            return;
        }
        createAndAddWindows(contextOptional.get());
    }

    @Override
    public void onHangup() {}

    @Override
    public void onCallHook() {}

    @Override
    public void onCallRing() {
        DraleRiaLog.debug(TAG, "on call ring");
        notifyAndDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        DraleRiaLog.debug(TAG, "onClick: " + view.getId());
        // The primary button calls cancelDetect, the cancel button calls retryDetect, and the
        // countdown button only closes the window.
        switch (view.getId()) {
            case R.id.aec_detect_primary_button:
                cancelDetect();
                break;
            case R.id.aec_detect_secondary_button_cancel:
                retryDetect();
                break;
            case R.id.aec_detect_secondary_button_countdown:
                notifyAndDestroy();
                break;
            default:
                break;
        }
        // Runs after every click, even for an unmatched id, so any press marks the device as
        // having seen this card. shouldShow then returns false for that device.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getConnectedDevice();
        if (deviceInfo != null && deviceInfo.getExtraData() != null) {
            deviceInfo.getExtraData().put("IsShowedOobeAecDetect", "true");
        }
    }

    @Override
    public void onNewAnimationArrived(int type, String animation, Intent intent) {
        DraleRiaLog.debug(TAG, "onNewAnimationArrived state = " + type);
        // While a run is active, animations are ignored. Otherwise type 3 asks the voice manager
        // to exit and closes the card through postNotifyInterrupt on the main thread.
        if (detecting) {
            DraleRiaLog.debug(TAG, "in detect, not handle voice");
            return;
        }
        if (type == 3 && !detecting) {
            AlmeDexManager.getInstance().exitVoice("", this::postNotifyInterrupt);
        }
    }

    private void postNotifyInterrupt() {
        ThreadUtil.postToMainThread(() -> this.notifyAndDestroy());
    }

    @Override
    public String getCurrentName() {
        return OobeAecDetectManager.class.getName();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.debug(TAG, "onThemeModeChanged");
        refresh();
    }

    /**
     * 麦克风打断检测功能开启状态查询
     *
     * @return true 如果支持显示
     */
    public boolean shouldShow() {
        // Returns false when detection is disabled or support is already recorded. For example,
        // detection enabled, support not recorded, the device not marked, voice supported and not
        // restricted gives true.
        if (!CommonConfigManager.getInstance().isAecDetectEnabled()
                || CommonConfigManager.getInstance().isAecSupported()) {
            return false;
        }
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getConnectedDevice();
        if (deviceInfo != null && deviceInfo.getExtraData() != null && TextUtils.equals("true",
                (CharSequence) deviceInfo.getExtraData().getOrDefault("IsShowedOobeAecDetect", ""))) {
            DraleRiaLog.debug(TAG, "has set");
            return false;
        }
        return CapabilityManager.getInstance().isVoiceSupported() && !CommonUtil.isRestrictedMode();
    }

    /**
     * 麦克风打断检测窗口消失的回调
     *
     */
    public interface OobeAiListenCallback {
        /**
         * 通知用户结束麦克风打断设置
         */
        void notifyUserInterruptSetting();

        /**
         * 检测页面结束
         */
        void onFinished();
    }


    /**
     * 设置麦克风打断检测窗口消失的回调
     *
     * @param callback 设置麦克风打断检测窗口消失的回调
     */
    public void setCallback(OobeAiListenCallback callback) {
        this.callback = callback;
    }
}

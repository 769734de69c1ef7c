/*
 * Runs an AEC detection check during first-run setup and shows the result. initLayout binds the
 * views and starts a countdown that relabels the skip button. Detection starts only when retry is
 * pressed: VoiceCapabilityProxy reports back through a callback, which clears the shared detecting
 * flag and posts the result to the main thread. Confirm and skip cancel any detection still
 * running and move to the next page, and every click marks the page as shown for the connected
 * device. isShowPage offers the page only when needAecDetect holds and the phone is neither
 * recording nor ringing.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.voice.AecDetectCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import com.huawei.hicar.common.CommonUtil;
import app.display6.CarDisplayUtils;
import app.devices.DeviceInfoManager;
import draleria.external.ExternalFeatureProxy2;
import app.fullduplex.FullDuplexAudioConfigManager;
import app.fullduplex.FullDuplexConfigManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import proxy.VoiceCapabilityProxy;

/**
 * oobe AEC检测页面
 *
 */
public class AecDetectOobePage extends BaseOobePageClient implements View.OnClickListener {
    private static final String TAG = "OobeAiListenManager ";
    /**
     * The timer runs 3200 ms rather than 3000 ms because the first tick already reports slightly
     * less than the full time. Just under 3200 still divides to 3 seconds, where just under 3000
     * would show 2.
     */
    private static final int COUNTDOWN_TIME = 3200;
    private static final int COUNTDOWN_INTERVAL = 1000;
    private CountDownTimer countDownTimer;

    /**
     * Set before each detection request and cleared by either callback. It is volatile because
     * those callbacks may run off the main thread while onClick and isVoiceInterrupt read it.
     */
    private volatile boolean detecting = false;
    private HwColumnLinearLayout detectLayout;
    private HwColumnLinearLayout defaultLayout;
    private HwButton confirmButton;
    private HwTextView titleView;
    private HwTextView tipView;
    private HwTextView hintView;
    private HwButton countdownButton;

    private void initViews(Context context, View view) {
        detectLayout = view.findViewById(R.id.ll_detect_webview_layout);
        defaultLayout = view.findViewById(R.id.ll_aec_detect_webview_layout);
        // Both layouts are given the raw display width, height and density, so their column grid
        // matches the physical car screen.
        detectLayout.configureColumn(CarDisplayUtils.getRawWidth(),
                CarDisplayUtils.getRawHeight(),
                CarDisplayUtils.getCarDisplayDensity());
        defaultLayout.configureColumn(CarDisplayUtils.getRawWidth(),
                CarDisplayUtils.getRawHeight(),
                CarDisplayUtils.getCarDisplayDensity());
        confirmButton = view.findViewById(R.id.hw_button_confirm);
        HwButton retryButton = view.findViewById(R.id.hw_button_retry);
        countdownButton = view.findViewById(R.id.skip_countdown);
        retryButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        retryButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        countdownButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        confirmButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        retryButton.setFocusedByDefault(true);
        titleView = view.findViewById(R.id.text_oobeai_title);
        tipView = view.findViewById(R.id.text_oobeai_tip);
        hintView = view.findViewById(R.id.text_oobeai_has_hint);
        hintView.setText(VoiceStringUtil.getString2(R.string.aec_is_detecting_hint));
        // The countdown starts as soon as the page is built, but detection itself waits for the
        // retry button.
        startCountdown(context);
    }

    private void showDetectResult(boolean isSupportAec) {
        // Once a result exists, confirm switches to the emphasised OK style. The title and tip
        // text then depend only on isSupportAec.
        confirmButton.setText(R.string.aec_detect_tip_ok);
        confirmButton.setTextColor(
                confirmButton.getContext().getColor(com.huawei.uikit.hwbutton.R.color.hwbutton_selector_text_emphasize_emui));
        confirmButton.setBackground(confirmButton.getContext().getDrawable(
                com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui_drawable));
        if (isSupportAec) {
            titleView.setText(R.string.aec_detect_and_support);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(VoiceStringUtil.getString2(R.string.aec_detect_spk_tip_result));
        } else {
            titleView.setText(R.string.aec_detect_and_unsupport);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(VoiceStringUtil.getString2(R.string.aec_detect_spk_no_tip_result));
        }
    }

    private void retryDetect() {
        // The detection request goes out first, but resetLayout still runs before any result is
        // shown, because results reach the UI only through a post to the main thread.
        startAecDetect();
        resetLayout();
    }

    private void startCountdown(Context context) {
        // A second call restarts the existing timer from the full 3200 ms instead of creating
        // another timer.
        if (countDownTimer != null) {
            countDownTimer.start();
        } else {
            countDownTimer = new CountDownTimer(COUNTDOWN_TIME, COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    postCountdownTick(context, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // When the count ends, the skip button is enabled and labelled with the plain
                    // skip text.
                    if (countdownButton != null) {
                        countdownButton.setEnabled(true);
                        countdownButton.setText(R.string.skip_intro);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    private void postCountdownTick(Context context, long millisUntilFinished) {
        // Each tick is re-posted to the main handler before the button text changes.
        TaskExecutor.getInstance().getMainHandler().post(
                () -> onCountdownTick(context, millisUntilFinished));
    }

    private void onCountdownTick(Context context, long millisUntilFinished) {
        updateCountdownText(context, millisUntilFinished);
    }

    private void updateDetectResult(boolean isSupportAec) {
        // Nothing happens if the views were never bound, for example when initLayout returned
        // early on a null argument.
        if (confirmButton != null && titleView != null) {
            TaskExecutor.runOnMainThread(() -> showDetectResult(isSupportAec));
        }
    }

    private void resetLayout() {
        if (defaultLayout == null || detectLayout == null || titleView == null) {
            return;
        }
        // This puts the page back into its detecting state. Tip and hint stay hidden until
        // showDetectResult makes the tip visible again.
        defaultLayout.setVisibility(View.VISIBLE);
        detectLayout.setVisibility(View.GONE);
        titleView.setText(R.string.aec_is_detecting);
        tipView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    private void startAecDetect() {
        // The flag is set before the request so that a quick confirm or skip still cancels it.
        detecting = true;
        VoiceCapabilityProxy.getInstance().startAecDetect(new AecDetectCallback() {
            @Override
            public void onDetectResult(boolean isSupportAec) {
                DraleRiaLog.info(TAG, "isSupportAec: " + isSupportAec);
                if (isSupportAec) {
                    // A supported result stores a continue-speech time of 5. needAecDetect checks
                    // hasContinueSpeechTime, so the page is no longer offered after this.
                    FullDuplexConfigManager.getInstance().updateContinueSpeechTime(String.valueOf(5L));
                }
                detecting = false;
                updateDetectResult(isSupportAec);
            }

            @Override
            public void onDetectInterrupt() {
                DraleRiaLog.warn(TAG, "onDetectInterrupt");
                // An interrupt only clears the flag; the page keeps its current text.
                detecting = false;
            }
        }, false);
    }

    private void stopAndClose() {
        // Detection is cancelled only while a request is outstanding; the page advances either
        // way.
        if (detecting) {
            VoiceCapabilityProxy.getInstance().cancelAecDetect();
        }
        OobeViewManager.getInstance().showNextPage();
    }

    private void updateCountdownText(Context context, long millisUntilFinished) {
        if (context == null) {
            return;
        }
        // Example: 2199 ms left / 1000 gives 2, which is passed both as the plural quantity and as
        // the format argument.
        int second = (int) (millisUntilFinished / COUNTDOWN_INTERVAL);
        String text = context.getResources().getQuantityString(
                R.plurals.aec_second_countdown, second, second);
        if (countdownButton != null) {
            countdownButton.setText(text);
        }
    }

    @Override
    protected int getPageViewLayoutId() {
        return R.layout.oobe_aec_detect_layout;
    }

    @Override
    protected void initLayout(Context context, View pageViewView) {
        if (context == null || pageViewView == null) {
            return;
        }
        initViews(context, pageViewView);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        DraleRiaLog.info(TAG, "onClick: " + view.getId());
        switch (view.getId()) {
            case R.id.hw_button_retry:
                retryDetect();
                break;
            case R.id.hw_button_confirm:
                stopAndClose();
                break;
            case R.id.skip_countdown:
                stopAndClose();
                break;
            default:
                break;
        }
        // This runs after every click, including retry and unknown ids, but only stores the shown
        // marker when the current device has details.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && deviceInfo.getDetails() != null) {
            DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
                    "IsShowedOobeAecDetect", "true");
        }
    }

    @Override
    public boolean isShowPage() {
        return !ExternalFeatureProxy2.getInstance().isPhoneRecordingOrRinging() && needAecDetect();
    }

    @Override
    protected boolean isVoiceInterrupt() {
        // Voice interruption is reported as allowed only while no detection is running.
        return !detecting;
    }

    /**
     * 是否需要展示AEC检测指引页
     *
     * @return 是否
     */
    public boolean needAecDetect() {
        boolean isFullDuplexSupport = FullDuplexConfigManager.getInstance().isFullDuplexSupported();
        // Without full duplex support, or once a continue-speech time is stored, the page is not
        // needed.
        if (!isFullDuplexSupport || FullDuplexConfigManager.getInstance().hasContinueSpeechTime()) {
            return false;
        }
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // The marker written by onClick keeps the page from being offered again for this device.
        if (deviceInfo != null && deviceInfo.getDetails() != null
                && TextUtils.equals("true", deviceInfo.getDetails().getOrDefault("IsShowedOobeAecDetect", ""))) {
            DraleRiaLog.info(TAG, "has set");
            return false;
        }
        boolean isSwitch = FullDuplexAudioConfigManager.getInstance().isAudioFileExist() && !CommonUtil.isAudioSwitched();
        return isSwitch;
    }
}

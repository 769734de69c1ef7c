/*
 * Runs the first-run setup page that checks whether the AEC echo check should run and lets the
 * user start it. The page opens with a countdown shown on the skip button. Restart starts
 * AiListenManager detection, and its callback posts the result screen. mPageType is shared by the
 * timer, the detection callback and the click handler, so updatePage can rebuild the right screen
 * whenever initLayout runs again. Any click writes the IsShowedOobeAecDetect device property,
 * which isAecDetectNeeded reads so that the page is not offered again for that device.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.voice.AecDetectCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.device.MdmpDeviceManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import executor.BackgroundExecutor;

import caas.CaasProviderHelper;

import ailisten.AiListenManager;

import appcontext.AppContextHolder;

import voiceconfig.AiListenConfig;

import voiceconfig.AecConfigManager;

/**
 * Aec detect page for oobe
 *
 */
public class OobeAecDetectClient extends BaseOobePageClient implements View.OnClickListener {
    /**
     * Holds the page states as int constants. mPageType always holds one of them, and updatePage
     * branches on it.
     */
    private @interface PageType {
        int PAGE_INIT = 0;
        int PAGE_COUNT_DOWN = 1;
        int PAGE_COUNT_DOWN_END = 2;
        int PAGE_DETECTING = 3;
        int PAGE_DETECT_END_SUPPORTED = 4;
        int PAGE_DETECT_END_NOT_SUPPORTED = 5;
    }

    private static final String TAG = "OobeAiListenManager ";

    private HwColumnLinearLayout mDetectingLayout;

    private HwColumnLinearLayout mResultLayout;

    private HwButton mConfirmButton;

    private HwButton mSkipButton;

    private HwTextView mTitleText;

    private HwTextView mSubtitleText;

    private HwTextView mTipText;

    private CountDownTimer mCountDownTimer;

    /**
     * Last countdown tick in milliseconds, so updatePage can redraw the countdown text from where
     * the timer is.
     */
    private long mRemainingTime;

    private int mPageType = PageType.PAGE_INIT;

    @Override
    protected int getPageViewLayoutId() {
        return R.layout.dialog_oobe_aec_detect;
    }

    @Override
    protected boolean isVoiceInterrupt() {
        return false;
    }

    /**
     * Shows the page only when the CAAS provider is inactive and isAecDetectNeeded returns true.
     * Both checks must pass.
     */
    @Override
    public boolean isShowPage() {
        return !CaasProviderHelper.getInstance().isProviderActive() && isAecDetectNeeded();
    }

    @Override
    protected void initLayout(Context context, View parentView) {
        if (context == null || parentView == null) {
            return;
        }
        initViews(context, parentView);
    }

    /**
     * Need to do detect aec in oobe
     *
     * @return if need detect
     */
    public boolean isAecDetectNeeded() {
        // Does not show the page when AEC config is unsupported or already set, so a device that
        // is already configured never sees it again.
        if (!AecConfigManager.getInstance().isAecConfigSupported() || AecConfigManager.getInstance().isAecConfigured()) {
            return false;
        }
        DeviceInfo currentDevice = ConnectionManager.getInstance().getConnectedDevice();
        // A missing property reads as "", which never equals "true". A device with no properties
        // therefore still gets the page.
        if (currentDevice != null
            && currentDevice.getProperties() != null
            && TextUtils.equals("true",
                (CharSequence) currentDevice.getProperties().getOrDefault("IsShowedOobeAecDetect", ""))) {
            DraleRiaLog.info(TAG, "has set");
            return false;
        }
        // After the config and device checks pass, AI listen must still be on and restricted mode
        // off.
        return AiListenConfig.getInstance().isAiListenEnabled() && !CommonUtil.isRestrictedMode();
    }

    private void initViews(Context context, View parentView) {
        mDetectingLayout = parentView.findViewById(R.id.aec_detect_layout);
        mResultLayout = parentView.findViewById(R.id.aec_detect_result_layout);
        // Both layouts get their columns from the current display size and density before any
        // content is shown.
        mDetectingLayout.configureColumn(
            AppContextHolder.getDisplayWidth(), AppContextHolder.getDisplayHeight(),
            AppContextHolder.getDisplayDensity());
        mResultLayout.configureColumn(
            AppContextHolder.getDisplayWidth(), AppContextHolder.getDisplayHeight(),
            AppContextHolder.getDisplayDensity());
        mConfirmButton = parentView.findViewById(R.id.aec_detect_result_ok_button);
        HwButton restart = parentView.findViewById(R.id.aec_detect_restart_button);
        mSkipButton = parentView.findViewById(R.id.aec_detect_skip_button);
        restart.setOnClickListener(this);
        mSkipButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        restart.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        mSkipButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        mConfirmButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        // Gives the restart button initial focus, so detection is the default action for
        // focus-based input.
        restart.setFocusedByDefault(true);
        mTitleText = parentView.findViewById(R.id.aec_result_title);
        mSubtitleText = parentView.findViewById(R.id.aec_result_subtitle);
        mTipText = parentView.findViewById(R.id.aec_detect_tip_text);
        // Draws the screen for the current mPageType. On the first run this starts the countdown.
        updatePage(context);
    }

    private void startCountDown(Context context) {
        // Restarts the existing timer instead of making a new one, so one CountDownTimer serves
        // every countdown run.
        if (mCountDownTimer != null) {
            mPageType = PageType.PAGE_COUNT_DOWN;
            mCountDownTimer.start();
            return;
        }
        mCountDownTimer =
            new CountDownTimer(3200, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mRemainingTime = millisUntilFinished;
                    postCountDownUpdate(context, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the state moves to COUNT_DOWN_END and the skip
                    // button gets its normal text.
                    mPageType = PageType.PAGE_COUNT_DOWN_END;
                    enableSkipButton();
                }
            };
        mPageType = PageType.PAGE_COUNT_DOWN;
        mCountDownTimer.start();
    }

    private void updateCountDownText(Context context, long millisUntilFinished) {
        // 3s 2s 1s
        // PAGE_COUNT_DOWN
        setCountDownText(context, millisUntilFinished);
    }

    /**
     * Replaces the detecting screen with the result screen. The confirm button gets the emphasized
     * style, and the title and subtitle depend on supportAec.
     */
    private void showDetectResult(boolean supportAec) {
        mResultLayout.setVisibility(View.VISIBLE);
        mDetectingLayout.setVisibility(View.GONE);
        mConfirmButton.setText(R.string.aec_detect_tip_ok);
        mConfirmButton.setTextColor(
            mConfirmButton.getContext().getColor(
                com.huawei.uikit.hwbutton.R.color.hwbutton_selector_text_emphasize_emui));
        mConfirmButton.setBackground(
            mConfirmButton
                .getContext()
                .getDrawable(com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui_drawable));
        mTitleText.setText(supportAec ? R.string.aec_detect_result_support : R.string.aec_detect_result_not_support);
        mSubtitleText.setVisibility(View.VISIBLE);
        mSubtitleText.setText(
            VoiceStringUtil.getVoiceString(
                supportAec ? R.string.aec_detected_tip_support : R.string.aec_detected_tip_not_support));
        mTipText.setVisibility(View.GONE);
    }

    private void restartDetect() {
        // Cancels the countdown first. Otherwise its onFinish could later set mPageType back to
        // COUNT_DOWN_END while detection is running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        startAecDetect();
        // Shows the "detecting" title in the result layout while detection runs.
        showInitialPage();
    }

    private void postCountDownUpdate(Context context, long millisUntilFinished) {
        // Hands each tick to the BackgroundExecutor handler, which does the text update.
        BackgroundExecutor.getInstance()
            .getHandler()
            .post(() -> updateCountDownText(context, millisUntilFinished));
    }

    private void enableSkipButton() {
        if (mSkipButton == null) {
            return;
        }
        mSkipButton.setEnabled(true);
        mSkipButton.setText(R.string.aec_detect_tip_skip);
    }

    private void postShowDetectResult(boolean supportAec) {
        // Skips the post when the views are not set up yet. mPageType still records the result, so
        // updatePage shows it once initLayout runs.
        if (mConfirmButton == null || mTitleText == null) {
            return;
        }
        BackgroundExecutor.postTask(() -> showDetectResult(supportAec));
    }

    private void showInitialPage() {
        if (mResultLayout == null || mDetectingLayout == null || mTitleText == null) {
            return;
        }
        mResultLayout.setVisibility(View.VISIBLE);
        mDetectingLayout.setVisibility(View.GONE);
        mTitleText.setText(R.string.aec_detect_tip_detecting);
        mSubtitleText.setVisibility(View.GONE);
        mTipText.setVisibility(View.GONE);
    }

    private void startAecDetect() {
        // Marks DETECTING before starting. confirmAndExit relies on this to decide whether
        // detection must be stopped.
        mPageType = PageType.PAGE_DETECTING;
        AiListenManager.getInstance()
            .startAecDetect(
                new AecDetectCallback() {
                    @Override
                    public void onDetectInterrupt() {
                        DraleRiaLog.warn(TAG, "onDetectInterrupt");
                        // An interrupted detection goes back to COUNT_DOWN_END, so a redraw shows
                        // the enabled skip button instead of the detecting screen.
                        mPageType = PageType.PAGE_COUNT_DOWN_END;
                    }

                    @Override
                    public void onDetectResult(boolean isSupportAec) {
                        DraleRiaLog.info(TAG, "isSupportAec: " + isSupportAec);
                        // Records the outcome before posting the screen update, so a later
                        // updatePage shows the same result.
                        mPageType = isSupportAec ? PageType.PAGE_DETECT_END_SUPPORTED : PageType.PAGE_DETECT_END_NOT_SUPPORTED;
                        if (isSupportAec) {
                            // Only a supported result writes an AEC config value. A not-supported
                            // result leaves the config unchanged.
                            AecConfigManager.getInstance().setAecConfig(String.valueOf(5));
                        }
                        postShowDetectResult(isSupportAec);
                    }
                },
                false);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        DraleRiaLog.info(TAG, "onClick: " + view.getId());
        int id = view.getId();
        switch (id) {
            case R.id.aec_detect_skip_button:
                OobeViewManager.getInstance().showNextPage();
                break;
            case R.id.aec_detect_restart_button:
                restartDetect();
                break;
            case R.id.aec_detect_result_ok_button:
                confirmAndExit();
                break;
            default:
                break;
        }

        // Runs after every click, the default case included. The page is then marked as shown for
        // the connected device, whatever action was taken.
        DeviceInfo currentDevice = ConnectionManager.getInstance().getConnectedDevice();
        if (currentDevice != null && currentDevice.getProperties() != null) {
            MdmpDeviceManager.getInstance()
                .setDeviceProperty(
                    currentDevice.getDeviceId(),
                    "IsShowedOobeAecDetect",
                    "true");
        }
    }

    private void confirmAndExit() {
        // Stops detection only while it is still running. After a result or an interrupt, the page
        // just moves on.
        if (mPageType == PageType.PAGE_DETECTING) {
            AiListenManager.getInstance().stopAecDetect();
        }
        OobeViewManager.getInstance().showNextPage();
    }

    private void setCountDownText(Context context, long millisUntilFinished) {
        if (context == null) {
            return;
        }
        // Example: a tick of 2200 ms gives 2, which picks both the plural form and the number in
        // the text.
        int countDownTime = (int) (millisUntilFinished / 1000);
        String countDownText =
            context.getResources()
                .getQuantityString(R.plurals.aec_detect_tip, countDownTime, countDownTime);
        if (mSkipButton != null) {
            mSkipButton.setText(countDownText);
        }
    }

    private void updatePage(Context context) {
        DraleRiaLog.info(TAG, "updateView: mPageType = " + mPageType);
        // PAGE_INIT starts a countdown. PAGE_COUNT_DOWN only redraws the text from mRemainingTime,
        // because the timer is already running.
        if (mPageType == PageType.PAGE_INIT) {
            mTipText.setText(VoiceStringUtil.getVoiceString(R.string.oobe_aec_detect_client_string));
            startCountDown(context);
        } else if (mPageType == PageType.PAGE_COUNT_DOWN) {
            mTipText.setText(VoiceStringUtil.getVoiceString(R.string.oobe_aec_detect_client_string));
            setCountDownText(context, mRemainingTime);
        } else if (mPageType == PageType.PAGE_COUNT_DOWN_END) {
            enableSkipButton();
        } else if (mPageType == PageType.PAGE_DETECTING) {
            showInitialPage();
        } else {
            // Handles both DETECT_END states and passes true only for the supported one.
            postShowDetectResult(mPageType == PageType.PAGE_DETECT_END_SUPPORTED);
        }
    }
}

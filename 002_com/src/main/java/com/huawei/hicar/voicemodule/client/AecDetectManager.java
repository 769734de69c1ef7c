/*
 * Runs an echo-cancellation check on request. startAecDetect pauses playing media and initializes
 * the AecDetectionEngine if needed, then speaks a prompt, starts detection when that speech ends,
 * and reports the outcome by speech and through the AecDetectCallback. The engine answers through
 * detectionListener: onInit resumes a pending start, and the end and error callbacks announce the
 * result and recycle the engine. The volatile flags isInit and waitDetect are shared by these
 * callbacks, the TTS callbacks and the cancel paths. A pending start only goes on while waitDetect
 * is still true. Phone events, mask removal, the cancel chip and a new assistant animation all
 * abort a run.
 */
package com.huawei.hicar.voicemodule.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import app.aec.AecDetectionEngine;
import app.assistant.AssistantManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.voice2.VoiceCommonUtil;
import app.voicelist.FloatWindowManager;
import voice.tts.VoiceTtsManager;

import com.huawei.aecdetection.IAECDetectionListener;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.voice.AecDetectCallback;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.ui.chips.ChipBean;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * Registered as assistant and phone-state listener only from startDetectionFlow until a result,
 * cancel or new animation, and as mask click listener only while the UI is shown.
 */
public class AecDetectManager implements VoiceMaskManager.MaskClickListener, AlmeDexStateListener, OnPhoneStateChangedListener {
    private static final String TAG = "AecDetectManager ";
    private static AecDetectManager instance;
    private AecDetectCallback aecCallback;
    private AecDetectionEngine aecEngine;
    private CountDownTimer countDownTimer;
    /**
     * True from the engine's onInit until onInitError or releaseAecDetect; while false,
     * startAecDetect builds a new engine instead of starting the flow.
     */
    private volatile boolean isInit;
    /**
     * Set by startAecDetect and cleared once detection is started, cancelled or fails; onInit and
     * startDetection check it so a run cancelled in the meantime does not go on.
     */
    private volatile boolean waitDetect;
    private IAECDetectionListener detectionListener = new IAECDetectionListener() {

        @Override // com.huawei.aecdetection.IAECDetectionListener
        public void onInit() {
            AecDetectManager.this.isInit = true;
            DraleRiaLog.info(AecDetectManager.TAG, "onInit: mIsWaitDetect = " + AecDetectManager.this.waitDetect);
            // A cancel during initialization leaves the engine initialized but idle.
            if (AecDetectManager.this.waitDetect) {
                AecDetectManager.this.startDetectionFlow();
            }
        }

        @Override // com.huawei.aecdetection.IAECDetectionListener
        public void onInitError(int errorId, String message) {
            DraleRiaLog.warn(AecDetectManager.TAG, "onInitError: " + errorId + ", " + message);
            AecDetectManager.this.isInit = false;
            // The failure is only announced if a start is pending; isInit stays false, so the next
            // start retries initialization.
            if (AecDetectManager.this.waitDetect) {
                AecDetectManager.this.showResult(false, R.string.voice_common_fail);
                AecDetectManager.this.waitDetect = false;
            }
            BdReporter.reportSettingStateByModelId("aecResult", "initError", VoiceCommonUtil.getCurrentAppInfo());
        }

        @Override // com.huawei.aecdetection.IAECDetectionListener
        public void onDetectionError(int errorId, String message) {
            DraleRiaLog.warn(AecDetectManager.TAG, "onDetectionError: " + errorId + ", " + message);
            AecDetectManager.this.showResult(false, R.string.voice_common_fail);
            AecDetectManager.this.waitDetect = false;
            AudioFocusManager.getInstance().abandonAudioFocusForTts();
            AecDetectManager.this.releaseAecDetect();
            BdReporter.reportSettingStateByModelId("aecResult", "error", VoiceCommonUtil.getCurrentAppInfo());
        }

        @Override // com.huawei.aecdetection.IAECDetectionListener
        public void onDetectionEnd(boolean result, double score) {
            DraleRiaLog.info(AecDetectManager.TAG, "onDetectionEnd: " + result + ", " + score);
            if (result) {
                AecDetectManager aecDetectManager = AecDetectManager.this;
                // The success message differs with and without UI; a false result is reported as
                // not supported rather than as a generic failure.
                aecDetectManager.showResult(true, aecDetectManager.showUi.get() ? R.string.aec_result_success : R.string.aec_success_no_ui);
            } else {
                AecDetectManager.this.showResult(false, R.string.aec_result_fail_not_support);
            }
            AecDetectManager.this.waitDetect = false;
            AudioFocusManager.getInstance().abandonAudioFocusForTts();
            // The engine is recycled after every result, so the next startAecDetect initializes a
            // fresh one.
            AecDetectManager.this.releaseAecDetect();
            BdReporter.reportSettingStateByModelId("aecResult", String.valueOf(result), VoiceCommonUtil.getCurrentAppInfo());
        }
    };
    /**
     * Set by each startAecDetect call; decides whether chips, mask, tip dialog and countdown are
     * shown and later removed.
     */
    private volatile AtomicBoolean showUi = new AtomicBoolean(false);

    private AecDetectManager() {
    }

    public static synchronized AecDetectManager getInstance() {
        AecDetectManager aecDetectManager;
        synchronized (AecDetectManager.class) {
            if (instance == null) {
                instance = new AecDetectManager();
            }
            aecDetectManager = instance;
        }
        return aecDetectManager;
    }

    private void initAecEngine() {
        // Builds a new engine on each call, passing the prompt audio path and content from
        // ExternalFeatureProxy2 with debug off; initialization success or failure comes back
        // through detectionListener.
        this.aecEngine = new AecDetectionEngine(VoiceEngine.getInstance().getCurrentContext());
        Intent aecIntent = new Intent();
        aecIntent.putExtra("aec_is_debug", false);
        String pcmPath = ExternalFeatureProxy2.getInstance().getAecDetectAudioPath();
        aecIntent.putExtra("pcm_content", ExternalFeatureProxy2.getInstance().getAecDetectAudioContent());
        aecIntent.putExtra("pcm_path", pcmPath);
        this.aecEngine.initAecDetectionEngine(aecIntent, this.detectionListener);
    }

    /**
     * Runs as the callback after the result speech, so focus is held until the announcement has
     * been spoken.
     */
    private static void releaseAudioFocus() {
        AssistantManager.getInstance().setStateWithoutIntent(0);
        AudioFocusManager.getInstance().abandonAudioFocus();
    }

    private void startDetection() {
        // The TTS callback can fire after a cancel; this check keeps a cancelled run from starting
        // the engine. Focus taken here is given up in the end or error callback.
        if (this.waitDetect) {
            AudioFocusManager.getInstance().requestAudioFocusForTts(1);
            this.aecEngine.startAecDetection();
            this.waitDetect = false;
        }
    }

    /**
     * Common end of a finished or failed run: speaks resId, passes result to the callback, and
     * unregisters what startDetectionFlow and showDetectUi registered.
     */
    private void showResult(boolean result, int resId) {
        if (this.showUi.get()) {
            AssistantManager.getInstance().setStateWithoutIntent(3);
        }
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString2(resId), () -> releaseAudioFocus());
        AecDetectCallback aecDetectCallback = this.aecCallback;
        if (aecDetectCallback != null) {
            aecDetectCallback.onDetectResult(result);
        }
        AssistantManager.getInstance().removeListener(this);
        ExternalFeatureProxy2.getInstance().removePhoneStateListener(this);
        if (this.showUi.get()) {
            VoiceMaskManager.getInstance().removeMaskClickListener(this);
            VoiceMaskManager.getInstance().setMaskVisible(false);
            ExternalFeatureProxy2.getInstance().removeTipDialog("aecDetectTipTag");
        }
    }

    private void pauseMedia() {
        // Nothing is paused unless music is active and a default media controller exists.
        if (!AudioFocusManager.getInstance().isMusicActive()) {
            return;
        }
        Optional<MediaControllerEx> callback = ExternalFeatureProxy2.getInstance().getDefaultController();
        if (!callback.isPresent()) {
            return;
        }
        MediaControllerEx defaultCallback = callback.get();
        DraleRiaLog.info(TAG, "pauseMedia");
        // Sends a down then an up event (KeyEvent actions 0 and 1) for key code 127, Android's
        // media-pause key, so the player sees one full key press.
        defaultCallback.getMediaController().dispatchMediaButtonEvent(new KeyEvent(0, 127));
        defaultCallback.getMediaController().dispatchMediaButtonEvent(new KeyEvent(1, 127));
    }

    private void removeDetectTip() {
        VoiceMaskManager.getInstance().removeMaskClickListener(this);
        VoiceMaskManager.getInstance().setMaskVisible(false);
        ExternalFeatureProxy2.getInstance().removeTipDialog("aecDetectTipTag");
    }

    /**
     * One timer is kept across runs; later calls restart it instead of building another.
     */
    private void startCountDown() {
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.start();
            return;
        }
        CountDownTimer newTimer = new CountDownTimer(9000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The 9-second timer ticks each second, but the warning shows only in the last 5
                // seconds; remaining time is rounded to whole seconds, e.g. 3980 ms gives (500 +
                // 3980) / 1000 = 4.
                if (millisUntilFinished < 5000) {
                    AecDetectManager.this.showChipMessage(VoiceStringUtil.getFormattedString(R.string.aec_chips_count_down_warning, (int) ((500 + millisUntilFinished) / 1000)));
                }
            }

            @Override
            public void onFinish() {
                AecDetectManager.this.showChipMessage(VoiceStringUtil.getString2(R.string.aec_chips_checking_warning));
            }
        };
        this.countDownTimer = newTimer;
        newTimer.start();
    }

    private void showChips() {
        // The first chip cancels the run when clicked; the second only shows the ready message.
        ChipBean chipBean = new ChipBean(VoiceStringUtil.getString2(R.string.aec_cancel), 1);
        chipBean.setClickListener(this::cancelAecDetect);
        List<ChipBean> chipBeans = new ArrayList<>(2);
        chipBeans.add(chipBean);
        chipBeans.add(new ChipBean(VoiceStringUtil.getString2(R.string.aec_chips_ready_warning), 2));
        FloatWindowManager.getInstance().showChips(chipBeans);
    }

    private void showDetectUi() {
        DraleRiaLog.info(TAG, "showDetectUi");
        // Only the chips are built on the main thread; mask, tip dialog and countdown start on the
        // calling thread.
        TaskExecutor.runOnMainThread(() -> showChips());
        VoiceMaskManager.getInstance().showVoiceMask();
        VoiceMaskManager.getInstance().addMaskClickListener(this);
        showTipDialog();
        startCountDown();
    }

    private void startDetectionFlow() {
        if (this.aecEngine == null) {
            DraleRiaLog.warn(TAG, "start aec sdk is null");
            return;
        }
        DraleRiaLog.info(TAG, "start");
        if (this.showUi.get()) {
            showDetectUi();
        }
        VoiceClientProxy.getInstance().setFinished(false);
        AssistantManager.getInstance().setStateWithoutIntent(3);
        // Detection itself starts once the prompt has been spoken
        VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString2(R.string.aec_detect_tts), () -> startDetection());
        // Removed again by showResult, cancelAecDetect or onNewAnimationArrived.
        AssistantManager.getInstance().addListener(this);
        ExternalFeatureProxy2.getInstance().addPhoneStateListener(this);
    }

    /**
     * Aborts a run at any stage: stops engine and speech, drops audio focus and UI, reports
     * onDetectInterrupt, unregisters listeners and recycles the engine. Called by the cancel chip,
     * phone ring or off-hook, and mask removal.
     */
    public void cancelAecDetect() {
        DraleRiaLog.info(TAG, "cancelAecDetect");
        this.waitDetect = false;
        AecDetectionEngine aecDetectionEngine = this.aecEngine;
        if (aecDetectionEngine != null) {
            aecDetectionEngine.cancelAecDetection();
        }
        if (VoiceClientProxy.getInstance().isSpeaking()) {
            VoiceClientProxy.getInstance().stopSpeak();
        }
        AudioFocusManager.getInstance().abandonAudioFocus();
        if (this.showUi.get()) {
            removeDetectTip();
        }
        AssistantManager.getInstance().setStateWithoutIntent(0);
        AecDetectCallback aecDetectCallback = this.aecCallback;
        if (aecDetectCallback != null) {
            aecDetectCallback.onDetectInterrupt();
        }
        AssistantManager.getInstance().removeListener(this);
        ExternalFeatureProxy2.getInstance().removePhoneStateListener(this);
        releaseAecDetect();
        this.waitDetect = false;
    }

    @Override // com.huawei.draleria.base.listener.OnPhoneStateChangedListener
    public void onCallHook() {
        DraleRiaLog.info(TAG, "onCallHook");
        cancelAecDetect();
    }

    @Override // com.huawei.draleria.base.listener.OnPhoneStateChangedListener
    public void onCallRing() {
        DraleRiaLog.info(TAG, "onCallRing");
        cancelAecDetect();
    }

    /**
     * Hanging up leaves a run alone; only ringing or going off-hook cancels it.
     */
    @Override // com.huawei.draleria.base.listener.OnPhoneStateChangedListener
    public void onHangup() {
        DraleRiaLog.info(TAG, "onHangup");
    }

    @Override // com.huawei.draleria.base.listener.AlmeDexStateListener
    public void onNewAnimationArrived(int state, String action, Intent intent) {
        // Only state 1 aborts the run. Unlike cancelAecDetect, this path leaves audio focus,
        // assistant state and the mask as they are, and cancels the timer directly because
        // releaseAecDetect runs only when an engine exists.
        if (state == 1) {
            DraleRiaLog.info(TAG, "onNewAnimationArrived");
            this.waitDetect = false;
            AecDetectionEngine aecDetectionEngine = this.aecEngine;
            if (aecDetectionEngine != null) {
                aecDetectionEngine.cancelAecDetection();
                releaseAecDetect();
            }
            AecDetectCallback aecDetectCallback = this.aecCallback;
            if (aecDetectCallback != null) {
                aecDetectCallback.onDetectInterrupt();
            }
            AssistantManager.getInstance().removeListener(this);
            ExternalFeatureProxy2.getInstance().removePhoneStateListener(this);
            ExternalFeatureProxy2.getInstance().removeTipDialog("aecDetectTipTag");
            // The mask stays: the new listening session shows on it.
            if (this.showUi.get()) {
                VoiceMaskManager.getInstance().removeMaskClickListener(this);
            }
            CountDownTimer timer = this.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override // com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager.MaskClickListener
    public void onMaskRemoved() {
        DraleRiaLog.info(TAG, "onMaskRemoved");
        cancelAecDetect();
        this.waitDetect = false;
    }

    /**
     * Recycles the engine only once it finished initializing and clears isInit so the next start
     * reinitializes; the countdown is cancelled either way.
     */
    public void releaseAecDetect() {
        DraleRiaLog.info(TAG, "releaseAecDetect");
        if (this.isInit) {
            AecDetectionEngine aecDetectionEngine = this.aecEngine;
            if (aecDetectionEngine != null) {
                aecDetectionEngine.recycleAecDetectionEngine();
                this.isInit = false;
            }
        }
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The tag aecDetectTipTag is the one every cleanup path uses to remove this dialog.
     */
    public void showTipDialog() {
        DraleRiaLog.info(TAG, "show ai voice tip dialog.");
        Bundle dialogData = new Bundle();
        dialogData.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.aec_detect_tip_dialog_title);
        dialogData.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.aec_detect_tip_dialog_content);
        dialogData.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.aec_detect_tip_ok);
        ExternalFeatureProxy2.getInstance().showTipDialog("aecDetectTipTag", dialogData);
    }

    /**
     * Stores callback and UI mode, marks a start pending and pauses media; an initialized engine
     * starts the flow at once, otherwise initialization begins and onInit continues the flow. A
     * call during a run replaces the callback.
     */
    public void startAecDetect(AecDetectCallback callback, boolean isShowUi) {
        this.showUi.getAndSet(isShowUi);
        DraleRiaLog.info(TAG, "startAecDetect: isInit = " + this.isInit + ", isShowUi = " + this.showUi);
        this.waitDetect = true;
        this.aecCallback = callback;
        pauseMedia();
        if (this.isInit) {
            startDetectionFlow();
        } else {
            initAecEngine();
        }
    }

    private void showChipMessage(String message) {
        FloatWindowManager.getInstance().updateChipsWithState(1, message);
    }

    /**
     * True from startAecDetect until the engine is started, the run is cancelled, or
     * initialization or detection fails.
     */
    public boolean isWaitDetect() {
        return this.waitDetect;
    }
}

/*
 * Runs the in-car voice assistant's floating UI: the voice ball animation, the chips row and the
 * voice mask. Wake requests from startSolleDor, startVoiceWithMode, chip clicks and incoming calls
 * pass their checks and meet in startVoiceWakeUp. That method moves to the main thread and calls
 * handleWakeUp, which debounces the request and, based on the assistant state, starts, restarts or
 * interrupts recognition. AssistantManager calls back into onNewAnimationArrived with states 0 to
 * 3, which redraws the ball and chips and then notifies the registered OnVoiceStateListener
 * objects. initialize and initializeCarViews must run first to register the listeners and bind the
 * views, and release and destroy undo that work.
 */
package app.voicelist;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import draleria.voice.bridge.VoiceReportHelper;

import app.assistant.AssistantManager;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.OnIxnoTroChangedListener;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.hicar.voicemodule.client.AecDetectManager;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.ui.chips.ChipsStrategy;
import com.huawei.draleria.voicemodule.ui.chips.AlmeDexChips;
import com.huawei.draleria.voicemodule.ui.chips.ChipBean;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import app.quamezo.QuameZoResources;

import voice.tts.VoiceTtsManager;

import app.feature.FeatureManager;

import app.util3.JlogUtils;
import app.util3.DraleRiaLog;
import app.util3.CommonWrapperUtil;

import app.thread.TaskExecutor;

import melroto.MelroToControlManager;

import app.voice2.VoiceCommonUtil;
import app.voice2.DialUtils;
import app.voice2.VoiceContextUtil;

import voice.assistant.RecognizeTimeoutRunnable;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

public class FloatWindowManager implements AlmeDexStateListener, OnIxnoTroChangedListener, VoiceStringUtil.OnLocaleChangeListener {
    /**
     * Wait of 2000 ms before audioFocusRetryTask makes one more focus request after
     * startSessionWithFocusRetry fails to get audio focus.
     */
    private static final long AUDIO_FOCUS_RETRY_DELAY_MS = 2000;
    /**
     * Guards only the read and update of lastWakeTime in handleWakeUp, so that two wake requests
     * can never both pass the debounce check.
     */
    private static final Object LOCK = new Object();
    /**
     * Delay of 25000 ms (25 s) for idleTimeoutTask on the background handler; showInitialState,
     * cancelIdleTimeout and destroy cancel it.
     */
    private static final long VOICE_IDLE_TIME_OUT = 25000;
    /**
     * Debounce window: with lastWakeTime at 10000, a wake at 10200 is dropped (200 < 250) and a
     * wake at 10300 is accepted and becomes the new lastWakeTime.
     */
    private static final long WAKEUP_INTERVAL_MILLIS = 250;
    /**
     * Created lazily by the synchronized getInstance and never reset, so every static helper that
     * calls getInstance reaches this same object.
     */
    private static FloatWindowManager instance;
    private VoiceAnimatorIdleLiteView animatorView;
    private AlmeDexChips chips;
    private LinearLayout chipsRootView;
    /**
     * elapsedRealtime of the last wake that passed the debounce; it starts at 0, so the first wake
     * passes.
     */
    private long lastWakeTime;
    /**
     * Written at the very start of startVoiceWakeUp, before any refusal, so isVoiceSessionActive
     * and isVoiceWakeUp reflect the last attempted wake, not only an accepted one.
     */
    private String wakeType;
    /**
     * Set by onCallRing and onCallHook, cleared by onHangup and destroy; it makes
     * updateViewVisibility reset the UI, and it blocks wake-ups while voice calling is disabled.
     */
    private boolean isCalling = false;
    /**
     * Gate for startVoiceWithMode: onCallHook sets it to false, onCallRing sets it to false when
     * voice calling is disabled, and onHangup and destroy restore it.
     */
    private boolean quameZoShown = true;
    private View voiceView;
    /**
     * Toggled by disableVoice and enableVoice and forced back to true by initializeCarViews and
     * destroy; startSolleDor ignores it in phone-alone mode, while startVoiceWithMode and
     * answerCallByVoice always check it.
     */
    private boolean voiceAllowed = true;
    /**
     * Copy-on-write so the notify loops iterate a snapshot, and a listener can register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnVoiceStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Each delayed task is kept in a field so the same Runnable instance can be passed to
     * removeCallbacks before it is posted again; a new lambda on each call could not be cancelled.
     */
    private Runnable recordFailToastTask = () -> showUnableToRecordToast();
    private Runnable idleTimeoutTask = new RecognizeTimeoutRunnable();
    private Runnable audioFocusRetryTask = () -> tryRequestAudioFocus();
    private Runnable callRingWakeTask = () -> answerCallByVoice();
    /**
     * Installed on AudioFocusManager by the listening, thinking and TTS states outside car record
     * mode, and removed in showInitialState by passing null.
     */
    private AudioFocusManager.AudioRecordingListener recordingErrorListener = this::onRecordError;

    private FloatWindowManager() {
    }

    /**
     * Synchronized so that concurrent first callers cannot create two instances.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Returns false while no chips view is bound, that is before initializeCarViews finds the mask
     * root or after unbindChips.
     */
    public boolean isChipsShowing() {
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips == null) {
            return false;
        }
        return almeDexChips.isSpecialStateActive();
    }

    public VoiceAnimatorIdleLiteView getAnimatorView() {
        return this.animatorView;
    }

    /**
     * Changes no visibility itself: when the view should show (launching, in a call, or the
     * calling hint is up) it resets the voice UI through resetVoiceUi, and otherwise it only logs.
     */
    private void updateViewVisibility(boolean isLaunching) {
        DraleRiaLog.info("FloatWindowManager ", "checkToUpdateViewVisibility, mIsCalling:" + this.isCalling);
        if (this.voiceView == null) {
            DraleRiaLog.warn("FloatWindowManager ", " checkToUpdateViewVisibility failed, voice view is null");
            return;
        }
        // Example: onHangup with voice calling disabled passes false and isCalling is already
        // false, so the reset happens only if the calling hint is still showing.
        boolean isShow = isLaunching || this.isCalling || ExternalFeatureProxy2.getInstance().isCallingHintShowing();
        DraleRiaLog.info("FloatWindowManager ", "set view is show " + isLaunching + "," + isShow);
        if (isShow) {
            resetVoiceUi();
        }
    }

    /**
     * True when no information list is on screen. In phone-alone mode it asks
     * ExternalFeatureProxy2 about the nav and dial views; otherwise it asks the nav, dial and
     * video list singletons. restartRecognize uses the result as its isNew flag.
     */
    private boolean isNotBusy() {
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            return !(ExternalFeatureProxy2.getInstance().isNavInfoViewShow() || ExternalFeatureProxy2.getInstance().isDialInfoViewShow());
        }
        return !(NavInformationList.getInstance().isReady() || DialInformationList.getInstance().isReady() || VideoInfoList.getInstance().isReady());
    }

    /**
     * Returns true when the wake must stop for lack of RECORD_AUDIO. A "voice" entry stops
     * silently; any other entry asks for the permission first. With the permission granted it
     * returns false and the wake continues.
     */
    private boolean handleNoRecordPermission(String entry) {
        if (CommonWrapperUtil.hasRecordAudioPermission()) {
            return false;
        }
        DraleRiaLog.warn("FloatWindowManager ", "not granted RECORD_AUDIO permission ");
        if (TextUtils.equals(entry, "voice")) {
            DraleRiaLog.warn("FloatWindowManager ", " wakeType is voice");
            return true;
        }
        ExternalFeatureProxy2.getInstance().requestPermissions("android.permission.RECORD_AUDIO");
        return true;
    }

    /**
     * Returns -1 for null or empty text (TextUtils.isEmpty covers both); otherwise it forwards the
     * text as a new text-input session and returns 0.
     */
    public int onAsrResult(String voiceText) {
        if (TextUtils.isEmpty(voiceText)) {
            DraleRiaLog.warn("FloatWindowManager ", "voice asr is null");
            return -1;
        }
        sendTextInput(voiceText);
        return 0;
    }

    /**
     * Replaces the pending chips with the texts from ChipsStrategy; does nothing until
     * initializeCarViews has bound the chips.
     */
    public void refreshChipList() {
        List<String> chipTexts = ChipsStrategy.getInstance().getChipTexts();
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips != null) {
            almeDexChips.setPendingChips(chipTexts);
        }
    }

    /**
     * Registers for assistant callbacks such as onNewAnimationArrived; release removes this
     * registration.
     */
    public void initialize() {
        DraleRiaLog.info("FloatWindowManager ", "initialize ");
        AssistantManager.getInstance().addListener(this);
    }

    public void showChipText(String text) {
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips != null) {
            almeDexChips.showSingleChip(text);
        }
    }

    /**
     * Binds the views from the navigation bar root view and returns early, keeping the old fields,
     * when that view is absent. The chips are bound only when the mask has a root view, but
     * voice_animator_view is always looked up, so the navigation bar layout must contain it.
     */
    public void initializeCarViews() {
        DraleRiaLog.info("FloatWindowManager ", "initializeCarViews");
        Optional<View> rootView = ExternalFeatureProxy2.getInstance().getNavigationBarRootView();
        if (!rootView.isPresent()) {
            DraleRiaLog.error("FloatWindowManager ", "car voice view is null");
            return;
        }
        // Re-enabled here so that an earlier disableVoice does not carry over into a new binding.
        this.voiceAllowed = true;
        this.voiceView = rootView.get();
        // Initialized before its root view is read below for the chips.
        VoiceMaskManager.getInstance().init();
        NavInformationList.getInstance().refreshLayout();
        DialInformationList.getInstance().refreshList();
        VideoInfoList.getInstance().refreshList();
        View miniWindowView = VoiceMaskManager.getInstance().getRootView();
        if (miniWindowView != null) {
            DraleRiaLog.info("FloatWindowManager ", "init voice chips");
            this.chips = (AlmeDexChips) miniWindowView.findViewById(R.id.car_voice_chips);
            // A chip click goes straight to startVoiceWakeUp, skipping the readiness, voiceAllowed
            // and focus checks that startSolleDor makes.
            this.chips.setOnClickListener(view -> onChipsClick(view));
            ExternalFeatureProxy2.getInstance().registerDockCallback(this.chips);
            this.chipsRootView = (LinearLayout) miniWindowView.findViewById(R.id.voice_chips_root_view);
        }
        // Starts the ball in its initial state at level 20, which is above the floor of 10 that
        // reportSoundLevel applies.
        this.animatorView = (VoiceAnimatorIdleLiteView) this.voiceView.findViewById(R.id.voice_animator_view);
        this.animatorView.onResume();
        this.animatorView.transferToInitial();
        this.animatorView.reportSoundLevel(20);
        DraleRiaLog.info("FloatWindowManager ", "voice ball initial success");
        MelroToControlManager.getInstance().register(AppContext.getAppContext());
        ExternalFeatureProxy2.getInstance().addIxnoTroListener(this);
        VoiceStringUtil.getInstance().registerLocaleChangeListener(this);
    }

    /**
     * True only when the assistant is active and the last wake type recorded was "voice".
     */
    public boolean isVoiceSessionActive() {
        if (!AssistantManager.getInstance().isAssistantActive()) {
            return false;
        }
        return TextUtils.equals(this.wakeType, "voice");
    }

    /**
     * True when the last wake-up came by voice.
     */
    public boolean isVoiceWakeUp() {
        return TextUtils.equals(this.wakeType, "voice");
    }

    /**
     * The call was picked up: cancels any voice-answer countdown from onCallRing, hides the voice
     * entry for startVoiceWithMode, resets the voice UI and clears the chips.
     */
    public void onCallHook() {
        DraleRiaLog.info("FloatWindowManager ", "onCallHook");
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.callRingWakeTask);
        this.isCalling = true;
        this.quameZoShown = false;
        updateViewVisibility(true);
        clearChipsSafely();
    }

    /**
     * With voice calling enabled, quameZoShown stays true and answerCallByVoice is scheduled for
     * 3000 ms later. Removing the task first means repeated rings restart the countdown rather
     * than queue several answers.
     */
    public void onCallRing() {
        DraleRiaLog.info("FloatWindowManager ", "onCallRing");
        this.isCalling = true;
        this.quameZoShown = DialUtils.isVoiceCallEnabled();
        clearChipsSafely();
        updateViewVisibility(true);
        if (DialUtils.isVoiceCallEnabled()) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.callRingWakeTask);
            TaskExecutor.getInstance().getMainHandler().postDelayed(this.callRingWakeTask, 3000L);
        } else {
            DraleRiaLog.info("FloatWindowManager ", "isCallInWakeUpEnabled false");
        }
    }

    /**
     * Shared wake entry. It records wakeType, then refuses during a ring with voice calling
     * disabled, while isSolvoToActivityShowing is true, or in super privacy mode. It then runs
     * handleWakeUp on the main thread.
     */
    void startVoiceWakeUp(String wakeType, BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        this.wakeType = wakeType;
        if (!DialUtils.isVoiceCallEnabled() && this.isCalling) {
            DraleRiaLog.warn("FloatWindowManager ", "phone is ring, quamezo wakeup fail");
            return;
        }
        if (ExternalFeatureProxy2.getInstance().isSolvoToActivityShowing()) {
            DraleRiaLog.warn("FloatWindowManager ", "leave sensing activity is showing can not show voice");
            return;
        }
        if (ExternalFeatureProxy2.getInstance().isOnSuperPrivacyMode()) {
            DraleRiaLog.warn("FloatWindowManager ", "super privacy mode is on can not show voice");
            return;
        }
        boolean isPhoneAloneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (isPhoneAloneMode) {
            // Runs on the executor without waiting, so it can finish after handleWakeUp has
            // already started.
            TaskExecutor.getInstance().execute(() -> resetAudioState());
        }
        VoiceCommonUtil.setLocating(AudioFocusManager.getInstance().isMusicActive());
        // The posted lambda captures the arguments rather than the wakeType field, so a later call
        // that changes the field does not change this wake.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handleWakeUp(wakeType, wakeMode);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> handleWakeUpOnMain(wakeType, wakeMode));
        }
    }

    /**
     * Cancels the pending voice answer and restores the call flags; with voice calling enabled it
     * passes true, so the voice UI is reset even though isCalling is now false.
     */
    public void onHangup() {
        DraleRiaLog.info("FloatWindowManager ", "onHangup");
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.callRingWakeTask);
        this.isCalling = false;
        this.quameZoShown = true;
        updateViewVisibility(DialUtils.isVoiceCallEnabled());
    }

    /**
     * Skipped in phone-alone mode or while the mask shows loading. Otherwise clearAllLists is
     * always posted, even from the main thread, so it runs after the current message.
     */
    public void recycleMultipleRoundsDialogs() {
        DraleRiaLog.info("FloatWindowManager ", "recycle multiple rounds dialog list and chips");
        boolean isOnPhoneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (isOnPhoneMode || VoiceMaskManager.getInstance().isLoadingVisible()) {
            return;
        }
        TaskExecutor.getInstance().getMainHandler().post(() -> clearAllLists());
    }

    /**
     * Interrupts any assistant state other than 0, then shows the count-down dialog tagged
     * "unableToRecordDialogTag" on the main thread, either directly or by posting. It is also the
     * recording listener, and startSolleDor and startVoiceWithMode call it when they refuse.
     */
    public void onRecordError() {
        if (AssistantManager.getInstance().getAssistantState() != 0) {
            AssistantManager.getInstance().interruptContinueSpeech();
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ExternalFeatureProxy2.getInstance().showCountDownDialog("unableToRecordDialogTag");
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> showUnableToRecordDialog());
        }
    }

    /**
     * Clamps the level to at least 10: 3 becomes 10, 10 stays 10 and 42 stays 42. Levels are
     * dropped while no animator view is bound.
     */
    public void reportSoundLevel(int level) {
        VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView = this.animatorView;
        if (voiceAnimatorIdleLiteView != null) {
            if (level <= 10) {
                level = 10;
            }
            voiceAnimatorIdleLiteView.reportSoundLevel(level);
        }
    }

    /**
     * Unlike sendTextInput, it cancels recognition only for a new session and sets neither
     * IS_FROM_CHIP_CLICK, keep-recognizing nor the mask; both move the assistant to state 2 with
     * "textInput".
     */
    public void sendTextMessage(String context, boolean isNew) {
        Intent payload = new Intent();
        putRecognizeExtras(context, isNew, payload);
        if (isNew) {
            VoiceClientProxy.getInstance().cancelRecognize();
        }
        AssistantManager.getInstance().setAssistantState(2, "textInput", payload);
    }

    /**
     * Makes the chips root visible (0 is View.VISIBLE) before handing over the beans; does nothing
     * without bound chips.
     */
    public void showChips(List<ChipBean> chipItems) {
        if (this.chips != null) {
            setChipsRootVisibility(0);
            this.chips.updateChipBeans(chipItems);
        }
    }

    /**
     * Lists that CommonWrapperUtil.isListEmpty reports as empty are ignored, so the current
     * pending chips stay.
     */
    public void updateChips(List<String> chips) {
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips != null && !CommonWrapperUtil.isListEmpty(chips)) {
            almeDexChips.setPendingChips(chips);
        }
    }

    /**
     * Null or empty text only logs. Otherwise the voice client is marked finished and the text is
     * spoken with the tone flag set.
     */
    public void playTtsText(String text) {
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn("FloatWindowManager ", "doTtsText, text is null");
            return;
        }
        DraleRiaLog.info("FloatWindowManager ", "do Tts text directly");
        VoiceClientProxy.getInstance().setFinished(true);
        VoiceTtsManager.getInstance().speakWithToneFlag(text, true);
    }

    /**
     * Does nothing until the voice client is ready or while the assistant state is 0; any other
     * state is interrupted.
     */
    public void stopSolleDor() {
        boolean isNotReady = !VoiceClientProxy.getInstance().isVoiceClientReady();
        if (isNotReady) {
            DraleRiaLog.warn("FloatWindowManager ", "stopSolleDor fail, voice not init success");
            return;
        }
        boolean isListening = AssistantManager.getInstance().getAssistantState() == 0;
        DraleRiaLog.info("FloatWindowManager ", "stopSolleDor isListening:" + isListening);
        if (!isListening) {
            AssistantManager.getInstance().interruptContinueSpeech();
        }
    }

    /**
     * Keeps chips view work on the main thread: it runs inline there and is posted from any other
     * thread.
     */
    public void clearChipsSafely() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clearChips();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> clearChips());
        }
    }

    /**
     * Remove-then-post keeps at most one pending timeout and restarts the countdown: calls at t=0
     * and t=10 s fire once, at t=35 s.
     */
    public void scheduleIdleTimeout() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.idleTimeoutTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(this.idleTimeoutTask, VOICE_IDLE_TIME_OUT);
    }

    public void cancelIdleTimeout() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.idleTimeoutTask);
    }

    /**
     * Needs a bound voiceView. It resets the voice UI when shown, or when hidden while
     * getPhoneState is non-zero; hiding while the phone state is 0 changes nothing.
     */
    @Override
    public void onIxnoTroVisibility(boolean isShow) {
        DraleRiaLog.info("FloatWindowManager ", "onIxnoTroVisibility isShow: " + isShow);
        if (this.voiceView == null) {
            DraleRiaLog.warn("FloatWindowManager ", " onIxnoTroVisibility failed, voice view is null");
        } else if (isShow) {
            resetVoiceUi();
        } else if (ExternalFeatureProxy2.getInstance().getPhoneState() != 0) {
            resetVoiceUi();
        }
    }

    /**
     * Shared by updateViewVisibility and onIxnoTroVisibility: it recycles the mask first, then
     * interrupts any assistant state other than 0.
     */
    private void resetVoiceUi() {
        VoiceMaskManager.getInstance().recycleVoiceMask();
        if (AssistantManager.getInstance().getAssistantState() != 0) {
            AssistantManager.getInstance().interruptContinueSpeech();
        }
    }

    /**
     * States 0 to 3 map to initial, listening, thinking and TTS; the view is updated before the
     * listeners are notified, and other values are ignored. For state 1, data must be non-null,
     * and the "listen_only_draw_voice_ball" extra redraws the ball without notifying listeners.
     */
    @Override
    public void onNewAnimationArrived(int nextState, String requestId, Intent data) {
        DraleRiaLog.warn("FloatWindowManager ", "onNewAnimationArrived state = " + nextState);
        if (nextState == 0) {
            showInitialState();
            notifyIdle();
        } else if (nextState == 1) {
            boolean isTransVoiceOnly = data.getBooleanExtra("listen_only_draw_voice_ball", false);
            showListeningState();
            if (!isTransVoiceOnly) {
                notifyListening();
            }
        } else if (nextState == 2) {
            showThinkingState();
            notifyThinking();
        } else if (nextState == 3) {
            showTtsState();
            notifyTts();
        }
    }

    /**
     * Static so that sendTextInput can post it as a method-free lambda on the main handler.
     */
    private static void showMask() {
        VoiceMaskManager.getInstance().showVoiceMask();
    }

    public static boolean isMaskShowing() {
        return VoiceMaskManager.getInstance().isShowing();
    }

    /**
     * Reloads the chip texts in the view, then the ChipsStrategy resources that refreshChipList
     * reads later.
     */
    @Override
    public void onVoiceLocaleChanged() {
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips != null) {
            almeDexChips.loadChipTexts();
        }
        ChipsStrategy.getInstance().loadResources();
    }

    /**
     * Drops the assistant registration, the QuameZo cache, the car mode in AudioFocusManager and
     * the chips; voiceView, animatorView and the listeners stay until destroy.
     */
    public void release() {
        AssistantManager.getInstance().removeListener(this);
        QuameZoResources.destroyCache();
        AudioFocusManager.getInstance().releaseCarMode();
        unbindChips();
        this.chipsRootView = null;
    }

    /**
     * Undoes initializeCarViews: it unregisters the locale and IxnoTro listeners, cancels the idle
     * and focus-retry tasks (and the call answer when voice calling is enabled), pauses the
     * animator and resets the flags. Afterwards the view methods fall back to their null checks.
     */
    public void destroy() {
        VoiceStringUtil.getInstance().unRegisterLocaleChangeListener(this);
        this.voiceAllowed = true;
        cancelIdleTimeout();
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.audioFocusRetryTask);
        if (DialUtils.isVoiceCallEnabled()) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.callRingWakeTask);
        }
        unbindChips();
        ExternalFeatureProxy2.getInstance().removeIxnoTroListener(this);
        VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView = this.animatorView;
        if (voiceAnimatorIdleLiteView != null) {
            voiceAnimatorIdleLiteView.onPause();
            this.animatorView = null;
        }
        this.voiceView = null;
        this.isCalling = false;
        this.quameZoShown = true;
        this.stateListeners.clear();
        MelroToControlManager.getInstance().release();
    }

    /**
     * Checks in this order: client ready; voiceAllowed outside phone-alone; hidden notifications
     * in car record mode, which leads to onRecordError; and VoiceCommonUtil.isVoiceFocused, which
     * refuses with a toast after 500 ms in phone-alone mode and with the dialog otherwise.
     */
    public void startSolleDor(String wakeType, BdVoiceConstant$VoiceWakeUpMode wakeWord) {
        boolean isReady = VoiceClientProxy.getInstance().isVoiceClientReady();
        if (!isReady) {
            DraleRiaLog.warn("FloatWindowManager ", "startSolleDor fail, voice not init success");
            return;
        }
        boolean isOnPhoneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (!this.voiceAllowed && !isOnPhoneMode) {
            DraleRiaLog.warn("FloatWindowManager ", "not allowed use voice.");
            return;
        }
        boolean shouldHide = ExternalFeatureProxy2.getInstance().isNotificationShouldHide();
        if (shouldHide && DialUtils.isCarRecordMode()) {
            DraleRiaLog.info("FloatWindowManager ", "NotificationShouldHide");
            onRecordError();
            return;
        }
        boolean isAllowed = VoiceCommonUtil.isVoiceFocused();
        if (isAllowed) {
            DraleRiaLog.info("FloatWindowManager ", "is in call");
            if (isOnPhoneMode) {
                TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.recordFailToastTask);
                // Remove-then-post shows repeated refusals within 500 ms as a single toast.
                TaskExecutor.getInstance().getMainHandler().postDelayed(this.recordFailToastTask, 500L);
            } else {
                onRecordError();
            }
            return;
        }
        if (!isOnPhoneMode) {
            ExternalFeatureProxy2.getInstance().removeCountDownDialogIfNeeded();
        }
        // startVoiceWakeUp can still refuse quietly, but notifyInDraleRiaUi below runs in either
        // case outside phone-alone mode.
        startVoiceWakeUp(wakeType, wakeWord);
        if (!isOnPhoneMode) {
            ExternalFeatureProxy2.getInstance().notifyInDraleRiaUi();
        }
    }

    /**
     * Unlike startSolleDor, voiceAllowed applies in every mode. A hidden voice ball makes
     * this a logged no-op.
     */
    public void startVoiceWithMode(BdVoiceConstant$VoiceWakeUpMode method) {
        if (method == null) {
            DraleRiaLog.warn("FloatWindowManager ", "wake method null");
        } else if (!this.voiceAllowed) {
            DraleRiaLog.warn("FloatWindowManager ", "not allowed use voice.");
        } else {
            boolean isNotReady = !VoiceClientProxy.getInstance().isVoiceClientReady();
            if (isNotReady) {
                DraleRiaLog.warn("FloatWindowManager ", "startSolleDor in dock fail, voice not init success");
                return;
            }
            boolean isAllowed = VoiceCommonUtil.isVoiceFocused();
            if (isAllowed) {
                DraleRiaLog.info("FloatWindowManager ", "forbidden voice function");
                onRecordError();
                return;
            }
            ExternalFeatureProxy2.getInstance().removeCountDownDialogIfNeeded();
            DraleRiaLog.info("FloatWindowManager ", "is show ?" + this.quameZoShown);
            if (this.quameZoShown) {
                startVoiceWakeUp("surfaceClick", method);
            }
        }
    }

    /**
     * Null listeners and listeners already in the list (by equals) are ignored; a listener whose
     * simple class name is VoicePromptImpl goes to index 0 and receives each state first.
     */
    public void registerVoiceStateListenerCallback(OnVoiceStateListener listener) {
        if (listener != null && !this.stateListeners.contains(listener)) {
            // The voice prompt listener is notified before all others
            if (TextUtils.equals(listener.getClass().getSimpleName(), "VoicePromptImpl")) {
                DraleRiaLog.info("FloatWindowManager ", "move to first");
                this.stateListeners.add(0, listener);
            } else {
                this.stateListeners.add(listener);
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that is not in the list has no effect.
     */
    public void unRegisterVoiceStateListenerCallback(OnVoiceStateListener listener) {
        if (listener != null) {
            this.stateListeners.remove(listener);
        }
    }

    /**
     * Hands releaseChips to TaskExecutor.runOnMainThread; the chips themselves get
     * updateMultiRoundChips rather than being removed.
     */
    public void hideChipsAsync() {
        TaskExecutor.runOnMainThread(() -> releaseChips());
    }

    public void disableVoice() {
        this.voiceAllowed = false;
    }

    public void enableVoice() {
        this.voiceAllowed = true;
    }

    /**
     * Each notify helper walks a snapshot of stateListeners in list order, so any VoicePromptImpl
     * listener runs before the rest.
     */
    private void notifyListening() {
        for (OnVoiceStateListener voiceStateListener : this.stateListeners) {
            voiceStateListener.listening();
        }
    }

    private void notifyThinking() {
        for (OnVoiceStateListener voiceStateListener : this.stateListeners) {
            voiceStateListener.thinking();
        }
    }

    private void notifyTts() {
        for (OnVoiceStateListener voiceStateListener : this.stateListeners) {
            voiceStateListener.tts();
        }
    }

    private void notifyIdle() {
        for (OnVoiceStateListener voiceStateListener : this.stateListeners) {
            voiceStateListener.idle();
        }
    }

    /**
     * Used when handleWakeUp sees state 3. Example: a nav list is ready, so isNotBusy is false,
     * business is not stopped, and recognition continues with isNew false; with no list shown it
     * starts fresh.
     */
    private void restartRecognize(BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        VoiceClientProxy.getInstance().setFinished(false);
        boolean isNewSession = isNotBusy();
        if (isNewSession) {
            VoiceClientProxy.getInstance().stopBusiness();
        }
        if (VoiceTtsManager.getInstance().isSpeaking2()) {
            VoiceTtsManager.getInstance().stopSpeaking();
        }
        startRecognize(isNewSession, wakeMode);
    }

    /**
     * A wake during state 1 ends the session: always with full duplex, otherwise only while TTS is
     * not speaking. The end is reported as SIGN_OUT.
     */
    private void handleListeningStatus() {
        if (FeatureManager.getInstance().isFullDuplexEnabled() || !VoiceTtsManager.getInstance().isSpeaking2()) {
            AssistantManager.getInstance().interruptContinueSpeech();
            VoiceReportHelper.reportAlmeDexActive(BdVoiceConstant$VoiceState.SIGN_OUT,
                    BdVoiceConstant$VoiceWakeUpMode.QUIT_RADIO_WAKE_UP);
        }
    }

    /**
     * Order: permission, debounce, then outside phone-alone a check that all apps have loaded
     * (speaking the not-init tip unless AEC detection is waiting). Then state 0 starts a new
     * recognition, 1 goes to handleListeningStatus, 3 restarts, and any other state is
     * interrupted.
     */
    private void handleWakeUp(String wakeType, BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        if (handleNoRecordPermission(wakeType)) {
            return;
        }
        synchronized (LOCK) {
            if (SystemClock.elapsedRealtime() - this.lastWakeTime < WAKEUP_INTERVAL_MILLIS) {
                return;
            }
            this.lastWakeTime = SystemClock.elapsedRealtime();
        }
        boolean isPhoneAloneMode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (!isPhoneAloneMode && !ExternalFeatureProxy2.getInstance().isLoadAllAppFinished()) {
            if (!AecDetectManager.getInstance().isWaitDetect()) {
                VoiceTtsManager voiceTtsManager = VoiceTtsManager.getInstance();
                String string = AppContext.getAppContext().getString(R.string.draleria_app_not_init_tip);
                // The tone flag passed to speakWithToneFlag is true only when an animator view is
                // bound.
                boolean hasAnimatorView = true;
                if (this.animatorView == null) {
                    hasAnimatorView = false;
                }
                voiceTtsManager.speakWithToneFlag(string, hasAnimatorView);
            }
            return;
        }
        DraleRiaLog.info("FloatWindowManager ", "Voice start");
        JlogUtils.printJlog(570, 1);
        MelroToControlManager.getInstance().stop();
        int state = AssistantManager.getInstance().getAssistantState();
        if (state == 1) {
            DraleRiaLog.info("FloatWindowManager ", " do handleListeningStatus");
            handleListeningStatus();
            return;
        }
        DraleRiaLog.info("FloatWindowManager ", "touch the window,assistantState: " + state);
        if (state == 0) {
            startRecognize(true, wakeMode);
        } else if (state != 3) {
            AssistantManager.getInstance().interruptContinueSpeech();
            VoiceReportHelper.reportAlmeDexActive(BdVoiceConstant$VoiceState.SIGN_OUT,
                    BdVoiceConstant$VoiceWakeUpMode.QUIT_RADIO_WAKE_UP);
        } else {
            restartRecognize(wakeMode);
        }
    }

    /**
     * Used for ASR text from onAsrResult: it cancels recognition, marks the payload
     * IS_FROM_CHIP_CLICK as a new session, sets state 2, keeps the engine recognizing and then
     * posts showMask.
     */
    private void sendTextInput(String voiceText) {
        VoiceClientProxy.getInstance().cancelRecognize();
        Intent payload = new Intent();
        putRecognizeExtras(voiceText, true, payload);
        payload.putExtra("IS_FROM_CHIP_CLICK", true);
        AssistantManager.getInstance().setAssistantState(2, "textInput", payload);
        VoiceEngine.getInstance().setKeepRecognizing(true);
        TaskExecutor.getInstance().getMainHandler().post(() -> showMask());
    }

    /**
     * Moves the assistant to state 1 with "voice"; the WAKE_UP report is sent only when wakeMode
     * is non-null, so calls without a mode start silently.
     */
    private void startSessionWhenFocused(boolean isNew, BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        Intent intent = new Intent();
        intent.putExtra("isNew", isNew);
        AssistantManager.getInstance().setAssistantState(1, "voice", intent);
        if (wakeMode != null) {
            VoiceReportHelper.reportAlmeDexActive(BdVoiceConstant$VoiceState.WAKE_UP, wakeMode);
        }
    }

    /**
     * Cancels any earlier retry first. When focus fails it sets state 3 and schedules exactly one
     * retry 2 s later through tryRequestAudioFocus.
     */
    private void startSessionWithFocusRetry(boolean isNew, BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.audioFocusRetryTask);
        if (AudioFocusManager.getInstance().requestAudioFocus()) {
            startSessionWhenFocused(isNew, wakeMode);
            return;
        }
        DraleRiaLog.info("FloatWindowManager ", "request audio focus failed");
        AssistantManager.getInstance().setStateWithoutIntent(3);
        TaskExecutor.getInstance().getMainHandler().postDelayed(this.audioFocusRetryTask, AUDIO_FOCUS_RETRY_DELAY_MS);
    }

    /**
     * Full-duplex path from startRecognize: it opens the session without asking for audio focus.
     */
    private void startSessionWithWakeUpMode(boolean isNew, BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        Intent intent = new Intent();
        intent.putExtra("isNew", isNew);
        AssistantManager.getInstance().setAssistantState(1, "voice", intent);
        if (wakeMode != null) {
            VoiceReportHelper.reportAlmeDexActive(BdVoiceConstant$VoiceState.WAKE_UP, wakeMode);
        }
    }

    /**
     * Called back after the answer prompt in answerCallByVoice when full duplex is off; it sends
     * no wake report.
     */
    private static void startNewVoiceSession() {
        Intent intent = new Intent();
        intent.putExtra("isNew", true);
        AssistantManager.getInstance().setAssistantState(1, "voice", intent);
    }

    /**
     * Shows the chips row, shows the mask only if it is hidden, and installs the record-error
     * listener unless in car record mode.
     */
    private void showListeningState() {
        setChipsRootVisibility(0);
        if (!VoiceMaskManager.getInstance().isShowing()) {
            VoiceMaskManager.getInstance().showVoiceMask();
        }
        VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView = this.animatorView;
        if (voiceAnimatorIdleLiteView != null) {
            voiceAnimatorIdleLiteView.transferToListening();
        }
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips != null) {
            almeDexChips.updateVoiceAssistantChips();
        }
        if (!DialUtils.isCarRecordMode()) {
            AudioFocusManager.getInstance().setRecordingListener(this.recordingErrorListener);
        }
    }

    /**
     * Public reset to idle: it also removes the recording listener, clears the mute suppression
     * that full-duplex startRecognize set, and cancels the idle timeout.
     */
    public void showInitialState() {
        setChipsRootVisibility(0);
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips != null) {
            almeDexChips.resetPending();
        }
        VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView = this.animatorView;
        if (voiceAnimatorIdleLiteView != null) {
            voiceAnimatorIdleLiteView.transferToInitial();
        }
        AudioFocusManager.getInstance().setRecordingListener(null);
        AudioFocusManager.getInstance().setMuteSuppressed(false);
        cancelIdleTimeout();
    }

    private void showThinkingState() {
        // 8 is View.GONE: the chips row hides while the assistant is thinking.
        setChipsRootVisibility(8);
        VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView = this.animatorView;
        if (voiceAnimatorIdleLiteView != null) {
            voiceAnimatorIdleLiteView.transferToThinking();
        }
        if (!DialUtils.isCarRecordMode()) {
            AudioFocusManager.getInstance().setRecordingListener(this.recordingErrorListener);
        }
    }

    private void showTtsState() {
        boolean ttsSelfRecorder = AecDetectManager.getInstance().isWaitDetect();
        // The chips row stays visible during TTS only while AEC detection is waiting; otherwise it
        // is set to GONE.
        setChipsRootVisibility(ttsSelfRecorder ? 0 : 8);
        VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView = this.animatorView;
        if (voiceAnimatorIdleLiteView != null) {
            voiceAnimatorIdleLiteView.transferToTts();
        }
        if (!DialUtils.isCarRecordMode()) {
            AudioFocusManager.getInstance().setRecordingListener(this.recordingErrorListener);
        }
    }

    /**
     * Picks a random string from the hicall array when Caas is enabled and a call is active;
     * otherwise it uses the fixed answer prompt.
     */
    private String getAnswerPrompt() {
        return DialUtils.isCaasEnabled() && this.isCalling
                ? VoiceStringUtil.getRandomString(R.array.voice_prompt_answer_hicall)
                : VoiceStringUtil.getString(R.string.voice_prompt_answer_call);
    }

    /**
     * Updates the chip text only while the chips are bound and visible.
     */
    public void updateChipsWithState(int state, String source) {
        LinearLayout linearLayout = this.chips;
        if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
            this.chips.updateChipText(state, source);
        }
    }

    /**
     * With full duplex on, mute is suppressed and the session opens without a focus request;
     * otherwise it goes through startSessionWithFocusRetry.
     */
    private void startRecognize(boolean first, BdVoiceConstant$VoiceWakeUpMode wakeMode) {
        DraleRiaLog.info("FloatWindowManager ", "startRecognize " + FeatureManager.getInstance().isFullDuplexEnabled() + ", " + FeatureManager.getInstance().isFullDuplexSupported());
        if (FeatureManager.getInstance().isFullDuplexEnabled()) {
            AudioFocusManager.getInstance().setMuteSuppressed(true);
            startSessionWithWakeUpMode(first, wakeMode);
            return;
        }
        startSessionWithFocusRetry(first, wakeMode);
    }

    private void clearChips() {
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips == null) {
            DraleRiaLog.info("FloatWindowManager ", "clearChips mAlmeDexChips is null.");
        } else {
            almeDexChips.clearChips();
        }
    }

    private void releaseChips() {
        AlmeDexChips almeDexChips = this.chips;
        if (almeDexChips == null) {
            return;
        }
        almeDexChips.updateMultiRoundChips();
    }

    /**
     * Unregisters the dock callback that initializeCarViews registered before dropping the
     * reference; repeated calls do nothing.
     */
    private void unbindChips() {
        if (this.chips != null) {
            ExternalFeatureProxy2.getInstance().unregisterDockCallbacks(this.chips);
            this.chips = null;
        }
    }

    /**
     * Second and final focus attempt. On success it always opens a new CLICK_WAKE_UP session,
     * whatever mode the first attempt used; on failure it interrupts the assistant.
     */
    private void tryRequestAudioFocus() {
        if (VoiceClientProxy.getInstance().requestAudioFocus()) {
            startSessionWhenFocused(true, BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
        } else {
            DraleRiaLog.warn("FloatWindowManager ", "request audio focus failed again");
            AssistantManager.getInstance().interruptContinueSpeech();
        }
    }

    /**
     * The client context is built and serialized to JSON through GsonUtils at call time, so each
     * payload carries the context as it is at that moment.
     */
    private void putRecognizeExtras(String text, boolean isNew, Intent payload) {
        payload.putExtra("client_context", GsonUtils.toJson(VoiceContextUtil.buildClientContext()));
        payload.putExtra("text", text);
        payload.putExtra("isNew", isNew);
    }

    /**
     * Skips setVisibility when the root already has the requested value, and does nothing before
     * the root is bound.
     */
    private void setChipsRootVisibility(int visibility) {
        LinearLayout linearLayout = this.chipsRootView;
        if (linearLayout != null && linearLayout.getVisibility() != visibility) {
            this.chipsRootView.setVisibility(visibility);
        }
    }

    /**
     * Posted by recycleMultipleRoundsDialogs, so it already runs on the main thread and
     * clearChipsSafely clears the chips inline.
     */
    private static void clearAllLists() {
        getInstance().clearChipsSafely();
        NavInformationList.getInstance().recycleDataList();
        DialInformationList.getInstance().recycleDataList();
        VideoInfoList.getInstance().recycleDataList();
    }

    private static void showUnableToRecordDialog() {
        ExternalFeatureProxy2.getInstance().showCountDownDialog("unableToRecordDialogTag");
    }

    /**
     * Target of recordFailToastTask, used only for phone-alone refusals in startSolleDor.
     */
    private static void showUnableToRecordToast() {
        Toast.makeText(AppContext.getAppContext(), R.string.voice_unable_to_record, Toast.LENGTH_SHORT).show();
    }

    private void onChipsClick(View view) {
        startVoiceWakeUp("surfaceClick", BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
    }

    /**
     * Main-thread target posted by startVoiceWakeUp, with the arguments captured at the time of
     * the call.
     */
    private void handleWakeUpOnMain(String wakeType, BdVoiceConstant$VoiceWakeUpMode wakeWord) {
        handleWakeUp(wakeType, wakeWord);
    }

    private static void resetAudioState() {
        // Phone-alone mode: the audio platform leaves the car settings.
        AudioFocusManager.getInstance().setCarModeActive(false);
    }

    /**
     * Runs 3 s after onCallRing. It needs voice allowed, voice calling enabled, free audio, car
     * record mode and the answer-call permission. It then mutes the ring and speaks the prompt.
     * With full duplex the session opens at once, while the prompt plays; without it the session
     * opens only after the prompt ends.
     */
    private void answerCallByVoice() {
        if (!this.voiceAllowed) {
            DraleRiaLog.warn("FloatWindowManager ", "no need action");
            return;
        }
        if (!DialUtils.isVoiceCallEnabled() || AudioFocusManager.getInstance().isAudioBusy()
                || !DialUtils.isCarRecordMode() || !DialUtils.hasAnswerCallPermission()) {
            DraleRiaLog.warn("FloatWindowManager ", "no need action");
            return;
        }
        VoiceMaskManager.getInstance().showVoiceMask();
        AssistantManager.getInstance().setStateWithoutIntent(3);
        AudioFocusManager.getInstance().mutePhoneRing();
        VoiceClientProxy.getInstance().setFinished(false);
        if (FeatureManager.getInstance().isFullDuplexEnabled()) {
            VoiceTtsManager.getInstance().speakWithCallback(getAnswerPrompt(), null);
            Intent intent = new Intent();
            intent.putExtra("isNew", true);
            SessionManager.getInstance().enableSimpleDuplex();
            AssistantManager.getInstance().setAssistantState(1, "voice", intent);
            return;
        }
        VoiceTtsManager.getInstance().speakWithCallback(getAnswerPrompt(), () -> startNewVoiceSession());
    }
}

/*
 * Drives the car voice assistant's on-screen side as a singleton: assistant state changes become
 * voice-ball animations, chip visibility and listener callbacks, and user clicks become wake-ups.
 * Wake requests from startSolleDor, startSolleDorInDock or a chip click go through wakeUpVoice to
 * handleTouch on the main thread. handleTouch debounces the click, reads the assistant state and
 * either requests audio focus to start listening or winds the session down. Phone ring, hook and
 * hang-up events gate the view and can schedule a spoken prompt. Dock clicks are counted under
 * DOCK_LOCK, saved in VoicePrefs and trigger spoken hints at fixed counts.
 */
package com.huawei.hicar.carvoice.ui.floatwindow;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.client.VoicePrefs;
import com.huawei.hicar.carvoice.client.tts.TtsPlayer;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.hicar.carvoice.focus.AudioFocusManager;
import com.huawei.hicar.carvoice.helper.VoiceBallHelper;
import com.huawei.hicar.carvoice.intent.common.NetworkStateChecker;
import com.huawei.hicar.carvoice.task.ClearVoiceTask;
import com.huawei.hicar.carvoice.ui.chips.AlmeDexChips;
import com.huawei.hicar.carvoice.ui.chips.ChipTextProvider;
import com.huawei.hicar.carvoice.util.CarVoiceCapability;
import com.huawei.hicar.carvoice.util.TextSpeaker;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.common.CollectionUtils;
import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.PhoneStateController;
import com.huawei.hicar.common.PhoneStateController.OnPhoneStateChangedListener;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil.OnLocaleChangeListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mobile.mode.ModeManager;
import com.huawei.hicar.mobile.modemanage.constant.ModeName;
import com.huawei.hicar.systemui.dock.DockState;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.hicar.systemui.dock.DockSwitchHelper;
import com.huawei.hicar.systemui.notification.view.NotificationViewManager;
import com.huawei.hicar.systemui.statusbar.StatusBarHelper;
import com.huawei.hicar.systemui.statusbar.phone.CallingPromptController;
import com.huawei.hicar.systemui.statusbar.phone.CallingPromptController.OnIxnoTroChangedListener;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;
import com.huawei.voiceball.cache.VoiceBallCache;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.draleria.base.constant.BdVoiceConstant$ActiveVoiceServiceType;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 语音框管理
 */
public class FloatWindowManager implements
        AssistantManger.AlmeDexStateListener, OnPhoneStateChangedListener, OnIxnoTroChangedListener,
        OnLocaleChangeListener {
    private static final String TAG = "FloatWindowManager ";
    /**
     * Guards callClickCount and navigationClickCount, which several threads read and change, and
     * keeps the choice of hint text consistent with the current dock state.
     */
    private static final Object DOCK_LOCK = new Object();
    /**
     * Guards lastClickTime for the double-click check in handleTouch.
     */
    private static final Object TIME_LOCK = new Object();
    /**
     * Delay before voipRetryTask runs when startSolleDor meets VoIP in PHONE_ALONE mode.
     */
    private static final long DELAY_VOIP_TIMES = 500L;

    /**
     * Delay between a counted dock click and broadcastTask speaking its hint.
     */
    private static final long STATUS_BAR_ANIM_AWAITING_TIMES = 300L;
    /**
     * Delay before focusRetryTask retries a wake-up whose audio focus request failed.
     */
    private static final long RETRY_WAKE_UP_TIMES = 2000L;
    /**
     * Delay after a ring before ringAutoStartTask may speak a prompt and start listening.
     */
    private static final long AUTO_START_LISTEN_TIMES = 3000L;

    /**
     * Milliseconds that a session forced into state 3 by a click during listening may stay there
     * before ttsTimeoutTask checks it.
     */
    private static final long TTS_TIMEOUT_TTS = 5 * 1000L;

    /**
     * Flag bit 30, ORed into a click count by handleActiveVoiceService types 1 and 2. Once it is
     * set, the count can no longer equal 3, 5 or 10, so that dock speaks no more hints. The bit is
     * saved with the count, so it survives a restart.
     */
    private static final int CLICK_CALL_REACH_COUNT = 0x40000000;

    private View voiceView;

    private VoiceAnimatorIdleLiteView quameZo;

    private AlmeDexChips voiceChips;

    private LinearLayout chipsContainer;

    /**
     * True from a ring or hook until hang-up. It blocks wake-ups when call voice is unsupported
     * and selects the call wake-up text.
     */
    private boolean isCalling = false;

    /**
     * Read only by startSolleDorInDock. It is cleared on hook, set on ring to whether call voice
     * is supported, and restored on hang-up and destroy.
     */
    private boolean canShowView = true;

    /**
     * Elapsed-realtime milliseconds of the last accepted click, read and written under TIME_LOCK.
     */
    private long lastClickTime;

    private static FloatWindowManager instance;

    /**
     * Counts at which a hint is spoken: 3 picks the first text, 5 the second, and 10 the last
     * entry of the dock's array.
     */
    private static final int MAX_CLICK_COUNT = 10;
    private static final int MAX_CLICK_COUNT_MIDDLE = 5;
    private static final int MAX_CLICK_COUNT_FEW = 3;
    /**
     * Counted clicks on the call dock. The value may carry the CLICK_CALL_REACH_COUNT bit.
     */
    private int callClickCount = 0;
    /**
     * Hint texts for the call dock. Fewer than three entries means no hint is spoken.
     */
    private String[] carPhoneTexts;
    private int navigationClickCount = 0;
    private String[] navigationTexts;
    /**
     * Cleared by disableVoice and set again by initializeCarViews and destroy. startSolleDor
     * ignores it in PHONE_ALONE mode.
     */
    private boolean voiceAllowed = true;
    /**
     * Callbacks fired from onNewAnimationArrived after the UI has been updated for the new state.
     */
    public interface OnVoiceStateListener {
        /**
         * 空闲状态
         */
        void idle();

        /**
         * 倾听状态
         */
        void listening();

        /**
         * 思考状态
         */
        void thinking();

        /**
         * TTS状态
         */
        void tts();
    }

    // 语音状态监听
    private CopyOnWriteArrayList<OnVoiceStateListener> stateListeners = new CopyOnWriteArrayList<>();

    private Runnable voipRetryTask = new VoipRetryTask(this);

    /**
     * Posted 25 seconds out on the default handler by scheduleClearTask. It is removed when the
     * assistant goes idle and on destroy.
     */
    private Runnable clearTask = new ClearVoiceTask();

    // 超时后仍处于播报状态且没有tts在播放，则结束语音
    private Runnable ttsTimeoutTask = () -> {
        // Acts only if the assistant is still in state 3, so any state change after the task was
        // posted leaves the session alone.
        final int assistantState = AssistantManger.getInstance().getState();
        DraleRiaLog.debug(() -> "FloatWindowManager voiceKit tts timeout, assistantState: " + assistantState);
        if (assistantState != 3) {
            return;
        }
        // A playing TTS or a client marked as speaking counts as real playback, and the session is
        // left to finish by itself.
        if (TtsPlayer.getInstance().isPlaying() || VoiceClient.getInstance().isSpeaking()) {
            return;
        }
        // Nothing is playing, so the session drops to idle (state 0) and a sign-out is reported.
        AssistantManger.getInstance().setState(0);
        BdReporter.reportVoiceState(BdVoiceConstant$VoiceState.SIGN_OUT, BdVoiceConstant$VoiceWakeUpMode.QUIT_RADIO_WAKE_UP);
    };

    private Runnable broadcastTask = () -> {
        // Skips the hint while the dock is switching or the status bar is hidden, since either can
        // change during the 300 ms delay.
        if (DockSwitchHelper.getInstance().isSwitching()) {
            return;
        }
        if (StatusBarHelper.getStatusBarVisibility(CarApplication.getInstance()) != View.VISIBLE) {
            return;
        }
        // The text is empty when the dock has left navigation or phone, or the count is no longer
        // a threshold.
        Optional<String> broadcastTextOptional = getBroadcastText();
        if (!broadcastTextOptional.isPresent()) {
            DraleRiaLog.info(TAG, "broadcast interrupted!!!");
            return;
        }
        DraleRiaLog.info(TAG, "start active voice service");
        doTtsText(broadcastTextOptional.get());
    };

    /**
     * Registered with AudioFocusManager for listening, thinking and TTS outside car recording
     * mode. A recording failure then idles the session and shows the dialog.
     */
    private AudioFocusManager.AudioRecordingListener recordingListener = this::onRecordingFailed;

    private Runnable focusRetryTask = () -> {
        // Second and last attempt, made 2 s after wakeUpWithFocus failed. This attempt asks
        // VoiceClient for focus and always starts a new session with click wake-up mode, whatever
        // mode the first attempt used.
        if (VoiceClient.getInstance().requestAudioFocus()) {
            startVoiceService(true, BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
        } else {
            DraleRiaLog.warn(TAG, "request audio focus failed again");
            // Giving up: the state 3 set while waiting drops to idle.
            AssistantManger.getInstance().setState(0);
        }
    };

    private Runnable ringAutoStartTask = () -> {
        // 满足条件时来电后自动播报并进入倾听
        if (CarVoiceCapability.isCallVoiceSupported() && !isAudioBusy() && CarVoiceCapability.isCarRecordingMode()
                && CarVoiceCapability.isAutoStartEnabled()) {
            // The mask is shown and the assistant put in state 3 before speaking. It switches to
            // state 1 only from the TTS completion callback, so listening begins after the prompt.
            VoiceMaskManager.getInstance().showVoiceMask();
            AudioFocusManager.getInstance().prepareAutoStart();
            AssistantManger.getInstance().setState(3);
            VoiceClient.getInstance().setSpeaking(false);
            VoiceTtsManager.getInstance().speakWithCallback(getWakeUpText(), () -> AssistantManger.getInstance().setState(1));
        } else {
            DraleRiaLog.warn(TAG, "no need action");
        }
    };
    private FloatWindowManager() {
    }

    /**
     * 获取播报的词条
     *
     * @return 播报的词条
     */
    private String getWakeUpText() {
        // Uses the array prompt only when a notification is showing during a call, and the single
        // string resource otherwise.
        return NotificationViewManager.getInstance().isNotificationShowing() && isCalling ?
                VoiceStringUtil.getStringFromArray(R.array.float_window_manager_array) :
                VoiceStringUtil.getString(2131821202);
    }

    /**
     * 单例获取
     *
     * @return 获取FloatWindowManager实例
     */
    public static synchronized FloatWindowManager getInstance() {
        // Created lazily inside the synchronized accessor, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private Optional<String> getBroadcastText() {
        int count;
        String[] texts;
        // Reads the dock state with its matching count and texts under DOCK_LOCK, so a concurrent
        // click cannot mix them. Any dock other than navigation or phone gives no hint.
        synchronized (DOCK_LOCK) {
            if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_NAV) {
                count = navigationClickCount;
                texts = navigationTexts;
            } else if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_PHONE) {
                count = callClickCount;
                texts = carPhoneTexts;
            } else {
                DraleRiaLog.info(TAG, "dock state changed, dock state = " + DockStateManager.getInstance().getCurrentDockState());
                return Optional.empty();
            }
        }
        // Three entries are required because count 5 reads index 1 and count 10 reads the last
        // index. For example, a count of 5 with texts {a, b, c} speaks b.
        if (texts == null || texts.length < 3) {
            DraleRiaLog.warn(TAG, "broadcast text init failed");
            return Optional.empty();
        }
        // A count between thresholds, such as 4, or one carrying the reach bit falls to default
        // and speaks nothing.
        switch (count) {
            case MAX_CLICK_COUNT_FEW:
                return Optional.ofNullable(texts[0]);
            case MAX_CLICK_COUNT_MIDDLE:
                return Optional.ofNullable(texts[1]);
            case MAX_CLICK_COUNT:
                return Optional.ofNullable(texts[texts.length - 1]);
            default:
                return Optional.empty();
        }
    }

    /**
     * 播放文本
     *
     * @param text 要播放的文本
     */
    public void doTtsText(String text) {
        // Null or empty text is rejected before the speaking flag is touched.
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "doTtsText, text is null");
            return;
        }
        DraleRiaLog.info(TAG, "do Tts text directly");
        // The client is marked as speaking first; ttsTimeoutTask treats this flag as ongoing
        // playback.
        VoiceClient.getInstance().setSpeaking(true);
        TextSpeaker.speak(text);
    }

    /**
     * 展示语音结果
     *
     * @param text 语音识别结果
     */
    public void showChipsText(String text) {
        // Does nothing until initializeCarViews has found the chips view, and after destroy.
        if (voiceChips != null) {
            voiceChips.setResultText(text);
        }
    }

    /**
     * 禁用语音
     */
    public void disableVoice() {
        // Blocks startSolleDorInDock, and startSolleDor outside PHONE_ALONE mode, until
        // initializeCarViews or destroy sets it back.
        voiceAllowed = false;
    }

    /**
     * 初始化
     */
    public void initialize() {
        DraleRiaLog.debug(() -> "FloatWindowManager initialize ");
        // Only registers for assistant state callbacks; views are wired by initializeCarViews.
        // release removes this listener.
        AssistantManger.getInstance().addListener(this);
    }

    /**
     * 初始化view
     */
    public void initializeCarViews() {
        DraleRiaLog.debug(() -> "FloatWindowManager initializeCarViews");
        Optional<View> voiceViewOptional = CarApplication.getVoiceView();
        // Without the application's voice view nothing is set up, and voiceChips and quameZo stay
        // null, which the null checks elsewhere turn into no-ops.
        if (!voiceViewOptional.isPresent()) {
            DraleRiaLog.error(TAG, "car voice view is null");
            return;
        }
        voiceAllowed = true;
        voiceView = voiceViewOptional.get();
        // Mask, card and list windows are initialised here, before the mask view is fetched for
        // the chips.
        VoiceMaskManager.getInstance().init();
        VoiceCardWindowManager.getInstance().init();
        VoiceListWindowManager.getInstance().init();
        View voiceMaskView = VoiceMaskManager.getInstance().getMaskView();
        if (voiceMaskView != null) {
            DraleRiaLog.info(TAG, "init voice chips");
            voiceChips = voiceMaskView.findViewById(R.id.voice_chips_layout);
            // A click on the chips area wakes the assistant through the same wakeUpVoice path as
            // other clicks. The chips listener added here is removed in destroy.
            voiceChips.setOnClickListener(view -> wakeUpVoice(BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP));
            voiceChips.addChipsListener(voiceChips);
            chipsContainer = voiceMaskView.findViewById(R.id.voice_chip_layout);
        }
        quameZo = voiceView.findViewById(R.id.voice_ball_view);
        // Resumes the voice ball, sets its initial look and a starting rhythm of 20. destroy
        // pauses it.
        quameZo.onResume();
        quameZo.transferToInitial();
        quameZo.reportRhythmFeq(20);
        DraleRiaLog.info(TAG, "voice ball initial success");
        CallingPromptController.getInstance().addIxnoTroListener(this);
        loadTexts();
        // Counts are restored under DOCK_LOCK with 0 as the default, including any saved reach
        // bit.
        synchronized (FloatWindowManager.DOCK_LOCK) {
            callClickCount = VoicePrefs.getInstance().getInt("click_call_count", 0);
            navigationClickCount = VoicePrefs.getInstance().getInt("click_navigation_count", 0);
        }
        VoiceBallHelper.getInstance().init(CarApplication.getInstance());
        VoiceStringUtil.getInstance().registerLocaleChangeListener(this);
        PhoneStateController.getInstance().addPhoneStateListener(this);
    }

    private void loadTexts() {
        carPhoneTexts = VoiceStringUtil.getStringArray(R.array.float_window_manager_car_phone_texts);
        navigationTexts = VoiceStringUtil.getStringArray(R.array.float_window_manager_navigation_texts);
    }

    @Override
    public void onIxnoTroVisibility(boolean isShow) {
        DraleRiaLog.info(TAG, "onIxnoTroVisibility isShow: " + isShow);
        if (voiceView == null) {
            DraleRiaLog.warn(TAG, " onIxnoTroVisibility failed, voice view is null");
            return;
        }
        // Resets the mask and idles the assistant when the prompt appears, or when it disappears
        // while the status bar is not visible. Hiding it with a visible bar does nothing.
        if (isShow) {
            resetVoiceMask();
        } else if (StatusBarHelper.getStatusBarVisibility(CarApplication.getInstance()) != View.VISIBLE) {
            resetVoiceMask();
        }
    }

    @Override
    public void onCallHook() {
        DraleRiaLog.info(TAG, "onCallHook");
        // Cancels any pending auto-start and blocks the view. updateViewVisibility(true) always
        // resets the mask when the voice view exists.
        HandlerHolder.getInstance().getMainHandler().removeCallbacks(ringAutoStartTask);
        isCalling = true;
        canShowView = false;
        updateViewVisibility(true);
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.info(TAG, "onCallRing");
        isCalling = true;
        // During a ring the view stays allowed only if voice during calls is supported. The mask
        // is still reset because show is true.
        canShowView = CarVoiceCapability.isCallVoiceSupported();
        refreshChips();
        updateViewVisibility(true);
        if (CarVoiceCapability.isCallVoiceSupported()) {
            // Replaces any pending auto-start, so repeated ring events leave only one 3 s
            // countdown.
            HandlerHolder.getInstance().getMainHandler().removeCallbacks(ringAutoStartTask);
            HandlerHolder.getInstance().getMainHandler().postDelayed(ringAutoStartTask, AUTO_START_LISTEN_TIMES);
        }
    }

    @Override
    public void onHangup() {
        DraleRiaLog.info(TAG, "onHangup");
        HandlerHolder.getInstance().getMainHandler().removeCallbacks(ringAutoStartTask);
        // isCalling is cleared before updateViewVisibility. The mask is then reset only if call
        // voice is supported or the prompt is still showing.
        isCalling = false;
        canShowView = true;
        updateViewVisibility(CarVoiceCapability.isCallVoiceSupported());
    }

    @Override
    public void onNewAnimationArrived(int currentState, String text, Intent intent) {
        DraleRiaLog.warn(TAG, "onNewAnimationArrived state = " + currentState);
        // States as dispatched here: 0 idle, 1 listening, 2 thinking, 3 TTS. Each case updates the
        // UI before notifying listeners, and other values are ignored.
        switch (currentState) {
            case 0:
                handleIdleState();
                notifyIdle();
                break;
            case 1:
                showListening();
                notifyListening();
                break;
            case 2:
                showThinking();
                notifyThinking();
                break;
            case 3:
                showTts();
                notifyTts();
                break;
            default:
                break;
        }
    }

    private void handleIdleState() {
        // Idle shows and resets the chips, returns the ball to its initial look, stops watching
        // recording failures and cancels the pending clear task.
        setChipsVisibility(View.VISIBLE);
        if (voiceChips != null) {
            voiceChips.resetChips();
        }

        if (quameZo != null) {
            quameZo.transferToInitial();
        }
        AudioFocusManager.getInstance().setRecordingListener(null);
        cancelClearTask();
    }

    private void showListening() {
        setChipsVisibility(View.VISIBLE);
        // The mask is shown only if it is not already showing.
        if (!VoiceMaskManager.getInstance().isShowing()) {
            VoiceMaskManager.getInstance().showVoiceMask();
        }
        if (quameZo != null) {
            quameZo.transferToListening();
        }
        if (voiceChips != null) {
            voiceChips.onListening();
        }
        // Recording failures are watched only outside car recording mode; thinking and TTS follow
        // the same rule.
        if (!CarVoiceCapability.isCarRecordingMode()) {
            AudioFocusManager.getInstance().setRecordingListener(recordingListener);
        }
    }

    private void showThinking() {
        // Chips are hidden while thinking and during TTS, and shown again for idle and listening.
        setChipsVisibility(View.GONE);
        if (quameZo != null) {
            quameZo.transferToThinking();
        }

        if (!CarVoiceCapability.isCarRecordingMode()) {
            AudioFocusManager.getInstance().setRecordingListener(recordingListener);
        }
    }

    private void showTts() {
        setChipsVisibility(View.GONE);
        if (quameZo != null) {
            quameZo.transferToTts();
        }
        if (!CarVoiceCapability.isCarRecordingMode()) {
            AudioFocusManager.getInstance().setRecordingListener(recordingListener);
        }
    }

    @Override
    public void onVoiceLocaleChanged() {
        // Reloads both hint arrays so the next hint uses the new locale, then refreshes the chips
        // and their text source.
        loadTexts();
        if (voiceChips != null) {
            voiceChips.onLocaleChanged();
        }
        ChipTextProvider.getInstance().reloadChipTexts();
    }

    private void notifyIdle() {
        // Iterates a copy-on-write snapshot, so a listener may unregister during its own callback.
        for (OnVoiceStateListener listener : stateListeners) {
            listener.idle();
        }
    }

    private void notifyListening() {
        for (OnVoiceStateListener listener : stateListeners) {
            listener.listening();
        }
    }

    private void notifyThinking() {
        for (OnVoiceStateListener listener : stateListeners) {
            listener.thinking();
        }
    }

    private void notifyTts() {
        for (OnVoiceStateListener listener : stateListeners) {
            listener.tts();
        }
    }

    public void registerVoiceStateListenerCallback(OnVoiceStateListener listener) {
        // Null is ignored, and a listener already present is not added twice.
        if (listener == null) {
            return;
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unRegisterVoiceStateListenerCallback(OnVoiceStateListener listener) {
        if (listener != null) {
            stateListeners.remove(listener);
        }
    }

    public void cancelClearTask() {
        // The clear task lives on the default handler, not the main one, so it is removed from
        // that handler.
        HandlerHolder.getInstance().getDefaultHandler().removeCallbacks(clearTask);
    }

    public void scheduleClearTask() {
        // Removing the task first keeps only one pending clear task, and each call restarts the 25
        // s countdown.
        HandlerHolder.getInstance().getDefaultHandler().removeCallbacks(clearTask);
        HandlerHolder.getInstance().getDefaultHandler().postDelayed(clearTask, 25000L);
    }

    /**
     * 停止语音识别
     */
    public void stopRecognizeIfListening() {
        // Requires an initialised client; otherwise nothing changes.
        if (!VoiceClient.getInstance().isInitialized()) {
            DraleRiaLog.error(() -> "FloatWindowManager stopSolleDor fail, voice not init success");
            return;
        }
        // Returns when the state is already 0 and otherwise forces 0, so listening, thinking or
        // TTS all end here.
        final boolean isListening = AssistantManger.getInstance().getState() == 0;
        DraleRiaLog.debug(() -> "FloatWindowManager stopSolleDor isListening:" + isListening);
        if (isListening) {
            return;
        }
        AssistantManger.getInstance().setState(0);
    }

    public void updateChipsList() {
        // Applies the provider's texts whenever the view exists. Unlike updateChips, an empty list
        // is not skipped.
        List<String> chipsList = ChipTextProvider.getInstance().getChipTexts();
        if (voiceChips != null) {
            voiceChips.setChips(chipsList);
        }
    }

    void wakeUpVoice(BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        // Refused during a ring or call when call voice is unsupported.
        if (!CarVoiceCapability.isCallVoiceSupported() && isCalling) {
            DraleRiaLog.warn(TAG, "phone is ring, quamezo wakeup fail");
            return;
        }
        // Outside PHONE_ALONE mode a network is required; otherwise a spoken message from a string
        // resource plays and nothing starts.
        if (!(ModeManager.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE || CollectionUtils.isNetworkAvailable())) {
            TextSpeaker.speak(CarApplication.getInstance().getString(2131820798));
            return;
        }

        // handleTouch always runs on the main thread, directly or by posting, which also orders it
        // with the main-handler retry tasks.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handleTouch(wakeUpMode);
        } else {
            HandlerHolder.getInstance().getMainHandler().post(() -> handleTouch(wakeUpMode));
        }
    }

    /**
     * 手动拉起语音
     *
     * @param wakeUpMode 拉起方式
     */
    public void startSolleDorInDock(BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        // The null-mode, voiceAllowed and initialisation checks all come before the VoIP check.
        if (wakeUpMode == null) {
            DraleRiaLog.warn(TAG, "wake method null");
            return;
        }
        if (!voiceAllowed) {
            DraleRiaLog.warn(TAG, "not allowed use voice.");
            return;
        }
        if (!VoiceClient.getInstance().isInitialized()) {
            DraleRiaLog.error(() -> "FloatWindowManager startSolleDor in dock fail, voice not init success");
            return;
        }
        // Unlike startSolleDor, VoIP here always ends voice with the dialog and has no retry
        // path.
        if (AudioFocusManager.getInstance().isInVoip()) {
            DraleRiaLog.info(TAG, "is in voip");
            onRecordingFailed();
            return;
        }

        // Dialogs close before the canShowView gate, so they close even when a call hook blocks
        // the view.
        DialogWindowManager.getInstance().dismissAllDialogs();
        DraleRiaLog.info(TAG, "is show ?" + canShowView);
        if (canShowView) {
            wakeUpVoice(wakeUpMode);
        }
    }

    private void reportActiveServiceType(int type) {
        // Reports the current count under DOCK_LOCK: code 3 maps to navigation and 4 to call, as
        // returned by getActiveServiceResultCode.
        synchronized (DOCK_LOCK) {
            switch (type) {
                case 3:
                    BdReporter.reportActiveVoiceService(BdVoiceConstant$ActiveVoiceServiceType.CLICK_NAVIGATION, navigationClickCount);
                    break;
                case 4:
                    BdReporter.reportActiveVoiceService(BdVoiceConstant$ActiveVoiceServiceType.CLICK_CALL, callClickCount);
                    break;
                default:
                    DraleRiaLog.info(TAG, "unexpected active voice service type, type is : " + type);
                    break;
            }
        }
    }

    /**
     * 拉起语音进行识别
     *
     * @param wakeUpMode 拉起方式
     */
    public void startSolleDor(BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        if (!VoiceClient.getInstance().isInitialized()) {
            DraleRiaLog.error(() -> "FloatWindowManager startSolleDor fail, voice not init success");
            return;
        }
        // PHONE_ALONE mode skips the voiceAllowed check, retries VoIP instead of failing, keeps
        // dialogs open and does not notify ConnectionManager.
        boolean isPhoneAlone = ModeManager.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (!voiceAllowed && !isPhoneAlone) {
            DraleRiaLog.warn(TAG, "not allowed use voice.");
            return;
        }
        if (AudioFocusManager.getInstance().isInVoip()) {
            DraleRiaLog.info(TAG, "is in voip");
            if (isPhoneAlone) {
                // Re-posting replaces any pending retry, so repeated calls during VoIP leave one
                // retry 500 ms out.
                HandlerHolder.getInstance().getMainHandler().removeCallbacks(voipRetryTask);
                HandlerHolder.getInstance().getMainHandler().postDelayed(voipRetryTask, DELAY_VOIP_TIMES);
            } else {
                onRecordingFailed();
            }
            return;
        }
        if (!isPhoneAlone) {
            DialogWindowManager.getInstance().dismissAllDialogs();
        }
        wakeUpVoice(wakeUpMode);
        if (!isPhoneAlone) {
            // ConnectionManager is notified after wakeUpVoice returns, even when that call refused
            // or only posted the work.
            ConnectionManager.getInstance().onVoiceWakeUp();
        }
    }

    private void handleTouch(BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        boolean isDoubleClick;
        // A click within 250 ms of the last accepted one is dropped, and only accepted clicks
        // update the timestamp. Clicks at 0, 200 and 400 ms: the first is accepted, the second is
        // dropped, and the third is accepted because 400 ms have passed since the first.
        synchronized (TIME_LOCK) {
            long currentTime = SystemClock.elapsedRealtime();
            isDoubleClick = currentTime - lastClickTime < 250L;
            // 如果两次点击间隔过短，则第二次唤醒拦截
            if (isDoubleClick) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
        VoiceBallHelper.getInstance().onQuameZoClick();
        final int assistantState = AssistantManger.getInstance().getState();
        // A click while listening (state 1) does not stop the session directly. It moves the
        // session to state 3, and ttsTimeoutTask ends it after 5 s if nothing is playing.
        if (assistantState == 1) {
            DraleRiaLog.debug(() -> "FloatWindowManager  do handleListeningStatus");
            startListeningTimeout();
            return;
        }

        // Any pending timeout is cancelled first, so a click in that 5 s window takes over from
        // it.
        HandlerHolder.getInstance().getDefaultHandler().removeCallbacks(ttsTimeoutTask);
        boolean isListening =
                (assistantState == 0)
                        || (assistantState == 3);
        DraleRiaLog.debug(() -> "FloatWindowManager SetAssistantState: touch the window, isListening: " + isListening);
        // From idle (0) or TTS (3) the click starts listening. With no TTS, card or list window
        // active, a new session starts; otherwise any TTS is stopped and the current session
        // continues.
        if (isListening) {
            VoiceClient.getInstance().setSpeaking(false);
            if (!isVoiceOccupied()) {
                wakeUpWithFocus(true, wakeUpMode);
                return;
            }
            if (TtsPlayer.getInstance().isPlaying()) {
                TtsPlayer.getInstance().stop();
            }
            wakeUpWithFocus(false, wakeUpMode);
        } else {
            // Any other state, such as thinking (2), ends the session and reports a sign-out.
            AssistantManger.getInstance().setState(0);
            BdReporter.reportVoiceState(BdVoiceConstant$VoiceState.SIGN_OUT, BdVoiceConstant$VoiceWakeUpMode.QUIT_RADIO_WAKE_UP);
        }
    }

    /**
     * 拉起语音
     *
     * @param newSession 是否新会话
     */
    private void startVoiceService(boolean newSession, BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        // The isNew extra carries whether a fresh session begins. State 1 is pushed through
        // AssistantManger, and the wake-up is reported with its mode.
        Intent intent = new Intent();
        intent.putExtra("isNew", newSession);
        AssistantManger.getInstance().notifyState(1, "voice", intent);
        BdReporter.reportVoiceState(BdVoiceConstant$VoiceState.WAKE_UP, wakeUpMode);
    }

    /**
     * 音频焦点处理
     *
     * @param newSession 是否新会话
     */
    private void wakeUpWithFocus(boolean newSession, BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        // Drops any earlier pending retry, so only one retry is outstanding.
        HandlerHolder.getInstance().getMainHandler().removeCallbacks(focusRetryTask);
        if (AudioFocusManager.getInstance().requestAudioFocus()) {
            startVoiceService(newSession, wakeUpMode);
        } else {
            DraleRiaLog.info(TAG, "request audio focus failed");
            // On failure the assistant is parked in state 3, and focusRetryTask retries once after
            // 2 s.
            AssistantManger.getInstance().setState(3);
            HandlerHolder.getInstance().getMainHandler().postDelayed(focusRetryTask, RETRY_WAKE_UP_TIMES);
        }
    }

    private void sendTextInput(String text) {
        // 取消语音引擎的识别
        VoiceClient.getInstance().cancelRecognize();
        Intent intent = new Intent();
        // The text is sent as a new session in state 2, with the engine's client context as JSON
        // and the chip-click flag. Manual wake is then set and the mask shown on the main thread.
        intent.putExtra("client_context", GsonUtils.toJson(HiVoiceEngine.getInstance().getClientContext()));
        intent.putExtra("text", text);
        intent.putExtra("isNew", true);
        intent.putExtra("IS_FROM_CHIP_CLICK", true);
        AssistantManger.getInstance().notifyState(2, "textInput", intent);
        HiVoiceEngine.getInstance().setManualWake(true);
        HandlerHolder.getInstance().getMainHandler().post(() -> VoiceMaskManager.getInstance().showVoiceMask());
    }

    /**
     * 更新推荐内容列表
     *
     * @param words 推荐内容列表
     */
    public void updateChips(List<String> words) {
        // A missing view, or a null or empty list, leaves the chips unchanged.
        if (voiceChips == null || CollectionUtils.isEmpty(words)) {
            return;
        }
        voiceChips.setChips(words);
    }

    /**
     * 刷新chips列表
     */
    public void refreshChips() {
        if (voiceChips == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            voiceChips.refreshChips();
        } else {
            HandlerHolder.getInstance().getMainHandler().post(() -> voiceChips.refreshChips());
        }
    }

    /**
     * 设置播报韵律频率
     *
     * @param frameRate 频率，最小为10
     */
    public void setRhythmFrequency(int frameRate) {
        int currentRate = frameRate;
        if (quameZo != null) {
            // Values at or below 10 are raised to 10: 5 becomes 10, while 24 stays 24. With no
            // ball nothing is reported.
            currentRate = frameRate <= 10 ? 10 : frameRate;
            quameZo.reportRhythmFeq(currentRate);
        }
    }

    /**
     * 保存点击次数并释放资源
     */
    public void release() {
        // Both counts are saved under DOCK_LOCK, so a concurrent click cannot change them between
        // the two writes.
        synchronized (DOCK_LOCK) {
            VoicePrefs.getInstance().putInt("click_call_count", callClickCount);
            VoicePrefs.getInstance().putInt("click_navigation_count", navigationClickCount);
        }
        // Unlike destroy, release detaches the assistant listener and releases the ball cache and
        // audio focus manager, but leaves views and tasks alone.
        AssistantManger.getInstance().removeListener(this);
        VoiceBallCache.release();
        AudioFocusManager.getInstance().release();
    }

    private void updateViewVisibility(boolean show) {
        DraleRiaLog.info(TAG, "checkToUpdateViewVisibility, mIsCalling:" + isCalling);
        if (voiceView == null) {
            DraleRiaLog.warn(TAG, " checkToUpdateViewVisibility failed, voice view is null");
            return;
        }
        // The mask is reset when show is true, a call is active or the prompt is showing. Nothing
        // here hides the view.
        boolean isShow = show || isCalling || CallingPromptController.getInstance().isIxnoTroShowing();
        DraleRiaLog.info(TAG, "set view is show " + show + "," + isShow);
        if (isShow) {
            resetVoiceMask();
        }
    }

    /**
     * 激活语音
     *
     * @param type 拉起类型
     */
    public void handleActiveVoiceService(int type) {
        // A new request replaces any pending hint. With no network, the click is neither counted
        // nor hinted.
        HandlerHolder.getInstance().getMainHandler().removeCallbacks(broadcastTask);
        if (!NetworkStateChecker.isNetworkConnected()) {
            DraleRiaLog.info(TAG, "network disconnected");
            return;
        }
        synchronized (DOCK_LOCK) {
            // Types 1 and 2 set the reach bit on the navigation or call count and stop. Types 3
            // and 4 count a click unless that bit is set. Example: call count 2 and type 4 give 3,
            // so result code 4 is reported and texts[0] is spoken 300 ms later.
            if (type == 1) {
                navigationClickCount |= CLICK_CALL_REACH_COUNT;
                return;
            } else if (type == 2) {
                callClickCount |= CLICK_CALL_REACH_COUNT;
                return;
            } else if (type == 3) {
                if ((navigationClickCount & CLICK_CALL_REACH_COUNT) != 0) {
                    return;
                }
                navigationClickCount++;
            } else if (type == 4) {
                if ((callClickCount & CLICK_CALL_REACH_COUNT) != 0) {
                    return;
                }
                callClickCount++;
            } else {
                DraleRiaLog.info(TAG, "this should not print");
            }
        }
        Optional<String> defaultPackageOptional = HiVoiceEngine.getInstance().getDefaultPackageName();
        int resultCode = getActiveServiceResultCode(type);
        // Stops when the count is not a threshold, or when a navigation threshold is hit but the
        // engine has no default package.
        if (resultCode == 0 || (resultCode == 3 && !defaultPackageOptional.isPresent())) {
            DraleRiaLog.info(TAG, " resultCode = " + resultCode);
            return;
        }
        reportActiveServiceType(resultCode);
        // A playing TTS is stopped before the hint is scheduled.
        if (TtsPlayer.getInstance().isPlaying()) {
            TtsPlayer.getInstance().stop();
        }
        HandlerHolder.getInstance().getMainHandler().postDelayed(broadcastTask, STATUS_BAR_ANIM_AWAITING_TIMES);
    }

    /**
     * 注销语音
     */
    public void destroy() {
        // Saves the counts, restores voiceAllowed and canShowView and clears the texts. It cancels
        // the clear, timeout, broadcast and focus-retry tasks, and the ring task when call voice
        // is supported. The assistant listener is left for release.
        VoiceStringUtil.getInstance().unRegisterLocaleChangeListener(this);
        synchronized (DOCK_LOCK) {
            VoicePrefs.getInstance().putInt("click_call_count", callClickCount);
            VoicePrefs.getInstance().putInt("click_navigation_count", navigationClickCount);
        }
        voiceAllowed = true;
        carPhoneTexts = null;
        navigationTexts = null;
        cancelClearTask();
        HandlerHolder.getInstance().getDefaultHandler().removeCallbacks(ttsTimeoutTask);
        HandlerHolder.getInstance().getMainHandler().removeCallbacks(broadcastTask);
        HandlerHolder.getInstance().getMainHandler().removeCallbacks(focusRetryTask);
        if (CarVoiceCapability.isCallVoiceSupported()) {
            HandlerHolder.getInstance().getMainHandler().removeCallbacks(ringAutoStartTask);
        }
        if (voiceChips != null) {
            // The chips and the ball are detached and nulled, so later UI calls hit their null
            // checks.
            voiceChips.removeChipsListener(voiceChips);
            voiceChips = null;
        }
        CallingPromptController.getInstance().removeIxnoTroListener(this);
        if (quameZo != null) {
            quameZo.onPause();
            quameZo = null;
        }

        isCalling = false;
        canShowView = true;

        stateListeners.clear();
        VoiceBallHelper.getInstance().release();
        PhoneStateController.getInstance().removePhoneStateListener(this);
    }

    /**
     * 发送语音文本进行识别
     *
     * @param text 语音文本
     */
    public int sendVoiceText(String text) {
        // Returns -1 for null or empty text, and 0 once the text is handed to sendTextInput.
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "voice asr is null");
            return -1;
        }
        sendTextInput(text);
        return 0;
    }

    private int getActiveServiceResultCode(int type) {
        // Gives 4 for a call count, or 3 for a navigation count, at 3, 5 or 10, and 0 otherwise. A
        // count carrying the reach bit never matches.
        synchronized (DOCK_LOCK) {
            if (type == 4) {
                return isSupportedCount(callClickCount) ? 4 : 0;
            }
            if (type == 3) {
                return isSupportedCount(navigationClickCount) ? 3 : 0;
            }
            DraleRiaLog.info(TAG, "something wrong happens");
            return 0;
        }
    }

    private boolean isAudioBusy() {
        // True while a phone call or VoIP holds audio; ringAutoStartTask stays silent then.
        return AudioFocusManager.getInstance().isInCall() || AudioFocusManager.getInstance().isInVoip();
    }

    private boolean isVoiceOccupied() {
        // True while TTS plays or a card or list window shows; handleTouch then continues the
        // session rather than starting a new one.
        return TtsPlayer.getInstance().isPlaying() || VoiceCardWindowManager.getInstance().isShowing()
                || VoiceListWindowManager.getInstance().isShowing();
    }

    private boolean isSupportedCount(int deepType) {
        // Only exact threshold values match; 4 or 11 do not.
        return deepType == MAX_CLICK_COUNT_FEW || deepType == MAX_CLICK_COUNT_MIDDLE || deepType == MAX_CLICK_COUNT;
    }

    private void setChipsVisibility(int visibility) {
        // Skips the call when there is no container or it already has that visibility.
        if (chipsContainer == null || chipsContainer.getVisibility() == visibility) {
            return;
        }
        chipsContainer.setVisibility(visibility);
    }

    // 倾听中再次点击，进入播报状态并在5秒后检测超时
    private void startListeningTimeout() {
        // Auto restart on the client is turned off before the state change. The timeout uses the
        // default handler, the same one handleTouch and destroy remove it from.
        VoiceClient.getInstance().setAutoRestart(false);
        AssistantManger.getInstance().setState(3);
        HandlerHolder.getInstance().getDefaultHandler().removeCallbacks(ttsTimeoutTask);
        HandlerHolder.getInstance().getDefaultHandler().postDelayed(ttsTimeoutTask, TTS_TIMEOUT_TTS);
    }

    private void resetVoiceMask() {
        // Recycles the mask and then forces the assistant to idle; the ring, hook, hang-up and
        // prompt handlers reach it through updateViewVisibility or directly.
        VoiceMaskManager.getInstance().recycleVoiceMask();
        AssistantManger.getInstance().setState(0);
    }

    private void onRecordingFailed() {
        // Idles the session only if it is not already idle. The method may be called off the main
        // thread, so the dialog is posted there when needed.
        if (AssistantManger.getInstance().getState() != 0) {
            AssistantManger.getInstance().setState(0);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DialogWindowManager.getInstance().showDialogByTag("unableToRecordDialogTag");
        } else {
            HandlerHolder.getInstance().getMainHandler().post(() -> DialogWindowManager.getInstance().showDialogByTag("unableToRecordDialogTag"));
        }
    }
}

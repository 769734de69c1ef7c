/*
 * Runs the voice assistant's lifecycle in phone and car modes from one lazily created singleton.
 * Mode-switch callbacks start the engine on a worker thread or release it. The assistant state
 * listener then sends each state to a handler: 0 stops, 1 starts listening, 2 starts thinking, 3
 * restores music. Listening and thinking take a full-duplex or simplex path depending on feature
 * and session flags. The engineStarted and keepRecognizing flags are shared across threads. Two
 * start-tone players are prepared, one per mode. Music muting and audio focus go through
 * AudioFocusManager, with delayed main-handler tasks that re-check muting and abandon focus.
 */
package com.huawei.draleria.voicemodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import app.assistant.AssistantManager;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.util3.JlogUtils;

import app.voice2.VoiceContextUtil;

import app.quamezo.QuameZoResources;

import app.voicelist.DialInformationList;
import app.voicelist.FloatWindowManager;
import app.voicelist.NavInformationList;
import app.voicelist.VideoInfoList;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.R;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.client.AecDetectManager;
import com.huawei.hicar.voicemodule.client.AsrTtsDetectManager;
import com.huawei.hicar.voicemodule.client.AudioRecorderManager;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.client.VoiceContactsManager;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.hicar.voicemodule.intent.EventParser;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;
import com.huawei.hicar.voicemodule.intent.navigation.NavigationManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import app.feature.FeatureManager;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import videoservice.VideoServiceManager;

import voice.assistant.VoiceThreadPoolManager;

import voice.tts.VoiceTtsManager;

/**
 * 语音引擎
 *
 */
public final class VoiceEngine implements IModeSwitchListener, OnPhoneStateChangedListener {
    private static final String TAG = "HiVoiceEngine ";

    /**
     * 延迟处理音乐流静音状态的时间（毫秒）
     */
    private static final int DELAY_TO_UNMUTE = 1000;

    /**
     * 停止语音后延迟处理音频焦点的时间（毫秒）
     */
    private static final int DELAY_TO_CLEAR_CACHE = 300;

    /**
     * 唤醒音播放类
     */
    private MediaPlayer startTonePlayer;

    /**
     * 按钮音播放类(手机模式)
     */
    private MediaPlayer phoneTonePlayer;

    /**
     * Created on first call to the synchronized getInstance and never cleared in this class.
     */
    private static VoiceEngine instance;

    /**
     * Set true at the start of initVoiceEngine, which runs on the executor thread, and false in
     * releaseVoiceEngine. The mode callbacks read it to decide whether to start the engine, and
     * releaseVoiceEngine reads it to skip work when nothing was started.
     */
    private volatile boolean engineStarted = false;

    /**
     * 延迟静音的方法体
     */
    private Runnable unmuteRunnable = VoiceEngine::handleDelayedMusicState;

    /**
     * Kept as a field so the same instance can be added in initVoiceEngine and removed in
     * releasePlayers. The listener's second argument is passed on as the action string.
     */
    private AlmeDexStateListener voiceStateListener =
            (before, after, intent) -> dispatchAnimationState(before, after, intent);

    /**
     * Handed out by getModeSwitchCallbacks. Starting a scene or connecting a car starts the engine
     * only when it is not yet started. Stopping, disconnecting or exiting both modes releases it.
     * The two switch callbacks keep the engine running and move tone observation, the car-mode
     * flag and the phone float window to the new mode.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new IModeSwitchCallbacks() {
        @Override
        public void onPhoneDrivingSceneStart() {
            DraleRiaLog.debug(TAG, "onPhoneDrivingSceneStart：" + engineStarted);
            if (!engineStarted) {
                initVoiceEngineAsync();
            }
            // Runs even when the engine was already started, so tone observation and the phone
            // float window are set up on every phone driving scene start.
            VoiceTtsManager.getInstance().registerToneObserver();
            ExternalFeatureProxy2.getInstance().initPhoneFloatWindowResource();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.debug(TAG, "onPhoneDrivingSceneStop：" + engineStarted);
            releaseVoiceEngine();
        }

        @Override
        public void onCarConnected() {
            DraleRiaLog.debug(TAG, "onCarConnected：" + engineStarted);
            if (!engineStarted) {
                initVoiceEngineAsync();
                // Video service is initialised here only with a fresh engine start; onSwitchToCar
                // initialises it every time.
                VideoServiceManager.getInstance().init();
            }
        }

        @Override
        public void onCarDisconnected() {
            DraleRiaLog.debug(TAG, "onCarDisconnected：" + engineStarted);
            releaseVoiceEngine();
        }

        @Override
        public void onBothExit() {
            DraleRiaLog.debug(TAG, "onBothExit：" + engineStarted);
            releaseVoiceEngine();
        }

        @Override
        public void onSwitchBackToPhone() {
            DraleRiaLog.debug(TAG, "onSwitchBackToPhone");
            VoiceClientProxy.getInstance().stopSpeak();
            VoiceTtsManager.getInstance().registerToneObserver();
            AudioFocusManager.getInstance().setCarModeActive(false);
            ExternalFeatureProxy2.getInstance().initPhoneFloatWindowResource();
            // Registers this engine for call events again after the switch to phone mode, so
            // onCallHook, onCallRing and onHangup follow the new mode.
            ExternalFeatureProxy2.getInstance().addPhoneStateListener(VoiceEngine.this);
        }

        @Override
        public void onSwitchToCar() {
            DraleRiaLog.debug(TAG, "onSwitchToCar");
            VoiceTtsManager.getInstance().unregisterToneObserver();
            VideoServiceManager.getInstance().init();
            AudioFocusManager.getInstance().setCarModeActive(true);
            // Entering car mode tears down the phone float window, because car mode uses
            // FloatWindowManager instead.
            ExternalFeatureProxy2.getInstance().destroyPhoneFloatWindow();
            ExternalFeatureProxy2.getInstance().addPhoneStateListener(VoiceEngine.this);
        }
    };

    /**
     * Recomputed from intent extras at each recognition start. It is true when the intent's
     * "isNew" extra is false or missing, or when "IS_FROM_CHIP_CLICK" is true. isVoiceBusy reads
     * it, and releasePlayers or setKeepRecognizing reset it.
     */
    private volatile boolean keepRecognizing;

    private VoiceEngine() {
        keepRecognizing = false;
    }

    /**
     * 播放完毕之后的回调
     * @param mp 播放器
     */
    private static void restoreMusicAfterPlay(MediaPlayer mp) {
        AudioFocusManager.getInstance().setPlayingSound(false);
        AudioFocusManager.getInstance().lowerMusicStream();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so the completion listener is not
     * also invoked. That is why the same flag reset and music lowering are repeated here.
     */
    private static boolean onPlayError(MediaPlayer mp, int what, int extra) {
        DraleRiaLog.error(TAG, "MediaPlayer play error");
        AudioFocusManager.getInstance().setPlayingSound(false);
        AudioFocusManager.getInstance().lowerMusicStream();
        return true;
    }

    /**
     * 语音仍处于活动状态且音乐流未静音时，将音乐流静音
     */
    private static void handleDelayedMusicState() {
        int voiceState = AssistantManager.getInstance().getAssistantState();
        boolean isMusicStreamMute = AudioFocusManager.getInstance().isMusicStreamMuted();
        DraleRiaLog.debug(TAG, "voice state is " + voiceState + ", is music stream mute ? " + isMusicStreamMute);
        // State 0 is the idle state that dispatchAnimationState turns into stopVoice. The music
        // stream is muted only if, a second after the tone request, the assistant is still active
        // and nothing else has muted music.
        if (voiceState != 0 && !isMusicStreamMute) {
            AudioFocusManager.getInstance().muteIfNotMuted();
        }
    }

    @SuppressLint("WrongConstant")
    private void initSoundPlayers() {
        // The car player is built on the main handler and the phone player on the executor. They
        // finish independently, so either field may still be null when a tone is requested;
        // playFromStart skips a null player.
        TaskExecutor.getInstance().getMainHandler().post(this::createStartPlayer);
        TaskExecutor.getInstance().execute(this::prepareFallbackPlayer);
    }

    /**
     * 初始化车机模式下的开始音播放器
     */
    private void createStartPlayer() {
        try {
            startTonePlayer = MediaPlayer.create(getAppContext(), R.raw.start);
            if (startTonePlayer != null) {
                // The raw usage value depends on whether assistant usage is supported. The value
                // is chosen once, when the player is created.
                int usageValue = (CommonWrapperUtil.isAssistantUsageSupported()) ? 18 : 17;
                DraleRiaLog.debug(TAG, "setUsage: " + usageValue);
                startTonePlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(usageValue).build());
                // 播放完毕之后的回调
                startTonePlayer.setOnCompletionListener(mp -> restoreMusicAfterPlay(mp));
                // 播放出错时的回调
                startTonePlayer.setOnErrorListener((mp, what, extra) -> onPlayError(mp, what, extra));
            }
        } catch (IllegalStateException | Resources.NotFoundException e) {
            DraleRiaLog.error(TAG, "MediaPlayer create error");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "IllegalArgumentException");
        }
    }

    /**
     * 初始化手机模式下的开始音播放器
     */
    private void prepareFallbackPlayer() {
        // Created before the try, so if setDataSource or prepare throws, the field holds an
        // unprepared player. Calling start on it then throws IllegalStateException, which
        // playFromStart catches.
        phoneTonePlayer = new MediaPlayer();
        try (AssetFileDescriptor assetFileDescriptor = AppContext.getAppContext().getResources().openRawResourceFd(R.raw.start)) {
            // 重置、 分配资源等
            phoneTonePlayer.reset();
            // 为播放音频指定数据源
            phoneTonePlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // The phone tone is routed by a legacy stream type rather than by a usage value like
            // the car tone.
            phoneTonePlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(9).build());
            // 同步方式准备播放器
            phoneTonePlayer.prepare();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            DraleRiaLog.error(TAG, "MediaPlayer prepare exception");
        }
    }

    /**
     * Synchronized so concurrent first calls from the executor and main threads create only one
     * engine.
     */
    public static synchronized VoiceEngine getInstance() {
        if (instance == null) {
            instance = new VoiceEngine();
        }
        return instance;
    }

    /**
     * A null intent is replaced by an empty one. A non-null intent is modified in place by adding
     * the JSON client context under "client_context". Only the listening and simplex-listening
     * paths call this; both thinking paths pass their intent without it.
     */
    private Intent attachClientContext(Intent intent) {
        Intent recognizeIntent = (intent != null) ? intent : new Intent();
        recognizeIntent.putExtra("client_context", GsonUtils.toJson(VoiceContextUtil.buildClientContext()));
        return recognizeIntent;
    }

    /**
     * Runs on the executor via initVoiceEngineAsync. engineStarted is set before the slow setup,
     * so callbacks arriving meanwhile see the engine as started. It also registers the state
     * listener that makes dispatchAnimationState receive assistant states.
     */
    private void initVoiceEngine() {
        DraleRiaLog.debug(TAG, " initVoiceEngine");
        engineStarted = true;
        QuameZoResources.preloadResources(AppContext.getAppContext());
        VoiceClientProxy.getInstance().initClient();
        EventParser.getInstance().registerListener();
        VoiceTtsManager.getInstance().initialize();
        AssistantManager.getInstance().addListener(voiceStateListener);
        AudioFocusManager.getInstance().init();
        AudioFocusManager.getInstance().startListening();
        AudioFocusManager.getInstance().setCarModeActive(true);
        VoiceContactsManager.getInstance().init();
        FloatWindowManager.getInstance().initialize();
        ExternalFeatureProxy2.getInstance().initQuameZoAnimation();
        initSoundPlayers();
        AsrTtsDetectManager.getInstance().resetState();
        ExternalFeatureProxy2.getInstance().addPhoneStateListener(this);
    }

    /**
     * True when any dial, navigation or video list holds data. isVoiceBusy uses this to treat an
     * open information card as busy.
     */
    private boolean hasActiveVoiceView() {
        return hasItems(DialInformationList.getInstance().getDataList())
                || hasItems(NavInformationList.getInstance().getPlaces())
                || hasItems(VideoInfoList.getInstance().getDataList());
    }

    /**
     * Null-safe: a null list counts as empty.
     */
    private static boolean hasItems(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * 判断是否在车机模式下
     * @return 车机模式下返回True
     */
    private boolean isCarModeActive() {
        return ExternalFeatureProxy2.getInstance().isCarModeActive();
    }

    /**
     * 车机模式或者手机模式下，播放开始音
     */
    public void playStartSoundForMode() {
        // PHONE_ALONE plays the phone tone with no focus or mute handling. Other modes play the
        // car tone only when car mode is active; otherwise no tone plays, music is lowered and a
        // mute re-check is scheduled.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            playFromStart(phoneTonePlayer);
        } else {
            if (!isCarModeActive()) {
                AudioFocusManager.getInstance().lowerMusicStream();
                // Removing any pending check first keeps only one check queued. For example,
                // requests at 0 ms and 600 ms give a single check at 1600 ms.
                TaskExecutor.getInstance().getMainHandler().removeCallbacks(unmuteRunnable);
                TaskExecutor.getInstance().getMainHandler().postDelayed(unmuteRunnable, DELAY_TO_UNMUTE);
                return;
            }
            // The playing-sound flag and mute cancel let the tone be heard. The player's
            // completion or error listener later clears the flag and lowers music.
            AudioFocusManager.getInstance().setPlayingSound(true);
            AudioFocusManager.getInstance().cancelMuteForSound();
            playFromStart(startTonePlayer);
        }
    }

    /**
     * If the player is already playing, it restarts the sound by seeking to 0 instead of calling
     * start. A null player is skipped silently.
     */
    private void playFromStart(MediaPlayer player) {
        DraleRiaLog.debug(TAG, "playSoundFromStart.");
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    DraleRiaLog.debug(TAG, "media player is playing");
                    player.seekTo(0);
                    return;
                }
                player.start();
            } catch (IllegalStateException e) {
                DraleRiaLog.error(TAG, "MediaPlayer start error");
            }
        }
    }

    private void startFullDuplexListening(String action, Intent intent) {
        DraleRiaLog.debug(TAG, "transferToFullDuplexListening");
        // Audio focus is requested only in a driving scene or with a car connected. The result is
        // logged but does not stop recognition.
        if (ExternalFeatureProxy2.getInstance().isDrivingSceneActive()
                || ExternalFeatureProxy2.getInstance().isCarConnected()) {
            DraleRiaLog.debug(TAG, "requestAudioFocus result:" +
                    AudioFocusManager.getInstance().requestAudioFocus());
        }
        // 非文本输入的情况下，需要播放开始音
        if (!"textInput".equals(action)) {
            playStartSoundForMode();
        }
        // 非新请求或由卡片点击触发时保持持续识别
        keepRecognizing = !IntentWrapperUtils.getBooleanExtra(intent, "isNew",
                false) || IntentWrapperUtils.getBooleanExtra(intent, "IS_FROM_CHIP_CLICK", false);
        // For example, an intent with "isNew" true and no chip-click extra leaves keepRecognizing
        // false. An intent without "isNew" sets it true.
        VoiceClientProxy.getInstance().startRecognizeForFullDuplex(attachClientContext(intent));
    }

    /**
     * Thinking in full duplex plays no tone, requests no focus and sends the intent without client
     * context.
     */
    private void startFullDuplexThinking(String action, Intent intent) {
        DraleRiaLog.debug(TAG, "transferToFullDuplexThinking");
        // 非新请求或由卡片点击触发时保持持续识别
        keepRecognizing = !IntentWrapperUtils.getBooleanExtra(intent, "isNew",
                false) || IntentWrapperUtils.getBooleanExtra(intent, "IS_FROM_CHIP_CLICK", false);
        VoiceClientProxy.getInstance().startRecognizeForFullDuplex(intent);
    }

    /**
     * 单工模式下，进入录音
     * @param action 动作
     * @param intent 进入录音的intent
     */
    private void startRecognizeWithFocus(String action, Intent intent) {
        if (VoiceClientProxy.getInstance().requestAudioFocus()) {
            startSimplexRecognize(action, attachClientContext(intent));
        } else {
            DraleRiaLog.warn(TAG, "Request audio focus failed.");
            AssistantManager.getInstance().setStateWithoutIntent(0);
        }
    }

    /**
     * Handler for state 3: it only runs the music restore logic.
     */
    private void onSimplexDone() {
        scheduleMusicRestore();
    }

    /**
     * Does nothing if music is already muted. Otherwise it lowers music and, outside active car
     * mode, schedules the one-second mute re-check; in car mode no re-check is queued.
     */
    private void scheduleMusicRestore() {
        if (AudioFocusManager.getInstance().isMusicStreamMuted()) {
            DraleRiaLog.debug(TAG, "Music stream already mute");
            return;
        }
        AudioFocusManager.getInstance().lowerMusicStream();
        if (!isCarModeActive()) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(unmuteRunnable);
            TaskExecutor.getInstance().getMainHandler().postDelayed(unmuteRunnable, DELAY_TO_UNMUTE);
        }
    }

    /**
     * Starts recognition first, which may play the tone unless the action is "textInput", then
     * handles music.
     */
    private void startSimplexThinking(String action, Intent intent) {
        DraleRiaLog.debug(TAG, "transferToSimplexThinking");
        startSimplexRecognize(action, intent);
        scheduleMusicRestore();
    }

    /**
     * Uses the same full-duplex test as state 1: the feature must be supported and the session
     * must not be marked simple duplex.
     */
    private void startThinking(String action, Intent intent) {
        if (FeatureManager.getInstance().isFullDuplexSupported() && !SessionManager.getInstance().isSimpleDuplex()) {
            startFullDuplexThinking(action, intent);
        } else {
            startSimplexThinking(action, intent);
        }
    }

    /**
     * 根据语音球动画状态分发处理
     * @param before 动画状态
     * @param action 动作
     * @param intent 拉起录音的intent
     */
    private void dispatchAnimationState(int before, String action, Intent intent) {
        // A null intent is ignored for every state, including 0, so stopping through this listener
        // needs an intent.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null");
            return;
        }
        DraleRiaLog.debug(TAG, " onNewAnimationArrived ," + "state = " + before);
        // States other than 0 to 3 do nothing.
        switch (before) {
            case 0:
                // Passing true makes deactivateVoice recycle the voice mask in non-phone modes.
                stopVoice(true);
                break;
            // 开始识别
            case 1:
                // 此模式下不进行语音识别，只更新语音球
                boolean onlyDrawQuameZo = intent.getBooleanExtra("listen_only_draw_voice_ball", false);
                if (onlyDrawQuameZo) {
                    DraleRiaLog.warn(TAG, "just need draw voice ball do not recognize");
                    return;
                }
                DraleRiaLog.debug(TAG, "isNeedSimpleDuplex： " + SessionManager.getInstance().isSimpleDuplex());
                if (FeatureManager.getInstance().isFullDuplexSupported() &&
                        !SessionManager.getInstance().isSimpleDuplex()) {
                    // 全双工
                    startFullDuplexListening(action, intent);
                } else {
                    // 单工
                    startRecognizeWithFocus(action, intent);
                }
                break;
            case 2:
                startThinking(action, intent);
                break;
            case 3:
                onSimplexDone();
                break;
        }
    }

    /**
     * Shared by simplex listening and simplex thinking. It plays the tone unless the action is
     * "textInput", updates keepRecognizing, then starts recognition with the intent as given.
     */
    private void startSimplexRecognize(String action, Intent intent) {
        // 非文本输入的情况下，需要播放开始音
        if (!"textInput".equals(action)) {
            playStartSoundForMode();
        }
        // 非新请求或由卡片点击触发时保持持续识别
        keepRecognizing = !IntentWrapperUtils.getBooleanExtra(intent, "isNew",
                false) || IntentWrapperUtils.getBooleanExtra(intent, "IS_FROM_CHIP_CLICK", false);
        VoiceClientProxy.getInstance().startRecognize(intent);
    }

    /**
     * 停止语音功能，即取消语音识别和播报
     * @param keepVoiceView 为true时在车机模式下回收蒙层
     */
    private void deactivateVoice(boolean keepVoiceView) {
        DraleRiaLog.debug(TAG, " deactivate Voice");
        TaskExecutor.getInstance().getMainHandler().postDelayed(VoiceEngine::lateReleaseFocus, DELAY_TO_CLEAR_CACHE);
        // 清除数据解析
        EventParser.getInstance().clear();
        // 取消录音
        VoiceClientProxy.getInstance().cancelRecognize();
        // 停止业务
        VoiceClientProxy.getInstance().stopBusiness();
        // 清除session信息
        SessionManager.getInstance().endSession();
        SessionManager.getInstance().initAllStatus(null);
        ModeName curMode = ExternalFeatureProxy2.getInstance().getCurrentModeName();
        boolean isPhoneMode = (curMode == ModeName.PHONE_ALONE);
        if (!isPhoneMode) {
            // 清空导航等信息内容
            NavInformationList.getInstance().recycleDataList();
            // 清除来电控制信息内容
            DialInformationList.getInstance().recycleDataList();
            // 清除视频信息
            VideoInfoList.getInstance().recycleDataList();
            // 回收蒙层资源
            if (keepVoiceView) {
                VoiceMaskManager.getInstance().recycleVoiceMask();
            }
        } else {
            ExternalFeatureProxy2.getInstance().resetVoiceState();
            ExternalFeatureProxy2.getInstance().destroyPhoneFloatWindow();
        }
        // 如果正在播放话音，则停止播放
        if (VoiceTtsManager.getInstance().isSpeaking2()) {
            VoiceTtsManager.getInstance().stopSpeaking();
        }
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        // 清除导航指路数据
        NavigationManager.getInstance().clearNavState();
        AsrTtsDetectManager.getInstance().resetState();
        DraleRiaLog.debug(TAG, "Voice finish");
        JlogUtils.printJlog(570, 0);
    }

    /**
     * Target of the 300 ms post in deactivateVoice.
     */
    private static void lateReleaseFocus() {
        AudioFocusManager.getInstance().abandonAudioFocus();
    }

    /**
     * 释放焦点
     */
    private static void releaseFocusDelayed() {
        AudioFocusManager.getInstance().abandonAudioFocus();
    }

    /**
     * Releases both tone players and resets keepRecognizing. It also unregisters the state and
     * phone listeners, so no assistant state or call event reaches this engine until
     * initVoiceEngine adds them again.
     */
    private void releasePlayers() {
        // 释放播放startTonePlayer
        if (startTonePlayer != null) {
            startTonePlayer.release();
        }
        // 释放播放phoneTonePlayer
        if (phoneTonePlayer != null) {
            phoneTonePlayer.release();
        }
        keepRecognizing = false;
        AssistantManager.getInstance().removeListener(voiceStateListener);
        // 取消手机状态监听
        ExternalFeatureProxy2.getInstance().removePhoneStateListener(this);
    }

    /**
     * Resets the assistant state to 0 and destroys the float window. It clears and releases the
     * navigation, dial and video list singletons, then releases the voice mask, vehicle status and
     * voice thread pool.
     */
    void releaseAlmeDexViews() {
        DraleRiaLog.debug(TAG, " releaseAlmeDexViews");
        AssistantManager.getInstance().setStateWithoutIntent(0);
        FloatWindowManager.getInstance().destroy();
        NavInformationList.getInstance().reset();
        NavInformationList.release();
        DialInformationList.getInstance().clearDataList();
        DialInformationList.release();
        VideoInfoList.getInstance().clearDataList();
        VideoInfoList.release();
        VoiceMaskManager.release();
        ExternalFeatureProxy2.getInstance().releaseVehicleStatus();
        VoiceThreadPoolManager.getInstance().releaseVoiceThread();
    }

    void releaseSimplexViews() {
        FloatWindowManager.getInstance().initializeCarViews();
    }

    /**
     * 释放整个引擎
     */
    public void releaseVoiceEngine() {
        AecDetectManager.getInstance().releaseAecDetect();
        if (!engineStarted) {
            return;
        }
        DraleRiaLog.debug(TAG, " releaseVoiceEngine");
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(unmuteRunnable);
        AudioFocusManager.getInstance().stopListening();
        engineStarted = false;
        VoiceContactsManager.getInstance().release();
        EventParser.getInstance().release();
        VoiceTtsManager.getInstance().release();
        VoiceClientProxy.getInstance().stopSpeak();
        VoiceClientProxy.getInstance().release();
        VoiceTtsManager.getInstance().unregisterToneObserver();
        FloatWindowManager.getInstance().release();
        ExternalFeatureProxy2.getInstance().destroyQuameZoAnimation();
        VideoServiceManager.getInstance().release();
        releasePlayers();
        AudioFocusManager.getInstance().setPlayingSound(false);
        AudioFocusManager.getInstance().setCarModeActive(false);
        // 取消音频焦点
        TaskExecutor.getInstance().getMainHandler().postDelayed(VoiceEngine::releaseFocusDelayed, 2000L);
    }

    /**
     * engineStarted becomes true only when the queued task runs, not when this returns.
     */
    public void initVoiceEngineAsync() {
        TaskExecutor.getInstance().execute(this::initVoiceEngine);
    }

    /**
     * 取消语音识别和播报
     */
    public void stopVoice(boolean isCallOnDraw) {
        AudioFocusManager.getInstance().setPlayingSound(false);
        AudioFocusManager.getInstance().setUnMute();
        deactivateVoice(isCallOnDraw);
        VoiceIntentManager.getInstance().clearIntentName();
        // 关闭录音机
        AudioRecorderManager.getInstance().stopSoundRecorder();
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        ExternalFeatureProxy2.getInstance().resetVoiceState();
        return modeSwitchCallbacks;
    }

    /**
     * 获取当前的包名
     * @return 包名
     */
    public Optional<String> getCurrentPackageName() {
        Optional<BaseAppInfo> optionalData = ExternalFeatureProxy2.getInstance().getCurrentAppInfo();
        if (optionalData.isPresent() && !TextUtils.isEmpty(optionalData.get().getPackageName())) {
            return Optional.ofNullable(optionalData.get().getPackageName());
        }
        return Optional.empty();
    }

    @Override
    public void onCallHook() {
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            FloatWindowManager.getInstance().onCallHook();
        }
    }

    @Override
    public void onCallRing() {
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            AssistantManager.getInstance().setStateWithoutIntent(0);
        } else {
            FloatWindowManager.getInstance().onCallRing();
        }
    }

    @Override
    public void onHangup() {
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            FloatWindowManager.getInstance().onHangup();
        }
    }

    /**
     * 获取当前的上下文
     * @return 获取的上下文
     */
    public Context getCurrentContext() {
        ModeName modeName = ExternalFeatureProxy2.getInstance().getCurrentModeName();
        DraleRiaLog.debug(TAG, "current mode name is " + modeName);
        return (modeName == ModeName.PHONE_ALONE) ? AppContext.getAppContext() :
                ExternalFeatureProxy2.getInstance().getCarModeContext(
                        ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark()
                ).orElseGet(AppContext::getAppContext);
    }

    /**
     * 查询语音引擎是否繁忙中
     * @return boolean 语音繁忙返回true，否则返回false
     */
    public boolean isVoiceBusy() {
        // 持续识别、通话、语音信息卡片展示或会话未空闲时视为繁忙
        return keepRecognizing
                || AudioFocusManager.getInstance().isInCallMode()
                || hasActiveVoiceView()
                || !SessionManager.getInstance().isDialogFinished();
    }

    /**
     * 判断指定应用是否支持语音搜索
     * @param packageName 指定应用的包名
     * @return 支持语音搜索返回 true
     */
    public boolean isVoiceSearchSupported(String packageName) {
        // Non-phone modes look the package up among car apps, phone mode among mobile media apps.
        // An unknown package gives false.
        Optional<BaseAppInfo> voiceDebugAppInfo = (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE)
                ? ExternalFeatureProxy2.getInstance().getAppByPackageName(packageName)
                : ExternalFeatureProxy2.getInstance().getMobileMediaAppByPackageName(packageName);
        return voiceDebugAppInfo.map(BaseAppInfo::isSupportVoiceSearch).orElse(false);
    }

    /**
     * 设置是否持续拉起录音，不需要关闭录音机
     * @param keepRecognizing 是否需要关闭录音机
     */
    public void setKeepRecognizing(boolean keepRecognizing) {
        this.keepRecognizing = keepRecognizing;
    }

    /**
     * 获取全局上下文
     * @return 上下文
     */
    public Context getAppContext() {
        // Used by createStartPlayer to load the start tone resource.
        return AppContext.getAppContext();
    }
}

/*
 * Fronts a text-to-speech engine chosen at init time (cloud, local or mixed) and routes its events
 * back to the client that asked for each utterance. A speak request records utteranceId → clientId
 * and the intent extras, so the listener's callbacks can find the client's registered Callback;
 * unmatched lookups fall back to a log-only pseudo callback. Text that arrives before the engine
 * is ready is cached and either spoken from onInit or failed by a 2-second init timer. When
 * registered with caller info, reporting is turned off and a 3-second idle timer (or a non-default
 * tone) destroys the instance and notifies the owning listener. Shared state is mostly changed
 * under lock, and engine init runs on the TTS connector thread.
 */
package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.decision.DsEventCallerAppinfo;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.Constants;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.TtsFaultReporter;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PluginUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.StringUtils;
import com.huawei.hiassistant.platform.base.util.TtsUtils;
import com.huawei.hiassistant.platform.base.util.UuidUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * TTS能力
 */
public class TtsAbilityProxy implements TtsAbilityInterface {
    private static final String TAG = "TtsAbilityProxy";

    /**
     * Engine in use; null until createTtsAbility finds an available engine, and replaced on each
     * doInitTtsEngine call.
     */
    private BaseTtsAbility ability; // TTS能力

    /**
     * Empty means nothing is in progress, and data/phoneme callbacks are dropped while it is
     * empty; set by textToSpeak and cleared by cancel, stop, completion, error with an id, and
     * destroy.
     */
    private String currentUtteranceId; // 当前播报的utteranceId
    /**
     * Set as soon as initEngine has been requested, not when the engine reports onInit;
     * textToSpeak checks ability.isInitFinish separately for the real readiness.
     */
    private boolean engineInitFinished; // TTS能力是否初始化完成

    /**
     * Text and intent held while init or rebinding is pending; a later request overwrites them, so
     * only the latest waiting text is spoken, and onInit or the init timer clears them.
     */
    private String cachedText;
    private Intent cachedIntent;

    /**
     * Filled on every speak request and only emptied by destroy; requests without a clientId extra
     * map to INTENTION_EXECUTOR.
     */
    private Map<String, String> utteranceClientIds = Collections.synchronizedMap(new HashMap<>()); // utteranceId - clientId

    /**
     * Registering again with the same clientId replaces the earlier callback.
     */
    private Map<String, Callback> callbacks = Collections.synchronizedMap(new HashMap<>()); // clientId - callback

    // utteranceId - bundle
    private volatile LinkedHashMap<String, Bundle> utteranceBundles = new FixedLinkedHashMap<>(20);

    /**
     * Starts true and is set false for good by the registerCallback overload with caller info;
     * when false, operation and fault reports are skipped, the idle-release timer is active and
     * textToSpeak skips its engineInitFinished check.
     */
    private boolean reportEnabled = true;

    /**
     * Read from the toneColor extra only when doInitTtsEngineWithTone creates an engine;
     * scheduleIdleRelease compares it with the default tone.
     */
    private int toneColor = Constants.Tts.DEFAULT_TONE_COLOR;

    /* 当前tts引擎对应的随机Id，用于丢弃非当前引擎的回调 */
    private volatile String ttsRandomId = "";

    /**
     * Taken from DsEventCallerAppinfo and passed back to the timeout listener so the owner knows
     * which instance to drop.
     */
    private String taskName;
    private MultiInstanceTimeoutListener timeoutListener; // 空闲超时监听器

    /**
     * 对象级锁
     */
    private final Object lock = new Object();

    /**
     * ttsBundle的锁
     */
    private final Object bundleLock = new Object();

    /**
     * The pseudo callback is built here and rebuilt by destroy and destroyEngine, so callbacks
     * never resolve to null.
     */
    public TtsAbilityProxy(MultiInstanceTimeoutListener timeoutListener) {
        KitLog.debug(TAG, "TtsAbilityProxy");
        this.timeoutListener = timeoutListener;
        pseudoCallback = createPseudoCallback();
    }

    /**
     * Owner notifications: onTimeout follows an idle destroy, ttsToneChanged follows a destroy
     * caused by a non-default tone color.
     */
    interface MultiInstanceTimeoutListener {
        void onTimeout(String taskName);
        void ttsToneChanged(String taskName);
    }

    @Override
    public void cancelDirectiveSpeak() {
        synchronized (lock) {
            // Only speech whose client is INTENTION_EXECUTOR (requested without a clientId extra)
            // is cancelled here; with no current utterance the lookup yields no client, so the
            // call is ignored too.
            if (!"INTENTION_EXECUTOR".equals(utteranceClientIds.get(currentUtteranceId))) {
                KitLog.info(TAG, "north speak,ignore this cancel");
                return;
            }
            cancelSpeak();
        }
    }

    @Override
    public void cancelSpeak() {
        // The pending report is sent before cancelling so the record is closed as result 1;
        // onCanceled is sent even when nothing was playing, going to the pseudo callback if no
        // client is mapped.
        synchronized (lock) {
            reportPendingTts();
            if (ability != null) {
                ability.cancel();
            }
            // tts取消，回调onCanceled
            getCallbackForUtterance(currentUtteranceId).onCanceled(buildUtteranceBundle(currentUtteranceId));
            if (reportEnabled) {
                OperationReportUtils.getInstance().getDelayTimeRecord().setCancelTtsTime(System.currentTimeMillis());
            }
            currentUtteranceId = "";
        }
    }

    @Override
    public void destroy() {
        // Full reset: besides the engine it drops every registered callback and utterance mapping,
        // so clients must register again, and it stops both timers. The idle timer's onFinish
        // calls this too.
        synchronized (lock) {
            reportPendingTts();
            if (ability != null) {
                ability.destroy();
            }
            engineInitFinished = false;
            pseudoCallback = createPseudoCallback();

            utteranceClientIds.clear();
            callbacks.clear();
            utteranceBundles.clear();

            initTimer.cancel();
            idleTimer.cancel();

            currentUtteranceId = "";
            cachedText = "";
            cachedIntent = null;
            KitLog.info(TAG, "destroy isInitTtsEngineFinished " + engineInitFinished);
        }
    }

    @Override
    public void destroyEngine(Intent options) {
        // Lighter than destroy: tears down the engine and clears the shared TTS contexts but keeps
        // registered callbacks, utterance mappings, cached text and timers.
        synchronized (lock) {
            reportPendingTts();
            VoiceKitSdkContext.getInstance().clearTtsContexts();
            if (ability != null) {
                ability.destroy();
            }
            engineInitFinished = false;
            pseudoCallback = createPseudoCallback();
            KitLog.info(TAG, "destroyEngine isInitTtsEngineFinished " + engineInitFinished);
            currentUtteranceId = "";
        }
    }

    @Override
    public void downloadTtsToneEngine(int[] src) {
        // Not synchronized; the outcome arrives through the listener's onDownloadTtsToneEngine.
        if (ability != null) {
            ability.downloadTtsToneEngine(src);
        }
    }

    @Override
    public void initTtsEngine(Intent intent) {
        // Runs on the TTS thread; this variant always throws away any existing engine and builds a
        // new one.
        AbilityConnectorThread.Tts.THREAD.post(() -> doInitTtsEngine(intent));
    }

    @Override
    public void initTtsEngine(Intent intent, Object callerInfo) {
        // callerInfo is not used here; the tone variant reuses an existing engine instead of
        // rebuilding it.
        AbilityConnectorThread.Tts.THREAD.post(() -> doInitTtsEngineWithTone(intent));
    }

    @Override
    public boolean isSpeaking() {
        // Unlocked read; false when no engine exists.
        if (ability != null) {
            return ability.isSpeaking();
        }
        return false;
    }

    @Override
    public boolean isTtsToneEngineExist(int toneColor) {
        if (ability != null) {
            return ability.isTtsToneEngineExist(toneColor);
        }
        return false;
    }

    @Override
    public void prepare() {
        synchronized (lock) {
            KitLog.debug(TAG, "prepare start");
            if (ability != null) {
                ability.prepare();
            }
        }
    }

    @Override
    public void registerCallback(Callback callback, String clientId) {
        if (callback == null) {
            KitLog.warn(TAG, "registerLister null");
            return;
        }
        callbacks.put(clientId, callback);
    }

    @Override
    public void registerCallback(Callback callback, String clientId, Object callerInfo) {
        if (callback == null) {
            KitLog.warn(TAG, "registerLister null");
            return;
        }
        // Switches this instance to the reporting-off mode that also enables idle release.
        reportEnabled = false;
        if ((callerInfo instanceof DsEventCallerAppinfo)) {
            taskName = ((DsEventCallerAppinfo)callerInfo).getTaskName();
        }
        callbacks.put(clientId, callback);
    }

    @Override
    public void stopSpeak() {
        // onTtsInterrupted and the result 1 report are sent only if the engine says it is
        // speaking, but the idle release is scheduled in every case.
        synchronized (lock) {
            if (isSpeaking()) {
                if (ability != null) {
                    ability.cancel();
                }
                // tts打断，回调onTtsInterrupted
                getCallbackForUtterance(currentUtteranceId).onTtsInterrupted(buildUtteranceBundle(currentUtteranceId));
                if (reportEnabled) {
                    OperationReportUtils.getInstance().getDelayTimeRecord().setCancelTtsTime(System.currentTimeMillis());
                    reportTtsRecord("1");
                }
            }
            scheduleIdleRelease();
            currentUtteranceId = "";
        }
    }

    /**
     * 播报文本
     *
     * @param text TTS播报的文本
     * @param utteranceId utteranceId
     * @param intent 参数
     */
    @Override
    public void textToSpeak(String text, String utteranceId, Intent intent) {
        // Order matters: the pending init timeout is cancelled first so it can't fail this new
        // request, and the utterance-to-client mapping and extras are stored before any early
        // return so even the error callbacks below reach the right client.
        synchronized (lock) {
            initTimer.cancel();
            cancelIdleTimer();
            String realUtteranceId = resolveUtteranceId(utteranceId, intent);
            String clientId = getClientId(intent);

            utteranceClientIds.put(realUtteranceId, clientId);
            utteranceBundles.put(realUtteranceId, SecureIntentUtil.getSecureIntentExtras(intent));
            KitLog.info(TAG, "tts for " + KitLog.getSecurityString(realUtteranceId) + " is allowed");
            currentUtteranceId = realUtteranceId;
            // Reached only in reporting mode; with reporting off the request falls through to the
            // engine readiness checks instead.
            if (!engineInitFinished && reportEnabled) {
                KitLog.info(TAG, "tts is not init");
                getCallbackForUtterance(realUtteranceId).onTtsError(
                    2, "tts is not init",
                    buildUtteranceBundle(realUtteranceId));
                return;
            }
            if (TextUtils.isEmpty(text)) {
                KitLog.error(TAG, "text is empty");
                getCallbackForUtterance(realUtteranceId).onTtsError(
                    2,
                    "text is null",
                    buildUtteranceBundle(realUtteranceId));
                scheduleIdleRelease();
                return;
            }

            // Engine missing or still starting: the text is cached and the 2000 ms init timer is
            // (re)started; onInit speaks the cache on success, otherwise the timer reports init
            // fail.
            if (ability == null || !ability.isInitFinish()) {
                KitLog.info(TAG, "textToSpeak init is not finish");
                cachedText = text;
                cachedIntent = intent;
                initTimer.start();
                return;
            }
            // Engine is ready but its service is unbound: the text is cached and a rebind
            // requested; no timer is started, so the text is spoken only if a later onInit finds
            // it.
            if (!ability.isTtsBind()) {
                cachedText = text;
                cachedIntent = intent;
                ability.reBindTtsService();
                return;
            }

            // Opens the operation record; its text hash is what reportPendingTts later checks to
            // know a report is still due.
            if (reportEnabled) {
                OperationReportUtils.getInstance().getTtsRecord()
                    .setTtsCommandStartTime(System.currentTimeMillis())
                    .setTextLength(String.valueOf(text.length()))
                    .setInteraction(String.valueOf(BusinessFlowId.getInstance().getInteractionId()))
                    .setDialogId(String.valueOf(BusinessFlowId.getInstance().getDialogId()))
                    .setSpeakTextHash(StringUtils.getStringSha256(text));
            }
            ability.textToSpeak(text, realUtteranceId, intent);
            // onTextToSpeak is sent after the text is handed to the engine, not when playback
            // starts (that is onTtsStart).
            getCallbackForUtterance(realUtteranceId).onTextToSpeak(buildUtteranceBundle(realUtteranceId));
        }
    }

    @Override
    public boolean isInitEngineFinished() {
        return engineInitFinished;
    }

    @Override
    public void initConnector() {
        KitLog.debug(TAG, "initConnector start");
    }

    //判断是否有要播放的tts内容
    private boolean hasCachedTts() {
        // All three are needed: text, the intent to speak it with, and the utterance id that
        // routes its callbacks.
        return !TextUtils.isEmpty(cachedText) && cachedIntent != null && !TextUtils.isEmpty(currentUtteranceId);
    }

    /**
     * A non-empty text hash means textToSpeak opened a record; it is closed as result 1 before the
     * engine is cancelled or destroyed.
     */
    private void reportPendingTts() {
        if (reportEnabled && !TextUtils.isEmpty(OperationReportUtils.getInstance().getTtsRecord().getSpeakTextHash())) {
            reportTtsRecord("1");
        }
    }

    // 默认回调，仅记录日志
    private Callback pseudoCallback;

    /**
     * Used for events with no utterance, such as init and download results; the first registered
     * of the three north-interface client ids wins, in the order checked, else the pseudo
     * callback.
     */
    private Callback getActiveCallback() {
        Callback cb = pseudoCallback;
        if (callbacks.containsKey("NORTH_INTERFACE")) {
            cb = callbacks.get("NORTH_INTERFACE");
        } else if (callbacks.containsKey("NORTH_INTERFACE_TTS_SDK_CLOUD")) {
            cb = callbacks.get("NORTH_INTERFACE_TTS_SDK_CLOUD");
        } else if (callbacks.containsKey("NORTH_INTERFACE_TTS_SDK")) {
            cb = callbacks.get("NORTH_INTERFACE_TTS_SDK");
        } else {
            KitLog.warn(TAG, "use pseudoCallback");
        }
        return cb;
    }

    // 初始化tts引擎的延迟任务定时器
    private CountDownTimer initTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // donothing
        }

        @Override
        public void onFinish() {
            // Fires 2000 ms after the last start unless onInit cancelled it; any text still cached
            // then fails with error type 1 and the cache is dropped.
            synchronized (lock) {
                if (hasCachedTts()) {
                    getCallbackForUtterance(currentUtteranceId).onTtsError(1,
                            "init fail", buildUtteranceBundle(currentUtteranceId));
                    scheduleIdleRelease();
                    cachedText = "";
                    cachedIntent = null;
                }
            }
        }
    };

    // 销毁TTS引擎的延迟任务定时器
    private CountDownTimer idleTimer = new CountDownTimer(3000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // do nothing, just wait for finish and then destroy and release
        }

        @Override
        public void onFinish() {
            // destroy takes the same lock again, which Java's reentrant monitors allow.
            synchronized (lock) {
                destroy();
            }
            // destroy is followed by onTimeout so the owner can drop this instance. It runs outside
            // lock, because the owner takes its own lock before this proxy's.
            if (timeoutListener != null) {
                timeoutListener.onTimeout(taskName);
            }
        }
    };

    /**
     * Stands in whenever no registered client matches, so callers can invoke callbacks without
     * null checks.
     */
    private Callback createPseudoCallback() {
        return new Callback() {
            @Override
            public void onCanceled(Bundle bundle) {
                KitLog.debug(TAG, "unexpected method call onCanceled()");
            }

            @Override
            public void onInit() {
                KitLog.debug(TAG, "unexpected method call onInit()");
            }

            @Override
            public void onPhonemeFinish(Bundle bundle, String phoneme) {
                KitLog.debug(TAG, "unexpected method call onPhonemeFinish()");
            }

            @Override
            public void onPhonemeProgress(Bundle bundle, String phoneme, int progress, String unitTxt) {
                KitLog.debug(TAG, "unexpected method call onPhonemeProgress()");
            }

            @Override
            public void onTtsDataFinish(Bundle bundle) {
                KitLog.debug(TAG, "unexpected method call onTtsDataFinish");
            }

            @Override
            public void onTtsDataProgress(Bundle bundle, byte[] byteArr, int length) {
                KitLog.debug(TAG, "unexpected method call onTtsDataProgress");
            }

            @Override
            public void onTtsError(int errorType, String errorReason, Bundle bundle) {
                KitLog.debug(TAG, "unexpected method call onTtsError()");
            }

            @Override
            public void onTtsFinish(Bundle bundle) {
                KitLog.debug(TAG, "unexpected method call onTtsFinish()");
            }

            @Override
            public void onTtsInterrupted(Bundle bundle) {
                KitLog.debug(TAG, "unexpected method call onTtsInterrupted()");
            }

            @Override
            public void onTtsProgressChanged(Bundle bundle, int progress) {
                KitLog.debug(TAG, "unexpected method call onTtsProgressChanged");
            }

            @Override
            public void onTtsStart(Bundle bundle) {
                KitLog.debug(TAG, "unexpected method call onTtsStart()");
            }
        };
    }

    /**
     * TTS引擎回调实现
     */
    class TtsListenerImpl implements TtsListenerInterface {
        private static final String TAG = "TtsListenerImpl";

        /**
         * The engine id current when this listener was made; onInit compares it with ttsRandomId
         * to drop events from an engine that has since been replaced.
         */
        private String randomId;
        TtsListenerImpl(String id) {
            randomId = id;
        }

        private void notifyInitError(Callback activeTtsCallback) {
            // Init failures carry an empty utterance id because no utterance is involved.
            activeTtsCallback.onTtsError(1, "init fail", buildUtteranceBundle(""));
        }

        // 初始化 完成
        @Override
        public void onInit(int result) {
            KitLog.info(TAG, "TTS onInit finish ,result:" + result);
            // The stale check and all cache handling run under lock so they can't interleave with
            // textToSpeak or the init timer.
            synchronized (lock) {
                // 非当次的callback丢弃
                if (!isSameTtsRandomId(randomId)) {
                    KitLog.info(TAG, "invalid tts callback");
                    return;
                }
                // Stopping the init timer here stops it from also failing the cached text;
                // scheduleIdleRelease arms the idle timer, which is cancelled again below if
                // cached text is about to be spoken.
                initTimer.cancel();
                scheduleIdleRelease();
                Callback activeTtsCallback = getActiveCallback();
                if (result == TextToSpeech.SUCCESS) {
                    Optional.ofNullable(activeTtsCallback).ifPresent(Callback::onInit);
                } else {
                    Optional.ofNullable(activeTtsCallback).ifPresent(cb -> this.notifyInitError(cb));
                }
                // On success the cached text is spoken under the current utterance id; on failure
                // its client gets error type 2, while the active callback already got type 1
                // above.
                if (hasCachedTts()) {
                    KitLog.debug(TAG, "hasCachedTts:{}", cachedText);
                    if (result == TextToSpeech.SUCCESS) {
                        if (ability != null) {
                            cancelIdleTimer();
                            ability.textToSpeak(cachedText, currentUtteranceId, cachedIntent);
                        }
                    } else {
                        getCallbackForUtterance(currentUtteranceId).onTtsError(2, "tts is not init",
                                buildUtteranceBundle(currentUtteranceId));
                    }
                }
                // The cache is cleared on every path so the same text can't be spoken twice by a
                // later onInit.
                cachedText = "";
                cachedIntent = null;
            }
        }

        // 下载音色引擎
        @Override
        public void onDownloadTtsToneEngine(int result, String voiceName) {
            // The bundle's errorMsg key carries the voice name, not an error message.
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", result);
            bundle.putString("errorMsg", voiceName);
            Callback activeTtsCallback = getActiveCallback();
            if (activeTtsCallback != null) {
                activeTtsCallback.onDownloadTtsToneEngine(bundle);
            }
        }

        // 音频格式变化
        @Override
        public void onFormatChange(String utteranceId, Bundle audioDataFormat) {
            // Routed by the engine's utterance id, with no check against the current utterance.
            Bundle bundle = new Bundle();
            bundle.putBundle("audioFormat", audioDataFormat);
            bundle.putString("utteranceId", utteranceId);
            getCallbackForUtterance(utteranceId).onFormatChange(utteranceId, bundle);
        }

        // 音素播报完成
        @Override
        public void onPhonemeFinish(String utteranceId, String phoneme) {
            // Unlocked handler; it reads currentUtteranceId as other threads may change it.
            KitLog.debug(TAG, String.format(Locale.ROOT, "onPhonemeFinish::%s", KitLog.getSecurityString(utteranceId)));
            if (TextUtils.isEmpty(currentUtteranceId)) {
                KitLog.error(TAG, "currentUtteranceId is empty ,ignore this callback");
                return;
            }

            // Prefix match: with current id abc, engine ids abc and abc_1 pass and xyz is dropped;
            // an empty engine id is taken to mean the current one, and the current id's bundle is
            // always used.
            if (TextUtils.isEmpty(utteranceId) || utteranceId.startsWith(currentUtteranceId)) {
                getCallbackForUtterance(currentUtteranceId)
                        .onPhonemeFinish(buildUtteranceBundle(currentUtteranceId), phoneme);
            }
        }

        // 音频播放数据携带的音频文本
        @Override
        public void onPhonemeProgress(String utteranceId, String phoneme, int progress, String originText) {
            KitLog.debug(TAG, String.format(Locale.ROOT, "onPhonemeProgress::%s#%s", progress, KitLog.getSecurityString(utteranceId)));
            if (TextUtils.isEmpty(currentUtteranceId)) {
                KitLog.error(TAG, "currentUtteranceId is empty ,ignore this callback");
                return;
            }

            if (TextUtils.isEmpty(utteranceId) || utteranceId.startsWith(currentUtteranceId)) {
                getCallbackForUtterance(currentUtteranceId)
                        .onPhonemeProgress(buildUtteranceBundle(currentUtteranceId), phoneme, progress, originText);
            }
        }

        // 播报完成调用
        @Override
        public void onTtsComplete(String utteranceId) {
            // Routed by the engine's id, yet currentUtteranceId is cleared even if that id differs
            // from it.
            KitLog.info(TAG, "TTS onTtsComplete");
            getCallbackForUtterance(utteranceId).onTtsFinish(buildUtteranceBundle(utteranceId));
            if (reportEnabled) {
                reportTtsRecord("2");
                OperationReportUtils.getInstance().getDelayTimeRecord().setTtsEndTime(System.currentTimeMillis());
            }
            scheduleIdleRelease();
            currentUtteranceId = "";
        }

        @Override
        public void onTtsDataFinish(String utteranceId) {
            KitLog.debug(TAG, String.format(Locale.ROOT, "onTtsDataFinish::%s", KitLog.getSecurityString(utteranceId)));
            if (TextUtils.isEmpty(currentUtteranceId)) {
                KitLog.error(TAG, "currentUtteranceId is empty ,ignore this callback");
                return;
            }

            if (TextUtils.isEmpty(utteranceId) || utteranceId.startsWith(currentUtteranceId)) {
                getCallbackForUtterance(currentUtteranceId)
                        .onTtsDataFinish(buildUtteranceBundle(currentUtteranceId));
            }
        }

        @Override
        public void onTtsDataProgress(String utteranceId, byte[] data, int length) {
            KitLog.debug(TAG, String.format(Locale.ROOT, "onTtsDataProgress::%s#%s", length, KitLog.getSecurityString(utteranceId)));
            if (TextUtils.isEmpty(currentUtteranceId)) {
                KitLog.error(TAG, "currentUtteranceId is empty ,ignore this callback");
                return;
            }

            if (TextUtils.isEmpty(utteranceId) || utteranceId.startsWith(currentUtteranceId)) {
                getCallbackForUtterance(currentUtteranceId)
                        .onTtsDataProgress(buildUtteranceBundle(currentUtteranceId), data, length);
            }
        }

        // 播报出错调用
        @Override
        public void onTtsError(int errorType, String errorReason, String utteranceId) {
            // Fault reporting happens before routing, so it also covers errors with no utterance
            // id.
            KitLog.warn(TAG, String.format(Locale.ROOT, "onTtsError::%s#%s", errorType, KitLog.getSecurityString(utteranceId)));
            if (reportEnabled) {
                TtsFaultReporter.getInstance().getFaultRecord().setErrorCode(errorType)
                        .setDescription(errorReason);
                TtsFaultReporter.getInstance().reportFault();
            }
            // With no utterance id the error goes to the current utterance's client, or the active
            // callback when idle, and returns early without the record report, idle scheduling or
            // clearing the current id.
            if (TextUtils.isEmpty(utteranceId)) {
                KitLog.info(TAG, "utteranceId is empty");
                Callback activeTtsCallback;
                if (TextUtils.isEmpty(currentUtteranceId)) {
                    KitLog.info(TAG, "currentUtteranceId is empty");
                    activeTtsCallback = getActiveCallback();
                } else {
                    activeTtsCallback = getCallbackForUtterance(currentUtteranceId);
                }

                if (activeTtsCallback != null) {
                    // The bundle is built from the empty id, so its utteranceId value is empty.
                    activeTtsCallback.onTtsError(errorType, errorReason, buildUtteranceBundle(utteranceId));
                }
                return;
            } else {
                getCallbackForUtterance(utteranceId)
                        .onTtsError(errorType, errorReason, buildUtteranceBundle(utteranceId));
            }
            // Only errors tied to an utterance close the operation record, as result 1.
            if (reportEnabled) {
                OperationReportUtils.getInstance().getTtsRecord().setErrorCode(String.valueOf(errorType));
                reportTtsRecord("1");
            }
            scheduleIdleRelease();
            currentUtteranceId = "";
        }

        // 播报音频数据的进度，配合上面的 onPhonemeProgress方法
        @Override
        public void onTtsProgressChanged(String utteranceId, int progress) {
            // The engine's id is only logged; progress is always reported for the current
            // utterance.
            KitLog.debug(TAG, String.format(Locale.ROOT, "onTtsProgressChanged::%s#%s", progress, KitLog.getSecurityString(utteranceId)));
            getCallbackForUtterance(currentUtteranceId)
                    .onTtsProgressChanged(buildUtteranceBundle(currentUtteranceId), progress);
        }

        // TTS播报开始
        @Override
        public void onTtsStart(String utteranceId, int color) {
            // The tone color the engine reports is added to the start bundle as toneColor.
            KitLog.info(TAG, "TTS onTtsStart");
            getCallbackForUtterance(utteranceId).onTtsStart(buildToneBundle(utteranceId, color));
            if (reportEnabled) {
                OperationReportUtils.getInstance().getTtsRecord().setTtsBroadCastStartTime(System.currentTimeMillis());
                OperationReportUtils.getInstance().getDelayTimeRecord().setTtsStartTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * Unlocked helper: records the mapping like textToSpeak so the error reaches the right client,
     * but leaves currentUtteranceId on the utterance already playing.
     */
    void ignoreRepeatedSpeak(String utteranceId, Intent intent, String resource) {
        String realUtteranceId = resolveUtteranceId(utteranceId, intent);
        String clientId = getClientId(intent);

        utteranceClientIds.put(realUtteranceId, clientId);
        utteranceBundles.put(realUtteranceId, SecureIntentUtil.getSecureIntentExtras(intent));
        // 重复tts
        KitLog.warn(TAG, "is already speaking, ignore " + KitLog.getSecurityString(realUtteranceId));
        getCallbackForUtterance(realUtteranceId).onTtsError(2,
            resource + " is already speaking",
            buildUtteranceBundle(realUtteranceId));
    }

    /**
     * An empty current id matches nothing, so events are dropped until an engine has been created;
     * the log says hashCode but prints the raw ids.
     */
    private boolean isSameTtsRandomId(String preTtsRandomId) {
        KitLog.info(TAG, "preTtsRandomId hashCode is " + preTtsRandomId + " , curTtsRandomId hashCode is " + ttsRandomId);
        return (!TextUtils.isEmpty(ttsRandomId)) && TextUtils.equals(ttsRandomId, preTtsRandomId);
    }

    // 上报信息
    private void reportTtsRecord(String result) {
        // This file passes 1 from cancel, stop, error and pending-report paths and 2 from normal
        // completion.
        OperationReportUtils.getInstance().getTtsRecord().setTtsBroadCastEndTime(System.currentTimeMillis());
        OperationReportUtils.getInstance().getTtsRecord().setIsTtsFinished(result);
        OperationReportUtils.getInstance().reportTtsRecord();
    }

    int getToneColor() {
        return this.toneColor;
    }

    /**
     * Always rebuilds: the old engine is destroyed first, and createTtsAbility picks a new random
     * id so the old listener's onInit is ignored.
     */
    private void doInitTtsEngine(Intent intent) {
        KitLog.info(TAG, "initTtsEngine start");
        synchronized (lock) {
            if (ability != null) {
                ability.destroy(); // 销毁
                ability = null;
                engineInitFinished = false;
            }
            createTtsAbility(intent);
            // Reached when the requested mode's engine is unavailable, e.g. ttsMode 3 without the
            // cloud SDK class; the active callback gets error type 1.
            if (ability == null) {
                // 没有可用的tts
                KitLog.error(TAG, "no tts sdk");
                Callback activeTtsCallback = getActiveCallback();
                if (activeTtsCallback != null) {
                    activeTtsCallback.onTtsError(1,
                            "init fail:no tts sdk", buildUtteranceBundle(""));
                }
                return;
            }
            // The init intent is stored before starting the engine, and engineInitFinished is set
            // without waiting for onInit.
            VoiceKitSdkContext.getInstance().setTtsParam("tts_init_params", intent);
            ability.initEngine(intent, reportEnabled);
            engineInitFinished = true;
            KitLog.info(TAG, "initTtsEngine isInitTtsEngineFinished " + engineInitFinished);
        }
    }

    // 空闲取消定时器
    private void cancelIdleTimer() {
        // Only instances with reporting off use idle release, matching scheduleIdleRelease.
        if (!reportEnabled) {
            idleTimer.cancel();
        }
    }

    // 销毁tts(tts音色变化就销毁)
    private void destroyOnToneChange() {
        // Called under lock from scheduleIdleRelease, so the owner is told of the tone change
        // while this proxy's lock is held.
        destroy();
        if (timeoutListener != null) {
            timeoutListener.ttsToneChanged(taskName);
        }
    }

    // 获取当前说话的id
    String getSpeakingUtteranceId() {
        // Empty unless the engine reports speaking, so a stale id is never returned after playback
        // ends.
        if (isSpeaking()) {
            return currentUtteranceId;
        }

        return "";
    }

    /**
     * Reuses an existing engine, and toneColor is read only when a new engine is created; a later
     * intent with another tone leaves it unchanged until destroy clears the engine.
     */
    private void doInitTtsEngineWithTone(Intent intent) {
        KitLog.info(TAG, "initTtsEngine start");
        synchronized (lock) {
            if (ability == null) {
                createTtsAbility(intent);
                // 获取音色
                toneColor = SecureIntentUtil.getSecureIntentInt(intent, "toneColor", Constants.Tts.DEFAULT_TONE_COLOR);
            } else {
                KitLog.info(TAG, "ttsAbility create already");
            }
            if (ability == null) {
                KitLog.error(TAG, "no tts sdk");
                Callback activeTtsCallback = getActiveCallback();
                if (activeTtsCallback != null) {
                    // Idle release is armed before the error so this instance is still released
                    // after a failed init.
                    scheduleIdleRelease();
                    activeTtsCallback.onTtsError(1,
                        "init fail:no tts sdk", buildUtteranceBundle(""));
                }
                return;
            }

            // 未初始化完成
            if (!engineInitFinished) {
                // initEngine runs once per engine; later calls skip it until destroy or
                // destroyEngine clears engineInitFinished.
                ability.initEngine(intent, reportEnabled);
            } else {
                KitLog.info(TAG, "ttsAbility initTtsEngineFinished success");
            }
            engineInitFinished = true;
            KitLog.info(TAG, "initTtsEngine isInitTtsEngineFinished " + engineInitFinished);
        }
    }

    /**
     * 创建TTS能力对象
     */
    private void createTtsAbility(Intent intent) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        // A missing ttsMode extra gives -1, which takes the default branch.
        int ttsMode = SecureIntentUtil.getSecureIntentInt(intent, "ttsMode", -1);
        KitLog.debug(TAG, "ttsMode is {}", ttsMode);
        boolean isSdkTtsExit = PluginUtil.hasClass("com.huawei.kit.tts.sdk.TTSCloudManager");
        boolean isAhTtsAvailable = TtsPluginChecker.isTtsPluginAvailable(context);
        // A new id is made before the listeners so each captures it; it changes even when no
        // engine is created, so a leftover listener is invalidated anyway.
        this.ttsRandomId = UUID.randomUUID().toString();
        // Mode 3 needs the cloud SDK class, modes 0 and 2 need the local plugin, and any other
        // mode prefers mixed, then cloud, then local; if the chosen engine is unavailable, ability
        // is left unchanged.
        switch (ttsMode) {
            case 3:
                if (isSdkTtsExit) {
                    ability = new CloudTtsAbility(context, new TtsListenerImpl(this.ttsRandomId));
                }
                break;
            case 0:
            case 2:
                if (isAhTtsAvailable) {
                    ability = new LocalTtsAbility(context, new TtsListenerImpl(this.ttsRandomId));
                }
                break;
            default:
                if (isSdkTtsExit && isAhTtsAvailable) {
                    ability = new MixedTtsAbility(context, new TtsListenerImpl(this.ttsRandomId));
                } else if (isSdkTtsExit) {
                    ability = new CloudTtsAbility(context, new TtsListenerImpl(this.ttsRandomId));
                } else if (isAhTtsAvailable) {
                    ability = new LocalTtsAbility(context, new TtsListenerImpl(this.ttsRandomId));
                } else {
                    KitLog.error(TAG, "no tts sdk");
                }
                break;
        }
    }

    private String getClientId(Intent intent) {
        String clientId;

        // Requests without a clientId extra, or with no intent, are treated as INTENTION_EXECUTOR
        // speech, which cancelDirectiveSpeak may cancel.
        if (intent != null && intent.hasExtra("clientId")) {
            KitLog.debug(TAG, "valid clientId");
            clientId = SecureIntentUtil.getSecureIntentString(intent, "clientId");
        } else {
            clientId = "INTENTION_EXECUTOR";
        }
        return clientId;
    }

    /**
     * Two lookups: utterance id to client id, then client id to callback; a miss at either step
     * gives the pseudo callback.
     */
    private Callback getCallbackForUtterance(String utteranceId) {
        Callback cb;
        String clientId = utteranceClientIds.get(utteranceId);
        cb = callbacks.get(clientId);
        if (cb == null) {
            KitLog.error(TAG, "callback is null");
            cb = pseudoCallback;
        }

        return cb;
    }

    private void scheduleIdleRelease() {
        // Reporting mode never releases. Otherwise the default tone (re)starts the 3000 ms idle
        // timer, after which destroy and onTimeout run, and any other tone destroys at once and
        // sends ttsToneChanged.
        if (!reportEnabled) {
            if (toneColor == TtsUtils.getDefaultTtsTone()) {
                idleTimer.start();
            } else {
                idleTimer.cancel();
                destroyOnToneChange();
            }
        }
    }

    private Bundle buildUtteranceBundle(String utteranceId) {
        // Unknown ids, including the empty id, get a new empty Bundle; stored extras are reused.
        Bundle bundle = Optional.ofNullable(utteranceBundles.get(utteranceId)).orElse(new Bundle());
        // bundle may be accessed on multiple threads
        synchronized (bundleLock) {
            // The stored bundle itself receives the utteranceId key, under bundleLock, and a deep
            // copy is returned so callers can add keys without touching the stored one.
            bundle.putString("utteranceId", utteranceId);
            // 返回深拷贝，避免并发修改同一对象
            return bundle.deepCopy();
        }
    }

    private Bundle buildToneBundle(String utteranceId, int color) {
        // The returned copy belongs to the caller, so adding toneColor leaves the stored extras
        // untouched.
        Bundle bundle = buildUtteranceBundle(utteranceId);
        bundle.putInt("toneColor", color);
        return bundle;
    }

    /**
     * Precedence: the argument, then the intent's utteranceId extra, then a generated id; e.g. an
     * empty argument with an extra of u1 gives u1, and no argument and no intent gives a new id.
     */
    private String resolveUtteranceId(String utteranceId, Intent intent) {
        String realUtteranceId;
        if (!TextUtils.isEmpty(utteranceId)) {
            realUtteranceId = utteranceId;
        } else if (intent == null) {
            realUtteranceId = UuidUtils.getUuid();
        } else {
            realUtteranceId = SecureIntentUtil.getSecureIntentString(intent, "utteranceId");
            // generate uuid if there's no provided utteranceId
            if (TextUtils.isEmpty(realUtteranceId)) {
                realUtteranceId = UuidUtils.getUuid();
            }
        }
        return realUtteranceId;
    }
}

/*
 * Connects a speech listener to an on-device text-to-speech service through TTSAPIMulService,
 * covering binding, engine initialisation, speaking, stopping, tone-engine downloads and teardown.
 * initEngine creates the service and either initialises at once or binds and waits for a bind
 * event. That event arrives through TtsCallbackHandler, is re-posted to a callback thread and
 * reaches handleEvent, which runs initTtsEngine; speaking is refused until initTtsEngine sets
 * initSuccess. Depending on the PropertyUtil version check, the whole text goes to the service in
 * one doSpeak call, or it is queued in a SpeakTask2 where SSML can mix spoken text with audio
 * files played by MediaPlayer. Service and player callbacks drive that queue forward, and the
 * reportEnabled flag decides whether operation and fault records are filled and changes some
 * stream-type and error-reporting defaults.
 */
package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiai.tts.sdk.TTSAPIMulService;
import com.huawei.hiai.tts.sdk.TtsCallback;
import com.huawei.hiai.tts.sdk.bean.VoiceResResult;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.northinterface.Constants;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.TtsFaultReporter;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PluginUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.WhiteboxCipher;
import com.huawei.hiassistant.platform.base.util.voice.CheckFeatureUtil;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LocalTtsAbility extends BaseTtsAbility {
    private static final String TAG = "LocalTtsAbility";

    /**
     * Each initEngine call replaces this proxy with a new instance, and it stays null until the
     * first call, so most methods check it for null before use.
     */
    private TTSAPIMulService ttsService;
    private TtsCallbackHandler callback;
    /**
     * initFinished turns true once doInit has returned, whatever its result, while initSuccess
     * turns true only when doInit returned 100. initTtsEngine can run on the callback thread while
     * callers read these flags, so they are atomic.
     */
    private AtomicBoolean initSuccess = new AtomicBoolean(false);
    private AtomicBoolean initFinished = new AtomicBoolean(false);
    private Context context;
    private TtsListenerInterface listener;
    /**
     * Only the queued speaking path creates this task; on the direct path it stays null, so cancel
     * and isSpeaking query the service itself.
     */
    private SpeakTask2 speakTask;
    /**
     * Runs message 17, which advances the speak queue after a spoken text item finishes; handler
     * stays null if the thread's looper could not be obtained.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Both are set only in initTtsEngine, after initOnAppStart succeeds; before that the audio
     * focus helpers receive nulls.
     */
    private AudioManager audioManager;
    private AudioFocusLogListener audioFocusRequest;
    /**
     * Kept so buildInitIntent can still read ttsMode and language when initialisation happens
     * later, after the bind event.
     */
    private Intent engineIntent;
    /**
     * Chooses between the overloads of stop, release, isSpeaking and prepare-related calls that
     * take extraIntent and the plain ones.
     */
    private boolean multiInstanceSupported = false;
    private String callerPackage;
    /**
     * Overwritten by applyToneColor during init with either the configured tone or the default,
     * and passed to onSpeechStart and onTtsStart.
     */
    private int toneColor = CommonDataUtil.getDefaultToneColor();
    /**
     * When false, operation and fault records are skipped, the default stream becomes
     * STREAM_MUSIC, speaker comes from the caller's intent on multi-instance services, and failed
     * doSpeak results are reported to the listener.
     */
    private boolean reportEnabled = true;
    /**
     * Carries taskName and packageName to identify this caller on a multi-instance service; it is
     * merged into the init and speak intents and passed to stop, release and isSpeaking.
     */
    private Intent extraIntent = null;

    /**
     * With a null context this returns before creating the callback and handler thread, so both
     * stay null and initEngine must not be used on such an instance.
     */
    LocalTtsAbility(Context context, TtsListenerInterface listener) {
        KitLog.debug(TAG, "Enter LocalTtsAbility");
        if (context == null) {
            KitLog.warn(TAG, "need context not null! ");
            return;
        }
        this.context = context;
        this.listener = listener;
        callback = new TtsCallbackHandler();
        initHandler();
    }

    @Override
    void cancel() {
        KitLog.info(TAG, "enter cancel");
        if (isSpeaking()) {
            if (speakTask != null) {
                speakTask.stopSpeaking();
            } else {
                stopTtsService();
                abandonAudioFocus(audioManager, audioFocusRequest);
            }
        }
        resetSpeakTask();
    }

    @Override
    void destroy() {
        KitLog.info(TAG, "enter destroy");
        initSuccess.set(false);
        if (speakTask != null) {
            speakTask.destroyPlayer();
        }
        if (ttsService != null) {
            if (!ttsService.isBind()) {
                KitLog.error(TAG, "tts service has destroyed");
            } else {
                releaseTtsService();
                ttsService.destroy();
            }
        }
        abandonAudioFocus(audioManager, audioFocusRequest);
        audioFocusRequest = null;
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    void downloadTtsToneEngine(int[] toneTypes) {
        KitLog.info(TAG, "downloadTtsToneEngine");
        if (toneTypes == null) {
            KitLog.warn(TAG, "toneTypes null");
            return;
        }
        if (ttsService == null) {
            KitLog.warn(TAG, "ttsService is null");
            return;
        }
        // {3} uses downloadTargetEngine with one name, while {3, 7} builds a two-name list for
        // downloadTargetEngines; an empty array also takes the list branch, with an empty list.
        if (toneTypes.length == 1 ) {
            KitLog.debug(TAG, "only download one Tts Tone Engine : " + toneTypes[0]);
            String engineName = toneEngineName(toneTypes[0]);
            ttsService.downloadTargetEngine(engineName);
        } else {
            List<String> targetEngines = new ArrayList<>();
            for (int i = 0; i < toneTypes.length; i++) {
                KitLog.debug(TAG, "downloadTtsToneEngine : " + toneTypes[i]);
                targetEngines.add(toneEngineName(toneTypes[i]));
            }
            ttsService.downloadTargetEngines(targetEngines);
        }
    }

    @Override
    void initEngine(Intent intent) {
        super.initEngine(intent);
        KitLog.info(TAG, "enter initEngine");
        engineIntent = intent;
        if (listener == null) {
            KitLog.error(TAG, "BaseTtsListener can't be null");
            return;
        }
        multiInstanceSupported = isMultiInstanceSupported();
        callerPackage = SecureIntentUtil.getSecureIntentString(engineIntent, "packageName");
        String taskName = SecureIntentUtil.getSecureIntentString(engineIntent, "taskName");
        // extraIntent is built only when the caller passed both taskName and packageName and the
        // multi-instance check passed.
        if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(callerPackage) && multiInstanceSupported) {
            extraIntent = new Intent();
            extraIntent.putExtra("taskName", taskName);
            extraIntent.putExtra("packageName", callerPackage);
        }

        // Cleared before the new service is created so isInitFinish reports false until
        // initTtsEngine runs for this instance.
        initFinished.set(false);
        ttsService = new TTSAPIMulService(context, callback, -1);
        // If already bound, initialisation runs now; otherwise the bind outcome arrives as an
        // event with method id 1000, and event type 10 then calls initTtsEngine.
        if (ttsService.isBind()) {
            initTtsEngine();
        } else {
            // 绑定tts引擎
            ttsService.bindTtsService();
        }
    }

    @Override
    boolean isSpeaking() {
        KitLog.info(TAG, "enter isSpeaking");
        if (!initSuccess.get()) {
            KitLog.warn(TAG, "not init");
            return false;
        }
        if (speakTask != null) {
            return speakTask.isSpeakingNow();
        }
        return isTtsServiceSpeaking();
    }

    @Override
    boolean isTtsBind() {
        if (ttsService == null) {
            KitLog.warn(TAG, "ttsService is null");
            return false;
        }
        return ttsService.isBind();
    }

    @Override
    boolean isTtsToneEngineExist(int toneColor) {
        KitLog.info(TAG, "enter isTtsToneEngineExist");
        if (toneColor == Constants.Tts.DEFAULT_TONE_COLOR) {
            KitLog.info(TAG, "toneColor is preset no need check exist");
            return true;
        }
        boolean result = false;
        if (ttsService != null) {
            String engineName = toneEngineName(toneColor);
            result = ttsService.isEngineExist(engineName);
        }
        KitLog.debug(TAG, "{} isTtsToneEngineExist : {}", toneColor, result);
        return result;
    }

    @Override
    void prepare() {
        KitLog.info(TAG, "enter prepare");
        if (ttsService != null) {
            ttsService.prepare(extraIntent);
        }
    }

    @Override
    void reBindTtsService() {
        if (ttsService != null) {
            KitLog.info(TAG, "ttsService, TTS_PLUGIN_ON_BIND_DISCONNECTED unBind");
            initFinished.set(false);
            initSuccess.set(false);
            ttsService.bindTtsService();
        }
    }

    @Override
    void textToSpeak(String text, String utteranceId, Intent intent) {
        KitLog.debug(TAG, "enter textToSpeak text :" + text + " utteranceId " + utteranceId);

        if (reportEnabled) {
            OperationReportUtils.getInstance().getTtsRecord().setOda("1");
        }

        if (ttsService == null || !initSuccess.get()) {
            KitLog.warn(TAG, "ttsService is null");
            Optional.ofNullable(listener).ifPresent(l ->
                    notifyUnavailable(utteranceId, l));
            return;
        }

        // Stream type comes from the intent's streamType extra, falling back to getStreamType when
        // reporting is on and to STREAM_MUSIC when it is off.
        boolean isSaveTtsData = SecureIntentUtil.getSecureIntentBoolean(intent, "isSaveTtsData", false);
        ttsService.setIsSaveTtsData(isSaveTtsData);
        int currentStreamType;
        if (reportEnabled) {
            currentStreamType = SecureIntentUtil.getSecureIntentInt(intent, "streamType", getStreamType());
        } else {
            currentStreamType = SecureIntentUtil.getSecureIntentInt(intent, "streamType", AudioManager.STREAM_MUSIC);
        }
        Intent gIntent = buildSpeakIntent(intent, utteranceId, currentStreamType);
        if (reportEnabled) {
            OperationReportUtils.getInstance().getTtsRecord().setToneColor(toneColor).setTts("local");
        }
        // On this branch the whole text, including any SSML, is handed to the service in one
        // doSpeak call after requesting audio focus for the chosen stream.
        if (PropertyUtil.isGreaterThanEmuiEleven()) {
            requestAudioFocus(audioManager, audioFocusRequest, currentStreamType);
            int resultCode = ttsService.doSpeak(text, gIntent);
            KitLog.info(TAG, "doSpeak result :" + (resultCode == 100));
            notifySpeakError(resultCode, "speak fail", utteranceId);
        } else {
            // A new queue is built only when none exists or the previous one is drained; otherwise
            // this text is not queued, and the existing queue is relabelled with the new utterance
            // id, stream and intent and advanced by one item.
            if (speakTask == null || speakTask.isTaskQueueEmpty()) {
                speakTask = createSpeakTask(text, intent, utteranceId);
            }
            // createSpeakTask can return null when SSML parsing yields no speak tag, in which case
            // nothing is spoken here.
            if (speakTask != null) {
                speakTask.setUtteranceId(utteranceId);
                speakTask.setStreamType(SecureIntentUtil.getSecureIntentInt(intent, "streamType", currentStreamType));
                speakTask.setSpeakIntent(gIntent);
                speakTask.playNextTask();
            }
        }
    }

    /**
     * Needs both the base class's isSupportMultiInstance and a tts plugin version code of at least
     * 1000032234; either failing keeps single-instance calls.
     */
    private boolean isMultiInstanceSupported() {
        if (!isSupportMultiInstance()) {
            KitLog.info(TAG, "app no support multi");
            return false;
        }
        int hiAiPlugCode = PluginUtil.getHiAiPluginVersionCode(context, "tts");
        // tts插件
        if (hiAiPlugCode < 1000032234) {
            KitLog.info(TAG, "tts no support multi");
            return false;
        }
        KitLog.info(TAG, "support multi");
        return true;
    }

    private void stopTtsService() {
        if (ttsService == null) {
            KitLog.warn(TAG, "[stop]ttsService not exist!");
            return;
        }
        if (multiInstanceSupported) {
            ttsService.doSpeakStop(extraIntent);
        } else {
            ttsService.doSpeakStop();
        }
    }

    private void releaseTtsService() {
        if (ttsService == null) {
            KitLog.warn(TAG, "[release]ttsService not exist!");
            return;
        }
        if (multiInstanceSupported) {
            ttsService.doRelease(extraIntent);
        } else {
            ttsService.doRelease();
        }
    }

    private boolean isTtsServiceSpeaking() {
        if (ttsService == null) {
            KitLog.warn(TAG, "[isSpeaking]ttsService not exist!");
            return false;
        } else {
            return multiInstanceSupported ? ttsService.isSpeaking(extraIntent) : ttsService.isSpeaking();
        }
    }

    /**
     * Holds the trimmed src of an SSML audio tag so the queue can tell audio items from String
     * text items.
     */
    private static class AudioTag {
        private String src;

        AudioTag(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }
    }

    /**
     * Receives service callbacks and forwards them to the BaseTtsAbility handlers with this
     * ability's listener, audio manager and focus request.
     */
    private class TtsCallbackHandler extends TtsCallback {

        @Override
        public void onError(String utteranceId, String errorInfo) {
            LocalTtsAbility.this.onError(listener, utteranceId, errorInfo, audioManager, audioFocusRequest);
        }

        @Override
        public void onProgress(String utteranceId, byte[] data, int progress) {
            // The listener gets its own copy of the audio bytes, so later reuse of the service's
            // buffer cannot change data already delivered.
            byte[] newData = data != null ? data.clone() : null;
            onTtsDataProgress(utteranceId, newData, progress, listener);
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            KitLog.info(TAG, "enter onSpeechFinish");

            // While queued items remain, finishing one text item posts message 17 and returns
            // without telling the listener; the utterance finish is reported only when the queue
            // is empty or no handler exists, after clearing the queue.
            if (speakTask != null) {
                if (speakTask.isTaskQueueEmpty() || handler == null) {
                    speakTask.clearTasks();
                } else {
                    handler.obtainMessage(17).sendToTarget();
                    return;
                }
            }

            LocalTtsAbility.this.onSpeechFinish(utteranceId, listener, audioManager, audioFocusRequest);
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            // Marking the queue started stops playAudio from firing onTtsStart a second time when
            // a later audio item in the same utterance begins.
            if (speakTask != null && !speakTask.isStarted()) {
                speakTask.setStarted(true);
            }

            int toneColorId = toneColor;
            KitLog.debug(TAG, "toneColor : " + toneColorId + " utteranceId" + " : " + utteranceId);
            LocalTtsAbility.this.onSpeechStart(utteranceId, toneColorId, listener);
        }

        @Override
        public void onEvent(int eventType, Bundle event) {
            // Events are re-posted to the shared callback thread, so initTtsEngine and download
            // handling run there rather than on the binder thread.
            AbilityConnectorThread.TtsCallback.THREAD.post(() -> dispatchEvent(eventType, event));
        }

        private void dispatchEvent(int eventType, Bundle event) {
            KitLog.info(TAG, "eventType is " + eventType);
            if (event != null) {
                // The class loader must be set before reading the bundle so parcelables such as
                // VoiceResResult can be unmarshalled.
                event.setClassLoader(getClass().getClassLoader());
                int methodId = SecureIntentUtil.getSecureBundleInt(event, "method_id", -1);
                KitLog.info(TAG, "onEvent, methodId = " + methodId);
                handleEvent(methodId, eventType, event);
            }
        }

        @Override
        public void onFinish(String utteranceId) {
            onTtsDataFinish(utteranceId, listener);
        }

        @Override
        public void onFormatChange(String utteranceId, Bundle bundle) {
            LocalTtsAbility.this.onFormatChange(utteranceId, bundle, listener);
        }

        /**
         * Tts音频播放进度回调
         *
         * @param utteranceId uId
         * @param progress    进度
         */
        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
            LocalTtsAbility.this.onSpeechProgressChanged(utteranceId, progress, listener);
        }
    }

    /**
     * Plays one utterance as a sequence of items, one at a time; each item ends through a service
     * or MediaPlayer callback that calls playNextTask again.
     */
    private class SpeakTask2 {
        /**
         * Holds String text items and AudioTag items in the order they appeared in the text or
         * SSML.
         */
        private final Queue<Object> taskQueue = new LinkedList<>();
        private MediaPlayer mediaPlayer;
        /**
         * playing is true only while MediaPlayer plays an audio item; stopped is set by
         * stopSpeaking so a later empty poll does not report a finish; started makes onTtsStart
         * fire once per utterance.
         */
        private boolean playing;
        private boolean stopped;
        private boolean started;
        private String utteranceId;
        private int streamType;
        private Intent speakIntent;

        void setUtteranceId(String utteranceId) {
            this.utteranceId = utteranceId;
        }

        void setStreamType(int streamType) {
            this.streamType = streamType;
        }

        void setSpeakIntent(Intent intent) {
            this.speakIntent = intent;
        }

        /**
         * Does not touch stopped or mediaPlayer, so a player that is still playing keeps running
         * until it completes or is stopped.
         */
        void clearTasks() {
            taskQueue.clear();
            playing = false;
            started = false;
        }

        void addTask(Object task) {
            try {
                taskQueue.offer(task);
            } catch (IllegalArgumentException e) {
                KitLog.error(TAG, "IllegalArgumentException!");
            }
        }

        void setStarted(boolean started) {
            this.started = started;
        }

        /**
         * Takes the next item and clears stopped, since a new item means playback resumed; text
         * goes to doSpeak after preprocessing and audio goes to MediaPlayer.
         */
        void playNextTask() {
            Object task = taskQueue.poll();
            if (task != null) {
                stopped = false;
                requestAudioFocus(audioManager, audioFocusRequest, streamType);
                if (task instanceof String) {
                    // 启动播放
                    if (ttsService != null) {
                        int resultCode = ttsService.doSpeak(preprocessText((String) task), speakIntent);
                        KitLog.debug(TAG, "doSpeak result :" + (resultCode == 100));
                        notifySpeakError(resultCode, "speak fail", utteranceId);
                    } else {
                        KitLog.warn(TAG, "[doSpeak] ttsService not exist!");
                        listener.onTtsError(1, "TTS service is null", utteranceId);
                    }
                } else if (task instanceof AudioTag) {
                    KitLog.debug(TAG, "Speak audio");
                    //音频播放
                    playAudio((AudioTag) task);
                } else {
                    KitLog.warn(TAG, "unsupported Tag!");
                }
            } else {
                // An empty queue after stopSpeaking returns silently; otherwise the queue is reset
                // and the utterance finish is reported once.
                if (stopped) {
                    KitLog.warn(TAG, "[doSpeak] speakTask is stopped!");
                    return;
                }
                KitLog.info(TAG, "[doSpeak] speakTask is empty!");
                clearTasks();
                onSpeechFinish(utteranceId, listener, audioManager, audioFocusRequest);
            }
        }

        /**
         * True when either an audio item is playing or the service reports speech, covering both
         * item kinds.
         */
        boolean isSpeakingNow() {
            boolean isSpeaking = isTtsServiceSpeaking();
            return playing || isSpeaking;
        }

        boolean isStarted() {
            return started;
        }

        boolean isTaskQueueEmpty() {
            return taskQueue.isEmpty();
        }

        /**
         * Sets stopped before halting, so the next empty poll stays silent, then stops the player,
         * the service and audio focus.
         */
        public void stopSpeaking() {
            KitLog.debug(TAG, "SpeakTask stop");
            stopped = true;
            if (mediaPlayer != null) {
                if (playing) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            stopTtsService();
            abandonAudioFocus(audioManager, audioFocusRequest);
        }

        /**
         * Unlike stopSpeaking this leaves stopped and the service alone; destroy releases the
         * service separately.
         */
        public void destroyPlayer() {
            KitLog.debug(TAG, "SpeakTask destroy");
            if (mediaPlayer != null) {
                if (playing) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            abandonAudioFocus(audioManager, audioFocusRequest);
        }

        @Override
        public String toString() {
            // Lists the remaining text items and audio src values separated by spaces, for example
            // "hello a.mp3 ".
            StringBuilder speakDetail = new StringBuilder(0);
            for (Object task : taskQueue) {
                if (task instanceof String) {
                    String textTask = (String) task;
                    speakDetail.append(textTask).append(" ");
                } else if (task instanceof AudioTag) {
                    AudioTag audioTask = (AudioTag) task;
                    speakDetail.append(audioTask.getSrc()).append(" ");
                } else {
                    KitLog.warn(TAG, "other type");
                }
            }

            return "SpeakTask{" +
                    "speakDetail=" + speakDetail.toString() +
                    ", streamType=" + streamType +
                    '}';
        }

        /**
         * Only the first matching rule applies: "Turn on WLAN" becomes "Turn on w lan", while
         * "WLAN and SIM" becomes "w lan and SIM". Pause tags are stripped afterwards in every
         * case.
         */
        private String preprocessText(String text) {
            if (!TextUtils.isEmpty(text)) {
                if (text.contains("WLAN")) {
                    text = text.replace("WLAN", "w lan");
                } else if (text.contains("SIM")) {
                    text = text.replace("SIM", "sim");
                } else {
                    KitLog.debug(TAG, "text not contains special content,so no need process it.");
                }
            }
            String ttsText = stripPauseTags(text);
            KitLog.debug(TAG, "after process,Text:{}", ttsText);
            return ttsText;
        }

        private String stripPauseTags(String ttsText) {
            if (!TextUtils.isEmpty(ttsText)) {
                // [p数字] 与 [n数字] 标签替换为逗号(,)
                String regex = "(\\[p\\d+\\])|(\\[n\\d\\])";
                ttsText = ttsText.replaceAll(regex, ",");
            }
            return ttsText;
        }

        /**
         * Used when the data source cannot be set: drops the player and the rest of the queue,
         * releases focus and reports error code 2 for the current utterance.
         */
        private void failAudioSource() {
            mediaPlayer.release();
            mediaPlayer = null;
            resetSpeakTask();
            abandonAudioFocus(audioManager, audioFocusRequest);
            notifyTtsError("MediaPlayer play error", utteranceId);
        }

        //播放音频
        private void playAudio(AudioTag audioTask) {
            // The prepared, completion and error listeners decide what happens next, so this
            // method returns before any audio plays.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(streamType);
            try {
                mediaPlayer.setDataSource(audioTask.getSrc());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        KitLog.debug(TAG, "onPrepared");
                        // The first item to start an utterance, whether audio here or text in
                        // onSpeechStart, triggers onTtsStart with the current tone.
                        mediaPlayer.start();
                        playing = true;
                        //播放音频时，需要回调开始播放
                        if (!started) {
                            started = true;
                            if (listener != null) {
                                listener.onTtsStart(utteranceId, toneColor);
                            }
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        KitLog.debug(TAG, "onCompletion");
                        // Completion releases the player and moves on, so the next item or the
                        // finish report follows each audio file.
                        playing = false;
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playNextTask();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        KitLog.debug(TAG, "onError what: " + what + ", extra: " + extra);
                        //发生错误时，丢弃所有播放任务
                        mp.release();
                        mediaPlayer = null;
                        resetSpeakTask();
                        abandonAudioFocus(audioManager, audioFocusRequest);
                        if (listener != null) {
                            listener.onTtsError(2, "MediaPlayer play error", utteranceId);
                        }
                        return true;
                    }
                });
            } catch (IllegalArgumentException e) {
                KitLog.error(TAG, "[playAudio] IllegalArgumentException!");
                failAudioSource();
            } catch (IOException e) {
                KitLog.error(TAG, "[playAudio] IOException!");
                failAudioSource();
            }
        }
    }

    /**
     * For "<speak>Hi<audio src='a.mp3'/>bye</speak>" the queue becomes "Hi", AudioTag a.mp3,
     * "bye". On a parse error the listener is told, and any task built before the failure is still
     * returned.
     */
    private SpeakTask2 parseSsmlTask(String text, String utteranceId) {
        SpeakTask2 speakTask = null;
        try (InputStream is = new ByteArrayInputStream(text.getBytes("UTF-8"))) {
            XmlPullParser parser = null;
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                // Starting processing based on the event
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A speak tag starts a fresh task, replacing any earlier one, and an audio
                        // tag with no task or no src makes the task null, dropping what was
                        // queued.
                        speakTask = parseSsmlTag(tagName, parser, speakTask).orElse(null);
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        if (speakTask != null && !TextUtils.isEmpty(value)) {
                            speakTask.addTask(value);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (UnsupportedEncodingException e) {
            KitLog.error(TAG, "[parseSsmlSpeakTask] UnsupportedEncodingException!");
            notifyTtsError("UnsupportedEncodingException", utteranceId);
        } catch (XmlPullParserException e) {
            KitLog.error(TAG, "[parseSsmlSpeakTask] XmlPullParserException!");
            notifyTtsError("XmlPullParserException", utteranceId);
        } catch (IOException e) {
            KitLog.error(TAG, "[parseSsmlSpeakTask] IOException!");
            notifyTtsError("IOException", utteranceId);
        }
        return speakTask;
    }

    /**
     * Tags other than speak and audio are logged and leave the task unchanged, so their text
     * content is still queued by the TEXT case.
     */
    private Optional<SpeakTask2> parseSsmlTag(String tagName, XmlPullParser parser, SpeakTask2 tempSpeakTask) {
        if ("speak".equals(tagName)) {
            tempSpeakTask = new SpeakTask2();
        } else if ("audio".equals(tagName)) {
            String src = parser.getAttributeValue(null, "src");
            KitLog.debug(TAG, "[parseSsmlSpeakTask] src: {}", src);
            if (tempSpeakTask == null || src == null) {
                KitLog.warn(TAG, "[parseSsmlSpeakTask] speakTask or src is null!");
                return Optional.empty();
            }
            src = src.trim();
            if (!TextUtils.isEmpty(src)) {
                tempSpeakTask.addTask(new AudioTag(src));
            }
        } else {
            KitLog.warn(TAG, "[parseSsmlSpeakTask] tagName is error!");
        }
        return Optional.ofNullable(tempSpeakTask);
    }

    /**
     * A tone of 7 maps to "tts_china_7_resid_group"; the same name is used for existence checks
     * and downloads.
     */
    private String toneEngineName(int toneColor) {
        return "tts_china_" + toneColor + "_resid_group";
    }

    /**
     * Method id 1000 carries bind results: type 10 starts initialisation, types 12 and 13 are only
     * logged, and any other type reports onInit(1). Method id 1008 carries download results: types
     * 1 and -2 go to handleDownloadResult, 100 reports the start, and other types report failure.
     */
    private void handleEvent(int methodId, int eventType, Bundle event) {
        switch (methodId) {
            case 1000:
                if (eventType == 10) {
                    KitLog.info(TAG, "doEventWithMethodId, bindTtsService success.");
                    initTtsEngine();
                } else if (eventType == 13) {
                    KitLog.info(TAG, "tts plugin download start");
                } else if (eventType == 12) {
                    KitLog.info(TAG, "doEventWithMethodId, TTS_PLUGIN_ON_BIND_DISCONNECTED.");
                } else {
                    KitLog.info(TAG, "doEventWithMethodId, bindTtsService failed, error code = " + eventType);
                    if (listener != null) {
                        listener.onInit(1);
                    }
                }
                break;
            case 1008:
                // 返回下载的结果 和 引擎名称
                if (eventType == 1 || eventType == -2) {
                    KitLog.info(TAG, "download success");
                    handleDownloadResult(event);
                } else if (eventType == 100) {
                    KitLog.info(TAG, "start download");
                    Optional.ofNullable(listener).ifPresent(l -> notifyDownloadStart(l));
                } else {
                    KitLog.error(TAG, "download error");
                    Optional.ofNullable(listener).ifPresent(l -> notifyDownloadFail(l));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty res_result list wins and is reported as code 0 with text such as "resultCode =
     * 0,resId = abc."; otherwise a non-empty res_id is reported as code 0, and with neither the
     * listener gets code 2.
     */
    private void handleDownloadResult(Bundle bundle) {
        String resId = SecureIntentUtil.getSecureBundleString(bundle, "res_id", "");
        //tts多资源引擎下载结果回调
        ArrayList<VoiceResResult> resList = bundle.getParcelableArrayList("res_result");
        if (resList != null && resList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (VoiceResResult result : resList) {
                sb.append("resultCode = " + result.getResultCode());
                sb.append(",");
                sb.append("resId = " + result.getResId());
                sb.append(".");
            }
            KitLog.debug(TAG, "multi tts plugin download result : {}", sb.toString());
            Optional.ofNullable(listener).ifPresent(l -> notifyMultiDownloadResult(sb, l));
        } else if (!TextUtils.isEmpty(resId)) {
            KitLog.debug(TAG, "tts plugin download success, resId : {}", resId);
            Optional.ofNullable(listener).ifPresent(l -> notifyDownloadSuccess(resId, l));
        } else {
            KitLog.debug(TAG, "tts plugin download fail");
            Optional.ofNullable(listener).ifPresent(l -> notifyNoResId(l));
        }
    }

    /**
     * If initOnAppStart fails, it returns without setting initFinished or notifying the listener,
     * so callers waiting on onInit hear nothing. Otherwise it calls doRelease before doInit, sets
     * up audio focus objects, and reports onInit 0 when doInit returns 100 or 1 otherwise.
     */
    private void initTtsEngine() {
        boolean isInit = ttsService.initOnAppStart();
        if (!isInit) {
            KitLog.info(TAG, "initOnAppStart failed");
            return;
        }
        releaseTtsService();
        audioFocusRequest = new AudioFocusLogListener();
        audioManager = context.getSystemService(AudioManager.class);
        Intent gIntent = buildInitIntent();
        int resultCode = ttsService.doInit(gIntent);
        initFinished.set(true);
        initSuccess.set(resultCode == 100);
        KitLog.debug(TAG, "initEngine result :{},errorCode {}", initSuccess.get(), resultCode);
        listener.onInit(initSuccess.get() ? 0 : 1);
    }

    private Intent buildInitIntent() {
        Intent gIntent = new Intent();
        // On this branch, auth values configured in the SDK context take priority over the
        // built-in decrypted ones; on the other branch the decrypted ones take priority and the
        // SDK context is the fallback.
        if (PropertyUtil.isGreaterThanEmuiEleven() && !DeviceUtil.isOversea()) {
            // 优先使用 SDK 上下文中配置的 ak sk
            String authAk = WhiteboxCipher.decrypt4Aes("MVoRwwG8BDEzFdlatPp7Ow==gDxLTq3x1LpDF9t3BrVZCOoZgupVapVGQEjOKadTpfQ35-v5RB3o0CVopguQ7n-z");
            String authSk = WhiteboxCipher.decrypt4Aes("I7kTC399wkVtOGYT1T7_mA==BugPf_w-3QEbfInn1KC52a3ouICn4w7LeLbEyOt9UyXaUH0Fa7iSw0EkBJ9ctGlF");
            String configAk = VoiceKitSdkContext.getInstance()
                    .get("authAk", String.class).orElse("");
            String configSk = VoiceKitSdkContext.getInstance()
                    .get("authSk", String.class).orElse("");
            gIntent.putExtra("ak", !TextUtils.isEmpty(configAk) ? configAk : authAk);
            gIntent.putExtra("sk", !TextUtils.isEmpty(configSk) ? configSk : authSk);
        } else {
            String ak = WhiteboxCipher.decrypt4Aes("0Q9NwvGPgSkj5ITd7qffuA==lYQwEWvdSYM8F_sd9Zl7Sfn7QgjPE15QZvpF-DhJ4Bj05FxDQUPi4UtsAOQX8ao-");
            String sk = WhiteboxCipher.decrypt4Aes("R210k-nREruLdeeSSJE25A==fCyrmN5_Gn0y3SzxTjuUhaD0sFoQEssbPaSZp8NlKFnSekChng5NGJr6sANQROif");
            ak = TextUtils.isEmpty(ak) ? VoiceKitSdkContext.getInstance()
                    .get("authAk", String.class).orElse("") : ak;
            sk = TextUtils.isEmpty(sk) ? VoiceKitSdkContext.getInstance()
                    .get("authSk", String.class).orElse("") : sk;
            gIntent.putExtra("ak", ak);
            gIntent.putExtra("sk", sk);
        }
        // ttsMode also decides whether asUrl is added below: mode 2 skips it.
        int localTtsMode = resolveTtsMode(engineIntent);
        gIntent.putExtra("ttsMode", localTtsMode);
        String initLanguage = getLanguage(engineIntent);
        reportInitFault(localTtsMode, initLanguage);
        if (!TextUtils.isEmpty(initLanguage)) {
            KitLog.info(TAG, "language is " + initLanguage);
            gIntent.putExtra("language", initLanguage);
        } else {
            KitLog.warn(TAG, "language is empty");
        }
        gIntent.putExtra("deviceId", DeviceUtil.getCompatUdid());
        applyToneColor(gIntent);
        gIntent.putExtra("osVersion", Build.VERSION.RELEASE);
        gIntent.putExtra("romVersion", Build.DISPLAY);
        gIntent.putExtra("deviceName", DeviceUtil.getDeviceModel());
        // Exactly one of deviceCategory or deviceType is sent, with deviceCategory preferred when
        // it is not empty.
        String deviceCategory = getDeviceCategory();
        if (TextUtils.isEmpty(deviceCategory)) {
            gIntent.putExtra("deviceType", getDeviceType());
        } else {
            gIntent.putExtra("deviceCategory", deviceCategory);
        }
        if (localTtsMode != 2) {
            String asUrl = getAsUrl(context);
            if (TextUtils.isEmpty(asUrl)) {
                KitLog.warn(TAG, "asUrl is empty");
            } else {
                gIntent.putExtra("asUrl", asUrl);
            }
        }
        gIntent.putExtra("appName", context.getPackageName());
        // extraIntent is merged last, so its taskName and packageName override any same-named
        // extras set earlier.
        if (extraIntent != null) {
            gIntent.putExtras(extraIntent);
        }
        return gIntent;
    }

    /**
     * A configured tone is used only if its engine exists, so a configured 7 with no
     * "tts_china_7_resid_group" falls back to the default for both the speaker extra and
     * toneColor.
     */
    private void applyToneColor(Intent gIntent) {
        // 设置音色
        int localToneColor = (int) VoiceKitSdkContext.getInstance().get("toneColor", Integer.class)
                .orElse(Constants.Tts.DEFAULT_TONE_COLOR);
        if (isTtsToneEngineExist(localToneColor)) {
            gIntent.putExtra("speaker", localToneColor);
            toneColor = localToneColor;
        } else {
            // 音色不存在时使用默认音色
            gIntent.putExtra("speaker", CommonDataUtil.getDefaultToneColor());
            toneColor = CommonDataUtil.getDefaultToneColor();
        }
    }

    private void resetSpeakTask() {
        if (speakTask != null) {
            speakTask.clearTasks();
        }
    }

    /**
     * Creates the thread that runs message 17; if its looper is missing, handler stays null and
     * onSpeechFinish reports the finish instead of continuing the queue.
     */
    private void initHandler() {
        KitLog.debug(TAG, "initHandler");
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            KitLog.warn(TAG, "handlerThread looper is null");
            return;
        }
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                int msgId = message.what;
                KitLog.info(TAG, "handleMessage msg.what = " + msgId);
                switch (msgId) {
                    // Stops the service before playing the next queued item so the service no
                    // longer holds the finished text item.
                    case 17:
                        stopTtsService();
                        if (speakTask != null) {
                            speakTask.playNextTask();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    void initEngine(Intent param, boolean isReport) {
        this.reportEnabled = isReport;
        initEngine(param);
    }

    /**
     * Download results use code 0 for a result, 1 for the start and 2 for a failure or missing
     * resource id.
     */
    private static void notifyNoResId(TtsListenerInterface localListener) {
        localListener.onDownloadTtsToneEngine(2, "no resId");
    }

    private static void notifyMultiDownloadResult(StringBuilder sb, TtsListenerInterface localListener) {
        localListener.onDownloadTtsToneEngine(0, sb.toString());
    }

    private static void notifyDownloadStart(TtsListenerInterface localListener) {
        localListener.onDownloadTtsToneEngine(1, "start download");
    }

    private static void notifyDownloadFail(TtsListenerInterface localListener) {
        localListener.onDownloadTtsToneEngine(2, "fail");
    }

    private static void notifyDownloadSuccess(String resId, TtsListenerInterface localListener) {
        localListener.onDownloadTtsToneEngine(0, resId);
    }

    private static void notifyUnavailable(String utteranceId, TtsListenerInterface localListener) {
        localListener.onTtsError(2, "tts is not available", utteranceId);
    }

    /**
     * Every speak-time error sent through here uses code 2; nothing is sent when listener is null.
     */
    private void notifyTtsError(String error, String utteranceId) {
        if (listener != null) {
            listener.onTtsError(2, error, utteranceId);
        }
    }

    /**
     * Forwards a result other than 100 as code 2 only when reporting is disabled; with reporting
     * on, such results are only logged by the caller.
     */
    private void notifySpeakError(int resultCode, String error, String utteranceId) {
        if (!reportEnabled) {
            if (listener != null) {
                // tts service speak error callback
                if (resultCode != 100) {
                    listener.onTtsError(2, error, utteranceId);
                }
            }
        }
    }

    /**
     * Plain text becomes a one-item queue, while SSML is parsed into items and may return null
     * when no speak tag is found.
     */
    private SpeakTask2 createSpeakTask(String text, Intent intent, String utteranceId) {
        KitLog.debug(TAG, "parseSpeakTask");
        SpeakTask2 speakTask;
        if (isSsmlText(intent)) {
            speakTask = parseSsmlTask(text, utteranceId);
        } else {
            speakTask = new SpeakTask2();
            speakTask.addTask(text);
        }
        return speakTask;
    }

    private static boolean hasCompressRate(Intent intent) {
        return intent.hasExtra("compressRate");
    }

    /**
     * 24 is only the fallback given to getSecureIntentInt; callers reach here only when the extra
     * exists.
     */
    private static void putCompressRate(Intent targetIntent, Intent intent) {
        int compressRate = SecureIntentUtil.getSecureIntentInt(intent, "compressRate", 24);
        KitLog.info(TAG, "compressRate: " + compressRate);
        targetIntent.putExtra("compressRate", compressRate);
    }

    /**
     * Defaults to mode 0 outside mainland devices and 1 otherwise, and an explicit ttsMode extra
     * such as 2 overrides either.
     */
    private int resolveTtsMode(Intent intent) {
        int defaultMode = DeviceUtil.isOversea() ? 0 : 1;
        if (intent != null && intent.getExtras() != null) {
            defaultMode = intent.getExtras().getInt("ttsMode", defaultMode);
        }
        KitLog.info(TAG, "localTtsMode is " + defaultMode);
        return defaultMode;
    }

    private boolean isSsmlText(Intent intent) {
        return "ssml".equals(SecureIntentUtil.getSecureIntentString(intent, "textType"));
    }

    /**
     * Builds the per-utterance extras: session, stream, text type, language, audio device,
     * utterance id, caller identity, optional speaker, speed, volume, pitch, second speaker and
     * compress rate.
     */
    private Intent buildSpeakIntent(Intent intent, String utteranceId, int currentStreamType) {
        Intent gIntent = new Intent();
        String session = GsonUtils.toJson(CommonDataUtil.createSession());
        gIntent.putExtra("session", session);
        String textType = SecureIntentUtil.getSecureIntentString(intent, "textType");
        KitLog.info(TAG, "currentStreamType is " + currentStreamType + "; and textType is " + textType);
        gIntent.putExtra("streamType", currentStreamType);
        if (!TextUtils.isEmpty(textType)) {
            gIntent.putExtra("textType", textType);
        }
        String language = getLanguage(intent);
        if (reportEnabled) {
            TtsFaultReporter.getInstance().getFaultRecord().setSpeakLanguage(language);
        }
        if (!TextUtils.isEmpty(language)) {
            KitLog.info(TAG, "language is " + language);
            gIntent.putExtra("language", language);
        } else {
            KitLog.warn(TAG, "language is empty");
        }
        // An audioDeviceType of -1, whether given or used as the fallback, is not forwarded.
        if (intent.hasExtra("audioDeviceType")) {
            int audioDeviceType = SecureIntentUtil.getSecureIntentInt(intent, "audioDeviceType", -1);
            KitLog.info(TAG, "audioDeviceType:" + audioDeviceType);
            if (audioDeviceType != -1) {
                gIntent.putExtra("audioDeviceType", audioDeviceType);
            }
        }
        gIntent.putExtra("utteranceId", utteranceId);
        if (extraIntent != null) {
            gIntent.putExtras(extraIntent);
        }
        // Only for multi-instance services with reporting off is the speaker taken per call from
        // the intent's toneColor, defaulting to 0.
        if (multiInstanceSupported && !reportEnabled) {
            gIntent.putExtra("speaker", SecureIntentUtil.getSecureIntentInt(intent, "toneColor" , 0));
        }
        SecureIntentUtil.transferIntExtra(intent, gIntent, "speed");
        SecureIntentUtil.transferIntExtra(intent, gIntent, "volume");
        SecureIntentUtil.transferIntExtra(intent, gIntent, "pitch");
        if (getSecondSpeaker() != -1) {
            gIntent.putExtra("secondSpeaker", getSecondSpeaker());
        }
        applyCompressRate(intent, gIntent);
        return gIntent;
    }

    /**
     * compressRate is forwarded only when CheckFeatureUtil reports supportCompressRate for TTS and
     * the caller's intent has the extra.
     */
    private void applyCompressRate(Intent intent, Intent gIntent) {
        Bundle bundle = new Bundle();
        String[] featureNames = new String[] {
                "supportCompressRate"
        };
        bundle.putStringArray("featureNames", featureNames);
        Bundle resultBundle = CheckFeatureUtil.checkFeatures("TTS", bundle);
        boolean supportCompressRate = resultBundle.getBoolean("supportCompressRate", false);
        KitLog.debug(TAG, "feature supportCompressRate: {}", supportCompressRate);
        if (supportCompressRate) {
            Optional.ofNullable(intent).filter(source -> hasCompressRate(source))
                    .ifPresent(source -> putCompressRate(gIntent, source));
        }
    }

    /**
     * Records the init mode and language only when reporting is enabled.
     */
    private void reportInitFault(int initTtsMode, String initLanguage) {
        if (reportEnabled) {
            TtsFaultReporter.getInstance().getFaultRecord().setEngineType(initTtsMode);
            TtsFaultReporter.getInstance().getFaultRecord().setInitLanguage(initLanguage);
        }
    }

    @Override
    boolean isInitFinish() {
        return initFinished.get();
    }

    @Override
    boolean isInitSuccess() {
        return initSuccess.get();
    }
}

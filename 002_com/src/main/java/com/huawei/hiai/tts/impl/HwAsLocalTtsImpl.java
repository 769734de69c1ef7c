/*
 * Drives a local text-to-speech engine and plays its PCM output through an AudioTrackPlayer.
 * doInitAS checks the init parameters, starts the player handler thread and creates a voice
 * synthesizer. doSpeakAS checks the text and parameters, prepares the audio track, then starts
 * synthesis with this object as the output stream. onData and onTextEnd queue audio writes on the
 * player thread and pass progress and finish events to the caller's callback, while the player
 * callbacks report playback start, progress, finish and errors. Two lock-guarded flags, speaking
 * and agree-receive, decide whether incoming chunks are still played, and timings and sizes are
 * recorded in the TtsReportBean singleton throughout.
 */
package com.huawei.hiai.tts.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.tts.CostTime;
import com.huawei.hiai.tts.HandlerThreadImpl;
import com.huawei.hiai.tts.TtsThreadCallback;
import com.huawei.hiai.tts.audio.AudioTrackPlayer;
import com.huawei.hiai.tts.common.report.InitDataBean;
import com.huawei.hiai.tts.common.report.TtsReportBean;
import com.huawei.hiai.tts.config.BaseConfig;
import com.huawei.hiai.tts.constants.ParamsVerify;
import com.huawei.hiai.tts.interfaces.ITtsCallback;
import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.FileUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.tts.voicesynthesizer.tasks.TtsException;
import com.huawei.tts.voicesynthesizer.tasks.VoiceSynthesizer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HwAsLocalTtsImpl implements AudioTrackPlayer.AudioTrackCallback, VoiceSynthesizer.OutputAudioStream {
    private static final String TAG = "HwAsLocalTtsImpl";

    /**
     * Priority handed to initHandlerThread for the player thread.
     */
    private static final int THREAD_PRIORITY = -20;

    /**
     * One delay used both for stopping the synthesizer and for releasing the player handler
     * thread.
     */
    private static final int ENGINE_INNER_STOP_DELAY = 100;

    /**
     * Progress callbacks carry this zero-length array, so the caller learns of progress without
     * getting the audio bytes, which go only to the local player.
     */
    private static final byte[] EMPTY_AUDIO_DATA = new byte[0];

    /**
     * Static, so one lock guards the speaking flag of every instance.
     */
    private static final Object SPEAKING_LOCK = new Object();

    private static final Object AGREE_RECEIVE_MSG_LOCK = new Object();

    private final Context mAsLocalContext;

    private final VoiceSynthesizerManager mVoiceSynthesizerManager = new VoiceSynthesizerManager();

    private final HandlerThreadImpl mPlayerThreadImpl = new HandlerThreadImpl();

    private TtsThreadCallback mOutCallback;

    private final AudioTrackPlayer mAudioTrackPlayer;

    private String mUtteranceId;

    /**
     * Default matches the default streamType read in doSpeakAS.
     */
    private int mStreamType = 3;

    private int mSampleRate;

    private int mAudioDeviceType;

    /**
     * Total bytes received for the current utterance, reset in doSpeakAS and reported in
     * onTextEnd.
     */
    private int mPcmSize = 0;

    /**
     * Count of chunks handled while speaking; zero marks the first frame for timing.
     */
    private int mProgress = 0;

    private boolean mIsLocalEngineInit;

    /**
     * Compared against the next init request to decide whether the engine must be rebuilt.
     */
    private int mInitSpeaker;

    private String mInitLanguage;

    private String mDeviceCategory;

    private String mCallingPkgName;

    private String mCallingPkgVersion;

    /**
     * Set in onStart and used by onSpeechStart to log the delay until playback begins.
     */
    private long speakTime;

    private boolean mIsSpeaking;

    /**
     * True from doSpeakAS until doSpeakStop or doRelease; while false, arriving chunks and the end
     * marker are not written to the player.
     */
    private volatile boolean mIsAgreeReceiveMsg;

    public HwAsLocalTtsImpl(Context context) {
        mAsLocalContext = context;
        mAudioTrackPlayer = new AudioTrackPlayer(context, this, TAG);
    }

    /**
     * Clears the receive flag first so late synthesizer callbacks stop writing, and clears the
     * init flag so the next doInitAS rebuilds the engine even for the same speaker. Queued player
     * tasks are dropped before the thread is released.
     */
    public void doRelease() {
        TLog.i(TAG, "doRelease");

        setAgreeReceiveMsg(false);

        releaseSynthesizer();

        mIsLocalEngineInit = false;

        mPlayerThreadImpl.removeCallbacksAndMessages();
        mPlayerThreadImpl.releaseHandlerThread(ENGINE_INNER_STOP_DELAY);

        mAudioTrackPlayer.release();

        setSpeaking(false);
        if (mOutCallback != null) {
            mOutCallback.release();
        }
    }

    /**
     * Returns 100 on success or the verifier's or synthesizer's code otherwise. The handler thread
     * and audio track are set up before the reuse check, so they are prepared even when the engine
     * is kept.
     */
    public int doInitAS(Intent intent, ITtsCallback mCallback) {
        CostTime costTime = new CostTime();
        TLog.i(TAG, "doInitAS local engine, beginTime: " + costTime.getBeginTime());

        mOutCallback = new TtsThreadCallback(mCallback);
        int retCode = ParamsVerify.verifyLocalInitParams(intent);
        if (retCode != 100) {
            return retCode;
        }

        // The thread must exist before initAudioTrack posts work to it.
        mPlayerThreadImpl.initHandlerThread(TAG, THREAD_PRIORITY);

        initAudioTrack();

        Bundle bundle = intent.getExtras();
        mCallingPkgName = bundle.getString("appName", AppUtil.getCallingPackageName());
        mCallingPkgVersion = bundle.getString("appVersion", AppUtil.getCallingVersionName());
        mDeviceCategory = bundle.getString("deviceCategory", "phone");
        mInitLanguage = bundle.getString("language");
        int initSpeaker = bundle.getInt("speaker", 0);
        TLog.i(TAG, "doInitAS initSpeaker: " + initSpeaker + " initLanguage: " + mInitLanguage + " deviceCategory: "
                + mDeviceCategory + " callingPkgName：" + mCallingPkgName + " callingPkgVersion：" + mCallingPkgVersion);

        // Example: mInitSpeaker starts at 0 but the init flag is false, so the first call with
        // speaker 0 builds the engine; a second call with speaker 0 returns 100 at once, while
        // speaker 1 rebuilds.
        if (initSpeaker == mInitSpeaker && mIsLocalEngineInit) {
            TLog.i(TAG, "doInitAS no need reInit local engine, cost time: " + costTime.costMillisTime());
            return 100;
        }

        mInitSpeaker = initSpeaker;

        retCode = initVoiceSynthesizer(intent);
        // A failed creation leaves the init flag false, so doSpeakAS returns -107 until init
        // succeeds.
        mIsLocalEngineInit = (retCode == 100);
        TLog.i(TAG, "doInitAS local engine, cost time: " + costTime.costMillisTime());

        return retCode;
    }

    public int doSpeakAS(String text, Intent intent) {
        // Set before the checks, so even a rejected request re-enables writing of chunks.
        setAgreeReceiveMsg(true);

        if (!mIsLocalEngineInit) {
            onError("local engine not init, doSpeak failed");
            return -107;
        }

        if (isSpeaking()) {
            onError("local engine doSpeak last speak not end");
            return -200;
        }

        // Text made only of whitespace is rejected as empty.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            onError("local engine doSpeak text is empty");
            return -201;
        }

        // Up to 20000 characters are accepted; 20001 returns -202.
        if (text.length() > 20000) {
            onError("local engine doSpeak text too long");
            return -202;
        }

        int retCode = ParamsVerify.verifyLocalSpeakParams(intent, mInitSpeaker, mDeviceCategory);
        // Unlike the earlier checks, a failed parameter check returns its code without an error
        // callback.
        if (retCode != 100) {
            return retCode;
        }

        Bundle bundle = intent.getExtras();
        mUtteranceId = bundle.getString("utteranceId", "");
        mStreamType = bundle.getInt("streamType", 3);
        mSampleRate = bundle.getInt("sampleRate", 16000);
        // With no default given, Bundle yields 0 when the key is absent.
        mAudioDeviceType = bundle.getInt("audioDeviceType");

        TLog.i(TAG, "doSpeakAS synthesizeSpeaker: " + mInitSpeaker + ", synthesizeLanguage: " + mInitLanguage + ", "
            + "audioDeviceType: " + mAudioDeviceType + ", streamType: " + mStreamType + ", utteranceId: " + mUtteranceId);

        TtsReportBean.getInstance().initReportData(getInitData(text));
        TtsReportBean.getInstance().setSampleRate(mSampleRate);

        // Playback is prepared on the player thread before the speaking flag is set and synthesis
        // starts, so that onData, which drops chunks while not speaking, accepts the first chunk.
        playAudioTrack();

        setSpeaking(true);
        onStart();

        mProgress = 0;
        mPcmSize = 0;

        synthesizeText(text, intent);

        return 100;
    }

    /**
     * A stop is reported only if an utterance was running. Pending player tasks are removed before
     * the stop is posted, so queued writes cannot run after the track stops.
     */
    public void doSpeakStop() {
        TLog.i(TAG, "doSpeakStop");

        setAgreeReceiveMsg(false);
        if (isSpeaking()) {
            TLog.i(TAG, "doSpeakStop isSpeaking true");
            TtsReportBean.getInstance().reportStop(mAsLocalContext, 2, "pcm");
        }

        stopSynthesizer();
        mPlayerThreadImpl.removeCallbacksAndMessages();

        stopAudioTrack();
        setSpeaking(false);
    }

    public boolean isSpeaking() {
        synchronized (SPEAKING_LOCK) {
            return mIsSpeaking;
        }
    }

    private void setSpeaking(boolean speaking) {
        synchronized (SPEAKING_LOCK) {
            mIsSpeaking = speaking;
            TLog.i(TAG, "setSpeaking = " + mIsSpeaking);
        }
    }

    /**
     * mPcmSize grows before the speaking check, so chunks that arrive after a stop still count
     * toward the reported size. Example: three 640-byte chunks while speaking give mPcmSize 1920
     * and mProgress 3, and only the first records the first-frame time.
     */
    public void onData(byte[] soundDataPart, int soundDataSize, int synthesizerProgress) {
        if (soundDataPart == null || soundDataPart.length == 0) {
            TLog.w(TAG, "AsLocal onData soundDataPart data is empty");
            return;
        }

        mPcmSize += soundDataPart.length;
        if (!isSpeaking()) {
            TLog.d(TAG, "onData isSpeaking false");
            return;
        }

        if (mProgress == 0) {
            TtsReportBean.getInstance().setSynthesisFirstFrameArriveTime();
            TLog.i(TAG, "local tts first frame cost(ms): " + TtsReportBean.getInstance().getTtsFirstCost());
        }

        mProgress++;

        if (isAgreeReceiveMsg()) {
            writeAudioTrack(soundDataPart, false);
        }

        FileUtil.saveAudioToFile(mAsLocalContext, "ttsdebug/local", FileUtil.getPcmFileName(mUtteranceId), soundDataPart);

        if (mOutCallback != null) {
            mOutCallback.onProgress(mUtteranceId, EMPTY_AUDIO_DATA, 0);
        }
    }

    /**
     * Writes a null chunk with the finish flag to mark the end of the stream for the player. The
     * speaking flag stays set until the player reports onSpeechFinish.
     */
    public void onTextEnd(VoiceSynthesizer.SynthesizerStat resultState) {
        TLog.i(TAG, "DefaultCallback onFinish.");

        TLog.i(TAG, "setPcmTotalSize: " + mPcmSize);
        TtsReportBean.getInstance().setDownloadFinishTime();
        TtsReportBean.getInstance().setEndTime();
        TtsReportBean.getInstance().setPcmSize(mPcmSize);
        TtsReportBean.getInstance().setMp3Size(0L);

        if (isAgreeReceiveMsg()) {
            writeAudioTrack(null, true);
        }

        if (mOutCallback != null) {
            mOutCallback.onFinish(mUtteranceId);
        }
    }

    /**
     * Stops playback and clears speaking before reporting. The error is sent as a JSON object with
     * errorCode and errorMessage keys, or as a fixed message when no exception is given.
     */
    public void onError(TtsException ttsException) {
        TLog.e(TAG, "DefaultCallback onError ttsException.");

        stopAudioTrack();
        setSpeaking(false);

        String errorMsg;
        if (ttsException != null) {
            Map<String, String> map = new HashMap<>();
            map.put("errorCode", String.valueOf(ttsException.getErrorCode()));
            map.put("errorMessage", ttsException.getTip());
            errorMsg = new JSONObject(map).toString();
        } else {
            errorMsg = "local engine synthesizeText error, but has no TtsException info";
        }

        onError(errorMsg);
        TtsReportBean.getInstance().reportFail(mAsLocalContext, errorMsg, 2, "pcm");
    }

    @Override
    public void onSpeechError(String errorMsg) {
        TLog.e(TAG, "DefaultCallback onSpeechError");

        setSpeaking(false);
        onError(errorMsg);
    }

    @Override
    public void onSpeechStart() {
        TLog.i(TAG, "DefaultCallback onSpeechStart. mSpeechStart - onStart = "
            + (System.currentTimeMillis() - speakTime));

        TtsReportBean.getInstance().setPlayFirstFrameTime();

        if (mOutCallback != null) {
            mOutCallback.onSpeechStart(mUtteranceId);
        }
    }

    @Override
    public void onSpeechProgress(int progress) {
        if (mOutCallback != null) {
            mOutCallback.onSpeechProgressChanged(mUtteranceId, progress);
        }
    }

    @Override
    public void onSpeechFinish() {
        TLog.i(TAG, "DefaultCallback onSpeechFinish.");

        TtsReportBean.getInstance().setPlayFinishTime();

        setSpeaking(false);
        if (mOutCallback != null) {
            mOutCallback.onSpeechFinish(mUtteranceId);
        }

        TtsReportBean.getInstance().reportSuccess(mAsLocalContext, 2, "pcm");
    }

    /**
     * Builds the report record for this utterance; the language is recorded as the fixed value zh.
     */
    private InitDataBean getInitData(String synthesisText) {
        InitDataBean initDataBean = new InitDataBean();
        initDataBean.setSpeaker(mInitSpeaker);
        initDataBean.setText(synthesisText);
        initDataBean.setLan("zh");
        initDataBean.setDeviceCategory(mDeviceCategory);
        initDataBean.setUtteranceId(mUtteranceId);
        initDataBean.setTtsEngineType("local");
        initDataBean.setCallingPkgName(mCallingPkgName);
        initDataBean.setCallingPkgVersion(mCallingPkgVersion);
        return initDataBean;
    }

    /**
     * Only logs and forwards to the caller's callback; it changes no state.
     */
    private void onError(String errorMsg) {
        TLog.e(TAG, "DefaultCallback onError. utteranceId = " + mUtteranceId + ", errorMessage = " + errorMsg);
        if (mOutCallback != null) {
            mOutCallback.onError(mUtteranceId, errorMsg);
        }
    }

    /**
     * When saving is enabled, removes any earlier debug file with this utterance's name before new
     * chunks are saved. It then sends the start event and a format of the chosen sample rate with
     * audioFormat 0, and marks the synthesis begin time.
     */
    private void onStart() {
        TLog.i(TAG, "DefaultCallback onStart.Ready to start synthesis, utteranceId:" + mUtteranceId);

        if (BaseConfig.getIsSaveTtsDataInner()) {
            FileUtil.deleteFile(mAsLocalContext, "ttsdebug/local", FileUtil.getPcmFileName(mUtteranceId));
        }
        speakTime = System.currentTimeMillis();
        if (mOutCallback != null) {
            mOutCallback.onStart(mUtteranceId);
            Bundle mParams = new Bundle();
            mParams.putInt("sampleRate", mSampleRate);
            mParams.putInt("audioFormat", 0);
            TLog.i(TAG, "onFormatChange audioFormat: " + mParams.toString());
            mOutCallback.onFormatChange(mUtteranceId, mParams);
        }
        TtsReportBean.getInstance().setSynthesisBeginTime(System.nanoTime());
    }

    /**
     * Every AudioTrackPlayer call goes through the player thread, so init, rebuild, writes and
     * stop run in the order they are posted.
     */
    private void initAudioTrack() {
        executeInPlayerThread(() -> mAudioTrackPlayer.init(mDeviceCategory));
    }

    private void playAudioTrack() {
        executeInPlayerThread(() -> {
            mAudioTrackPlayer.rebuild(mSampleRate, mStreamType, 1, mDeviceCategory);
            mAudioTrackPlayer.play(mAudioDeviceType);
            TLog.i(TAG, "playAudioTrack local engine player play success");
        });
    }

    private void writeAudioTrack(final byte[] data, final boolean isFinish) {
        executeInPlayerThread(() -> mAudioTrackPlayer.write(data, isFinish));
    }

    private void stopAudioTrack() {
        executeInPlayerThread(() -> {
            TLog.i(TAG, "stopAudioTrack");
            mAudioTrackPlayer.stop();
        });
    }

    private void executeInPlayerThread(Runnable runnable) {
        mPlayerThreadImpl.execute(runnable);
    }

    /**
     * Returns -107 without a context; otherwise the previous synthesizer is released before a new
     * one is created.
     */
    private int initVoiceSynthesizer(Intent intent) {
        TLog.i(TAG, "initVoiceSynthesizer");
        if (mAsLocalContext == null) {
            TLog.e(TAG, "initVoiceSynthesizer mAsLocalContext is null");
            return -107;
        }

        releaseSynthesizer();
        return mVoiceSynthesizerManager.createVoiceSynthesizer(mAsLocalContext, intent);
    }

    /**
     * Any running synthesis is stopped before new text is submitted, with this object receiving
     * the output.
     */
    private void synthesizeText(String synthesizedText, Intent intent) {
        stopSynthesizer();
        mVoiceSynthesizerManager.synthesizeText (synthesizedText, intent, this);
    }

    private void releaseSynthesizer() {
        mVoiceSynthesizerManager.release();
    }

    private void stopSynthesizer() {
        mVoiceSynthesizerManager.stop(ENGINE_INNER_STOP_DELAY);
    }

    /**
     * Read from synthesizer callbacks while doSpeakAS and doSpeakStop write it, hence the lock.
     */
    private boolean isAgreeReceiveMsg() {
        synchronized (AGREE_RECEIVE_MSG_LOCK) {
            return mIsAgreeReceiveMsg;
        }
    }

    private void setAgreeReceiveMsg(boolean isAgree) {
        synchronized (AGREE_RECEIVE_MSG_LOCK) {
            mIsAgreeReceiveMsg = isAgree;
            TLog.i(TAG, "setAgreeReceiveMsg = " + mIsAgreeReceiveMsg);
        }
    }
}

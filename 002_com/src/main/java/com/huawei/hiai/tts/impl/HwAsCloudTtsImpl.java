/*
 * Speaks text through a cloud TTS service and plays the returned MP3 audio, or plays bundled or
 * URL audio instead. doInit stores the init bundle, starts a media thread and a download thread,
 * and queues setup of the buffers, decoder and audio track; doSpeak must come after it. doSpeak
 * validates the request, fills SpeakTask, and doSpeakInner runs one task at a time. For text, the
 * AsClient response is parsed and downloaded, MP3 chunks pass through mByteBufferBlocking to
 * Mp3Decode, and decoded PCM passes through mByteBufferExpanding to AudioTrackPlayer on the media
 * thread. Finish callbacks from the audio track or recorded-audio player start the next task until
 * SpeakTask is finished, while the speaking, synthesizing and receive flags gate new requests and
 * decoder output.
 */
package com.huawei.hiai.tts.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.tts.ByteBufferBlocking;
import com.huawei.hiai.tts.ByteBufferExpanding;
import com.huawei.hiai.tts.CostTime;
import com.huawei.hiai.tts.HandlerThreadImpl;
import com.huawei.hiai.tts.TtsThreadCallback;
import com.huawei.hiai.tts.audio.AudioTrackPlayer;
import com.huawei.hiai.tts.audio.Mp3Decode;
import com.huawei.hiai.tts.audio.PresetAudio;
import com.huawei.hiai.tts.audio.RecordedAudios;
import com.huawei.hiai.tts.common.report.HiAnalyticsCoreManager;
import com.huawei.hiai.tts.common.report.InitDataBean;
import com.huawei.hiai.tts.common.report.TtsReportBean;
import com.huawei.hiai.tts.conn.InputStreamWrapper;
import com.huawei.hiai.tts.conn.SpeakInfo;
import com.huawei.hiai.tts.conn.SpeakTask;
import com.huawei.hiai.tts.conn.SsmlParse;
import com.huawei.hiai.tts.constants.ParamsVerify;
import com.huawei.hiai.tts.interfaces.ITtsCallback;
import com.huawei.hiai.tts.network.AsClient;
import com.huawei.hiai.tts.network.asrequest.HwTtsHttpConfig;
import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.FileUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.hiai.tts.utils.TtsSdkThreadPool;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.UUID;

import okhttp3.Response;

public class HwAsCloudTtsImpl {
    private static final String TAG = "HwAsCloudTtsImpl";

    /**
     * Turns kilobit rates into bits per second: a compressRate of 24 in the speak bundle becomes
     * 24000, and a server bitRate of 48 becomes 48000.
     */
    private static final int BIT_RATE_UNIT = 1000;

    /**
     * Priority passed to both handler threads when doInit starts them.
     */
    private static final int THREAD_PRIORITY = -20;

    /**
     * Asset folder put in front of preset audio names, so a clip name becomes the task path "wavs"
     * + separator + name.
     */
    private static final String FILE_FOLDER_NAME = "wavs";

    /**
     * The three locks are static, so every instance of this class shares them, while the flags
     * they guard belong to each instance.
     */
    private static final Object SPEAKING_LOCK = new Object();

    private static final Object SYNTHESIS_LOCK = new Object();

    private static final Object AGREE_RECEIVE_MSG_LOCK = new Object();

    private final AsClient mAsClient;

    private final Mp3Decode mMp3Decode;

    private final RecordedAudios mRecordedAudios;

    private final AudioTrackPlayer mAudioTrackPlayer;

    private final Context mContext;

    /**
     * Carries downloaded MP3 bytes from the download callback (writeStream) to the decoder input
     * (readStream); writeStream(null, true) marks end of stream.
     */
    private final ByteBufferBlocking mByteBufferBlocking = new ByteBufferBlocking();

    /**
     * Carries decoded PCM from the decoder callback to the media thread; an empty array taken from
     * it tells the audio track that the data has ended.
     */
    private final ByteBufferExpanding mByteBufferExpanding = new ByteBufferExpanding();

    /**
     * Runs only the MP3 download queued by handleDownloadConnect.
     */
    private final HandlerThreadImpl mDownloadDataThread = new HandlerThreadImpl();

    /**
     * Runs the buffer, decoder, audio-track and recorded-audio work queued through
     * executeInMediaThread.
     */
    private final HandlerThreadImpl mMediaThread = new HandlerThreadImpl();

    // 云端默认码率和采样率
    private int mCompressRate = 24000;

    /**
     * Replaced by the server's sample rate in onData when that value is non-zero, and passed to
     * the decoder in startDecode.
     */
    private int mSampleRate = 16000;

    /**
     * Read for each request from the speak bundle's "streamType" and used by both the audio track
     * and the recorded-audio player.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Null until doInit wraps the caller's ITtsCallback, which is why each callback site checks
     * it.
     */
    private TtsThreadCallback mTtsCloudCallback;

    /**
     * Default speaker for doSpeak, and the speaker that ParamsVerify checks speak requests
     * against.
     */
    private int mInitSpeaker;

    private String mInitLanguage;

    private String mSpeakLanguage;

    /**
     * Cleared at the start of doInit and set only after setup is queued, so a doInit that fails
     * validation leaves doSpeak returning -106.
     */
    private boolean mIsCloudEngineInit = false;

    /**
     * Speaker for the current request; only 0 and 1 may use preset audio.
     */
    private int mSynthesizeSpeaker;

    /**
     * In mode 0, MP3 bytes are fed to the decoder, audio URLs are played and the speaking flag
     * changes; other modes only download. Mode 2 also gets onPhonemeFinish.
     */
    private int mSynthesisMode;

    private int mAudioDeviceType;

    /**
     * Taken from the speak bundle or made from a random UUID, and attached to every callback and
     * debug file name of the request.
     */
    private String mUtteranceId;

    /**
     * Init bundle from doInit, sent with every cloud request and with preConnect.
     */
    private Bundle mInitParams;

    /**
     * Speak bundle from the current doSpeak; handleSpeakParams and doSpeakInner write resolved
     * values back into it before it goes to AsClient.
     */
    private Bundle mSpeakParams;

    private String mDeviceCategory;

    /**
     * Set for each text task from the "cloudV1" extra; it selects which response parser
     * handleDownloadConnect uses.
     */
    private boolean mIsCloudV1 = false;

    private volatile boolean mIsSpeaking;

    private volatile boolean mIsSynthesizing;

    /**
     * Set true by doSpeak and false by releaseTtsRes; while it is false, decoded PCM and the end
     * marker are dropped instead of reaching the audio track.
     */
    private volatile boolean mIsAgreeReceiveMsg;

    private String mCallingPkgName;

    private String mCallingPkgVersion;

    /**
     * Text and intent of the last doSpeak, kept so that an expired-token error can rerun the same
     * request.
     */
    private String mSpeakText;

    private InputStreamWrapper mInputStreamWrapper;

    /**
     * Recorded when the cloud request is submitted, so onSpeechStart can log the delay until audio
     * starts.
     */
    private long speakTime;

    private Intent mSynthesisActionParam;

    public HwAsCloudTtsImpl(Context context) {
        TLog.i(TAG, "HwAsCloudTtsImpl create");
        mContext = context;
        // The callback fields are anonymous-class initializers, which Java runs before this
        // constructor body, so they are already set when they are passed to AsClient,
        // InputStreamWrapper and the players.
        mAsClient = new AsClient(context, mAsClientCallback);
        mInputStreamWrapper = new InputStreamWrapper(mInputStreamCallback);
        mRecordedAudios = new RecordedAudios(mContext);
        mMp3Decode = new Mp3Decode(mMp3DeCodeCallback, TAG);
        mAudioTrackPlayer = new AudioTrackPlayer(context, mAudioTrackCallback, TAG);
        HiAnalyticsCoreManager.getInstance().initHiAnalytics(context);
    }

    /**
     * 云端TTS获取数据类
     */
    private final InputStreamWrapper.InputStreamCallback mInputStreamCallback = new InputStreamWrapper.InputStreamCallback() {
        @Override
        public void onProgress(byte[] data, int progress) {
            // Progress 0 marks the first chunk, and its arrival time is reported as first-frame
            // latency.
            if (progress == 0) {
                TtsReportBean.getInstance().setSynthesisFirstFrameArriveTime();
                TLog.i(TAG, "cloud tts first frame coast(ms): " + TtsReportBean.getInstance().getTtsFirstCost());
            }
            // Only mode 0 decodes while downloading; other modes just pass the chunks to the
            // listener.
            if (mSynthesisMode == 0) {
                writeStream(data, false);
            }
            // only save mp3 data to file, the mp3 data are not changed, not use byte buffer
            FileUtil.saveAudioToFile(mContext, "ttsdebug/cloud", FileUtil.getMp3FileName(mUtteranceId), data);
            if (mTtsCloudCallback != null) {
                // The listener gets its own copy of the chunk, separate from the array given to
                // the buffer and the debug file.
                mTtsCloudCallback.onProgress(mUtteranceId, data.clone(), 1);
            }
        }

        @Override
        public void onPhoneme(String phoneme) {
            if (mTtsCloudCallback != null) {
                mTtsCloudCallback.onPhonemeProgress(mUtteranceId, phoneme, 0, "");
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Both flags are cleared first so that the retried doSpeak passes verifySpeakStatus
            // instead of failing with -199 or -200.
            setSynthesizing(false);
            setSpeaking(false);
            if (mAsClient != null && 40002 == errorCode) {
                // 从网络获取的accessToken(鉴权码)失效，清除本地存储的accessToken，重新获取云端返回的token再speak
                TLog.e(TAG, "InputStreamCallback onError resultCode: " + errorCode
                    + " errorMessage: " + errorMessage + " remove token and try doSpeak again");
                mAsClient.removeExpiredTokenAndTime();
                // The retry reuses the saved text and intent; every other error code goes straight
                // to the listener.
                doSpeak(mSpeakText, mSynthesisActionParam);
                return;
            }
            sendOutCallbackOnError(errorCode, errorMessage);
        }

        @Override
        public void onFinish(long totalLen) {
            TLog.i(TAG, "DCb onFinish.");
            TtsReportBean.getInstance().setDownloadFinishTime();
            TtsReportBean.getInstance().setEndTime();
            TtsReportBean.getInstance().setMp3Size(totalLen);
            setSynthesizing(false);
            if (mTtsCloudCallback != null) {
                // Mode 2 receives onPhonemeFinish before the general onFinish.
                if (mSynthesisMode == 2) {
                    mTtsCloudCallback.onPhonemeFinish(mUtteranceId, "");
                }
                mTtsCloudCallback.onFinish(mUtteranceId);
            }
            // The end marker is written after the listener's onFinish and marks end of stream for
            // the decoder reading mByteBufferBlocking.
            if (mSynthesisMode == 0) {
                writeStream(null, true);
            }
            TLog.i(TAG, "InputStreamCallback onFinish cloud response download mp3 size: " + totalLen);
        }

        @Override
        public void onData(Bundle audioFormat) {
            if (audioFormat == null || audioFormat.isEmpty()) {
                TLog.w(TAG, "onData cloud response no value, sampleRate compressRate");
                return;
            }
            // A missing or zero value keeps the previous rate. For example, sampleRate 24000 with
            // bitRate 0 sets mSampleRate to 24000 and leaves mCompressRate at the 24000 from
            // handleSpeakParams, while bitRate 64 would give 64000.
            mSampleRate = audioFormat.getInt("sampleRate") == 0 ? mSampleRate :
                audioFormat.getInt("sampleRate");
            TtsReportBean.getInstance().setSampleRate(mSampleRate);
            mCompressRate = audioFormat.getInt("bitRate") == 0 ? mCompressRate :
                audioFormat.getInt("bitRate") * BIT_RATE_UNIT;
            TLog.i(TAG, "parse cloud response compressRate = "
                + mCompressRate + " sampleRate = " + mSampleRate);
            if (mTtsCloudCallback != null) {
                // The bundle is rewritten with the resolved values, so the listener sees bits per
                // second rather than the server's kilobit figure.
                audioFormat.putInt("sampleRate", mSampleRate);
                audioFormat.putInt("bitRate", mCompressRate);
                TLog.i(TAG, "onFormatChange audioFormat: " + audioFormat.toString());
                mTtsCloudCallback.onFormatChange(mUtteranceId, audioFormat);
            }
        }
    };

    /**
     * Receives the outcome of doTextToSpeak; each error clears both flags before it reaches the
     * listener.
     */
    private final AsClient.AsClientCallback mAsClientCallback = new AsClient.AsClientCallback() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            TLog.i(TAG, "AsClientCallback onError");
            setSynthesizing(false);
            setSpeaking(false);
            // On a server timeout, media-thread work still queued is dropped before the error is
            // reported.
            if (errorCode == HwTtsHttpConfig.RESULT_CODE_CON_SERVER_TIMEOUT) {
                mMediaThread.removeCallbacksAndMessages();
            }
            sendOutCallbackOnError(errorCode, errorMessage);
        }

        @Override
        public void onResponse(Response response, String utteranceId) {
            TLog.i(TAG, "AsClientCallback onResponse");
            // A null response means no download will start, so the flags are cleared here rather
            // than by the download callbacks.
            if (response == null) {
                setSynthesizing(false);
                setSpeaking(false);
                sendOutCallbackOnError(HwTtsHttpConfig.RESULT_CODE_RESPONSE_NULL, "response null");
                TLog.e(TAG, "AsClientCallback response is null");
                return;
            }
            handleDownloadConnect(response);
        }
    };

    /**
     * Links Mp3Decode to this class: input comes from mByteBufferBlocking, and output goes to the
     * audio track only while the receive flag is set.
     */
    private final Mp3Decode.Mp3DeCodeCallback mMp3DeCodeCallback = new Mp3Decode.Mp3DeCodeCallback() {
        @Override
        public int onDecodeInput(int inIndex, ByteBuffer buffer) {
            // The decoder pulls its next input from mByteBufferBlocking into the codec buffer at
            // inIndex and gets back the value that take returns.
            return readStream(inIndex, buffer);
        }

        @Override
        public void onDecodeOutput(byte[] outData) {
            // Output that arrives after a stop is dropped, because releaseTtsRes cleared the
            // receive flag.
            if (isAgreeReceiveMsg()) {
                writeAudioTrack(outData);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaFormat format) {
            TLog.i(TAG, "Mp3DeCodeCallback onOutputFormatChanged");
            // A new output format makes queued PCM stale, so the PCM buffer is reset before the
            // audio track is rebuilt for the new sample rate and channel count.
            mByteBufferExpanding.reset();
            playAudioTrack(format);
        }

        @Override
        public void onDecodeFinish(long mp3FileSize) {
            if (isAgreeReceiveMsg()) {
                // An empty array is the end marker; writeAudioTrack turns it into a final write
                // with the end flag set.
                writeAudioTrack(ByteBufferExpanding.EMPTY_BUFF);
            }
            stopDecode();
            TtsReportBean.getInstance().setPcmSize(mp3FileSize);
            TLog.i(TAG, "Mp3DeCodeCallback onDecodeFinish decode mp3 to pcm size: " + mp3FileSize);
        }

        @Override
        public void onDecodeError(String errorMessage) {
            TLog.i(TAG, "Mp3DeCodeCallback onDecodeError");
            // Clearing the task list stops any remaining segments from playing after a decode
            // failure.
            SpeakTask.getInstance().resetSpeakTasks();
            setSpeaking(false);
            stopDecode();
            stopAudioTrack();
            sendOutCallbackOnError(errorMessage);
        }
    };

    private final AudioTrackPlayer.AudioTrackCallback mAudioTrackCallback = new AudioTrackPlayer.AudioTrackCallback() {
        @Override
        public void onSpeechStart() {
            TLog.i(TAG, "DCb onSpeechStart. mSpeechStart - onStart = "
                + (System.currentTimeMillis() - speakTime));
            TtsReportBean.getInstance().setPlayFirstFrameTime();
            // SpeakTask's started flag is shared with the recorded-audio callback, so a request
            // made of several segments fires onSpeechStart once, at the first segment.
            if (!SpeakTask.getInstance().isSpeechStarted()) {
                if (mTtsCloudCallback != null) {
                    mTtsCloudCallback.onSpeechStart(mUtteranceId);
                }
                SpeakTask.getInstance().setSpeechStarted(true);
            }
        }

        @Override
        public void onSpeechProgress(int progress) {
            if (mTtsCloudCallback != null) {
                mTtsCloudCallback.onSpeechProgressChanged(mUtteranceId, progress);
            }
        }

        @Override
        public void onSpeechError(String errorMessage) {
            TLog.e(TAG, "DCb onError. " + "utteranceId = "
                + mUtteranceId + ", errorMessage = " + errorMessage);
            SpeakTask.getInstance().resetSpeakTasks();
            setSpeaking(false);
            sendOutCallbackOnError(errorMessage);
            TtsReportBean.getInstance().reportFail(mContext, errorMessage, 4, "mp3");
        }

        @Override
        public void onSpeechFinish() {
            TLog.i(TAG, "DCb onSpeechFinish.");
            TtsReportBean.getInstance().setPlayFinishTime();
            // Success is reported for each audio-track segment, before checking whether more
            // segments remain.
            TtsReportBean.getInstance().reportSuccess(mContext, 4, "mp3");
            // While tasks remain, the next one starts; only the last segment clears the speaking
            // flag and sends onSpeechFinish.
            if (SpeakTask.getInstance().isFinished()) {
                SpeakTask.getInstance().setSpeechStarted(false);
                setSpeaking(false);
                if (mTtsCloudCallback != null) {
                    mTtsCloudCallback.onSpeechFinish(mUtteranceId);
                }
            } else {
                doSpeakInner();
            }
        }
    };

    private final RecordedAudios.RecordedAudiosCallback mRecordedAudiosCallback = new RecordedAudios.RecordedAudiosCallback() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            TLog.i(TAG, "RecordedAudiosCallback onPrepared");
            // Playback starts as soon as the player is prepared; onSpeechStart fires only if no
            // earlier segment fired it.
            mRecordedAudios.start();
            if (!SpeakTask.getInstance().isSpeechStarted()) {
                if (mTtsCloudCallback != null) {
                    mTtsCloudCallback.onSpeechStart(mUtteranceId);
                }
                SpeakTask.getInstance().setSpeechStarted(true);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            TLog.i(TAG, "RecordedAudiosCallback onCompletion");
            mRecordedAudios.stop();
            // Advances the same way as the audio-track finish: it starts the next segment, or
            // finishes when the list is empty.
            if (SpeakTask.getInstance().isFinished()) {
                SpeakTask.getInstance().setSpeechStarted(false);
                setSpeaking(false);
                if (mTtsCloudCallback != null) {
                    mTtsCloudCallback.onSpeechFinish(mUtteranceId);
                }
            } else {
                doSpeakInner();
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // The error clears the task list and the speaking flag and is logged; it is not passed
            // to the listener, and false is returned to the player.
            SpeakTask.getInstance().resetSpeakTasks();
            mRecordedAudios.stop();
            TLog.e(TAG, "RecordedAudiosCallback onError what: " + what + " extra: " + extra);
            setSpeaking(false);
            return false;
        }
    };

    /**
     * 执行合成 doSpeak 对外接口
     *
     * @param speakText 合成文本
     * @param actionParams doSpeak方法入参，其中extras字段存放合成所需的参数Bundle
     * @return 100 表示合成请求已放入队列异步执行，并不代表一定合成成功；其他为校验未通过的错误码
     */
    public int doSpeak(String speakText, Intent actionParams) {
        TLog.i(TAG, "doSpeak");
        mSpeakText = speakText;
        mSynthesisActionParam = actionParams;
        // The receive flag opens before validation, so decoder output flows again even if this
        // call is rejected later.
        setAgreeReceiveMsg(true);
        CostTime costTime = new CostTime();
        // ParamsVerify checks the intent against the init speaker and device category; any code
        // other than 100 is returned as is.
        int result = ParamsVerify.verifyCloudSpeakParams(actionParams, mInitSpeaker, mDeviceCategory);
        if (result != 100) {
            return result;
        }
        mSpeakParams = actionParams.getExtras();
        TLog.sd(TAG, "doSpeak speakParams: " + mSpeakParams.toString());
        // Defaults are resolved and written back before the status check, so mUtteranceId is
        // already set when an error callback reports it.
        handleSpeakParams(mSpeakParams);
        result = verifySpeakStatus(speakText);
        if (result != 100) {
            return result;
        }
        // Preset audio takes priority over synthesis when the speaker and mode allow it and the
        // text matches a bundled clip.
        if (doSpeakPresetAudio(mSpeakParams, speakText)) {
            return 100;
        }
        // SSML goes to SsmlParse, and a parse error is both reported and returned; plain text
        // resets the list to a single TEXT task. In both cases doSpeakInner then takes tasks from
        // SpeakTask.
        if ("ssml".equals(mSpeakParams.getString("textType", "text"))) {
            result = SsmlParse.getInstance().parseSsmlSpeakText(speakText);
            if (result != 100) {
                sendOutCallbackOnError(result, "doSpeak wrong ssml text");
                return result;
            }
        } else {
            SpeakTask.getInstance().resetSpeakTasks();
            SpeakTask.getInstance().addSpeakTask(new SpeakInfo(SpeakInfo.SpeakType.TEXT, speakText));
        }

        // Only the first task starts here; the finish callbacks start the rest.
        doSpeakInner();
        TLog.i(TAG, "doSpeak cost time: " + costTime.costMillisTime());
        // 100 means the request was queued; the synthesis outcome arrives through callbacks.
        return 100;
    }

    /**
     * 停止所有播报 doSpeakStop 对外接口
     */
    public void doSpeakStop() {
        TLog.i(TAG, "doSpeakStop");
        // Stop is reported only if something was speaking, and it is reported before
        // stopCloudTools tears the state down.
        if (isSpeaking()) {
            TLog.i(TAG, "reportStop isSpeaking true");
            TtsReportBean.getInstance().reportStop(mContext, 4, "mp3");
        }
        CostTime costTime = new CostTime();
        stopCloudTools();
        TLog.i(TAG, "doSpeakStop cost time: " + costTime.costMillisTime());
    }

    /**
     * 释放资源 doRelease 对外接口
     */
    public void doRelease() {
        TLog.i(TAG, "doRelease");
        CostTime costTime = new CostTime();
        releaseCloudTools();
        TLog.i(TAG, "doRelease cost time: " + costTime.costMillisTime());
    }

    /**
     * 云端tts初始化 doInit 对外接口
     *
     * @param callingIntent intent
     * @param callback  回调接口
     * @return 100 成功  其他为错误码
     */
    public int doInit(Intent callingIntent, ITtsCallback callback) {
        TLog.i(TAG, "doInit");
        CostTime costTime = new CostTime();
        // The listener wrapper is created before validation, so the new callback replaces the old
        // one even when init fails.
        mTtsCloudCallback = new TtsThreadCallback(callback);
        mIsCloudEngineInit = false;

        int verifyResult = ParamsVerify.verifyCloudInitParams(callingIntent);
        if (verifyResult != 100) {
            return verifyResult;
        }

        mInitParams = callingIntent.getExtras();
        if (mInitParams == null) {
            // Returns -101 when the intent passed verification but carries no extras.
            return -101;
        }
        TLog.sd(TAG, "doInit initParams: " + mInitParams.toString());
        mInitLanguage = mInitParams.getString("language");
        mInitSpeaker = mInitParams.getInt("speaker", 0);
        mDeviceCategory = mInitParams.getString("deviceCategory", "phone");
        // The caller's name and version default to the values from AppUtil when the bundle lacks
        // them.
        mCallingPkgName = mInitParams.getString("appName", AppUtil.getCallingPackageName());
        mCallingPkgVersion = mInitParams.getString("appVersion", AppUtil.getCallingVersionName());
        TLog.i(TAG, "doInit initSpeaker: " + mInitSpeaker + " initLanguage: " + mInitLanguage
            + " deviceCategory: " + mDeviceCategory + " callingPkgName：" + mCallingPkgName
            + " callingPkgVersion：" + mCallingPkgVersion);
        // Both threads start before initCloudTools, because it queues its setup onto the media
        // thread.
        mMediaThread.initHandlerThread("MediaThread", THREAD_PRIORITY);
        mDownloadDataThread.initHandlerThread("DownloadDataThread", THREAD_PRIORITY);
        // 初始化阻塞队列, 解码和播放模块
        initCloudTools();
        mIsCloudEngineInit = true;

        TLog.i(TAG, "doInit cloud engine cost time: " + costTime.costMillisTime());
        return 100;
    }

    /**
     * 执行预下载 prepare 对外接口
     * 用于提前建立连接
     * @param actionParams doSpeak方法入参，其中extras字段的是合成所需的参数Bundle
     * @return 100
     */
    public int prepare(Intent actionParams) {
        CostTime costTime = new CostTime();
        // preConnect runs on the pool with mInitParams as it stands at that moment, which is null
        // before any doInit reaches getExtras; the method returns 100 in every case.
        TtsSdkThreadPool.getInstance().execute(() -> {
            if (mAsClient != null) {
                mAsClient.preConnect(actionParams, mInitParams);
            }
        });
        TLog.i(TAG, "prepare cost time: " + costTime.costMillisTime());
        return 100;
    }

    private void initCloudTools() {
        // The buffers, decoder and audio track are queued on the media thread in that order;
        // RecordedAudios.init runs on the calling thread.
        initByteBuffer();
        // 初始化解码器模块并初始化换mediaFormat播放模块
        initDecode();
        initAudioTrack();
        // 初始化预置音频、音视频播放模块
        TLog.i(TAG, "init RecordedAudios");
        mRecordedAudios.init();
    }

    private void initDecode() {
        TLog.i(TAG, "init Mp3Decode");
        executeInMediaThread(mMp3Decode::init);
    }

    private void initByteBuffer() {
        TLog.i(TAG, "init byte buffer");
        executeInMediaThread(() -> {
            mByteBufferBlocking.init();
            mByteBufferExpanding.init();
        });
    }

    private boolean doSpeakPresetAudio(Bundle speakParams, String speakText) {
        TLog.i(TAG, "doSpeakPresetAudio preset audio");
        // Only speakers 0 and 1 in mode 0 can use preset audio; speaker 2, or speaker 0 in mode 1,
        // returns false and falls through to synthesis.
        if ((mSynthesizeSpeaker != 0
            && mSynthesizeSpeaker != 1)
            || mSynthesisMode != 0) {
            return false;
        }

        // An empty name means no bundled clip matches this text and these params.
        String audioName = PresetAudio.checkPresetAudio(speakText, speakParams);
        if (TextUtils.isEmpty(audioName)) {
            TLog.i(TAG, "doSpeakPresetAudio audioName is empty");
            return false;
        }

        String audioPath = FILE_FOLDER_NAME + File.separator + audioName;
        SpeakTask.getInstance().addSpeakTask(new SpeakInfo(SpeakInfo.SpeakType.AUDIO_FILE, audioPath));
        doSpeakInner();
        return true;
    }

    private void handleDownloadConnect(Response response) {
        TLog.i(TAG, "handleDownloadConnect start");
        String resBody = response.request().url().toString();
        TtsReportBean.getInstance().setServerUrl(resBody);
        TLog.sd(TAG, "handleDownloadConnect url = " + resBody);
        Optional<InputStream> audioStream;
        // mIsCloudV1 comes from the current text task and picks the parser; if no stream is found,
        // the method returns without starting decode or download.
        if (mIsCloudV1) {
            audioStream = mInputStreamWrapper.parseAudioResponseV1(response);
        } else {
            audioStream = mInputStreamWrapper.parseAudioResponse(response);
        }
        if (!audioStream.isPresent()) {
            TLog.w(TAG, "handleDownloadConnect parseAudioResponse failed");
            return;
        }
        // 播放子线程只能等待 发音人适配0合成方式
        clearStream();
        // The buffer is emptied and primed before the decoder start is queued, so bytes left from
        // an earlier request are gone before decoding begins.
        writeStream(null, false);
        startDecode();
        // 下载
        executeInDownloadDataThread(() -> {
            mInputStreamWrapper.downloadMp3Stream(audioStream.get(), mSynthesisMode);
            if (response != null) {
                response.close();
            }
        });
        TLog.i(TAG, "handleDownloadConnect end");
    }

    /**
     * Empties the MP3 buffer; releaseTtsRes calls it right after writing an end marker.
     */
    public void clearStream() {
        mByteBufferBlocking.clear();
    }

    /**
     * 插入EOF：end of stream, or end of file.标志，
     */
    public void writeStream(byte[] byteBuff, boolean writeEof) {
        // Null data with writeEof true is the end marker; handleDownloadConnect also calls this
        // with null and false to prime the buffer.
        mByteBufferBlocking.put(byteBuff, writeEof);
    }

    public synchronized boolean isSpeaking() {
        // Holds both the instance monitor and SPEAKING_LOCK, the same as setSpeaking.
        synchronized (SPEAKING_LOCK) {
            return mIsSpeaking;
        }
    }

    private synchronized void setSpeaking(boolean isSpeaking) {
        synchronized (SPEAKING_LOCK) {
            // 合成模式：下载并播放，仅模式0控制isSpeaking状态
            if (mSynthesisMode == 0) {
                // In other modes the call is ignored: in mode 1, the setSpeaking(true) in
                // doSpeakInner leaves the flag false, so only the synthesizing flag blocks a
                // second doSpeak.
                mIsSpeaking = isSpeaking;
                TLog.i(TAG, "setSpeaking = " + mIsSpeaking);
            }
        }
    }

    private void handleSpeakParams(Bundle speakParams) {
        // Defaults are written back so that the bundle sent to AsClient carries the utteranceId,
        // speaker and language actually used.
        mUtteranceId = speakParams.getString("utteranceId", UUID.randomUUID().toString());
        speakParams.putString("utteranceId", mUtteranceId);
        mSynthesizeSpeaker = speakParams.getInt("speaker", mInitSpeaker);
        speakParams.putInt("speaker", mSynthesizeSpeaker);
        mSpeakLanguage = speakParams.getString("language");
        // A blank or whitespace-only language falls back to the init language.
        if (TextUtils.isEmpty(mSpeakLanguage) || TextUtils.isEmpty(mSpeakLanguage.trim())) {
            speakParams.putString("language", mInitLanguage);
            mSpeakLanguage = mInitLanguage;
        }
        // The default of 24 gives 24000; onData may later overwrite it with the server's rate.
        mCompressRate = speakParams.getInt("compressRate", 24) * BIT_RATE_UNIT;
        // A missing synthesisMode reads as 0 (the Bundle.getInt default), which means decode and
        // play.
        mSynthesisMode = speakParams.getInt("synthesisMode");
        mAudioDeviceType = speakParams.getInt("audioDeviceType");
        mStreamType = speakParams.getInt("streamType", AudioManager.STREAM_MUSIC);
        TLog.i(TAG, "doSpeak synthesisMode: " + mSynthesisMode + ", synthesizeSpeaker: "
            + mSynthesizeSpeaker + ", synthesizeLanguage: " + mSpeakLanguage
            + ", compressRate: " + mCompressRate + ", audioDeviceType: " + mAudioDeviceType
            + ", streamType: " + mStreamType + ", utteranceId: " + mUtteranceId);
    }

    private int verifySpeakStatus(String speakText) {
        // The checks run in a fixed order, and each reports through the listener and returns its
        // own code: not initialised -106, still synthesizing -199, still speaking -200, blank text
        // -201, too long -202.
        if (!mIsCloudEngineInit) {
            sendOutCallbackOnError("not init, doSpeak failed");
            return -106;
        }
        if (isSynthesizing()) {
            sendOutCallbackOnError("last Synthesis not end.");
            return -199;
        }
        if (isSpeaking()) {
            sendOutCallbackOnError("doSpeak method, last speak not end.");
            return -200;
        }
        if (TextUtils.isEmpty(speakText) || TextUtils.isEmpty(speakText.trim())) {
            sendOutCallbackOnError("doSpeak invoker pass empty text");
            return -201;
        }
        // For example, a text of 20000 characters passes and one of 20001 returns -202.
        if (speakText.length() > 20000) {
            sendOutCallbackOnError("doSpeak invoker pass text too long");
            return -202;
        }
        return 100;
    }

    private boolean isAgreeReceiveMsg() {
        synchronized (AGREE_RECEIVE_MSG_LOCK) {
            return mIsAgreeReceiveMsg;
        }
    }

    private void setAgreeReceiveMsg(boolean isAgreeReceiveMsg) {
        synchronized (AGREE_RECEIVE_MSG_LOCK) {
            mIsAgreeReceiveMsg = isAgreeReceiveMsg;
        }
    }

    private boolean isSynthesizing() {
        synchronized (SYNTHESIS_LOCK) {
            TLog.i(TAG, "isSynthesizing = " + mIsSynthesizing);
            return mIsSynthesizing;
        }
    }

    private void setSynthesizing(boolean isSynthesizing) {
        synchronized (SYNTHESIS_LOCK) {
            mIsSynthesizing = isSynthesizing;
            TLog.i(TAG, "setSynthesizing = " + mIsSynthesizing);
        }
    }

    /**
     * Builds a snapshot of the current request for the analytics report, once for each text task.
     */
    private InitDataBean getInitData(String speakText) {
        InitDataBean initDataBean = new InitDataBean();
        initDataBean.setSpeaker(mSynthesizeSpeaker);
        initDataBean.setText(speakText);
        initDataBean.setLan(mSpeakLanguage);
        initDataBean.setDeviceCategory(mDeviceCategory);
        initDataBean.setUtteranceId(mUtteranceId);
        initDataBean.setTtsEngineType("cloud");
        initDataBean.setCallingPkgName(mCallingPkgName);
        initDataBean.setCallingPkgVersion(mCallingPkgVersion);
        return initDataBean;
    }

    private void doSpeakInner() {
        // Takes the next task; an empty list just returns with no callback.
        SpeakInfo speakInfo = SpeakTask.getInstance().getSpeakTask().orElse(null);
        if (speakInfo == null) {
            TLog.w(TAG, "doSpeakInner speakTasks is finished");
            return;
        }
        // 有播放预置音频
        if (speakInfo.getSpeakType() == SpeakInfo.SpeakType.AUDIO_FILE) {
            // The task text is the asset path built by doSpeakPresetAudio; if the asset cannot be
            // opened, the request ends with only a log line.
            AssetFileDescriptor afd = PresetAudio.getPresetAudioFd(mContext, speakInfo.getSpeakText()).orElse(null);
            if (afd == null) {
                TLog.i(TAG, "doSpeakInner preset audio file is null.");
                return;
            }
            setSpeaking(true);
            executeInMediaThread(() -> mRecordedAudios.play(afd, mStreamType, mAudioDeviceType, mRecordedAudiosCallback));
        } else if (speakInfo.getSpeakType() == SpeakInfo.SpeakType.AUDIO_URL) {
            String audioUrl = speakInfo.getSpeakText();
            TLog.i(TAG, "doSpeakInner audio SSML audioUrl : " + audioUrl);
            if (TextUtils.isEmpty(audioUrl)) {
                return;
            }
            setSpeaking(true);
            // URL audio plays only in mode 0; in other modes setSpeaking is also ignored, so this
            // branch changes nothing.
            if (mSynthesisMode == 0) {
                executeInMediaThread(
                    () -> mRecordedAudios.play(audioUrl, mStreamType, mAudioDeviceType, mRecordedAudiosCallback));
            }
        } else {
            String text = speakInfo.getSpeakText();
            TtsReportBean.getInstance().initReportData(getInitData(text));
            TLog.i(TAG, "doSpeakInner textType: "
                + mSpeakParams.getString("textType", "text")
                + " text length: " + text.length());
            // The segment text and message name go into the shared speak bundle that AsClient
            // sends.
            mSpeakParams.putString("textContent", text);
            mSpeakParams.putString("messageName", "startTTS");
            // 此处处理v1切换逻辑
            mIsCloudV1 = mSpeakParams.getBoolean("cloudV1", false);
            // The flags are set and onStart is sent on the caller's thread before the request goes
            // to the pool, so a doSpeak arriving in between is rejected with -199.
            setSynthesizing(true);
            setSpeaking(true);
            if (mTtsCloudCallback != null) {
                TLog.i(TAG, "DCb onStart.Ready to start synthesis, utteranceId:" + mUtteranceId);
                mTtsCloudCallback.onStart(mUtteranceId);
            }
            TtsSdkThreadPool.getInstance().execute(() -> {
                speakTime = System.currentTimeMillis();
                // The download gate opens again before each request; releaseTtsRes closes it with
                // cancelDownload.
                allowDownload();
                mAsClient.doTextToSpeak(mInitParams, mSpeakParams);
            });
        }
    }

    private void allowDownload() {
        if (mInputStreamWrapper != null) {
            mInputStreamWrapper.allowDownload();
        }
    }

    private void cancelDownload() {
        if (mInputStreamWrapper != null) {
            mInputStreamWrapper.cancelDownload();
        }
    }

    private void playAudioTrack(MediaFormat mediaFormat) {
        // A null format returns without rebuilding, so the previous track stays in place.
        if (mediaFormat == null) {
            TLog.i(TAG, "playAudioTrack mediaFormat is null");
            return;
        }
        executeInMediaThread(() -> {
            // The track is rebuilt from the decoder's reported sample rate and channel count, not
            // from mSampleRate.
            mAudioTrackPlayer.rebuild(mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), mStreamType,
                mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), mDeviceCategory);
            mAudioTrackPlayer.play(mAudioDeviceType);
        });
    }

    private void initAudioTrack() {
        executeInMediaThread(() -> mAudioTrackPlayer.init(mDeviceCategory));
    }

    private void writeAudioTrack(byte[] data) {
        // Each put on the decoder's callback thread is paired with one get queued on the media
        // thread.
        mByteBufferExpanding.put(data);
        executeInMediaThread(() -> {
            byte[] byteBuff = mByteBufferExpanding.get();
            // An empty array from the buffer is the end marker and becomes a final write with the
            // end flag; only non-empty PCM is saved to the debug file.
            if (byteBuff.length == 0) {
                mAudioTrackPlayer.write(byteBuff, true);
                return;
            }
            mAudioTrackPlayer.write(byteBuff, false);
            FileUtil.saveAudioToFile(mContext, "ttsdebug/cloud", FileUtil.getPcmFileName(mUtteranceId), byteBuff);
        });
    }

    private int readStream(int inIndex, ByteBuffer inByteBuffer) {
        // Returns whatever take returns for the codec buffer at inIndex.
        return mByteBufferBlocking.take(inIndex, inByteBuffer);
    }

    private void stopRecordedAudio() {
        executeInMediaThread(mRecordedAudios::stop);
    }

    private void stopCloudTools() {
        // Stop keeps the threads and components for the next doSpeak: it resets tasks, cancels the
        // download and drops queued work, then queues decoder, track and player stops.
        releaseTtsRes();
        mDownloadDataThread.removeCallbacksAndMessages();
        mAsClient.release();
        // Pending media work is cleared before the stop tasks below are queued, so those stops are
        // not removed along with it.
        mMediaThread.removeCallbacksAndMessages();
        stopDecode();
        stopAudioTrack();
        stopRecordedAudio();
        setSpeaking(false);
    }

    private void releaseCloudTools() {
        // Unlike stop, this ends both threads and releases every component and the listener
        // wrapper, so doInit has to run again before the next doSpeak.
        releaseTtsRes();
        mDownloadDataThread.removeCallbacksAndMessages();
        mDownloadDataThread.releaseHandlerThread(100L);
        mMediaThread.removeCallbacksAndMessages();
        mMediaThread.releaseHandlerThread(100L);
        mAsClient.release();
        mMp3Decode.release();
        mAudioTrackPlayer.release();
        mByteBufferBlocking.release();
        mByteBufferExpanding.release();
        mRecordedAudios.release();
        setSpeaking(false);
        if (mTtsCloudCallback != null) {
            mTtsCloudCallback.release();
        }
    }

    /**
     * 重置播报状态，停止下载，put EOF标志并清空数据流
     */
    private void releaseTtsRes() {
        SpeakTask.getInstance().setSpeechStarted(false);
        SpeakTask.getInstance().resetSpeakTasks();
        // The receive flag closes first, so decoder output still in flight is dropped.
        setAgreeReceiveMsg(false);
        cancelDownload();
        setSynthesizing(false);
        // An end marker is written before clearing, so anything reading the MP3 buffer sees end of
        // stream.
        writeStream(null, true);
        clearStream();
    }

    private void sendOutCallbackOnError(int errorCode, String errorMessage) {
        // Joins code and message; for example, 40002 with "token" becomes "40002:token".
        sendOutCallbackOnError(errorCode + ":" + errorMessage);
    }

    private void sendOutCallbackOnError(String errorMessage) {
        TLog.i(TAG, "DCb onError. utteranceId = " + mUtteranceId + ", errorMessage = " + errorMessage);
        // An empty message is replaced with a default, and a null utteranceId is sent as "".
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "10000:connect tts server error";
        }
        if (mTtsCloudCallback != null) {
            String utteranceId = mUtteranceId == null ? "" : mUtteranceId;
            mTtsCloudCallback.onError(utteranceId, errorMessage);
        }
    }

    private void executeInDownloadDataThread(Runnable runnable) {
        mDownloadDataThread.execute(runnable);
    }

    private void executeInMediaThread(Runnable runnable) {
        mMediaThread.execute(runnable);
    }

    private void stopDecode() {
        executeInMediaThread(mMp3Decode::stop);
    }

    private void startDecode() {
        // 边合成边播放
        if (mSynthesisMode == 0) {
            // mSampleRate and mCompressRate are read when the task runs on the media thread, not
            // when it is queued.
            TLog.i(TAG, "synthesisMode 0 support decode mp3 stream to pcm");
            executeInMediaThread(() -> mMp3Decode.start(mSampleRate, 1,
                    mCompressRate));
        }
    }

    private void stopAudioTrack() {
        executeInMediaThread(mAudioTrackPlayer::stop);
    }
}

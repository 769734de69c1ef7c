/*
 * Wraps one shared VoiceKitSdk instance and forwards wakeup, text-to-speech, recognition, session
 * and data-service requests to it, relaying the SDK's callbacks to listeners supplied by the
 * caller. The init method creates the SDK asynchronously, and only when the SDK's onInit callback
 * stores the instance do the other methods take effect; before that, or after release, most of
 * them do nothing or return an empty default. Three adapter fields translate SDK callbacks, and
 * the recognition adapter writes each result into the current Session that classify or a
 * startRecognize variant last set. Callers therefore run init, wait for its onInit, register
 * listeners and engines, then start recognition.
 */
package com.huawei.deviceai.nlu.cloudintent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.deviceai.DeviceAiKitCallbackInfo;
import com.huawei.deviceai.DeviceAiSdkConfig;
import com.huawei.deviceai.IBaseDataServiceListener;
import com.huawei.deviceai.IDeviceAiKitCallback;
import com.huawei.deviceai.R;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.common.ProxyInitManager;
import com.huawei.deviceai.listener.IInitListener;
import com.huawei.deviceai.nlu.classify.INluClassify;
import com.huawei.deviceai.nlu.dialog.SessionManager;
import com.huawei.deviceai.nlu.listener.INluListener;
import com.huawei.deviceai.recognize.listener.IRecognizeListener;
import com.huawei.deviceai.threadpool.ThreadPoolManager;
import com.huawei.deviceai.tts.ITtsListener;
import com.huawei.deviceai.util.CommonUtil;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.deviceai.util.PreferenceUtil;
import com.huawei.deviceai.util.VoiceUtils;
import com.huawei.deviceai.wakeup.IWakeupListener;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdk;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdkListener;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.northinterface.recognize.BaseRecognizeListener;
import com.huawei.hiassistant.platform.base.northinterface.tts.BaseTtsListener;
import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 语音交互引擎的能力代理集合
 *
 */
public class VoiceKitProxy implements INluClassify {
    private static final String LANGUAGE_ZH = "zh";
    /**
     * Wakeup source names placed, with the two constants below, into the type_list array that
     * createWakeupIntent builds.
     */
    private static final String WAKEUP_PHONE_MIC = "phoneMic";
    private static final String WAKEUP_PHONE_POWER = "phonePowerKey";
    private static final String WAKEUP_PHONE_BRACKET_MIC = "phoneBracketMic";
    private static final String TAG = "VoiceKitProxy";

    /**
     * Null until the SDK's onInit callback from init delivers it, and null again after release;
     * each forwarding method checks it before calling.
     */
    private VoiceKitSdk mVoiceKitSdk;
    /**
     * Replaced on every initWakeupEngine call; while null, wakeup callbacks are only logged.
     */
    private IWakeupListener mWakeupListener;
    /**
     * Replaced on every initTtsEngine call; while null, TTS callbacks only log and adjust the
     * thread pool timeout.
     */
    private ITtsListener mTtsListener;
    /**
     * Set only through setRecognizeResultListener, and also read by classify and the
     * startRecognizeForFullDuplex variants for the client context.
     */
    private IRecognizeListener mRecognizeListener;
    /**
     * Session that recognition callbacks fill with cloud results and hand to the listener;
     * replaced by classify, startRecognize and both startRecognizeForFullDuplex overloads.
     */
    private Session mCurrentSession;
    private Context mContext;
    /**
     * Set true by the SDK's onInit callback, and false by its onError callback and by release.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Private so the holder below creates the only instance; class initialization runs once, so
     * concurrent first calls to getInstance get the same object.
     */
    private VoiceKitProxy() {}

    /**
     * 内部类实现单例
     */
    private static class InstanceHolder {
        private static final VoiceKitProxy INSTANCE = new VoiceKitProxy();
    }

    public static VoiceKitProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 设置识别结果监听
     */
    public void setRecognizeResultListener(IRecognizeListener listener) {
        // Must be set before classify or startRecognizeForFullDuplex, because they read
        // getRecognizeContext from this listener directly.
        mRecognizeListener = listener;
    }

    /**
     * Adapts SDK wakeup callbacks to mWakeupListener, filtering some errors and all failed
     * wakeups.
     */
    private BaseWakeupListener mBaseWakeupListener = new BaseWakeupListener() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtils.w(TAG, "error code: " + errorCode + " error message:" + errorMessage);
            // Error codes -2 and -5 are logged here but never reach the caller's listener; any
            // other code is forwarded.
            if (errorCode == -2
                    || errorCode == -5) {
                return;
            }

            if (mWakeupListener != null) {
                mWakeupListener.onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onInit(String wakeupWord) {
            LogUtils.i(TAG, "register success");
            if (mWakeupListener != null) {
                mWakeupListener.onInit(wakeupWord);
            }
        }

        @Override
        public void onWakeup(boolean result, String word) {
            LogUtils.i(TAG, "wakeup result is " + result);
            // A wakeup with result false is logged and dropped, so the listener only ever receives
            // onWakeup with result true.
            if (!result) {
                return;
            }

            if (mWakeupListener != null) {
                mWakeupListener.onWakeup(result, word);
            }
        }
    };

    /**
     * Adapts SDK TTS callbacks to mTtsListener one to one; start, complete and error also control
     * the thread pool's timeout message.
     */
    private BaseTtsListener mBaseTtsListener = new BaseTtsListener() {
        @Override
        public void onDownloadTtsToneEngine(int code, String toneId) {
            if (mTtsListener != null) {
                mTtsListener.onDownloadTtsToneEngine(code, toneId);
            }
        }

        @Override
        public void onInit() {
            LogUtils.i(TAG, "onTtsInit:");
            if (mTtsListener != null) {
                mTtsListener.onInit();
            }
        }

        @Override
        public void onPhonemeFinish(String phoneme, String dataId) {
            if (mTtsListener != null) {
                mTtsListener.onPhonemeFinish(phoneme, dataId);
            }
        }

        @Override
        public void onPhonemeProgress(String name, String phoneme, int percentage, String tag) {
            if (mTtsListener != null) {
                mTtsListener.onPhonemeProgress(name, phoneme, percentage, tag);
            }
        }

        @Override
        public void onTtsComplete(String text) {
            LogUtils.i(TAG, " onTtsComplete:");
            // Completion and error both call refresh, pairing with stopTimeOutMessage in
            // onTtsStart, so either way out of playback reaches the same thread pool call.
            ThreadPoolManager.getInstance().refreshTimeOutMessageIfStoped();
            if (mTtsListener != null) {
                mTtsListener.onTtsComplete(text);
            }
        }

        @Override
        public void onTtsDataFinish(String dataId) {
            if (mTtsListener != null) {
                mTtsListener.onTtsDataFinish(dataId);
            }
        }

        @Override
        public void onTtsDataProgress(String utteranceId, byte[] audio, int percentage) {
            if (mTtsListener != null) {
                mTtsListener.onTtsDataProgress(utteranceId, audio, percentage);
            }
        }

        @Override
        public void onTtsError(int errorCode, String name, String result) {
            LogUtils.i(TAG, " onTtsError:" + errorCode);
            ThreadPoolManager.getInstance().refreshTimeOutMessageIfStoped();
            if (mTtsListener != null) {
                mTtsListener.onTtsError(errorCode, name, result);
            }
        }

        @Override
        public void onTtsProgressChanged(String name, int percentage) {
            if (mTtsListener != null) {
                mTtsListener.onTtsProgressChanged(name, percentage);
            }
        }

        @Override
        public void onTtsStart(String text) {
            // The timeout message is stopped before the caller hears about the start, and the
            // refresh in onTtsComplete or onTtsError pairs with it.
            ThreadPoolManager.getInstance().stopTimeOutMessage();
            LogUtils.i(TAG, "onTtsStart:");
            if (mTtsListener != null) {
                mTtsListener.onTtsStart(text);
            }
        }
    };

    /**
     * Adapts SDK recognition callbacks to mRecognizeListener, attaching mCurrentSession to partial
     * and final results and to record start and stop.
     */
    private BaseRecognizeListener mBaseRecognizeListener = new BaseRecognizeListener() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            LogUtils.i(TAG, "onError: " + errorCode + " ,to SILENCE");
            if (mRecognizeListener != null) {
                mRecognizeListener.onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onInit() {
            LogUtils.i(TAG, "BaseRecognizeListener onInit");
            if (mRecognizeListener != null) {
                mRecognizeListener.onInit();
            }
        }

        @Override
        public void onPartialResult(VoiceKitMessage voiceKitMessage) {
            // A partial result needs a session to carry it; with none it is logged and dropped,
            // and the listener gets nothing.
            if (mCurrentSession == null) {
                LogUtils.i(TAG, "some thing error current session is null");
                return;
            }
            // The caller's own Session object is updated in place and then passed on, so the
            // listener sees the newest cloud result on that object.
            mCurrentSession.setCloudResult(voiceKitMessage);
            if (mRecognizeListener != null) {
                mRecognizeListener.onPartialResult(mCurrentSession);
            }
        }

        @Override
        public void onRecordEnd() {
            LogUtils.i(TAG, "onRecordEnd");
            if (mRecognizeListener != null) {
                mRecognizeListener.onRecordEnd();
            }
        }

        @Override
        public void onRecordStart() {
            LogUtils.i(TAG, "onRecordStart ");
            if (mRecognizeListener != null) {
                mRecognizeListener.onRecordStart();
            }
        }

        @Override
        public void onResult(VoiceKitMessage voiceKitMessage) {
            LogUtils.i(TAG, "onResult cloud result is: ");
            // Dialog status is rebuilt from every final result, even when no session is current,
            // and before isSessionFinished is read below, so that flag reflects this message.
            SessionManager.getInstance().initAllStatus(voiceKitMessage);
            if (mCurrentSession == null) {
                LogUtils.i(TAG, "some thing error current session is null");
                return;
            }

            mCurrentSession.setCloudResult(voiceKitMessage);
            boolean sessionFinished = SessionManager.getInstance().isSessionFinished();
            LogUtils.i(TAG, "isSessionFinished:" + sessionFinished);
            // The finished flag is copied onto the Session so the listener can read it from the
            // object it receives.
            mCurrentSession.setSessionFinished(sessionFinished);
            if (mRecognizeListener != null) {
                mRecognizeListener.onResult(mCurrentSession);
            }
        }

        @Override
        public void onSpeechEnd() {
            super.onSpeechStart();
            if (mRecognizeListener != null) {
                mRecognizeListener.onSpeechEnd();
            }
        }

        @Override
        public void onSpeechStart() {
            super.onSpeechStart();
            if (mRecognizeListener != null) {
                // Reports false when no session is current or the session is not a continued
                // speech.
                boolean isContinueSpeech = mCurrentSession != null && mCurrentSession.isContinueSpeech();
                mRecognizeListener.onSpeechStart(isContinueSpeech);
            }
        }

        @Override
        public void onVolumeGet(int soundWaveValue) {
            if (mRecognizeListener != null) {
                mRecognizeListener.onVolumeGet(soundWaveValue);
            }
        }

        @Override
        public void startRecord() {
            super.startRecord();
            if (mRecognizeListener != null) {
                // The current session is passed as is and may be null if recognition started
                // without one.
                mRecognizeListener.startRecord(mCurrentSession);
            }
        }

        @Override
        public void stopRecord() {
            super.stopRecord();
            if (mRecognizeListener != null) {
                mRecognizeListener.stopRecord(mCurrentSession);
            }
        }
    };

    /**
     * Builds a TTS intent whose only extra is language set to zh.
     */
    private Intent createTtsIntent() {
        Intent intent = new Intent();
        intent.putExtra("language", "zh");
        return intent;
    }

    /**
     * With a null context the intent is returned with no extras; otherwise it carries the voice id
     * key, the experience plan preference (false when unset) and full scene support, then auth
     * extras added by VoiceUtils, whose returned intent replaces the local one.
     */
    private Intent createVoiceEngineIntent(Context context) {
        Intent intent = new Intent();
        if (context == null) {
            return intent;
        }
        String voiceIdKey = ProxyInitManager.getInstance().getVoiceIdKey(context);
        intent.putExtra("deviceId3rd", voiceIdKey);
        intent.putExtra("isExperiencePlan",
                PreferenceUtil.getInstance().getBoolean(context,
                        context.getString(R.string.voice_improve_plan_sp), false));
        intent.putExtra("isSupportFullScene", true);
        intent = VoiceUtils.addAuthExtraInfo(context, intent);
        LogUtils.i(TAG, "createVoiceEngineIntent finished");
        return intent;
    }

    /**
     * Builds a wakeup intent for drive_mode listing the bracket mic, phone mic and power key
     * sources in that order.
     */
    private Intent createWakeupIntent() {
        Intent intent = new Intent();
        intent.putExtra("wakeup_mode", "drive_mode");
        String[] list = new String[]{WAKEUP_PHONE_BRACKET_MIC, WAKEUP_PHONE_MIC, WAKEUP_PHONE_POWER};
        intent.putExtra("type_list", list);
        return intent;
    }

    @Override
    public void cancelRecognize() {
        LogUtils.i(TAG, "cancelRecognize");
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.cancelRecognize();
        }
    }

    @Override
    public void classify(Session session) {
        if (session == null) {
            LogUtils.w(TAG, "classify session is null");
            return;
        }
        LogUtils.i(TAG, "classify:" + session.getAsrResult());
        String asrText = session.getAsrResult();
        Intent intent = new Intent();
        intent.putExtra("text", asrText);
        intent.putExtra("client_context", mRecognizeListener.getRecognizeContext());

        mCurrentSession = session;
        if (session.isNew()) {
            Intent sessionIntent = new Intent();
            String sessionId = UUID.randomUUID().toString();
            sessionIntent.putExtra("sessionId", sessionId);
            renewSession(sessionIntent);
        }

        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.startRecognize(intent);
        }
    }

    @Override
    public void init(Intent intent, IInitListener initListener, Context context, DeviceAiSdkConfig sdkConfig) {
        LogUtils.i(TAG, "init");
        mContext = context;
        Intent sessionIntent = new Intent();
        String sessionId = UUID.randomUUID().toString();
        sessionIntent.putExtra("sessionId", sessionId);

        VoiceKitSdkListener sdkListener = new VoiceKitSdkListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                isInit.set(false);
                if (initListener != null) {
                    initListener.onError("engine_type_cloud_classify", errorCode, errorMessage);
                }
            }

            @Override
            public void onInit(VoiceKitSdk voiceKitSdk) {
                LogUtils.i(TAG, " voicekit sdk onInit");
                mVoiceKitSdk = voiceKitSdk;
                isInit.set(true);
                if (initListener != null) {
                    initListener.onInit("engine_type_cloud_classify");
                }
            }
        };
        sessionIntent = VoiceUtils.addAuthExtraInfo(context, sessionIntent);
        if (sdkConfig != null) {
            // A supplied config is converted by CommonUtil before use; without one the SDK is
            // created with its defaults.
            VoiceKitSdk.create(context, sessionIntent, sdkListener, CommonUtil.getSdkConfig(sdkConfig));
        } else {
            VoiceKitSdk.create(context, sessionIntent, sdkListener);
        }
    }

    /**
     * Registers the recognition adapter with the SDK; before init completes this does nothing and
     * no recognition callbacks will arrive.
     */
    public void initRecognizeEngine(Intent intent) {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.initRecognizeEngine(intent, mBaseRecognizeListener);
        }
    }

    /**
     * The listener is stored even when the SDK is missing, but the engine itself is only
     * initialized once init has completed.
     */
    public void initTtsEngine(Intent intent, ITtsListener ttsListener) {
        mTtsListener = ttsListener;
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.initTtsEngine(intent, mBaseTtsListener);
        }
    }

    /**
     * As with TTS, the listener is kept even if the engine cannot be initialized yet.
     */
    public void initWakeupEngine(Intent intent, IWakeupListener wakeupListener) {
        mWakeupListener = wakeupListener;
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.initWakeupEngine(intent, mBaseWakeupListener);
        }
    }

    /**
     * Reports false until init has delivered the SDK.
     */
    public boolean isCloudRecognizeAvailable() {
        if (mVoiceKitSdk == null) {
            return false;
        }
        return mVoiceKitSdk.isCloudRecognizeAvailable();
    }

    /**
     * False when no SDK exists, as isSpeaking below.
     */
    public boolean isRecognizing() {
        if (mVoiceKitSdk != null) {
            return mVoiceKitSdk.isRecognizing();
        }
        return false;
    }

    public boolean isSpeaking() {
        if (mVoiceKitSdk != null) {
            return mVoiceKitSdk.isSpeaking();
        }
        return false;
    }

    public void prepareHttpsConnect(Intent intent) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.prepareHttpsConnect(intent);
    }

    public void recycleWakeupEngine() {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.recycleWakeupEngine();
        }
    }

    /**
     * Releases and drops the SDK and clears the init flag; listeners and the current session are
     * kept, and init must run again before other calls work.
     */
    @Override
    public void release() {
        LogUtils.i(TAG, "release");
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.release();
            mVoiceKitSdk = null;
        }
        isInit.set(false);
    }

    public void releaseRecognizeEngine() {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.releaseRecognizeEngine();
    }

    public void releaseTtsEngine(Intent intent) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.releaseTtsEngine(intent);
    }

    /**
     * Callers pass an intent holding a fresh sessionId extra to start a new SDK session.
     */
    public void renewSession(Intent intent) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.renewSession(intent);
    }

    /**
     * The SDK is checked before the session, so with no SDK the current session is left unchanged;
     * otherwise the session becomes current and the caller's intent is sent unmodified.
     */
    public void startRecognize(Session session, Intent intent) {
        LogUtils.i(TAG, "startRecognize");
        if (mVoiceKitSdk == null) {
            return;
        }

        if (session == null) {
            LogUtils.w(TAG, "error session is null");
            return;
        }

        mCurrentSession = session;
        mVoiceKitSdk.startRecognize(intent);
    }

    /**
     * 用于处理fullduplex问题
     *
     * @param session 会话
     */
    public void startRecognizeForFullDuplex(Session session) {
        LogUtils.i(TAG, "startRecognizeForFullDuplex");
        if (mVoiceKitSdk == null) {
            LogUtils.w(TAG, "error voicekit is not init");
            return;
        }

        if (session == null) {
            LogUtils.w(TAG, "error session is null");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("client_context", mRecognizeListener.getRecognizeContext());
        intent.putExtra("self_record", true);

        mCurrentSession = session;
        mVoiceKitSdk.startRecognize(intent);
    }

    /**
     * 用于处理fullduplex问题
     *
     * @param isNew 是否是新会话
     */
    public void startRecognizeForFullDuplex(boolean isNew) {
        LogUtils.i(TAG, "startRecognizeForFullDuplex");
        if (mVoiceKitSdk == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("client_context", mRecognizeListener.getRecognizeContext());
        intent.putExtra("self_record", true);

        if (isNew) {
            Intent sessionIntent = new Intent();
            String sessionId = UUID.randomUUID().toString();
            sessionIntent.putExtra("sessionId", sessionId);
            renewSession(sessionIntent);
        }

        mCurrentSession = new Session();
        mCurrentSession.setSessionId(UUID.randomUUID().toString());
        mVoiceKitSdk.startRecognize(intent);
    }

    /**
     * Forwards to the same SDK method as startRecognizeOnfullDuplexMod below, with the same null
     * check.
     */
    public void startRecognizeForFullduplexOriginal(Intent intent) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.startRecognizeOnfullDuplexMod(intent);
    }

    public void startRecognizeOnfullDuplexMod(Intent intent) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.startRecognizeOnfullDuplexMod(intent);
    }

    public void stopBusiness(Intent intent) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.stopBusiness(intent);
    }

    @Override
    public void stopRecognize() {
        LogUtils.i(TAG, "stopRecognize");
        if (mVoiceKitSdk != null) {
            // Stop requests always carry an empty intent.
            mVoiceKitSdk.stopRecognize(new Intent());
        }
    }

    public void textToSpeak(String text, Intent intent) {
        LogUtils.i(TAG, "textToSpeak:" + text);
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.textToSpeak(text, intent);
        }
    }

    public void updateEvent(String event) {
        LogUtils.i(TAG, "updateEvent");
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.updateEvent(event);
        }
    }

    public void updateSwitch(Intent intent) {
        LogUtils.i(TAG, "updateSwitch");
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.updateSwitch(intent);
        }
    }

    public void updateVoiceContext(String context) {
        LogUtils.i(TAG, "updateVoiceContext");
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.updateVoiceContext(context);
        }
    }

    public void updateVoiceEvent(String event) {
        LogUtils.i(TAG, "updateVoiceEvent");
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.updateVoiceEvent(event);
        }
    }

    public void uploadWakeupWords(String list, String accountId) {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.uploadWakeupWords(list, accountId);
        }
    }

    public void writeAudio(byte[] audio) {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.writeAudio(audio);
        }
    }

    @Override
    public void setNluResultListener(INluListener listener) {
        //nothing
    }

    /**
     * Returns an empty Bundle rather than null when the SDK is not ready.
     */
    public Bundle checkFeatures(String engineType, Intent intent) {
        if (mVoiceKitSdk == null) {
            return new Bundle();
        }
        return mVoiceKitSdk.checkFeatures(engineType, intent);
    }

    public void stopSpeak() {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.stopSpeak();
        }
    }

    public void cancelSpeak() {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.cancelSpeak();
        }
    }

    /**
     * Returns an empty string when the SDK is not ready.
     */
    public String getHiVoiceAddress() {
        if (mVoiceKitSdk == null) {
            return "";
        }
        return mVoiceKitSdk.getHiVoiceAddress();
    }

    /**
     * Optional.empty stands for no result when the SDK is not ready.
     */
    public Optional<Bundle> queryData(Bundle params) {
        if (mVoiceKitSdk != null) {
            return mVoiceKitSdk.queryData(params);
        }
        return Optional.empty();
    }

    /**
     * Wraps the caller's listener so the SDK's status and message reach it unchanged; with no SDK
     * the listener is never called.
     */
    public void updateData(Bundle params, IBaseDataServiceListener listener) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.updateData(params, new BaseDataServiceListener() {
            @Override
            public void onResult(final int status, final String message) {
                if (listener != null) {
                    listener.onResult(status, message);
                }
            }
        });
    }

    /**
     * Same wrapping as updateData; a missing SDK means the listener gets no result.
     */
    public void deleteData(Bundle params, IBaseDataServiceListener listener) {
        if (mVoiceKitSdk == null) {
            return;
        }
        mVoiceKitSdk.deleteData(params, new BaseDataServiceListener() {
            @Override
            public void onResult(final int status, final String message) {
                if (listener != null) {
                    listener.onResult(status, message);
                }
            }
        });
    }

    /**
     * Converts the SDK's callback info into a DeviceAiKitCallbackInfo with the same result code
     * and content; the conversion runs before the null check, and with no SDK the callback is
     * never invoked.
     */
    public void updateUserData(Intent intent, String dataType, IDeviceAiKitCallback callback) {
        if (mVoiceKitSdk != null) {
            mVoiceKitSdk.updateUserData(intent, dataType, info -> {
                int resultCode = info.getResultCode();
                Bundle content = info.getContent();
                DeviceAiKitCallbackInfo callbackInfo = new DeviceAiKitCallbackInfo(resultCode, content);
                if (callback != null) {
                    callback.onCallback(callbackInfo);
                }
            });
        }
    }
}

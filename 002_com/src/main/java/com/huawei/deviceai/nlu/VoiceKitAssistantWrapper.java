/*
 * Completes BaseDeviceAssistant with session-based recognition built on VoiceKitProxy,
 * AudioAcquisition, DomainClassifier, SessionManager and ThreadPoolManager. initRecognizeListener
 * wires a single RecognizeControlPolicy into the ASR, VoiceKit and device NLU result paths, so
 * results from all three reach the caller's listener through one policy. Each start builds a fresh
 * Session with a random UUID. A continuous-speech full-duplex start also arms a timeout that
 * cancels recognition and reports onTimeOut. Stop and cancel tear down timers, audio capture, the
 * proxy and the classifier, then clear mIsRecognize, which isRecognizeCanceled reports inverted.
 */
package com.huawei.deviceai.nlu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.acquisition.AudioAcquisition;
import com.huawei.deviceai.asr.listener.AsrResultListener;
import com.huawei.deviceai.nlu.cloudintent.VoiceKitProxy;
import com.huawei.deviceai.nlu.devicenlu.domain.DomainClassifier;
import com.huawei.deviceai.nlu.dialog.SessionManager;
import com.huawei.deviceai.nlu.listener.NluResultListener;
import com.huawei.deviceai.policy.BaseRecognizeControlPolicy;
import com.huawei.deviceai.policy.RecognizeControlPolicy;
import com.huawei.deviceai.recognize.listener.RecognizeListener;
import com.huawei.deviceai.threadpool.ThreadPoolManager;
import com.huawei.deviceai.util.LogUtils;

import java.util.UUID;

/**
 * VoiceKitAssistantWrapper
 */
public class VoiceKitAssistantWrapper extends BaseDeviceAssistant {
    private static final String TAG = "VoiceKitAssistantWrapper";

    /**
     * Set by initRecognizeListener and cleared by release; the timeout path checks it for null
     * because release can run before the posted callback.
     */
    private IDeviceAiRecognizeListener mListener;

    /**
     * Fires when continuous speech stays silent past the armed time. It first drops the pending
     * timeout, the handler and any queued start message so no further recognition begins.
     * Cancellation is then posted to the invoke thread and the listener notice to the listener
     * thread, so neither runs on the timer's thread.
     */
    private ThreadPoolManager.RecognizeTimeOutListener mTimeOutListener = () -> {
        LogUtils.i(TAG, "onRecognizeTimeOut");
        ThreadPoolManager.getInstance().removeTimeOutMessage();
        ThreadPoolManager.getInstance().releaseTimeoutHandler();
        ThreadPoolManager.getInstance().removeStartRecognizeMsg();
        ThreadPoolManager.getInstance().postInvoke(this::cancelRecognize);
        ThreadPoolManager.getInstance().postListener(() -> {
            if (mListener != null) {
                mListener.onTimeOut();
            }
        });
    };

    @Override
    public void cancelRecognize() {
        LogUtils.i(TAG, "cancelRecognize");
        // Timers and the queued start message are cleared before the engines stop, so a pending
        // start cannot restart recognition after cancel.
        ThreadPoolManager.getInstance().removeTimeOutMessage();
        ThreadPoolManager.getInstance().releaseTimeoutHandler();
        ThreadPoolManager.getInstance().removeStartRecognizeMsg();
        AudioAcquisition.getInstance().stopSoundRecorder();
        VoiceKitProxy.getInstance().cancelRecognize();
        DomainClassifier.getInstance().cancelRecognize();
        // Unlike stopRecognize, cancel also releases SessionManager and removes the queued start
        // message, discarding dialog state instead of just ending audio.
        SessionManager.getInstance().release();
        mIsRecognize.set(false);
    }

    @Override
    public void initRecognizeListener(IDeviceAiRecognizeListener recognizeListener, Intent intent) {
        mListener = recognizeListener;
        // One policy object is shared by the three listeners below, so ASR, cloud recognize and
        // device NLU results are all arbitrated in the same place; setRecognizer lets the policy
        // call back into this wrapper.
        BaseRecognizeControlPolicy strategyManager = new RecognizeControlPolicy();
        strategyManager.initPolicy(recognizeListener);
        strategyManager.setRecognizer(this);
        AsrResultListener asrListener = new AsrResultListener(strategyManager);
        AudioAcquisition.getInstance().setResultListener(asrListener);
        RecognizeListener vkRecognizeListener = new RecognizeListener(strategyManager);
        VoiceKitProxy.getInstance().setRecognizeResultListener(vkRecognizeListener);
        NluResultListener nluResultListener = new NluResultListener(strategyManager);
        DomainClassifier.getInstance().setNluResultListener(nluResultListener);
    }

    @Override
    public void release() {
        LogUtils.i(TAG, "release");
        mIsRecognize.set(false);
        // The listener is dropped but the engines and timers are not stopped here; stopRecognize
        // or cancelRecognize do that.
        mListener = null;
    }

    @Override
    public void renewSession(Intent paramIntent) {
        super.renewSession(paramIntent);
        // Renewing the session restarts the pending timeout message, so an active
        // continuous-speech countdown begins again from the full duration.
        ThreadPoolManager.getInstance().refreshTimeOutMessage();
    }

    @Override
    public void startRecognize(Intent startRecognize, Context context) {
        // Each half-duplex start gets a new random session id; nothing from an earlier session is
        // reused.
        String hiVoiceSession = UUID.randomUUID().toString();
        Session session = new Session();
        session.setSessionId(hiVoiceSession);
        session.setFullduplex(false);
        mIsRecognize.set(true);
        VoiceKitProxy.getInstance().startRecognize(session, startRecognize);
    }

    @Override
    public void startRecognizeForFullduplex(Intent spareIntent, Context context) {
        LogUtils.i(TAG, "startRecognizeForFullduplex");
        // The recorder is prepared with the given context before either branch below, including
        // the text branch, which does not use audio.
        AudioAcquisition.getInstance().initSoundRecorder(context);
        String hiVoiceSession = UUID.randomUUID().toString();
        Session session = new Session();
        session.setSessionId(hiVoiceSession);
        session.setFullduplex(true);
        // spareIntent must be non-null, since its extras are read directly.
        String text = spareIntent.getStringExtra("text");
        boolean isContinueSpeech = spareIntent.getBooleanExtra("is_continue_speech", false);
        if (isContinueSpeech) {
            session.setContinueSpeech(true);
            // The extra is in seconds with a default of 5, converted to milliseconds below; for
            // example, 5 becomes 5000 ms before the timeout fires.
            long continueSpeechTime = spareIntent.getLongExtra("continue_speech_time", 5L);
            LogUtils.i(TAG, "isContinueSpeech:" + continueSpeechTime);
            ThreadPoolManager.getInstance().createTimeOutHandler(mTimeOutListener, continueSpeechTime * 1000L);
            ThreadPoolManager.getInstance().refreshTimeOutMessage();
        } else {
            // Without continuous speech, any handler left from an earlier session is released so a
            // stale timeout cannot cancel this one.
            ThreadPoolManager.getInstance().releaseTimeoutHandler();
        }
        // A non-empty text extra skips audio recognition: the text becomes the session's ASR
        // result and goes straight to classification; null or empty text falls through to the
        // audio full-duplex path.
        if (!TextUtils.isEmpty(text)) {
            LogUtils.i(TAG, "isTextRecognize");
            session.setAsrResult(text);
            startTextRecognize(session);
        } else {
            VoiceKitProxy.getInstance().startRecognizeForFullDuplex(session);
        }
        // The flag is raised after the session is dispatched, so isRecognizeCanceled reports true
        // until this point.
        mIsRecognize.set(true);
    }

    @Override
    public void stopRecognize() {
        LogUtils.i(TAG, "stopRecognize");
        // Stopping keeps SessionManager state and any queued start message, unlike
        // cancelRecognize, so a follow-up turn can continue the dialog.
        ThreadPoolManager.getInstance().removeTimeOutMessage();
        ThreadPoolManager.getInstance().releaseTimeoutHandler();
        AudioAcquisition.getInstance().stopSoundRecorder();
        VoiceKitProxy.getInstance().stopRecognize();
        DomainClassifier.getInstance().stopRecognize();
        mIsRecognize.set(false);
    }

    /**
     * Text input goes through the proxy's classify step with the ASR result already set on the
     * session, instead of starting audio recognition.
     */
    private void startTextRecognize(Session session) {
        VoiceKitProxy.getInstance().classify(session);
    }

    @Override
    public Bundle checkFeatures(String featureId, Intent option) {
        return VoiceKitProxy.getInstance().checkFeatures(featureId, option);
    }

    @Override
    public String getHiVoiceAddress() {
        return VoiceKitProxy.getInstance().getHiVoiceAddress();
    }

    @Override
    public boolean isCloudRecognizeAvailable() {
        return VoiceKitProxy.getInstance().isCloudRecognizeAvailable();
    }

    @Override
    public boolean isRecognizeCanceled() {
        // The inverse of the shared flag: true after stop, cancel or release and before any start
        // or data call raises it again.
        return !mIsRecognize.get();
    }

    @Override
    public boolean isRecognizing() {
        // A start message still queued in the thread pool counts as recognizing, so the check is
        // true between posting a start and the proxy actually beginning.
        return VoiceKitProxy.getInstance().isRecognizing()
            || ThreadPoolManager.getInstance().isHaveRecognizeMsg();
    }

    @Override
    public void prepareHttpsConnect(Intent paramIntent) {
        VoiceKitProxy.getInstance().prepareHttpsConnect(paramIntent);
    }

    @Override
    public void startRecognizeOnfullDuplexMod(Intent fullDuplexMod) {
        VoiceKitProxy.getInstance().startRecognizeOnfullDuplexMod(fullDuplexMod);
    }
}

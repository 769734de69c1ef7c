/*
 * Routes speech recognition events either to one of two mode policies or straight to the app
 * listener. Each event that carries a session is first checked for null. It then goes to
 * FullduplexPolicy or SimplexPolicy, chosen by session.isFullduplex(). Events with no session are
 * posted through ThreadPoolManager.postListener, and raw audio goes to the VoiceKitProxy
 * singleton. The two sub-policies get the listener and recognizer only through initPolicy and
 * setRecognizer in this class, so any event they handle before those calls finds their fields
 * still null.
 */
package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.nlu.IDeviceAssistant;
import com.huawei.deviceai.nlu.cloudintent.VoiceKitProxy;
import com.huawei.deviceai.threadpool.ThreadPoolManager;
import com.huawei.deviceai.util.LogUtils;

public class RecognizeControlPolicy extends BaseRecognizeControlPolicy {
    private static final String TAG = "RecognizeControlPolicy";

    /**
     * Created once in the constructor and never replaced; it handles every full-duplex session
     * event and every domain result.
     */
    private FullduplexPolicy mFullduplexPolicy;

    /**
     * Handles each session event whose isFullduplex() is false.
     */
    private SimplexPolicy mSimplexPolicy;

    public RecognizeControlPolicy() {
        mFullduplexPolicy = new FullduplexPolicy();
        mSimplexPolicy = new SimplexPolicy();
    }

    @Override
    public void initPolicy(IDeviceAiRecognizeListener listener) {
        // mRecognizeListener, which the post methods below read, comes from the base class; each
        // sub-policy holds its own listener field, so it needs the same listener passed
        // separately.
        super.initPolicy(listener);
        mFullduplexPolicy.initPolicy(listener);
        mSimplexPolicy.initPolicy(listener);
    }

    @Override
    public void processOnCloudResult(Session session) {
        // A null session is only logged and dropped, and no error reaches the listener.
        if (session == null) {
            LogUtils.w(TAG, "session is null");
            return;
        }
        if (session.isFullduplex()) {
            mFullduplexPolicy.handleCloudResult(session);
        } else {
            mSimplexPolicy.handleCloudResult(session);
        }
    }

    @Override
    public void processOnDomainResult(Session session) {
        if (session == null) {
            LogUtils.w(TAG, "session is null");
            return;
        }
        // Domain results go to the full-duplex policy whatever mode the session is in.
        mFullduplexPolicy.handleDomainResult(session);
    }

    @Override
    public void processOnPartialAsrResult(Session session) {
        if (session == null) {
            LogUtils.w(TAG, "session is null");
            return;
        }
        if (session.isFullduplex()) {
            mFullduplexPolicy.handleOnPartialResult(session);
        } else {
            mSimplexPolicy.handleOnPartialResult(session);
        }
    }

    @Override
    public void processOnSpeechStart(boolean isFullduplex) {
        if (isFullduplex) {
            mFullduplexPolicy.handleOnSpeechStart();
        } else {
            mSimplexPolicy.handleOnSpeechStart();
        }
    }

    @Override
    public void processStartRecord(Session session) {
        if (session == null) {
            LogUtils.w(TAG, "session is null");
            return;
        }
        if (session.isFullduplex()) {
            mFullduplexPolicy.handleStartRecord();
        } else {
            mSimplexPolicy.handleStartRecord();
        }
    }

    @Override
    public void processStopRecord(Session session) {
        if (session == null) {
            LogUtils.w(TAG, "session is null");
            return;
        }
        if (session.isFullduplex()) {
            mFullduplexPolicy.handleStopRecord();
        } else {
            mSimplexPolicy.handleStopRecord();
        }
    }

    @Override
    public void setRecognizer(IDeviceAssistant recognizer) {
        super.setRecognizer(recognizer);
        mFullduplexPolicy.setRecognizer(recognizer);
        mSimplexPolicy.setRecognizer(recognizer);
    }

    @Override
    public void processOnBuffer(byte[] data) {
        // Audio bypasses both sub-policies and the listener; each buffer goes straight to the
        // VoiceKitProxy singleton on the calling thread.
        VoiceKitProxy.getInstance().writeAudio(data);
    }

    @Override
    public void processOnError(final int code) {
        // The lambda reads mRecognizeListener when the posted task runs, not when it is posted,
        // and copies it to a local so the null check and the call use the same reference. If the
        // listener is null at that moment the event is dropped. The message is always the literal
        // "error", so only code tells failures apart.
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onError(code, "error");
            }
        });
    }

    @Override
    public void processOnInit() {
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onInit();
            }
        });
    }

    @Override
    public void processOnRecognizeStart() {
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onRecognizeStart();
            }
        });
    }

    @Override
    public void processOnRecordEnd() {
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onRecordEnd();
            }
        });

    }

    @Override
    public void processOnRecordStart() {
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onRecordStart();
            }
        });
    }

    @Override
    public void processOnSpeechEnd() {
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onSpeechEnd();
            }
        });
    }

    @Override
    public void processOnVolumeGet(final int volume) {
        // volume is captured exactly as passed, with no range check, and follows the same
        // read-once listener pattern as processOnError.
        ThreadPoolManager.getInstance().postListener(() ->
        {
            IDeviceAiRecognizeListener listener = mRecognizeListener;
            if (listener != null) {
                listener.onVolumeGet(volume);
            }
        });
    }
}

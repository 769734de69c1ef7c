/*
 * Adapts recognition callbacks to a control policy: each IRecognizeListener method passes its call
 * straight to a matching process method on mControlPolicy, which is inherited from
 * RecognizeListenerWrapper. The class keeps no state of its own beyond that policy. Only
 * startRecord and stopRecord also write a log line before forwarding.
 */
package com.huawei.deviceai.recognize.listener;

import com.huawei.deviceai.Session;
import com.huawei.deviceai.listener.RecognizeListenerWrapper;
import com.huawei.deviceai.policy.IRecognizeControlPolicy;
import com.huawei.deviceai.util.LogUtils;

/**
 * Recognize listener that forwards the callbacks to the control policy.
 */

public class RecognizeListener extends RecognizeListenerWrapper implements IRecognizeListener {
    private static final String TAG = "RecognizeListener";

    /**
     * The policy goes to the RecognizeListenerWrapper constructor, and mControlPolicy, a member of
     * that class, is what every callback below forwards to.
     */
    public RecognizeListener(IRecognizeControlPolicy policy) {
        super(policy);
    }

    @Override
    public void onInit() {
        mControlPolicy.processOnInit();
    }

    @Override
    public void onError(int errorCode, String message) {
        // Only the error code reaches the policy; the message text is dropped here.
        mControlPolicy.processOnError(errorCode);
    }

    @Override
    public void onRecognizeStart() {
        mControlPolicy.processOnRecognizeStart();
    }

    @Override
    public void onRecordStart() {
        mControlPolicy.processOnRecordStart();
    }

    @Override
    public void startRecord(Session session) {
        LogUtils.i(TAG, "startRecord");
        mControlPolicy.processStartRecord(session);
    }

    @Override
    public void stopRecord(Session session) {
        LogUtils.i(TAG, "stopRecord");
        mControlPolicy.processStopRecord(session);
    }

    @Override
    public void onVolumeGet(int ratio) {
        mControlPolicy.processOnVolumeGet(ratio);
    }

    @Override
    public void onSpeechStart(boolean isTail) {
        mControlPolicy.processOnSpeechStart(isTail);
    }

    @Override
    public void onSpeechEnd() {
        mControlPolicy.processOnSpeechEnd();
    }

    @Override
    public void onPartialResult(Session session) {
        // Intermediate results go to the policy's partial-ASR handler.
        mControlPolicy.processOnPartialAsrResult(session);
    }

    @Override
    public void onResult(Session session) {
        // Final results are handed on as cloud results.
        mControlPolicy.processOnCloudResult(session);
    }

    @Override
    public void onRecordEnd() {
        mControlPolicy.processOnRecordEnd();
    }

    @Override
    public String getRecognizeContext() {
        // Returns the policy's context string unchanged.
        return mControlPolicy.getRecognizeContext();
    }
}

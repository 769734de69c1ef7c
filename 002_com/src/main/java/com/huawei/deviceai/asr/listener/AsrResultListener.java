/*
 * Adapts the ASR callbacks of IAsrListener onto the control policy held by
 * RecognizeListenerWrapper (mControlPolicy). Each callback passes its arguments unchanged to the
 * matching process method of that policy, so the policy decides how events reach registered
 * listeners. When mControlPolicy is null, every event is dropped without error.
 */
package com.huawei.deviceai.asr.listener;

import com.huawei.deviceai.listener.RecognizeListenerWrapper;
import com.huawei.deviceai.policy.IRecognizeControlPolicy;

/**
 * asr 识别监听器.
 */
public class AsrResultListener extends RecognizeListenerWrapper implements IAsrListener {
    /**
     * 构造方法.
     *
     * @param policy 注册多监听器处理的策略
     */
    public AsrResultListener(IRecognizeControlPolicy policy) {
        super(policy);
    }

    @Override
    public void onBuffer(byte[] buffer) {
        // The same null guard repeats in every callback, so no single callback can fail with a
        // null policy while the others still work.
        if (mControlPolicy != null) {
            mControlPolicy.processOnBuffer(buffer);
        }
    }

    @Override
    public void onEnd() {
        if (mControlPolicy != null) {
            mControlPolicy.processOnEnd();
        }
    }

    @Override
    public void onError(int errorId) {
        if (mControlPolicy != null) {
            mControlPolicy.processOnError(errorId);
        }
    }

    @Override
    public void onSpeechStart() {
        if (mControlPolicy != null) {
            // This listener always passes false here, so every speech start it reports carries
            // that flag.
            mControlPolicy.processOnSpeechStart(false);
        }
    }

    @Override
    public void onAsrResult(String text, String extraData) {
        if (mControlPolicy != null) {
            mControlPolicy.processOnAsrResult(text, extraData);
        }
    }

    @Override
    public void onPartialAsrResult(String text, String extraData) {
        if (mControlPolicy != null) {
            mControlPolicy.processOnPartialAsrResult(text, extraData);
        }
    }

    @Override
    public void onRecordStart() {
        if (mControlPolicy != null) {
            mControlPolicy.processOnRecordStart();
        }
    }

    @Override
    public void onRecordEnd() {
        if (mControlPolicy != null) {
            mControlPolicy.processOnRecordEnd();
        }
    }

    @Override
    public void onSpeechEnd() {
        if (mControlPolicy != null) {
            mControlPolicy.processOnSpeechEnd();
        }
    }

    @Override
    public void onVolumeGet(int db) {
        if (mControlPolicy != null) {
            mControlPolicy.processOnVolumeGet(db);
        }
    }
}

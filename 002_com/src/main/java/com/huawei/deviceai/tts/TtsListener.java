package com.huawei.deviceai.tts;

import com.huawei.deviceai.listener.TtsListenerWrapper;
import com.huawei.deviceai.policy.ITtsControlPolicy;

/**
 * Passes every callback straight to the control policy held by the superclass, with arguments
 * unchanged.
 */
public class TtsListener extends TtsListenerWrapper implements ITtsListener {
    public TtsListener(ITtsControlPolicy controlPolicy) {
        super(controlPolicy);
    }

    @Override
    public void onInit() {
        mControlPolicy.processOnInit();
    }

    @Override
    public void onTtsStart(String streamId) {
        mControlPolicy.processOnTtsStart(streamId);
    }

    @Override
    public void onTtsProgressChanged(String streamId, int count) {
        mControlPolicy.processOnTtsProgressChanged(streamId, count);
    }

    @Override
    public void onTtsDataProgress(String streamId, byte[] datas, int percentage) {
        mControlPolicy.processOnTtsDataProgress(streamId, datas, percentage);
    }

    @Override
    public void onTtsDataFinish(String streamId) {
        mControlPolicy.processOnTtsDataFinish(streamId);
    }

    @Override
    public void onTtsComplete(String streamId) {
        mControlPolicy.processOnTtsComplete(streamId);
    }

    @Override
    public void onTtsError(int errorCode, String streamId, String message) {
        mControlPolicy.processOnTtsError(errorCode, streamId, message);
    }

    @Override
    public void onDownloadTtsToneEngine(int speechKey, String errInfo) {
        mControlPolicy.processOnDownloadTtsToneEngine(speechKey, errInfo);
    }

    @Override
    public void onPhonemeProgress(String streamId, String errInfo, int speechKey, String phoneme) {
        mControlPolicy.processOnPhonemeProgress(streamId, errInfo, speechKey, phoneme);
    }

    @Override
    public void onPhonemeFinish(String streamId, String phoneme) {
        mControlPolicy.processOnPhonemeFinish(streamId, phoneme);
    }
}

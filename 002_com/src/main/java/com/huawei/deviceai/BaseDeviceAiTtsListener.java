/*
 * Implements every TTS callback as an empty method, so a subclass can override only the stream,
 * progress, phoneme or engine-download events it handles. Nothing is stored between calls, and any
 * method left alone ignores its arguments.
 */
package com.huawei.deviceai;

/**
 * BaseDeviceAi TTS Listener
 */
public class BaseDeviceAiTtsListener implements IDeviceAiTtsListener {
    private static final String TAG = "BaseDeviceAiTtsListener";

    /**
     * No engine state is kept here, so each override is called independently of the others.
     */
    @Override
    public void onInit() {

    }

    @Override
    public void onTtsStart(String streamId) {

    }

    @Override
    public void onTtsError(int speechKey, String streamId, String message) {

    }

    @Override
    public void onTtsComplete(String streamId) {

    }

    @Override
    public void onTtsDataFinish(String streamId) {

    }

    @Override
    public void onTtsDataProgress(String streamId, byte[] datas, int offset) {

    }

    @Override
    public void onTtsProgressChanged(String streamId, int count) {

    }

    @Override
    public void onDownloadTtsToneEngine(int speechKey, String errInfo) {

    }

    @Override
    public void onPhonemeProgress(String streamId, String errInfo, int speechKey, String phoneme) {

    }

    @Override
    public void onPhonemeFinish(String streamId, String phoneme) {

    }
}

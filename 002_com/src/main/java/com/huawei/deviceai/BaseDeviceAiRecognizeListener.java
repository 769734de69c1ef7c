/*
 * Implements every recognition callback as an empty method, so a caller can extend this class and
 * override only the events it needs. The two query methods return fixed defaults: false for the
 * see-ask-talk check and an empty recognize context.
 */
package com.huawei.deviceai;

import com.huawei.deviceai.message.DeviceAiMessage;

/**
 * BaseDeviceAi Recognize Listener
 *
 */
public class BaseDeviceAiRecognizeListener implements IDeviceAiRecognizeListener {
    @Override
    public void onInit() {

    }

    @Override
    public void onRecordEnd() {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecognizeStart() {

    }

    @Override
    public void onDialogFinish() {

    }

    @Override
    public void startRecord() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public void onPartialResult(DeviceAiMessage deviceAiMessage) {

    }

    @Override
    public void onResult(DeviceAiMessage deviceAiMessage) {

    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onIgnore(String resultContent) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onVolumeGet(int vol) {

    }

    @Override
    public void onSpeechStart(boolean isAiDuplex) {

    }

    @Override
    public void onSpeechEnd() {

    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public boolean isDealSeeAskTalk(DeviceAiMessage deviceAiMessage) {
        // Returns false for every message, whatever its content.
        return false;
    }

    @Override
    public String getRecognizeContext() {
        // Returns an empty string, not null, so a caller reading the context gets a non-null value
        // when no subclass overrides this.
        return "";
    }
}

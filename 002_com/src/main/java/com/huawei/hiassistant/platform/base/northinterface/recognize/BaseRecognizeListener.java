package com.huawei.hiassistant.platform.base.northinterface.recognize;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;

/**
 * Hears the recognize engine. Every callback has a default that only logs or does nothing, so a
 * subclass overrides just the events it needs.
 */
public class BaseRecognizeListener {
    private static final String TAG = "BaseRecognizeListener";

    /**
     * The recognize engine has started.
     */
    public void onInit() {
        KitLog.debug(TAG, "onInit");
    }

    /**
     * The recognize engine has been released.
     */
    public void onRelease() {
        KitLog.debug(TAG, "onRelease");
    }

    /**
     * The recognition failed.
     *
     * @param errorCode the error code
     * @param errorMsg  what failed
     */
    public void onError(int errorCode, String errorMsg) {
        KitLog.error(TAG, String.format(Locale.ROOT, "onError::%s#%s", errorCode, errorMsg));
    }

    /**
     * The recognition was canceled.
     */
    public void onCancel() {
        KitLog.debug(TAG, "onCancel");
    }

    /**
     * A part of the result.
     *
     * @param voiceKitMessage the partial result
     */
    public void onPartialResult(VoiceKitMessage voiceKitMessage) {
        KitLog.debug(TAG, "onPartialResult");
    }

    /**
     * The final result.
     *
     * @param voiceKitMessage the result
     */
    public void onResult(VoiceKitMessage voiceKitMessage) {
        KitLog.debug(TAG, "onResult");
    }

    /**
     * The user started speaking.
     */
    public void onSpeechStart() {
        KitLog.debug(TAG, "onSpeechStart");
    }

    /**
     * The user stopped speaking.
     */
    public void onSpeechEnd() {
        KitLog.debug(TAG, "onSpeechEnd");
    }

    /**
     * The volume of the speech.
     *
     * @param volume the volume
     */
    public void onVolumeGet(int volume) {
    }

    /**
     * The caller is to start recording.
     */
    public void startRecord() {
        KitLog.debug(TAG, "startRecord");
    }

    /**
     * The caller is to stop recording.
     */
    public void stopRecord() {
        KitLog.debug(TAG, "stopRecord");
    }

    /**
     * The recording has started.
     */
    public void onRecordStart() {
        KitLog.debug(TAG, "onRecordStart");
    }

    /**
     * The recording has ended.
     */
    public void onRecordEnd() {
        KitLog.debug(TAG, "onRecordEnd");
    }

    /**
     * Recorded audio.
     *
     * @param audio the audio data
     */
    public void onAudioReceived(byte[] audio) {
    }

    /**
     * The result of uploading the wakeup words.
     *
     * @param result 0 on success
     */
    public void onUploadWakeupResult(int result) {
        KitLog.debug(TAG, "onUploadWakeupResult::" + result);
    }
}

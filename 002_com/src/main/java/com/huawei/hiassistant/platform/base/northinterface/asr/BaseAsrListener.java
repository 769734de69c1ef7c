package com.huawei.hiassistant.platform.base.northinterface.asr;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;

/**
 * Hears the speech recognition engine. Every callback has a default that only logs, so a subclass
 * overrides just the events it needs.
 */
public class BaseAsrListener {
    private static final String TAG = "BaseAsrListener";

    /**
     * The speech recognition engine has started.
     */
    public void onInit() {
        KitLog.debug(TAG, "onInit");
    }

    /**
     * The app is to start recording.
     */
    public void startRecord() {
        KitLog.debug(TAG, "startRecord");
    }

    /**
     * The app is to stop recording.
     */
    public void stopRecord() {
        KitLog.debug(TAG, "stopRecord");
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
     * The recognition failed.
     *
     * @param errorCode the error code
     * @param errorMsg  what failed
     */
    public void onError(int errorCode, String errorMsg) {
        KitLog.error(TAG, String.format(Locale.ROOT, "onError::%s#%s", errorCode, errorMsg));
    }

    /**
     * A part of the recognised text.
     *
     * @param voiceKitMessage the partial result
     */
    public void onPartialResult(VoiceKitMessage voiceKitMessage) {
        KitLog.debug(TAG, "onPartialResult");
    }
}

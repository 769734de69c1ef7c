/*
 * Implements every RecognizeListener callback as a log line and nothing more, so a subclass can
 * override just the events it needs. Most events log at debug level, speech start and end log at
 * info, and errors log at error level with code and message; the two HiAI result callbacks are
 * empty.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Locale;

public class BaseRecognizeListener2 implements RecognizeListener {
    private static final String TAG = "BaseRecognizeListener";

    @Override
    public void onInit() {
        KitLog.debug(TAG, "onInit!!");
    }

    @Override
    public void onError(final ErrorInfo errorInfo) {
        // Locale.ROOT keeps the log text independent of the device locale; errorInfo must not be
        // null, since both getters are called on it.
        KitLog.error(TAG, String.format(Locale.ROOT, "onError::%s#%s",
                errorInfo.getErrorCode(), errorInfo.getErrorMsg()));
    }

    @Override
    public void onAsrWaiting(final Session session) {
        KitLog.debug(TAG, "onAsrWaiting!!");
    }

    @Override
    public void onDmWaiting(final Session session) {
        KitLog.debug(TAG, "onDmWaiting!!");
    }

    @Override
    public void onResult(final VoiceKitMessage recognizeResult) {
        KitLog.debug(TAG, "onResult!!");
    }

    @Override
    public void onPartialResult(final VoiceKitMessage partialResult) {
        KitLog.debug(TAG, "onPartialResult!!");
    }

    /**
     * Empty, unlike most callbacks here, so HiAI ASR results and their session pass through with
     * no log line.
     */
    @Override
    public void onHiaiAsrResult(final Session session, String nlu) {

    }

    /**
     * Likewise empty, so HiAI NLU results are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onHiaiNluResult(String result) {

    }

    @Override
    public void onHiaiNluNoIntentsResult(String result) {
        KitLog.debug(TAG, "onHiaiNluNoIntentsResult!!");
    }

    @Override
    public void onVolumeGet(int volume) {
        KitLog.debug(TAG, "onVolumeGet!!");
    }

    @Override
    public void onSpeechStart(Session session) {
        KitLog.info(TAG, "onSpeechStart!!");
    }

    @Override
    public void onSpeechEnd(Session session) {
        KitLog.info(TAG, "onSpeechEnd!!");
    }

    @Override
    public void onEventResult(VoiceKitMessage eventResult) {
        KitLog.debug(TAG, "onEventResult!!");
    }

    @Override
    public void onRestartVolumeDetection(Session session) {
        KitLog.debug(TAG, "onRestartVolumeDetection!!");
    }

    @Override
    public void onUploadWakeupResult(final int result) {
        KitLog.debug(TAG, "onUploadWakeupResult!!");
    }
}

package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * The interface is recognize ability listener.
 */
public interface RecognizeListener {
    /**
     * The method push the init event.
     */
    void onInit();

    /**
     * The method push the error event.
     *
     * @param errorInfo holding errorInfo
     */
    void onError(ErrorInfo errorInfo);

    /**
     * Call by asr when asr's count down is timeout.
     *
     * @param session the session
     */
    void onAsrWaiting(Session session);

    /**
     * Call by dialog manager when count down is timeout.
     *
     * @param session the session
     */
    void onDmWaiting(Session session);

    /**
     * The method push the final result event.
     *
     * @param recognizeResult holding recognize result
     */
    void onResult(VoiceKitMessage recognizeResult);

    /**
     * The method push the partial result event.
     *
     * @param partialResult holding the partial result
     */
    void onPartialResult(VoiceKitMessage partialResult);

    /**
     * The method push asr result.
     * @param session holding the session
     * @param nlu the asr result
     */
    void onHiaiAsrResult(Session session, String nlu);

    /**
     * The method push the hiai nlu result event.
     *
     * @param result nlu result
     */
    void onHiaiNluResult(String result);

    /**
     * The method push the no domain match result.
     *
     * @param result nlu result in String format
     */
    void onHiaiNluNoIntentsResult(String result);

    /**
     * The method push the volume result.
     *
     * @param volume the value of volume
     */
    void onVolumeGet(int volume);

    /**
     * The method push the start of speech result.
     *
     * @param session the session
     */
    void onSpeechStart(Session session);

    /**
     * The method push the end of speech result.
     *
     * @param session the session
     */
    void onSpeechEnd(Session session);

    /**
     * The method push event result.
     *
     * @param eventResult holding recognize eventResult
     */
    void onEventResult(VoiceKitMessage eventResult);

    /**
     *  It is called when the volume check needs to be restarted.
     *
     * @param session the session
     */
    void onRestartVolumeDetection(Session session);

    /**
     * The method returns when upload hotword.
     * @param result the result of upload hotword
     */
    void onUploadWakeupResult(int result);
}

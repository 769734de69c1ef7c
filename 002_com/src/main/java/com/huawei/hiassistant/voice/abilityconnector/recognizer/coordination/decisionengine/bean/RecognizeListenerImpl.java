/*
 * Adapts recognizer callbacks to the decision engine. Each instance is bound to one recognize type
 * and one engine at construction. Every callback is passed on at once, with that type as the first
 * argument, so the engine can tell which recognizer produced it. Nothing is buffered and no state
 * changes after construction, so calls reach the engine in the order the recognizer makes them.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.RecognizeDecisionEngine;

/**
 * Forwards recognizer callbacks of one recognize type to the decision engine.
 */
public class RecognizeListenerImpl implements RecognizeListener {
    /**
     * Recognize type tag sent with every forwarded call; the result bean documents 1 as the hiai
     * recognizer.
     */
    private int type;
    private RecognizeDecisionEngine recognizeDecisionEngine;

    public RecognizeListenerImpl(int type, RecognizeDecisionEngine recognizeDecisionEngine) {
        this.type = type;
        this.recognizeDecisionEngine = recognizeDecisionEngine;
    }

    /**
     * Engine method names do not mirror the callback names here: onAsrWaiting goes to
     * onSessionDetailEvent and onDmWaiting to onSessionEvent. When adding or renaming a callback,
     * check which engine entry point each one reaches.
     */
    @Override
    public void onAsrWaiting(Session session) {
        recognizeDecisionEngine.onSessionDetailEvent(type, session);
    }

    @Override
    public void onDmWaiting(Session session) {
        recognizeDecisionEngine.onSessionEvent(type, session);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        recognizeDecisionEngine.processOnError(type, errorInfo);
    }

    @Override
    public void onEventResult(VoiceKitMessage response) {
        recognizeDecisionEngine.processOnEventResult(type, response);
    }

    @Override
    public void onHiaiAsrResult(Session session, String voiceResult) {
        recognizeDecisionEngine.processOnHiaiAsrResult(type, session, voiceResult);
    }

    @Override
    public void onHiaiNluNoIntentsResult(String empty) {
        recognizeDecisionEngine.onIntStringEvent(type, empty);
    }

    @Override
    public void onHiaiNluResult(String nlgText) {
        recognizeDecisionEngine.processOnHiaiNluResult(type, nlgText);
    }

    @Override
    public void onInit() {
        recognizeDecisionEngine.init(type);
    }

    /**
     * Partial transcriptions go to the generic onIntMessage, and volume levels (below) go to
     * onIntEvent, rather than to the process* methods used for final results.
     */
    @Override
    public void onPartialResult(VoiceKitMessage transcription) {
        recognizeDecisionEngine.onIntMessage(type, transcription);
    }

    @Override
    public void onRestartVolumeDetection(Session session) {
        recognizeDecisionEngine.onSessionEndEvent(type, session);
    }

    @Override
    public void onResult(VoiceKitMessage response) {
        recognizeDecisionEngine.processOnResult(type, response);
    }

    @Override
    public void onSpeechEnd(Session session) {
        recognizeDecisionEngine.processOnSpeechEnd(type, session);
    }

    @Override
    public void onSpeechStart(Session session) {
        recognizeDecisionEngine.processOnSpeechStart(type, session);
    }

    @Override
    public void onUploadWakeupResult(int result) {
        recognizeDecisionEngine.processOnUploadWakeupResult(type, result);
    }

    @Override
    public void onVolumeGet(int vol) {
        recognizeDecisionEngine.onIntEvent(type, vol);
    }
}

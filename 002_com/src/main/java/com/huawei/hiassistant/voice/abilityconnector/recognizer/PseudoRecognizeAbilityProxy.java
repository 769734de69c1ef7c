/*
 * Provides a RecognizeAbilityInterface in which every method logs an error saying it was not
 * expected to be called, then does nothing. Void methods have no effect, and the methods that
 * return a value give neutral answers: 0 for the ability type, false for feature support and
 * engine readiness, and an empty string for the address. Each log line uses the class name as its
 * tag, so calls can be found by searching for it.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

public class PseudoRecognizeAbilityProxy implements RecognizeAbilityInterface {
    @Override
    public int getAbilityType() {
        KitLog.error("PseudoRecognizeAbilityProxy", "getAbilityType: unexpected method call");
        // Callers receive 0 whatever ability type they expected.
        return 0;
    }

    @Override
    public void initRecognizeEngine(Intent intent) {
        KitLog.error("PseudoRecognizeAbilityProxy", "initRecognizeEngine: unexpected method call");
    }

    @Override
    public void startRecognize(Session session, Intent intent) {
        // The session is ignored, so no recognition starts and no result or error is reported
        // back.
        KitLog.error("PseudoRecognizeAbilityProxy", "startRecognize: unexpected method call");
    }

    @Override
    public void writeAudio(byte[] data) {
        // Audio data is dropped without being buffered.
        KitLog.error("PseudoRecognizeAbilityProxy", "writeAudio: unexpected method call");
    }

    @Override
    public void sendFullDuplexRecognizeEvent(Session session) {
        KitLog.error("PseudoRecognizeAbilityProxy", "sendFullDuplexRecognizeEvent: unexpected method call");
    }

    @Override
    public void sendFullDuplexAudioEvent(Session session) {
        KitLog.error("PseudoRecognizeAbilityProxy", "sendFullDuplexAudioEvent: unexpected method call");
    }

    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent) {
        KitLog.error("PseudoRecognizeAbilityProxy", "sendFullDuplexStreamRequestBodyEvent: unexpected method call");
    }

    @Override
    public void stopRecognize(Session session) {
        KitLog.error("PseudoRecognizeAbilityProxy", "stopRecognize: unexpected method call");
    }

    @Override
    public void cancelRecognize() {
        // Like stopRecognize, this has no state to reset here.
        KitLog.error("PseudoRecognizeAbilityProxy", "cancelRecognize: unexpected method call");
    }

    @Override
    public void updateVoiceContext(Session session, String context) {
        KitLog.error("PseudoRecognizeAbilityProxy", "updateVoiceContext: unexpected method call");
    }

    @Override
    public void updateVoiceEvent(Session session, String event) {
        KitLog.error("PseudoRecognizeAbilityProxy", "updateVoiceEvent: unexpected method call");
    }

    @Override
    public void updateSwitch(Intent asrIntent) {
        KitLog.error("PseudoRecognizeAbilityProxy", "updateSwitch: unexpected method call");
    }

    @Override
    public void clearRecognizeState() {
        // There is no recognition state here to clear.
        KitLog.error("PseudoRecognizeAbilityProxy", "clearRecognizeState: unexpected method call");
    }

    @Override
    public void startNluAnalyze(Session session, final Bundle intent) {
        KitLog.error("PseudoRecognizeAbilityProxy", "startNluAnalyze: unexpected method call");
    }

    @Override
    public void startDialogProcess(Session session, String recognizeResult, Intent clientInfo) {
        KitLog.error("PseudoRecognizeAbilityProxy", "startDialogProcess: unexpected method call");
    }

    @Override
    public void resendNlu(Session session, String text) {
        KitLog.error("PseudoRecognizeAbilityProxy", "resendNlu: unexpected method call");
    }

    @Override
    public void onEnergyDetected(Session session) {
        KitLog.error("PseudoRecognizeAbilityProxy", "onEnergyDetected: unexpected method call");
    }

    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callback) {
        // The callback is not kept, so nothing registered here ever receives a message from this
        // object.
        KitLog.error("PseudoRecognizeAbilityProxy", "registerCallback: unexpected method call");
    }

    @Override
    public void uploadWakeupWords(String bdWakeData, String sessionId) {
        KitLog.error("PseudoRecognizeAbilityProxy", "uploadWakeupWords: unexpected method call");
    }

    @Override
    public boolean checkSupportFeature(String feature) {
        // Answers false for every feature name, including null.
        KitLog.error("PseudoRecognizeAbilityProxy", "checkSupportFeature: unexpected method call");
        return false;
    }

    @Override
    public void switchRealMachineTestMode(boolean enable, Bundle extra, RealMachineTestListener listener) {
        // The listener is never called, so a caller waiting on it gets no answer.
        KitLog.error("PseudoRecognizeAbilityProxy", "switchRealMachineTestMode: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        // Reports the engine as never initialised, since initRecognizeEngine only logs.
        KitLog.error("PseudoRecognizeAbilityProxy", "isInitEngineFinished: unexpected method call");
        return false;
    }

    @Override
    public String getHiVoiceAddress() {
        // The log text names getConnectedAddress rather than this method, so search for that name
        // when tracing calls here; an empty string is returned, not null.
        KitLog.error("PseudoRecognizeAbilityProxy", "getConnectedAddress: unexpected method call");
        return "";
    }

    @Override
    public void destroy() {
        // Nothing to release; it only logs, so calling it more than once changes nothing.
        KitLog.error("PseudoRecognizeAbilityProxy", "destroy: unexpected method call");
    }
}

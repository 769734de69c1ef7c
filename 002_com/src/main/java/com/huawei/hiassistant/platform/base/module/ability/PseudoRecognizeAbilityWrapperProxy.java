/*
 * Implements RecognizeAbilityWrapperInterface with no recognizer behind it. Each method writes a
 * log line naming itself and does nothing else, and the four methods with return values give fixed
 * defaults: false, an empty string, false and 0. The callback passed to registerCallback is
 * dropped, so no recognition result, error or event reaches the caller, whatever session or intent
 * is supplied. Nothing is stored, so init, start, write audio and stop can be called in any order
 * without effect. Most calls log at error level; onEnergyDetected, onEnergyDetectTimeout and
 * uploadWakeupWords use info level.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 识别能力包装层伪实现
 *
 */
public class PseudoRecognizeAbilityWrapperProxy implements RecognizeAbilityWrapperInterface {
    @Override
    public boolean isInitEngineFinished() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "isInitEngineFinished unexpected method call");
        // Returning false keeps the engine reported as never initialized, and no other method here
        // can change that answer.
        return false;
    }

    @Override
    public void destroyEngine() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "destroyEngine unexpected method call");
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "destroy unexpected method call");
    }

    @Override
    public void initConnector() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "initConnector unexpected method call");
    }

    @Override
    public void initRecognizeEngine(Intent bundle) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "initRecognizeEngine unexpected method call");
    }

    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack) {
        // The callback reference is not kept, so the later recognize, NLU and dialog methods have
        // nothing to report back through.
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "registerCallback unexpected method call");
    }

    @Override
    public void startRecognize(Session session, Intent bundle) {
        // Session and intent are not read, so no session state is created, and a later
        // stopRecognize or cancelRecognize has nothing to end.
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "startRecognize unexpected method call");
    }

    @Override
    public void writeAudio(byte[] date, int energy) {
        // Both the audio bytes and the energy value are ignored; a null buffer does not throw
        // here.
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "writeAudio unexpected method call");
    }

    @Override
    public void cancelRecognize() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "cancelRecognize unexpected method call");
    }

    @Override
    public void stopRecognize(Session session) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "stopRecognize unexpected method call");
    }

    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "sendFullDuplexStreamRequestBodyEvent unexpected method call");
    }

    @Override
    public void sendFullDuplexAudioEvent(Session session) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "sendFullDuplexAudioEvent unexpected method call");
    }

    @Override
    public void updateVoiceEvent(Session session, String json) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "updateVoiceEvent unexpected method call");
    }

    @Override
    public void startNluAnalyze(Session session, String json, Intent bundle) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "startNluAnalyze unexpected method call");
    }

    @Override
    public void sendFullDuplexRecognizeEvent(Session session, Intent bundle) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "sendFullDuplexRecognizeEvent unexpected method call");
    }

    @Override
    public void onEnergyDetected(Session session) {
        KitLog.info("PseudoRecognizeAbilityWrapperProxy", "onEnergyDetected unexpected method call");
    }

    @Override
    public void startDialogProcess(Session session, String asrResult, Intent paramBundle) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "startDialogProcess unexpected method call");
    }

    @Override
    public void switchRealMachineTestMode(boolean isTestMode, Bundle data, RealMachineTestListener
            testListener) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "switchRealMachineTestMode unexpected method call");
    }

    @Override
    public void uploadWakeupWords(String wakeUpWordId, String wakeWord) {
        KitLog.info("PseudoRecognizeAbilityWrapperProxy", "uploadWakeupWords unexpected method call");
    }

    @Override
    public void updateSessionHotWords(String json) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "updateSessionHotWords unexpected method call");
    }

    @Override
    public void saveFullDuplexCurrentContext(Session session) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "saveFullDuplexCurrentContext unexpected method call");
    }

    @Override
    public void resendNlu(Session session, String intentRequestContext) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "resendNlu unexpected method call");
    }

    @Override
    public void updateVoiceContext(Session session, String context) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "updateVoiceContext unexpected method call");
    }

    @Override
    public void updateSwitch(Intent bundle) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "updateSwitch unexpected method call");
    }

    @Override
    public String getHiVoiceAddress() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "getConnectedAddress unexpected method call");
        // Returns an empty string rather than null, so callers can use the result without a null
        // check but get no usable address.
        return "";
    }

    @Override
    public boolean checkSupportFeature(String featureName) {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "checkSupportFeature unexpected method call");
        // Every feature name, including null, is reported as unsupported.
        return false;
    }

    @Override
    public void onEnergyDetectTimeout(Session session) {
        KitLog.info("PseudoRecognizeAbilityWrapperProxy", "onEnergyDetectTimeout unexpected method call");
    }

    @Override
    public int getAbilityType() {
        KitLog.error("PseudoRecognizeAbilityWrapperProxy", "getAbilityType unexpected method call");
        // 0 matches none of the ABILITY_TYPE constants declared in RecognizeAbilityInterface,
        // which run from 1 to 4, so a comparison against any of them is false.
        return 0;
    }
}

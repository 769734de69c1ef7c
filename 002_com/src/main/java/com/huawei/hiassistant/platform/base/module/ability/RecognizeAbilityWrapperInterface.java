package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;

/**
 * The recognize ability as the platform calls it, wrapping the recognize ability that is registered.
 */
public interface RecognizeAbilityWrapperInterface {
    boolean isInitEngineFinished();

    void destroyEngine();

    void destroy();

    void initConnector();

    void initRecognizeEngine(Intent bundle);

    void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack);

    void startRecognize(Session session, Intent bundle);

    void writeAudio(byte[] date, int energy);

    void cancelRecognize();

    void stopRecognize(Session session);

    void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent);

    void sendFullDuplexAudioEvent(Session session);

    void updateVoiceEvent(Session session, String json);

    void startNluAnalyze(Session session, String json, Intent bundle);

    void sendFullDuplexRecognizeEvent(Session session, Intent bundle);

    void onEnergyDetected(Session session);

    void startDialogProcess(Session session, String asrResult, Intent paramBundle);

    void switchRealMachineTestMode(boolean isTestMode, Bundle data, RealMachineTestListener testListener);

    void uploadWakeupWords(String wakeUpWordId, String wakeWord);

    void updateSessionHotWords(String json);

    void saveFullDuplexCurrentContext(Session session);

    void resendNlu(Session session, String intentRequestContext);

    void updateVoiceContext(Session session, String context);

    void updateSwitch(Intent bundle);

    String getHiVoiceAddress();

    boolean checkSupportFeature(String featureName);

    void onEnergyDetectTimeout(Session session);

    int getAbilityType();
}

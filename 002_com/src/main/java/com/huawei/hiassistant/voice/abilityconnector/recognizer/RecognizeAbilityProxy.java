package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface.DataProcessCode;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityWrapperInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * The recognize ability that the ability connector registers: it hands the platform's calls to
 * the recognizer, and the recognizer's events to the platform as the ability callback's codes.
 * The recognizer is the stand-in for the cloud's and the device's engines, which are not rebuilt.
 */
public class RecognizeAbilityProxy implements RecognizeAbilityWrapperInterface {
    private static final String TAG = "RecognizeAbilityProxy";

    private RecognizeAbilityMessageInterface.CallBack callBack;

    private RecognizeAbilityInterface recognizer = new PseudoRecognizeAbilityProxy();

    /**
     * The interaction whose first result was reported; later results of it are not first ones.
     */
    private InteractionIdInfo firstResultInteraction;

    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void initConnector() {
        KitLog.debug(TAG, "initConnector");
        recognizer = new StandInRecognizeAbility(new RecognizeListenerImpl());
    }

    @Override
    public boolean isInitEngineFinished() {
        return recognizer.isInitEngineFinished();
    }

    @Override
    public void initRecognizeEngine(Intent bundle) {
        recognizer.initRecognizeEngine(bundle);
    }

    @Override
    public void destroyEngine() {
        recognizer.clearRecognizeState();
        if (callBack != null) {
            callBack.onRelease();
        }
    }

    @Override
    public void destroy() {
        recognizer.destroy();
        recognizer = new PseudoRecognizeAbilityProxy();
    }

    @Override
    public void startRecognize(Session session, Intent bundle) {
        recognizer.startRecognize(session, bundle);
    }

    @Override
    public void writeAudio(byte[] date, int energy) {
        recognizer.writeAudio(date);
    }

    @Override
    public void cancelRecognize() {
        recognizer.cancelRecognize();
    }

    @Override
    public void stopRecognize(Session session) {
        recognizer.stopRecognize(session);
    }

    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent) {
        recognizer.sendFullDuplexStreamRequestBodyEvent(session, intent);
    }

    @Override
    public void sendFullDuplexAudioEvent(Session session) {
        recognizer.sendFullDuplexAudioEvent(session);
    }

    @Override
    public void updateVoiceEvent(Session session, String json) {
        recognizer.updateVoiceEvent(session, json);
    }

    /**
     * The request goes in the requestStr extra of the bundle, as the recognizers read it.
     */
    @Override
    public void startNluAnalyze(Session session, String json, Intent bundle) {
        Bundle extras = bundle == null || bundle.getExtras() == null ? new Bundle() : bundle.getExtras();
        if (!TextUtils.isEmpty(json)) {
            extras.putString("requestStr", json);
        }
        recognizer.startNluAnalyze(session, extras);
    }

    @Override
    public void sendFullDuplexRecognizeEvent(Session session, Intent bundle) {
        recognizer.sendFullDuplexRecognizeEvent(session);
    }

    @Override
    public void onEnergyDetected(Session session) {
        recognizer.onEnergyDetected(session);
    }

    @Override
    public void startDialogProcess(Session session, String asrResult, Intent paramBundle) {
        recognizer.startDialogProcess(session, asrResult, paramBundle);
    }

    @Override
    public void switchRealMachineTestMode(boolean isTestMode, Bundle data, RealMachineTestListener testListener) {
        recognizer.switchRealMachineTestMode(isTestMode, data, testListener);
    }

    @Override
    public void uploadWakeupWords(String wakeUpWordId, String wakeWord) {
        recognizer.uploadWakeupWords(wakeUpWordId, wakeWord);
    }

    @Override
    public void updateSessionHotWords(String json) {
        KitLog.debug(TAG, "updateSessionHotWords");
    }

    @Override
    public void saveFullDuplexCurrentContext(Session session) {
        KitLog.debug(TAG, "saveFullDuplexCurrentContext");
    }

    @Override
    public void resendNlu(Session session, String intentRequestContext) {
        recognizer.resendNlu(session, intentRequestContext);
    }

    @Override
    public void updateVoiceContext(Session session, String context) {
        recognizer.updateVoiceContext(session, context);
    }

    @Override
    public void updateSwitch(Intent bundle) {
        recognizer.updateSwitch(bundle);
    }

    @Override
    public String getHiVoiceAddress() {
        return recognizer.getHiVoiceAddress();
    }

    @Override
    public boolean checkSupportFeature(String featureName) {
        return recognizer.checkSupportFeature(featureName);
    }

    @Override
    public void onEnergyDetectTimeout(Session session) {
        recognizer.stopRecognize(session);
    }

    @Override
    public int getAbilityType() {
        return recognizer.getAbilityType();
    }

    /**
     * The recognizer's events, as the codes of the ability callback.
     */
    private class RecognizeListenerImpl implements RecognizeListener {
        @Override
        public void onInit() {
            callBack.onInit();
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            callBack.onError(RecognizeAbilityMessageInterface.ErrorType.DATAPROCESS_RECOGNIZE_ERROR, errorInfo);
        }

        @Override
        public void onAsrWaiting(Session session) {
            callBack.onAssistantCommander(RecognizeAbilityMessageInterface.AssistantCommanderCode
                    .ASSISTANT_COMMANDER_NETWORK_TIMEOUT, session);
        }

        @Override
        public void onDmWaiting(Session session) {
            callBack.onIntentionHandler(RecognizeAbilityMessageInterface.IntentionHandlerCode
                    .INTENTION_HANDLER_DM_WAITING_RESULT, session);
        }

        /**
         * The recognition of the interaction has ended: acquisition stops, and the result goes to
         * the intention handler.
         */
        @Override
        public void onResult(VoiceKitMessage recognizeResult) {
            callBack.onDataProcess(DataProcessCode.LAST_RESULT_ACQUIRED, recognizeResult.getSession());
            callBack.onIntentionHandler(RecognizeAbilityMessageInterface.IntentionHandlerCode
                    .INTENTION_HANDLER_RESULT, recognizeResult);
        }

        /**
         * The first partial result of an interaction also reports that results have begun.
         */
        @Override
        public void onPartialResult(VoiceKitMessage partialResult) {
            Session session = partialResult.getSession();
            InteractionIdInfo interaction = InteractionIdInfo.build(session.getSessionId(),
                    session.getInteractionId());
            if (!interaction.equals(firstResultInteraction)) {
                firstResultInteraction = interaction;
                callBack.onDataProcess(DataProcessCode.FIRST_RESULT_ACQUIRED, session);
            }
            callBack.onDataProcess(DataProcessCode.INTERMEDIATE_RESULT, partialResult);
        }

        @Override
        public void onHiaiAsrResult(Session session, String nlu) {
            callBack.onIntentionUnderstand(RecognizeAbilityMessageInterface.IntentionUnderstandCode
                    .INTENTION_UNDERSTAND_RESULT, nlu);
        }

        @Override
        public void onHiaiNluResult(String result) {
            callBack.onIntentionUnderstand(RecognizeAbilityMessageInterface.IntentionUnderstandCode
                    .INTENTION_UNDERSTAND_RESULT, result);
        }

        @Override
        public void onHiaiNluNoIntentsResult(String result) {
            callBack.onIntentionUnderstand(RecognizeAbilityMessageInterface.IntentionUnderstandCode
                    .INTENTION_UNDERSTAND_NO_INTENTS_RESULT, result);
        }

        /**
         * The volume reaches the UI as a voiceVolumeDisplay message.
         */
        @Override
        public void onVolumeGet(int volume) {
            UiPayload payload = new UiPayload();
            payload.setContent(String.valueOf(volume));
            callBack.onDataProcess(DataProcessCode.UPDATE_VOLUME,
                    VoiceKitMessage.buildUiMessage(UiMessageType.VOICE_VOLUME_DISPLAY, payload));
        }

        @Override
        public void onSpeechStart(Session session) {
            callBack.onDataProcess(DataProcessCode.VALID_DATA_ACQUIRED, session);
        }

        @Override
        public void onSpeechEnd(Session session) {
            callBack.onDataProcess(DataProcessCode.STOP_ACQUISITION, session);
        }

        @Override
        public void onEventResult(VoiceKitMessage eventResult) {
            callBack.onIntentionHandler(RecognizeAbilityMessageInterface.IntentionHandlerCode
                    .INTENTION_HANDLER_EVENT_RESULT, eventResult);
        }

        @Override
        public void onRestartVolumeDetection(Session session) {
            callBack.onDataAcquisition(RecognizeAbilityMessageInterface.DataAcquisitionCode
                    .RESTART_VOLUME_DETECTION, session);
        }

        @Override
        public void onUploadWakeupResult(int result) {
            callBack.onDataProcess(DataProcessCode.UPLOAD_WAKEUP_RESULT, result);
        }
    }
}

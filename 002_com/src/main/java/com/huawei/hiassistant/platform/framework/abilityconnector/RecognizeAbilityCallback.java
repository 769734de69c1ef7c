/*
 * Translates recognition ability callbacks into FrameworkBus messages sent from the ability
 * connector module. Each callback switches on its enum code to pick target modules and a message
 * id, mostly forwarding the given data as payload. Data-process events go to both the data process
 * and the assistant commander, and intention results go to the intention handler and sometimes the
 * commander. Unhandled codes are dropped, except in onDataProcess and onError, which fall back to
 * a default message. No fields are held.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.commonrejection.CommonRejection;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

public class RecognizeAbilityCallback implements RecognizeAbilityMessageInterface.CallBack{
    @Override
    public void onDataProcess(RecognizeAbilityMessageInterface.DataProcessCode code, Object data) {
        // Every branch of the switch assigns this id; it is then sent with data to both modules at
        // the end.
        int messageType;
        switch (code) {
            case STOP_ACQUISITION:
                // Common rejection mode turns a stop into its own message id instead of the
                // ordinary result id; the extra no-payload message to data process goes out before
                // the main one.
                messageType = isCommonRejection(data) ? 107021 : 107001;
                //回到data process
                FrameworkBus.msg().sendMsg(
                        PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS,
                        107010);

                break;
            case LAST_RESULT_ACQUIRED:
                // Same rejection check as for a stop, with a different rejection id and no extra
                // message.
                messageType = isCommonRejection(data) ? 107022 : 107001;
                break;
            case FULLDUPLEX_VAD_ENDPOINT:
                messageType = 107016;
                //回到data process
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR,
                        PlatformModule.DATA_PROCESS, 107010);
                break;
            case FULLDUPLEX_VAD_FRONTPOINT:
                // The front point first sends data process the same id used for
                // VALID_DATA_ACQUIRED, without payload, then its own id below.
                messageType = 107018;
                //send to data process
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS, 107007);
                break;
            default:
                // Remaining codes are looked up in toMessageId; a code it does not list yields 0,
                // which is still sent.
                messageType = toMessageId(code);
                break;
        }
        // Data process receives the message before the assistant commander.
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS, messageType, data);
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, messageType, data);
    }

    @Override
    public <T> void onAssistantCommander(RecognizeAbilityMessageInterface.AssistantCommanderCode code, T data) {
        // Only the network timeout and real recognizer codes are forwarded, both to the commander
        // alone; others are ignored.
        switch (code) {
            case ASSISTANT_COMMANDER_NETWORK_TIMEOUT:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, 309101, data);
                break;
            case ASSISTANT_COMMANDER_REAL_RECOGNIZER:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, 309102, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntentionHandler(RecognizeAbilityMessageInterface.IntentionHandlerCode code, Object data) {
        switch (code) {
            case INTENTION_HANDLER_RESULT:
                // A result and a voice-context update reach both the intention handler and the
                // commander, handler first; event and DM waiting results reach the handler only.
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_HANDLER, 307106, data);
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, 307106, data);
                break;
            case INTENTION_HANDLER_EVENT_RESULT:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_HANDLER, 307107, data);
                break;
            case INTENTION_HANDLER_UPDATE_VOICE_CONTEXT_RESULT:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_HANDLER, 307109, data);
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, 307109, data);
                break;
            case INTENTION_HANDLER_DM_WAITING_RESULT:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_HANDLER, 307110, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIntentionUnderstand(RecognizeAbilityMessageInterface.IntentionUnderstandCode code, Object data) {
        switch (code) {
            // Both handled codes go only to the intention understanding module; others are
            // ignored.
            case INTENTION_UNDERSTAND_RESULT:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_UNDERSTAND, 307105, data);
                break;
            case INTENTION_UNDERSTAND_NO_INTENTS_RESULT:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_UNDERSTAND, 307112, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(RecognizeAbilityMessageInterface.ErrorType code, ErrorInfo errMsg) {
        KitLog.warn("RecognizeAbilityCallBackImpl", "onError type:" + code + " errMsg:" + errMsg);
        switch (code) {
            case DATAPROCESS_RECOGNIZE_ERROR:
                // 正在识别则通知intention handler和commander，否则通知data process
                InteractionIdInfo interactionIdInfo = InteractionIdInfo.build(BusinessFlowId.getInstance().getSessionId(), BusinessFlowId.getInstance().getInteractionId());
                if (FrameworkBus.flowState().isRecognizing(interactionIdInfo)) {
                    FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_HANDLER, 107011, errMsg);
                    FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, 107011, errMsg);
                } else {
                    FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS, 107012, errMsg);
                }
                break;
            case DATAPROCESS_RECOGNIZE_INIT_TIME_OUT:
                //initTimeOut 回到assistantController的msg
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_CONTROLLER, 108001, errMsg);
                break;
            default:
                // Any other error type is treated like a recognise error outside recognition and
                // reported to data process with 107012.
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS, 107012, errMsg);
                break;
        }
    }

    @Override
    public void onInit() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS,
                107003);
    }

    /**
     * Only a Session payload yields ids; for any other data a null InteractionIdInfo is passed to
     * the rejection state manager.
     */
    private boolean isCommonRejection(Object data) {
        InteractionIdInfo interactionIdInfo = null;
        if (data instanceof Session) {
            Session session = (Session) data;
            interactionIdInfo = InteractionIdInfo.build(session.getSessionId(), session.getInteractionId());
        }
        return  CommonRejection.Helper.stateManager().isCommonRejectionMode(interactionIdInfo);
    }

    /**
     * Maps the remaining data process codes to message ids; unknown codes are logged and give 0.
     */
    private int toMessageId(RecognizeAbilityMessageInterface.DataProcessCode code) {
        int messageId = 0;
        switch (code) {
            case UPDATE_VOLUME:
                messageId = 307103;
                break;
            case ASR_ENDED:
                messageId = 107014;
                break;
            case UPLOAD_WAKEUP_RESULT:
                messageId = 307108;
                break;
            case FULLDUPLEX_LAST_RESULT_ACQUIRED:
                messageId = 107017;
                break;
            case FIRST_RESULT_ACQUIRED:
                messageId = 107005;
                break;
            case LAST_RESULT:
                messageId = 307102;
                break;
            case INTERMEDIATE_RESULT:
                messageId = 307101;
                break;
            case VALID_DATA_ACQUIRED:
                messageId = 107007;
                break;
            default:
                KitLog.info("RecognizeAbilityCallBackImpl", "onDataProcess code:" + code);
                break;
        }
        return messageId;
    }

    @Override
    public void onRelease() {
        // Release sends data process the same id that a recognise error sends to the handler and
        // commander, here without payload.
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_PROCESS,
                107011);
    }

    @Override
    public void onDataAcquisition(RecognizeAbilityMessageInterface.DataAcquisitionCode code, Object data) {
        // Only a volume detection restart is forwarded, to data acquisition with its data; other
        // codes are ignored.
        switch (code) {
            case RESTART_VOLUME_DETECTION:
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_ACQUISITION, 107023, data);
                break;
            default:
                break;
        }
    }
}

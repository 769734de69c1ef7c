package com.huawei.hiassistant.platform.base.module;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;

/**
 * The messages that the recognize ability sends to the platform modules.
 */
public interface RecognizeAbilityMessageInterface {
    /**
     * Messages to data process.
     */
    enum DataProcessCode {
        STOP_ACQUISITION,
        LAST_RESULT_ACQUIRED,
        FULLDUPLEX_VAD_ENDPOINT,
        FULLDUPLEX_VAD_FRONTPOINT,
        UPDATE_VOLUME,
        ASR_ENDED,
        UPLOAD_WAKEUP_RESULT,
        FULLDUPLEX_LAST_RESULT_ACQUIRED,
        FIRST_RESULT_ACQUIRED,
        LAST_RESULT,
        INTERMEDIATE_RESULT,
        VALID_DATA_ACQUIRED
    }

    /**
     * Messages to the assistant commander.
     */
    enum AssistantCommanderCode {
        ASSISTANT_COMMANDER_NETWORK_TIMEOUT,
        ASSISTANT_COMMANDER_REAL_RECOGNIZER
    }

    /**
     * Messages to the intention handler.
     */
    enum IntentionHandlerCode {
        INTENTION_HANDLER_RESULT,
        INTENTION_HANDLER_EVENT_RESULT,
        INTENTION_HANDLER_UPDATE_VOICE_CONTEXT_RESULT,
        INTENTION_HANDLER_DM_WAITING_RESULT
    }

    /**
     * Messages to intention understanding.
     */
    enum IntentionUnderstandCode {
        INTENTION_UNDERSTAND_RESULT,
        INTENTION_UNDERSTAND_NO_INTENTS_RESULT
    }

    /**
     * Errors of recognition.
     */
    enum ErrorType {
        DATAPROCESS_RECOGNIZE_ERROR,
        DATAPROCESS_RECOGNIZE_INIT_TIME_OUT
    }

    /**
     * Messages to data acquisition.
     */
    enum DataAcquisitionCode {
        RESTART_VOLUME_DETECTION
    }

    /**
     * Receives the messages of the recognize ability.
     */
    interface CallBack {
        void onDataProcess(DataProcessCode code, Object data);

        <T> void onAssistantCommander(AssistantCommanderCode code, T data);

        void onIntentionHandler(IntentionHandlerCode code, Object data);

        void onIntentionUnderstand(IntentionUnderstandCode code, Object data);

        void onError(ErrorType code, ErrorInfo errMsg);

        void onInit();

        void onRelease();

        void onDataAcquisition(DataAcquisitionCode code, Object data);
    }
}

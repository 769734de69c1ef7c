/*
 * Declares a callback with four generic notification methods, each keyed by its own enum code and
 * carrying a payload whose type the caller chooses. Implementations receive a code naming the
 * requested operation and must cast the content themselves. The type parameter T is inferred at
 * each call site and is never checked against the code.
 */
package com.huawei.hiassistant.platform.framework.northinterface;

public interface NorthInterfaceCallBack {
    <T> void onCommander(CommanderCode commanderCode, T content);

    <T> void onDataAcquisition(DataAcquisitionCode dataAcquisitionCode, T content);

    <T> void onIntentionExecutor(IntentionExecutorCode intentionExecutorCode, T content);

    <T> void onIntentionHandler(IntentionHandlerCode intentionHandlerCode, T content);

    /**
     * Each code enum belongs to exactly one callback method, so passing a code to the wrong method
     * fails at compile time.
     */
    enum DataAcquisitionCode {
        WRITE_AUDIO
    }

    enum IntentionExecutorCode {
        SUBMIT_INTENTION_ACTION
    }

    enum IntentionHandlerCode {
        INTENT_FOR_SDK,
        EVENT_FOR_OTHERS
    }

    enum CommanderCode {
        RENEW_SESSION,
        STOP_BUSINESS,
        RELEASE_PLATFORM,
        RELEASE_RECOGNIZE_ENGINE,
        RELEASE_TTS_ENGINE,
        START_RECOGNIZE,
        CANCEL_RECOGNIZE,
        STOP_RECOGNIZE,
        UPDATE_SWITCH,
        UPDATE_VOICE_CONTEXT,
        UPDATE_EVENT,
        INIT_RECOGNIZE_ENGINE,
        POST_MESSAGE,
        DISPATCH_DS_MESSAGE,
        TEXT_TO_SPEAK,
        STOP_SPEAK,
        CANCEL_SPEAK,
        IS_SPEAKING,
        IS_TTS_TONE_ENGINE_EXIST,
        DOWNLOAD_TTS_TONE_ENGINE,
        PREPARE_HTTPS_CONNECT,
        START_FULLDUPLEX_RECOGNIZE,
        INIT_VISIBLE,
        START_VISIBLE,
        STOP_VISIBLE,
        RELEASE_VISIBLE,
        INIT_TTS_ENGINE,
        INIT_ASR_ENGINE,
        START_ASR_LISTENING,
        STOP_ASR_LISTENING,
        CANCEL_ASR_LISTENING,
        RELEASE_ASR_ENGINE
    }
}

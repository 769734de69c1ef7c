/*
 * Lists the UI and callback message types, each pairing a message name with one of three
 * namespaces: UiDisplay for ten display messages, SdkCallback for twelve engine and recognition
 * callbacks, and SdkTtsCallback for ten speech-synthesis callbacks. Every name string is distinct,
 * so the name alone identifies a constant. OFFLINE_REPORT_CA_RECEIVE is declared after the TTS
 * group yet belongs to SdkCallback, and its name onCaReceive does not follow its identifier.
 */
package com.huawei.hiassistant.platform.base.bean.ui;

/**
 * UI message name
 */
public enum UiMessageType {
    /**
     * CARD_DISPLAY UI payload
     */
    CARD_DISPLAY("cardDisplay", "UiDisplay"),

    /**
     * DATA_DISPLAY UI payload
     */
    DATA_DISPLAY("dataDisplay", "UiDisplay"),

    /**
     * ASR_TEXT_DISPLAY UI payload
     */
    ASR_TEXT_DISPLAY("asrTextDisplay", "UiDisplay"),

    /**
     * VOICE_VOLUME_DISPLAY UI payload
     */
    VOICE_VOLUME_DISPLAY("voiceVolumeDisplay", "UiDisplay"),

    /**
     * SYS_FLOW_STATE UI payload
     */
    SYS_FLOW_STATE("sysFlowState", "UiDisplay"),

    /**
     * CONTROL UI payload
     */
    CONTROL("control", "UiDisplay"),

    /**
     * CHIPS_DISPLAY UI payload
     */
    CHIPS_DISPLAY("chipsDisplay", "UiDisplay"),

    /**
     * UI_BACKGROUD UI payload
     */
    UI_BACKGROUD("uiBackground", "UiDisplay"),

    /**
     * SHOW_CLICK_RESULT UI payload
     */
    SHOW_CLICK_RESULT("showClickResult", "UiDisplay"),

    /**
     * REJECT_RECOGNIZE UI payload
     */
    REJECT_RECOGNIZE("rejectRecognize", "UiDisplay"),

    /**
     * onInit
     */
    ON_INIT("onInit", "SdkCallback"),

    /**
     * onInitError
     */
    ON_INIT_ERROR("onInitError", "SdkCallback"),

    /**
     * onRecognizerInit
     */
    ON_RECOGNIZER_INIT("onRecognizerInit", "SdkCallback"),

    /**
     * ON_RECOGNIZER_CANCEL
     */
    ON_RECOGNIZER_CANCEL("onRecognizerCancel", "SdkCallback"),

    /**
     * START_RECORD
     */
    START_RECORD("startRecord", "SdkCallback"),

    /**
     * STOP_RECORD
     */
    STOP_RECORD("stopRecord", "SdkCallback"),

    /**
     * SPEECH_BEGIN
     */
    SPEECH_BEGIN("speechBegin", "SdkCallback"),

    /**
     * SPEECH_END
     */
    SPEECH_END("speechEnd", "SdkCallback"),

    /**
     * START_TEXT_RECOGNIZE
     */
    START_TEXT_RECOGNIZE("startTextRecognize", "SdkCallback"),

    /**
     * RELEASE_ENGINE
     */
    RELEASE_ENGINE("releaseEngine", "SdkCallback"),

    /**
     * INIT_ENGINE
     */
    INIT_ENGINE("initEngine", "SdkCallback"),

    /**
     * ON_INIT_TTS_ENGINE
     */
    ON_INIT_TTS_ENGINE("onInitTtsEngine", "SdkTtsCallback"),

    /**
     * ON_TTS_COMPLETE
     */
    ON_TTS_COMPLETE("onTtsComplete", "SdkTtsCallback"),

    /**
     * ON_TTS_START
     */
    ON_TTS_START("onTtsStart", "SdkTtsCallback"),

    /**
     * ON_TTS_TONE
     */
    ON_TTS_TONE("onTtsTone", "SdkTtsCallback"),

    /**
     * ON_TTS_ERROR
     */
    ON_TTS_ERROR("onTtsError", "SdkTtsCallback"),

    /**
     * ON_TTS_DATA_PROGRESS
     */
    ON_TTS_DATA_PROGRESS("onTtsDataProgress", "SdkTtsCallback"),

    /**
     * ON_TTS_DATA_FINISH
     */
    ON_TTS_DATA_FINISH("onTtsDataFinish", "SdkTtsCallback"),

    /**
     * ON_PHONEME_PROGRESS
     */
    ON_PHONEME_PROGRESS("onPhonemeProgress", "SdkTtsCallback"),

    /**
     * ON_PHONEME_FINISH
     */
    ON_PHONEME_FINISH("onPhonemeFinish", "SdkTtsCallback"),

    /**
     * ON_FORMAT_CHANGE
     */
    ON_FORMAT_CHANGE("onFormatChange", "SdkTtsCallback"),

    /**
     * onCaReceive
     */
    OFFLINE_REPORT_CA_RECEIVE("onCaReceive", "SdkCallback");

    /**
     * Message name in camelCase, separate from Enum.name(): for CARD_DISPLAY this holds
     * cardDisplay, while name() returns CARD_DISPLAY.
     */
    private String name;
    /**
     * Several constants share each namespace value, so it cannot identify a constant by itself.
     */
    private String namespace;

    /**
     * Only this constructor assigns the two fields and no setter exists, so each constant's values
     * stay fixed after enum initialization.
     */
    UiMessageType(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns one of UiDisplay, SdkCallback or SdkTtsCallback; for example ON_TTS_START gives
     * SdkTtsCallback and START_RECORD gives SdkCallback.
     */
    public String getNamespace() {
        return namespace;
    }
}

package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.common;

/**
 * Constant List
 *
 */
public class HiVoiceConstants {

    /**
     * ASR with NLP
     */
    public static final String ASR_NLP_MODE = "ASR_NLP";

    /**
     * ASR
     */
    public static final String ASR_MODE = "ASR";

    /**
     * listen mode
     */
    public static final String LISTEN_MODE = "ASR_LISTEN";

    /**
     * SendString_heart
     */
    public static final String EVENT_HEART = "heartBeat";

    /**
     * wss_nlp
     */
    public static final String EVENT_CREATE_WEBSOCKET = "fullDuplexRecognize";

    /**
     * wss_oem_long
     */
    public static final String EVENT_CREATE_WEBSOCKET_OEM_LONG = "startRecognizeForOemLong";

    /**
     * Obs
     */
    public static final String EVENT_UPLOAD_TO_OBS = "uploadData2Obs";

    /**
     * login
     */
    public static final String EVENT_AUTH = "generateToken";

    /**
     * update token
     */
    public static final String EVENT_AUTH_UPDATE = "updateToken";

    /**
     * update access token
     */
    public static final String EVENT_AUTH_AT_UPDATE = "updateAccessToken";

    /**
     * switcher
     */
    public static final String EVENT_AUTH_SWITCH = "switchRealMachine";

    /**
     * event login
     */
    public static final String EVENT_ACCESS_TOKEN_AUTH = "eventAccessToken";

    /**
     * network check event
     */
    public static final String EVENT_NETWORK_CHECK = "SystemNetworkCheck";

    /**
     * network ping event
     */
    public static final String EVENT_NETWORK_PING = "SystemNetworkPing";

    /**
     * update event
     */
    public static final String EVENT_UPDATE_USER_EVENT = "updateEvent";

    /**
     * update voice context
     */
    public static final String EVENT_UPDATE_VOICE_CONTEXT = "updateVoiceContext";

    /**
     * request https event name
     */
    public static final String EVENT_PRREPARE_HTTPS_CONNECT = "PrepareHttpsConnect";

    /**
     * wakeup words trigger event name
     */
    public static final String EVENT_WAKEUP_WORDS = "wakeupWords";

    /**
     * hiskill
     */
    public static final String EVENT_HISKILL = "HISKILL";

    /**
     * EVENT_TEXT_RECOGNIZER
     */
    public static final String EVENT_TEXT_RECOGNIZER = "textRecognize";

    /**
     * EVENT_SCENARIO_RECOGNIZER
     */
    public static final String EVENT_SCENARIO_RECOGNIZER = "scenarioRecognize";

    /**
     * EVENT_SPEECH_RECOGNIZER
     */
    public static final String EVENT_SPEECH_RECOGNIZER = "speechRecognize";

    /**
     * post the file event.
     */
    public static final String EVENT_POST_FILE = "postFile";

    /**
     * EVENT_DELETE_VOICE
     */
    public static final String EVENT_DELETE_VOICE = "DeleteUserExperienceVoice";

    /**
     * EVENT_POST_OPERATION_MESSAGE
     */
    public static final String EVENT_POST_OPERATION_MESSAGE = "postOperationMessage";

    /**
     * PERSONAL_DATA_MANAGER
     */
    public static final String EVENT_PERSONAL_DATA_MANAGER = "personalDataManager";

    /**
     * Common atomic capabilities on the cloud
     */
    public static final String EVENT_COMMON_UPDATE_MESSAGENAME = "userDataUpdate";

    /**
     * Common atomic capabilities on the cloud
     */
    public static final String EVENT_COMMON_DELETE_MESSAGENAME = "userDataDelete";

    /**
     * contact
     */
    public static final String EVENT_CONTACT_UPDATE_MESSAGENAME = "contactUpdate";

    /**
     * contact
     */
    public static final String EVENT_CONTACT_DELETE_MESSAGENAME = "contactDelete";

    /**
     * Cancel Privacy .
     */
    public static final String EVENT_CANCEL_PRIVACY = "CancelPrivacyAgreement";

    /**
     * Cancel Privacy by device Uid.
     */
    public static final String EVENT_CANCEL_PRIVACY_BY_DEV_UID = "cancelPrivacyAgreementByDevUid";

    /**
     * EVENT_RESEND_NLU
     */
    public static final String EVENT_RESEND_NLU = "resendNlu";

    /**
     * VOICE_AUE
     */
    public static final String VOICE_AUE = "voiceAue";

    /**
     * voice aue
     */
    public static final String DEFAULT_VOICE_AUE = "raw";

    /**
     * activation
     */
    public static final String PRESS_AND_HOLD = "PRESS_AND_HOLD";

    /**
     * DEFAULT_CONNECT_CREATE_MAX_TIME
     */
    public static final int DEFAULT_CONNECT_CREATE_MAX_TIME = 5 * 1000;

    /**
     * DEFAULT_LOGIN_RW_TIME
     */
    public static final int DEFAULT_LOGIN_RW_TIME = 10 * 1000;

    /**
     * DEFAULT_DOWN_CHANNEL_RESPONSE_TIME
     */
    public static final int DEFAULT_DOWN_CHANNEL_RESPONSE_TIME = 50 * 1000;

    /**
     * DEFAULT_IDLE_KEEP_TIME
     */
    public static final int DEFAULT_IDLE_KEEP_TIME = 40 * 1000;

    /**
     * RESPONSE_MAX_TIME
     */
    public static final int DEFAULT_RESPONSE_MAX_TIME = 4 * 1000;

    /**
     * CALL_MAX_TIME
     */
    public static final int DEFAULT_CALL_MAX_TIME = 1000;

    /**
     * fast app initial version number
     */
    public static final int DEFAULT_FAST_APP_VERSION = -10;

    /**
     * other voice speak freq
     */
    public static final int OTHER_CHECK_SPEAK_NUM = 16;

    /**
     * Private constructor.
     */
    private HiVoiceConstants() {

    }
}

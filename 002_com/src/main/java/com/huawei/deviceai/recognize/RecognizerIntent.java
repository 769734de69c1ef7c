package com.huawei.deviceai.recognize;

/**
 * This is a constant class for recognize intent.
 */
public final class RecognizerIntent {
    /**
     * Takes the platform value from AudioManager.STREAM_MUSIC, so it always equals the music
     * stream constant of the running framework.
     */
    public static final int TTS_STREAM_TYPE_MUSIC = android.media.AudioManager.STREAM_MUSIC;

    /**
     * A literal value, not read from AudioManager, so it does not follow the platform constants
     * the way TTS_STREAM_TYPE_MUSIC does.
     */
    public static final int TTS_STREAM_TYPE_TTS = 9;

    /**
     * Intent extra key names are matched as exact strings, mixing camel and snake case. Changing a
     * value breaks any caller that still puts the old key.
     */
    public static final String EXT_UTTERANCE_ID = "utteranceId";

    /**
     * The constant name and the key string differ; callers must use the string "client_context".
     */
    public static final String EXT_VOICE_CONTEXT = "client_context";

    public static final String EXT_VTID = "vtId";

    public static final String EXT_SPEECH_ACCENT = "speechAccent";

    public static final String EXT_DEVICE_NAME = "deviceName";

    public static final String EXT_IS_NEED_DIS_CALLBACK = "isNeedDisCallback";

    public static final String EXT_IS_CONTINUE_SPEECH = "is_continue_speech";

    public static final String EXT_TTS_STREAM_TYPE = "streamType";

    /**
     * Intent key,which used to sign the recognition status changes from recognizing to idle.
     */
    public static final String DIALOG_FINISHED_BREAK = "dialog_finished_break";

    /**
     * Intent key,which used to identify stop asr use cases.
     * 0: stop task with update DUI; 1: stop task without update DUI.
     */
    public static final String EXT_STOP_TYPE = "ext_stop_type";

    public static final String EXT_IS_NEED_OPEN_AEC = "isOpenAsrAec";

    public static final String EXT_RELEASE_ENGINE = "releaseEngine";

    /**
     * Stop all business.
     */
    public static final String STOP_ALL_BUSINESS = "stopAllBusiness";

    /**
     * Stop this round.
     */
    public static final String STOP_THIS_TURN = "stopThisTurn";

    /**
     * Intent user identification,which used to customize the recognition configuration.
     */
    public static final String EXT_INTENT_FOR_SDK = "intentForSdk";

    /**
     * Intent recognition mode,which is a JSON file in byte array.
     */
    public static final String EXT_RECOGNIZE_MODE = "recognize_mode";

    /**
     * Special intent key, which insert information such as the country where the device is located into the application layer intent and upload it to DCS.
     * Location information who issues the key.
     */
    public static final String EXT_ISSUE_COUNTRY_CODE = "IssueCountry.countryCode";

    /**
     * Special intent key, which insert information such as the country where the device is located into the application layer intent and upload it to DCS.
     * Roaming location information.
     */
    public static final String EXT_ROAMING_COUNTRY_CODE = "RoamingCountry.countryCode";

    /**
     * Special intent key, which insert information such as the country where the device is located into the application layer intent and upload it to DCS.
     * Home location information.
     */
    public static final String EXT_HOME_COUNTRY_CODE = "HomeCountry.countryCode";

    /**
     * Voice UI context.
     */
    public static final CharSequence NLU_DATA_TYPE = com.huawei.hiassistant.platform.base.northinterface.recognize
            .RecognizerIntent.NLU_DATA_TYPE;
    /**
     * Only the key names for authentication extras are held here. The values are supplied by
     * whoever builds the intent.
     */
    public static final String EXT_AUTH_AK = "authAk";
    public static final String EXT_AUTH_SK = "authSk";
    public static final String EXT_AUTH_HWAT = "authHwAt";
    public static final String EXT_AUTH_HW_UID = "authUid";
    public static final String EXT_AUTH_CERT = "authCert";
    /**
     * Whether to use a full scene or not.
     */
    public static final String EXT_FULL_SCENE = "isSupportFullScene";
    /**
     * Do not combine with voice through, that is, after the multi-voice environment starts the secondary device, change to b256.
     */
    public static final String EXT_IS_FULL_DUPLEX = "is_full_duplex";
    /**
     * More intent extra keys. Their value strings must match the key names that callers put into
     * the intent.
     */
    public static final String EXT_RECOGNIZE_SESSION = "recognize_session";
    public static final String EXT_GPS_LONGITUDE = "gps_longitude";
    public static final String EXT_GPS_LATITUDE = "gps_latitude";
    public static final String KEY_IS_UPLOAD_CONTACT = "isUploadContactList";
    /**
     * value of recognizer: only uses cloud engine.
     */
    public static final String HW_CLOUD_RECOGNIZER = "hw_cloud_recognizer";
    /**
     * Recognizer value beside HW_CLOUD_RECOGNIZER and HW_AUTO_RECOGNIZER.
     */
    public static final String HW_COORDINATION_RECOGNIZER = "hw_coordination_recognizer";
    /**
     * Value of recognizer: the general purpose, that is, the HiVoice engine is used for D2C and the Alphalite1 engine is used for C2C common scenarios.
     */
    public static final String HW_AUTO_RECOGNIZER = "hw_auto_recognizer";
    public static final String EXT_SETTING_LOCATION = "settingLocation";
    /**
     * COMMAND_DATA_TYPE and EXT_DATA_TYPE hold the same string, so a comparison against one also
     * matches the other.
     */
    public static final String COMMAND_DATA_TYPE = "COMMAND";
    public static final String EXT_DATA_TYPE = "COMMAND";
    /**
     * Upstream key of the Defaut Location information.
     */
    public static final String EXT_DES_LOCATION_UPDATE = "GPSLocation.desLocation";
    /**
     * Indicates the downstream key of the Defaut Location information.
     */
    public static final String EXT_DEP_LOCATION_UPDATE = "GPSLocation.depLocation";
    /**
     * Device identity and cancel-behaviour keys.
     */
    public static final String EXT_DEVICE_TYPE = "deviceType";
    public static final String EXT_DEVICE_ID_3RD = "deviceId3rd";
    public static final String EXT_CANCEL_WHEN_DATA_ACQUISITION = "cancelWhenDataAcquisition";
    /**
     * The identifier can be used as the coordination in the message body and passed in the intent.
     */
    public static final String EXT_IS_EXPERIENCE_PLAN = "isExperiencePlan";
    /**
     * sessionId .
     */
    public static final String KEY_SESSION_ID = "sessionId";
    /**
     * The value of the value zero is false.
     */
    public static final String EXT_IS_DISPATCHED = "isDispatched";
    /**
     * For asr, the maximum audio sending duration is set. After the time arrives, the device is forcibly disconnected.
     */
    public static final String EXT_CONTINUE_SPEECH_TIME = "continue_speech_time";
    /**
     * Startup, SIM, recording-source, interruption and dialogue keys. Values are compared by exact
     * string.
     */
    public static final String EXT_STARTUP_MODE = "startupMode";
    public static final String EXT_INIT_IF_NECESSARY = "ext_init_if_necessary";
    public static final String EXT_IS_SIMCARD_EXIST = "isSimCardExist";
    public static final String EXT_SELF_RECORDING = "self_record";
    public static final String EXT_INTERRUPT_INFO = "interruptInfo";
    public static final String EXT_CONTINUOUS_DIALOGUE = "continuousDialogue";
    public static final String EXT_FIRST_DIALOG_AFTER_COORDINATION = "firstDialogAfterCoordination";
    public static final String EXT_TEXT_VALUE = "text";
    public static final String EXT_CLIENT_ID = "clientId";
    /**
     * Recording type, with value 0, refers to close talk; value one for far field.
     */
    public static final String RECORD_TYPE = "recordType";
    /**
     * Audio format, language and timeout keys. The expected value types and units come from the
     * reader of the intent, not from here.
     */
    public static final String EXT_AUDIO_ENCODING = "audioEncoding";
    public static final String EXT_LANGUAGE = "language";
    public static final String EXT_VOLUME_CHECK_THRESHOLD = "volumeCheckThreshold";
    public static final String EXT_CLOUD_BUSINESS_RESP_TIMEOUT = "cloudBusinessRespTimeout";
    public static final String EXT_CLOUD_DETECT_RESP_TIMEOUT = "cloudDetectRespTimeout";

    /**
     * The private constructor stops instantiation. With the final class, this type only serves as
     * a holder of constants.
     */
    private RecognizerIntent() {
    }
}

/*
 * Integer result codes, as returned by SsmlParse.parseSsmlSpeakText. SUCCESS is the positive 100
 * and failures are negative, grouped roughly by range: -100s for initialisation, about -200 for
 * speak parameters, -300s for deletion and some device and app checks, and -400s for voice
 * cloning. Zero is none of these codes.
 */
package com.huawei.hiai.tts.constants;

public class ErrorCode {

    public static final int SUCCESS = 100;
    /**
     * -1, the same value as BaseConstants.UNKNOWN.
     */
    public static final int METHOD_NOT_SUPPORT = -1;

    /**
     * A positive value other than SUCCESS, so a test of result > 0 does not isolate success.
     */
    public static final int EVENT_EXCESSIVE_ACCESS_SERVER_WARNING = 3;

    /**
     * 初始化错误码，intent为空
     */
    public static final int DO_INIT_AS_ERROR_INTENT_EMPTY = -100;
    public static final int DO_INIT_AS_ERROR_BUNDLE_EMPTY = -101;
    public static final int DO_INIT_AS_ERROR_DEVICE_ID_EMPTY = -102;
    public static final int DO_INIT_AS_ERROR_AK_SK_EMPTY = -103;
    public static final int DO_INIT_AS_ERROR_TTS_MODE = -104;
    public static final int DO_INIT_AS_ERROR_SPEAKER = -105;
    public static final int DO_INIT_CLOUD_ENGINE_FAILED = -106;
    public static final int DO_INIT_LOCAL_ENGINE_FAILED = -107;
    public static final int DO_INIT_LAGUAGE_EMPTY = -108;
    public static final int DO_INIT_INVALID_CONNECT_TIMER_TASK = -109;
    /**
     * Named as an init code but numbered -303, beside the -300 deletion codes.
     */
    public static final int DO_INIT_USER_APP_NAME_EMPTY = -303;

    /*播发音参数常量*/
    public static final int DO_SPEAK_LAST_SPEAK_NOT_END = -200;
    /**
     * -199 lies above -200, so the speak codes cover -199 to -214 rather than starting at -200.
     */
    public static final int DO_SPEAK_LAST_SYNTHESIS_NOT_END = -199;
    public static final int DO_SPEAK_TEXT_EMPTY = -201;
    public static final int DO_SPEAK_TEXT_TOO_LONG = -202;
    public static final int DO_SPEAK_WRONG_DEVICE_TYPE = -203;
    public static final int DO_SPEAK_WRONG_COMPRESS_RATE = -204;
    public static final int DO_SPEAK_WRONG_SPEED = -205;
    public static final int DO_SPEAK_WRONG_VOLUME = -206;
    public static final int DO_SPEAK_WRONG_PITCH = -207;
    public static final int DO_SPEAK_WRONG_STREAMTYPE = -208;
    public static final int DO_SPEAK_WRONG_TEXTTYPE = -209;
    public static final int DO_SPEAK_WRONG_SSML_TEXT = -210;
    // SSML_AUDIO = -211，包括audio和其它代码都统一归到错误码-211
    public static final int DO_SPEAK_WRONG_SSML_AUDIO = -211;
    public static final int DO_SPEAK_WRONG_SYNTHESIS_MODE = -212;
    public static final int DO_SPEAK_WRONG_TOYOTA = -213;
    public static final int DO_SPEAK_WRONG_RES_AUDIO = -214;
    /**
     * Named as a speak check but numbered -302, among the deletion codes -300 and -301.
     */
    public static final int DO_SPEAK_WRONG_DEVICE_CATEGORY = -302;
    public static final int DELETE_TARGET_ENGINE_RESID_EMPTY = -300;
    public static final int DELETE_TARGET_ENGINE_FAILED = -301;

    public static final int DO_VOICE_CLONE_REQUEST_BUNDLE_EMPTY = -400;
    public static final int DO_VOICE_CLONE_REQUEST_INTENT_EMPTY = -401;
    public static final int DO_VOICE_CLONE_UID_EMPTY = -402;
    public static final int DO_VOICE_CLONE_MODEL_ID_EMPTY = -403;

    public static final int DO_CLONE_GENDER = -404;
    public static final int DO_CLONE_TASKID = -405;
    public static final int DO_CLONE_NAME = -406;
    public static final int DO_CLONE_TOKEN = -407;
    public static final int DO_CLONE_IDX = -408;
    public static final int DO_CLONE_TEXT = -409;
    public static final int DO_CLONE_ICON = -410;
    public static final int DO_CLONE_NEWMODELNAME = -411;
    public static final int DO_CLONE_CORPUSGROUPNAME = -412;
    public static final int DO_CLONE_UIDORRANDOM = -413;
    public static final int DO_CLONE_NOISE_DETECT_FAIL = -414;
    public static final int DO_CLONE_RECORD_DETECT_FAIL = -415;
    public static final int DO_MULTI_RECORD_DETECT_FAIL = -416;
    public static final int DO_CLONE_APP_ID = -417;
    public static final int DO_IS_EXPERIENCE_PLAN = -418;

    /**
     * Protected, so only subclasses or same-package code can instantiate it.
     */
    protected ErrorCode() {
    }

}

/*
 * Declares the callbacks a caller receives when an engine finishes initializing or fails, with
 * string constants naming the engine types. onError carries both a numeric code and a text, and
 * matching codes and messages for three classifier engines are kept in the two nested interfaces.
 */
package com.huawei.deviceai.listener;

/**
 * Initialization callback class
 */

public interface IInitListener {

    /**
     * onInit callback.
     */
    void onInit(String type);

    /**
     * When the problem occurrs, the callback.
     */
    void onError(String type, int errCode, String msg);

    /**
     * Service type
     */
    String ENGINE_TYPE_RECOGNIZER = "engine_type_recognizer";
    String ENGINE_TYPE_INTENT_CLASSIFY = "engine_type_intent_classify";
    String ENGINE_TYPE_ASR = "engine_type_asr";
    String ENGINE_TYPE_DEVICEAI_SDK = "engine_type_deviceai_sdk";
    String ENGINE_TYPE_CLOUD_CLASSIFY = "engine_type_cloud_classify";
    String ENGINE_TYPE_DOMAIN_CLASSIFY = "engine_type_domain_classify";
    String ENGINE_TYPE_NLU = "engine_type_nlu";

    /**
     * Interface members are implicitly public static final; the codes run from 2000 to 2002, and
     * each message string in InitErrorMessage is the name of its code constant.
     */
    interface InitErrorCode {
        /**
         * Init callback error code
         */
        int INTENT_CLASSIFY_INIT_ERROR = 2000;

        int CLOUD_CLASSIFY_INIT_ERROR = 2001;

        int DOMAIN_CLASSIFY_INIT_ERROR = 2002;
    }

    interface InitErrorMessage{
        /**
         * Init callback error message
         */
        String MSG_INTENT_CLASSIFY_INIT_ERROR = "INTENT_CLASSIFY_INIT_ERROR";

        String MSG_CLOUD_CLASSIFY_INIT_ERROR = "CLOUD_CLASSIFY_INIT_ERROR";

        String MSG_DOMAIN_CLASSIFY_INIT_ERROR = "DOMAIN_CLASSIFY_INIT_ERROR";
    }
}

/*
 * String and int constants naming message senders, receivers and message names, plus two directive
 * origin values; the private constructor keeps the class from being instantiated.
 */
package com.huawei.hiassistant.platform.base.bean.recognize;

public class MessageConstants {
    /**
     * MSG_SENDER_APP is the only sender constant; the MSG_RECEIVER_* values that follow are
     * case-sensitive strings, some with mixed case or a hyphen such as "DataManager" and "AS-DMQ",
     * so comparisons must match them exactly.
     */
    public static final String MSG_SENDER_APP = "APP";

    public static final String MSG_RECEIVER_APA = "APA";

    public static final String MSG_RECEIVER_DS = "DS";

    public static final String MSG_RECEIVER_CLOUD_DM = "DM";

    public static final String MSG_RECEIVER_NLU = "NLU";

    public static final String MSG_RECEIVER_AS = "AS";

    public static final String MSG_RECEIVER_ASR = "ASR";

    public static final String MSG_RECEIVER_DATA_MANAGER = "DataManager";

    public static final String MSG_RECEIVER_NATIVE_DM = "NativeDM";

    public static final String MSG_RECEIVER_NATIVE_DS = "NativeDS";

    public static final String MSG_RECEIVER_AS_DMQ = "AS-DMQ";

    /**
     * MSG_NAME_* values are lowerCamelCase message names; several come in request and response
     * pairs, such as updateVoiceEvent and updateVoiceEventRsp.
     */
    public static final String MSG_NAME_START_RECOGNIZE = "startRecognize";

    public static final String MSG_NAME_UPDATE_EVENT = "updateEvent";

    public static final String MSG_NAME_UPDATE_VOICE_EVENT = "updateVoiceEvent";

    public static final String MSG_NAME_UPDATE_VOICE_EVENT_RSP = "updateVoiceEventRsp";

    public static final String MSG_NAME_UPDATE_VOICE_CONTEXT = "updateVoiceContext";

    public static final String MSG_NAME_UPDATE_VOICE_CONTEXT_RSP = "updateVoiceContextRsp";

    public static final String MSG_NAME_UPLOAD_USER_EVENTS = "uploadUserEvents";

    public static final String MSG_NAME_RESEND_NLU = "resendNlu";

    public static final String MSG_NAME_DIALOG_CONTROL = "dialogControl";

    public static final String MSG_NAME_DIALOG_RESULT = "dialogResult";

    public static final String MSG_NAME_DIALOG_DECISION = "dialogDecision";

    public static final String MSG_NAME_LOW_PRIORITY_DIALOG_RESULT = "lowPriorityDialogResult";

    public static final String MSG_NAME_COMMAND_HANDLE = "commandHandle";

    public static final String MSG_NAME_SCENARIO_RECOGNIZE = "scenarioRecognize";

    public static final String MSG_NAME_START_RECOGNIZE_BY_FULLDUPLEX = "startRecognizeByFullDuplex";

    public static final String MSG_NAME_PERSONAL_DATA_MANAGER = "personalDataManager";

    public static final String MSG_NAME_CANCEL_PRIVACY_BY_DEV_UID = "cancelPrivacyAgreementByDevUid";

    public static final String MSG_NAME_POST_RESULT = "postResult";

    /**
     * Directive origin codes: 1 for local and 2 for remote.
     */
    public static final int DIRECTIVE_LOCAL = 1;

    public static final int DIRECTIVE_REMOTE = 2;

    private MessageConstants() {
    }
}

/*
 * Collects the string values used as phone intent types, held as implicit constants of an
 * annotation type.
 */
package com.huawei.hicar.carvoice.constant;

/**
 * draleRia phone intent type
 */
public @interface CommandTypeConstant$PhoneIntentType {
    /**
     * Dialing is matched by VoiceCall.
     */
    String DIAL = "VoiceCall";

    String HANG_UP = "HangUp";

    String ANSWER = "Answer";

    String SELECT = "ContactSelect";

    String FIND = "Find";

    /**
     * call control
     */
    String CALL_CONTROL = "CallControl";

    /**
     * call validation
     */
    String CALL_CAPABILITY_VALIDATION = "CallCapabilityValidation";
}

/*
 * Annotation type holding phone intent names as implicitly public static final strings for
 * dialing, contact selection, answering, hanging up and call control.
 */
package com.huawei.draleria.base.constant;

/**
 * 电话的intent类型
 *
 */
public @interface CommandTypeConstant$PhoneIntentType {
    String DIAL = "VoiceCall";
    String SELECT = "ContactSelect";
    String ANSWER = "Answer";
    String HANG_UP = "HangUp";
    String CALL_CONTROL = "CallControl";
    String CALL_CAPABILITY_VALIDATION = "CallCapabilityValidation";
    String FIND = "Find";
}

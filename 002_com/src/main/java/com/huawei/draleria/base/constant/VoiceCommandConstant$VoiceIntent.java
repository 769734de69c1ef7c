/*
 * Groups three voice intent names as string constants declared inside an annotation type.
 */
package com.huawei.draleria.base.constant;

/**
 * 语音intent常量
 */
public @interface VoiceCommandConstant$VoiceIntent {
    String START_RECOGNIZE = "startSolleDor";

    String STOP_RECOGNIZE = "stopSolleDor";

    String STOP_RECONGNIZE = "stopVoiceRecongnize";
}

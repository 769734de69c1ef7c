package com.huawei.hicar.carvoice.constant;

/**
 * voice intent
 */
public @interface VoiceCommandConstant$VoiceIntent {
    /**
     * start voice recognize
     */
    String START_RECOGNIZE = "startSolleDor";

    /**
     * stop voice recognize
     */
    String STOP_RECOGNIZE = "stopSolleDor";

    /**
     * stop voice recognize
     */
    String STOP_RECONGNIZE = "stopVoiceRecongnize";
}

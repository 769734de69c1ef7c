package com.huawei.hicar.carvoice.constant;

/**
 * draleRia common intent type
 */
public @interface CommandTypeConstant$CommonIntentType {
    /**
     * Constant names differ from their values, e.g. EXPECTSPEECH holds "StartRecord".
     */
    String BACK_HOME = "backHomeScreen";

    String EXPECTSPEECH = "StartRecord";

    String APP_JUMP = "AppJump";

    String SPEAK = "Speak";

    /**
     * execute native skill
     */
    String EXEC_NATIVE_SKILL = "ExeNativeSkill";
}

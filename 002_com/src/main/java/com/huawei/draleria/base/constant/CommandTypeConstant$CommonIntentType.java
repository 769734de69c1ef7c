/*
 * Annotation type that only holds common voice intent names; each field is implicitly public
 * static final.
 */
package com.huawei.draleria.base.constant;

/**
 * 通用的intent类型
 *
 */
public @interface CommandTypeConstant$CommonIntentType {
    String BACK_HOME = "backHomeScreen";
    String EXEC_NATIVE_SKILL = "ExeNativeSkill";
    String SPEAK = "Speak";
    String APP_JUMP = "AppJump";
    String DIALOG_FINISH = "DialogFinished";
    String EXPECTSPEECH = "StartRecord";
    String EXIT_VOICE_APP = "exitVoiceApp";
    String EXIT_APP = "exitApp";
}

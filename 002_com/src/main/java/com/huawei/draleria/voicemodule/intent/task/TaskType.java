package com.huawei.draleria.voicemodule.intent.task;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * the app type enum
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TaskType {
    /**
     * Music
     */
    int MUSIC = 1;
    /**
     * Navigation
     */
    int NAVIGATION = 2;
    /**
     * Dialing
     */
    int DIALING = 3;
    /**
     * Common
     */
    int COMMON = 4;
    /**
     * Common speak
     */
    int COMMON_SPEAK = 5;

    /**
     * Common expect speech
     */
    int COMMON_EXPECT_SPEECH = 6;

    /**
     * Vehicle Control
     */
    int VEHICLE_CONTROL = 7;

    /**
     * Common dialog finish
     */
    int COMMON_DIALOG_FINISH = 8;

    /**
     * Common exit voice app
     */
    int COMMON_EXIT_VOICE_APP = 9;
}

/*
 * Int constants naming the kinds of voice task. They are kept only in source as an annotation used
 * like a typedef, and TaskRegister keys its table by these values.
 */
package com.huawei.hicar.carvoice.intent.task;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 异步任务类型
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TaskType {
    int MUSIC = 0x1;

    int NAVIGATION = 0x2;

    int DIALING = 0x3;

    int COMMON = 0x4;

    int COMMON_SPEAK = 0x5;

    int COMMON_EXPECT_SPEECH = 0x6;

    int VEHICLE_CONTROL = 0x7;
}

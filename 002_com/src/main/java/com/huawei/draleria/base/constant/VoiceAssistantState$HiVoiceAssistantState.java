package com.huawei.draleria.base.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 语音助手的状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VoiceAssistantState$HiVoiceAssistantState {}

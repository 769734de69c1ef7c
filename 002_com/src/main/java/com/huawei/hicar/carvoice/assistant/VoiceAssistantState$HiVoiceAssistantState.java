/*
 * Source-only marker for int parameters that carry an assistant state.
 */
package com.huawei.hicar.carvoice.assistant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VoiceAssistantState$HiVoiceAssistantState {
}

package com.huawei.draleria.voicemodule.intent.alarm.bean;

import android.os.Bundle;

import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.voicemodule.intent.alarm.AlarmConstant$AlarmStatusType;

/**
 * Receives the alarm handling result: a code from AlarmConstant$AlarmStatusType, a bundle and a
 * TTS callback.
 */
public interface AlarmListener {
    /**
     * callback
     *
     * @param code   code
     * @param bundle bundle
     * @param ttsCallback  ttsCallback
     */
    void onResult(@AlarmConstant$AlarmStatusType int code, Bundle bundle, DirectiveTtsCallback ttsCallback);
}

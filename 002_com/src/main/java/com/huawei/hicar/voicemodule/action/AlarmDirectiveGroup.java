/*
 * Handles the alarm ring control voice directive. A null payload is rejected with code 2.
 * Otherwise the alarm service connection is attempted, the payload is handed to AlarmActionManager
 * on a TaskExecutor thread, and 1 is returned without waiting. When the manager reports a result,
 * doTts speaks it and then releases both alarm singletons.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.voicemodule.intent.alarm.AlarmConstant$AlarmStatusType;
import com.huawei.draleria.voicemodule.intent.alarm.bean.AlarmPayload;

import voice.alarm.AlarmActionManager;
import voice.alarm.AlarmConnectService;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

/**
 * 闹钟指令分发类
 */
public class AlarmDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "AlarmDirectiveGroup ";

    // 处理闹钟指令执行后的tts
    private void doTts(@AlarmConstant$AlarmStatusType int resultCode, Bundle bundle, DirectiveTtsCallback ttsCallback) {
        // Speech is requested before the AlarmActionManager and AlarmConnectService singletons are
        // released, so the result reaches TTS first. The next directive gets them again through
        // getInstance.
        doTtsWithBundle(resultCode, bundle, ttsCallback);

        // 释放单例对象
        AlarmActionManager.release();
        AlarmConnectService.release();
    }

    private void sendDirective(AlarmPayload alarmPayload, @NonNull String action) {
        // handleAction runs off the caller's thread and receives the action name along with the
        // payload. Its result callback feeds resultCode, bundle and callback straight into doTts.
        TaskExecutor.getInstance().execute(() -> AlarmActionManager.getInstance()
            .handleAction(alarmPayload, action, (resultCode, bundle, ttsCallback)
                -> doTts(resultCode, bundle, ttsCallback)));
    }

    /**
     * 闹钟铃声控制处理
     */
    @Action(name = "AlarmRingControl", nameSpace = "Reminder")
    public int controlAlarmRing(AlarmPayload alarmPayload) {
        if (alarmPayload == null) {
            DraleRiaLog.warn(TAG, "AlarmAlarmRingControl alarmPayload is null");
            return 2;
        }

        // The connect result is only logged. The directive is still dispatched when connectService
        // returns nonzero.
        boolean initResult = AlarmActionManager.getInstance().connectService() == 0;
        DraleRiaLog.info(TAG, "controlAlarmRing initResult :" + initResult);
        sendDirective(alarmPayload, "AlarmRingControl");
        return 1;
    }
}

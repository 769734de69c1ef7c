/*
 * Handles generic user-interaction directives. DialogFinished sets assistant state 0 when the
 * payload asks to stop the dialog and state 1 otherwise. Speak plays server-sent plain text or
 * SSML unless a media intent is active or the session forbids speech. StartRecord restarts
 * listening through setAssistantState with a "voice" source and an intent whose isNew extra is
 * false.
 */
package com.huawei.hicar.voicemodule.action;

import android.content.Intent;
import android.text.TextUtils;

import app.assistant.AssistantManager;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;
import com.huawei.draleria.voicemodule.intent.common.payload.DialogFinishedPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.SpeakPayload;

import voice.tts.VoiceTtsManager;

import app.util3.DraleRiaLog;

/**
 * Common action group
 */
public class CommonDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "CommonDirectiveGroup ";

    private void startListening() {
        Intent intent = new Intent();
        // isNew false marks this as a continuation rather than a fresh session start.
        intent.putExtra("isNew", false);
        AssistantManager.getInstance().setAssistantState(1, "voice", intent);
    }

    @Action(name = "DialogFinished", nameSpace = "UserInteraction")
    public int dialogFinished(final DialogFinishedPayload finishedPayload) {
        if (finishedPayload == null) {
            DraleRiaLog.warn(TAG, "finishedPayload is null");
            return 0;
        }
        // Both branches return 0. Only the target state depends on isStopDialog.
        if (finishedPayload.isStopDialog()) {
            DraleRiaLog.info(TAG, "stop listening");
            AssistantManager.getInstance().setStateWithoutIntent(0);
        } else {
            DraleRiaLog.info(TAG, "continue listening");
            AssistantManager.getInstance().setStateWithoutIntent(1);
        }
        return 0;
    }

    @Action(name = "Speak", nameSpace = "UserInteraction")
    public int speak(final SpeakPayload payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "headPayload is null");
            return 0;
        }
        // Speech is skipped, returning 0, while a media intent is active or when SessionManager
        // disallows speaking.
        if (VoiceIntentManager.getInstance().isMediaIntent() || !SessionManager.getInstance().isSpeakAllowed()) {
            return 0;
        }
        // 设置文本类型
        String textType = payload.getType();
        DraleRiaLog.info(TAG, " Ready to speak the tts [type-" + textType + "]");
        // A null type is stored as an empty string. For ssml the type is reset to empty right
        // after sending, while other types keep their value until the next Speak.
        VoiceTtsManager.getInstance().setTextType(TextUtils.isEmpty(textType) ? "" : textType);
        if (TextUtils.equals("ssml", textType)) {
            sendTextToSpeak(payload.getSsml());
            VoiceTtsManager.getInstance().setTextType("");
        } else {
            textToSpeak(payload.getText(), null);
        }
        return 1;
    }

    @Action(name = "StartRecord", nameSpace = "UserInteraction")
    public int startNextRecord(final Payload payload) {
        // The payload is ignored, and 0 is returned however the listening state changes.
        startListening();
        return 0;
    }
}

/*
 * Handles voice-assistant directives, each method bound to a directive name and namespace by its
 * @Directive annotation and given its payload already typed. Speak and OpenApp pass text to
 * VoiceClient, and StartRecord defers a listening notice to AssistantManger until VoiceTtsManager
 * runs its callback. No state is kept between calls, so clear has nothing to reset.
 */
package com.huawei.draleria.almedex.intent.common;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.draleria.almedex.client.VoiceClient;
import voice.tts.VoiceTtsManager;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;
import com.huawei.draleria.almedex.intent.common.payload.AppResponse;
import com.huawei.draleria.almedex.intent.common.payload.OpenAppPayload;
import com.huawei.draleria.almedex.intent.common.payload.SpeakPayload;
import com.huawei.draleria.common.CollectionUtils;
import app.util3.DraleRiaLog;

/**
 * Common Directive Group
 *
 */
public class CommonDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "CommonDirectiveGroup ";

    @Directive(name = "StartRecord", nameSpace = "UserInteraction")
    public int expectSpeech(Payload headPayload) {
        // The notifyState step sits inside the callback, so it runs only when VoiceTtsManager
        // invokes it, not inline here.
        VoiceTtsManager.getInstance().speakWithCallback(null, () -> {
            // 播报完成后，启动拾音录音
            Intent ttsIntent = new Intent();
            ttsIntent.putExtra("isNew", false);
            AssistantManger.getInstance().notifyState(1, "voice", ttsIntent);
        });
        return 0;
    }

    @Directive(name = "Speak", nameSpace = "UserInteraction")
    public int speak(SpeakPayload payload) {
        // A null payload and a payload with empty text both take the warning branch, so
        // textToSpeak is never called with empty text from here.
        if (payload != null && !TextUtils.isEmpty(payload.getText())) {
            VoiceClient.getInstance().textToSpeak(payload.getText());
        } else {
            DraleRiaLog.w(TAG, "headPayload is null");
        }
        return 0;
    }

    @Directive(name = "OpenApp", nameSpace = "Command")
    public int openApp(OpenAppPayload payload) {
        // A null payload or an empty responses list ends the directive early with a warning and
        // nothing spoken.
        if (payload == null || CollectionUtils.isEmpty(payload.getResponses())) {
            DraleRiaLog.w(TAG, "open App payload null");
            return 0;
        }
        String ttsText = null;
        // Takes the first response with non-empty ttsText and skips null entries: for [null,
        // {ttsText:""}, {ttsText:"Opening"}] the text passed on is "Opening". If none qualifies,
        // ttsText is still null when handed to textToSpeak.
        for (AppResponse appResponse : payload.getResponses()) {
            if (appResponse == null || TextUtils.isEmpty(appResponse.getTtsText())) {
                continue;
            }
            ttsText = appResponse.getTtsText();
            break;
        }
        VoiceClient.getInstance().textToSpeak(ttsText);
        return 0;
    }

    @Override
    public void clear() {
        DraleRiaLog.i(TAG, "do nothing currently");
    }
}

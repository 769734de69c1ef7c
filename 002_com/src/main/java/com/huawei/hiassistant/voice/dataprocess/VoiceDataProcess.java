package com.huawei.hiassistant.voice.dataprocess;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.DisplayAsrPayload;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.module.DataProcessInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The voice data processor that the data process module loads: it hands the recorded audio to the
 * recognizer, turns the recognizer's recognised text (its DisplayASR directive) into the text that
 * the UI shows, and passes the recognizer's results on for understanding.
 */
public class VoiceDataProcess implements DataProcessInterface {
    private static final String TAG = "VoiceDataProcess";

    private CallBack callBack;

    @Override
    public void init(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * A result with a DisplayASR directive reaches the UI as an asrTextDisplay message of the same
     * session; any other partial result is passed on as it is.
     */
    @Override
    public void handleIntermediateResult(AssistantMessage<?> assistantMessage) {
        Optional<VoiceKitMessage> message = assistantMessage.getBody(VoiceKitMessage.class);
        Optional<HeaderPayload> displayAsr = message
                .map(result -> result.getVoicePayload("UserInteraction", "DisplayASR"));
        if (!displayAsr.isPresent() || displayAsr.get().getPayload() == null) {
            callBack.onIntermediateResult(assistantMessage.getBody());
            return;
        }
        JsonObject asr = displayAsr.get().getPayload().getJsonObject();
        DisplayAsrPayload payload = new DisplayAsrPayload();
        payload.setContent(getString(asr, "text"));
        payload.setAsrFinish(asr != null && asr.has("isFinish") && asr.get("isFinish").getAsBoolean());
        payload.setType(getString(asr, "type"));
        payload.setAsrPreText(getString(asr, "asrPreText"));
        payload.setAsrPrePinyin(getString(asr, "asrPrePinyin"));
        callBack.onIntermediateResult(VoiceKitMessage.buildUiMessage(UiMessageType.ASR_TEXT_DISPLAY, payload,
                message.get().getSession()));
    }

    private static String getString(JsonObject json, String name) {
        if (json == null) {
            return null;
        }
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public void handleFinalResult(AssistantMessage<?> assistantMessage) {
        callBack.onFinalResult(assistantMessage.getBody());
    }

    @Override
    public void handleLastResult(AssistantMessage<?> assistantMessage) {
        callBack.onLastResult(LastResultCode.DATA, assistantMessage.getBody());
    }

    /**
     * Recorded audio goes to the recognizer.
     */
    @Override
    public void startProcess(AssistantMessage<?> assistantMessage) {
        assistantMessage.getBody(byte[].class).ifPresent(audio ->
                ModuleInstanceFactory.Ability.recognize().writeAudio(audio, 0));
    }

    @Override
    public void cancelProcess() {
        KitLog.info(TAG, "cancelProcess");
    }
}

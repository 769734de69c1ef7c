/*
 * Wraps the base HiAI recognizer so that each start uses a session built from the current flow ids
 * and full duplex state, ignoring the session passed in. Optional VAD wait extras on the start
 * intent are converted into an ASRSettingsParameter context. That context is serialised into a
 * copy of the intent before the start is handed on.
 */
package com.huawei.hiassistant.voice.abilityconnector.asr;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr.HiaiAsrAbilityProxy;

/**
 * 端侧 ASR 能力
 */
public class LocalAsrRecognizer extends HiaiAsrAbilityProxy {
    public LocalAsrRecognizer(AsrListener asrListener) {
        super(asrListener);
    }

    @Override
    public void startRecognize(Session session, Intent intent) {
        Session userSession = new Session()
                .setSessionId(BusinessFlowId.getInstance().getSessionId())
                .setInteractionId(BusinessFlowId.getInstance().getInteractionId())
                .setDialogId(BusinessFlowId.getInstance().getDialogId())
                .setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId())
                .setFullDuplexMode(FullDuplex.stateManager().isFullDuplexMode())
                .setMessageId(BusinessFlowId.getInstance().getMessageId());
        // The intent is copied so the client_context extra added below does not change the
        // caller's intent.
        Intent newIntent = new Intent(intent);
        // A context is added only when at least one VAD extra is present; otherwise the copy
        // passes through unchanged.
        if (intent.hasExtra("vad_front_wait_ms")
                || intent.hasExtra("vad_end_wait_ms")) {
            RecognizeContext recognizeContext = new RecognizeContext();
            HeaderPayload headerPayload = new HeaderPayload();
            Header header = new Header("ASRSettingsParameter", "System");
            JsonObject jsonObject = new JsonObject();

            if (intent.hasExtra("vad_front_wait_ms")) {
                // Presence was checked first, so the defaults apply only when the extra cannot be
                // read as an int. For example, vad_end_wait_ms=600 alone yields
                // {"vadendtimems":600}.
                jsonObject.addProperty("vadfonttimems",
                        intent.getIntExtra("vad_front_wait_ms", 10000));
            }
            if (intent.hasExtra("vad_end_wait_ms")) {
                jsonObject.addProperty("vadendtimems",
                        intent.getIntExtra("vad_end_wait_ms", 800));
            }
            Payload payload = new Payload();
            payload.setJsonObject(jsonObject);
            headerPayload.setHeader(header);
            headerPayload.setPayload(payload);
            recognizeContext.getContexts().add(headerPayload);
            // The serialised context is stored under client_context in the copy, replacing any
            // value already there.
            newIntent.putExtra("client_context", GsonUtils.toJson(recognizeContext));
        }
        super.startRecognize(userSession, newIntent);
    }
}

package com.huawei.hiassistant.platform.framework.abilityconnector;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * Reports the TTS engine's events of the platform's own client as bus messages: each event goes to
 * the north interface as a bundle naming its callback (the bundle of the utterance, with its
 * clientId and utteranceId), the start also to the commander, and the end of an utterance to the
 * intention executor, which waits for it. The start and end of what the directives speak (the
 * intention executor's client) go to the app's UI listener as SDK TTS callbacks instead.
 */
public class TtsCallback2 implements TtsAbilityInterface.Callback {
    private static final String DIRECTIVE_CLIENT = "INTENTION_EXECUTOR";

    private static void sendToNorth(String callbackMethod, UiMessageType uiType, Bundle data) {
        if (data == null || !DIRECTIVE_CLIENT.equals(data.getString("clientId"))) {
            sendToNorth(callbackMethod, data);
            return;
        }
        JsonObject utterance = new JsonObject();
        utterance.addProperty("utteranceId", data.getString("utteranceId", ""));
        Payload payload = new Payload();
        payload.setJsonObject(utterance);
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 107010,
                VoiceKitMessage.buildUiMessage(uiType, payload));
    }

    private static void sendToNorth(String callbackMethod, Bundle data) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putString("callbackMethod", callbackMethod);
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 107009, bundle);
    }

    private static void sendTtsEnded(Bundle data) {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_EXECUTOR, 107002, data);
    }

    @Override
    public void onInit() {
        sendToNorth("onInit", null);
    }

    @Override
    public void onTtsStart(Bundle data) {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.ASSISTANT_COMMANDER, 107006, data);
        sendToNorth("onTtsStart", UiMessageType.ON_TTS_START, data);
    }

    @Override
    public void onTtsDataProgress(Bundle data, byte[] audio, int offset) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putByteArray("audioData", audio);
        sendToNorth("onTtsDataProgress", bundle);
    }

    @Override
    public void onTtsFinish(Bundle data) {
        sendTtsEnded(data);
        sendToNorth("onTtsFinish", UiMessageType.ON_TTS_COMPLETE, data);
    }

    @Override
    public void onTtsDataFinish(Bundle data) {
        sendToNorth("onTtsDataFinish", data);
    }

    @Override
    public void onTtsInterrupted(Bundle data) {
        sendTtsEnded(data);
    }

    @Override
    public void onTtsError(int errorCode, String errorMsg, Bundle data) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        sendTtsEnded(data);
        sendToNorth("onTtsError", UiMessageType.ON_TTS_ERROR, bundle);
    }

    @Override
    public void onTtsProgressChanged(Bundle data, int progressTime) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putInt("progress", progressTime);
        sendToNorth("onTtsProgressChanged", bundle);
    }

    @Override
    public void onCanceled(Bundle data) {
        sendTtsEnded(data);
    }

    @Override
    public void onPhonemeProgress(Bundle data, String phoneme, int currentTime, String harmonyId) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putString("data", phoneme);
        bundle.putInt("type", currentTime);
        bundle.putString("extend", harmonyId);
        sendToNorth("onPhonemeProgress", bundle);
    }

    @Override
    public void onPhonemeFinish(Bundle data, String harmonyId) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putString("extend", harmonyId);
        sendToNorth("onPhonemeFinish", bundle);
    }

    @Override
    public void onFormatChange(String language, Bundle data) {
        Bundle bundle = new Bundle();
        bundle.putBundle("audioFormat", data);
        sendToNorth("onFormatChange", bundle);
    }

    @Override
    public void onDownloadTtsToneEngine(Bundle data) {
        sendToNorth("onDownloadTtsToneEngine", data);
    }
}

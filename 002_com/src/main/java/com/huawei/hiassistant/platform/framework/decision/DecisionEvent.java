package com.huawei.hiassistant.platform.framework.decision;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.decision.DsEventCallerAppinfo;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.platform.framework.abilityconnector.TtsCallbackToDecision;

import java.util.Optional;

/**
 * What the platform does for a decision service event. A TTS broadcast is spoken for the app that
 * the event names (its package, task and tone), in that task's own TTS instance, and its start,
 * finish, stop or error goes back to the decision service with the event's session and
 * interaction ids.
 */
public class DecisionEvent {
    private static final String TAG = "DecisionEvent";

    /**
     * The TTS client id of the decision service's broadcasts.
     */
    private static final String CLIENT_ID = "DECISION_SERVICE";

    /**
     * Speaks the broadcast's text. The work runs on the TTS thread, where the TTS instances live.
     *
     * @param payload the broadcast: text, packageName, taskName, ttsTone, sessionId, interactionId
     */
    public void onTtsBroadcast(JsonObject payload) {
        String text = getString(payload, "text");
        DsEventCallerAppinfo caller = GsonUtils.toBean(payload, DsEventCallerAppinfo.class);
        if (TextUtils.isEmpty(text) || caller == null || TextUtils.isEmpty(caller.getTaskName())) {
            KitLog.warn(TAG, "broadcast without text or task");
            return;
        }
        TtsCallbackToDecision callback = new TtsCallbackToDecision(getString(payload, "sessionId"),
                getString(payload, "interactionId"));
        AbilityConnectorThread.Tts.THREAD.post(() -> speak(text, caller, callback));
    }

    private static void speak(String text, DsEventCallerAppinfo caller, TtsCallbackToDecision callback) {
        TtsAbilityInterface tts = ModuleInstanceFactory.Ability.tts();
        tts.registerCallback(callback, CLIENT_ID, caller);
        // Spoken in the language and mode that the app set up its own TTS with, in the event's tone.
        Intent intent = new Intent(VoiceKitSdkContext.getInstance().get("tts_init_params", Intent.class)
                .orElse(new Intent()));
        intent.putExtra("clientId", CLIENT_ID);
        intent.putExtra("toneColor", caller.getTtsTone());
        // The text waits in the task's instance until its engine is initialised.
        if (!tts.isTtsEngineInitFinished(caller)) {
            tts.initTtsEngine(intent, caller);
        }
        tts.textToSpeak(text, UuidUtils.getUuid(), intent, caller);
    }

    private static String getString(JsonObject payload, String key) {
        return Optional.ofNullable(payload.get(key)).filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString).orElse("");
    }
}

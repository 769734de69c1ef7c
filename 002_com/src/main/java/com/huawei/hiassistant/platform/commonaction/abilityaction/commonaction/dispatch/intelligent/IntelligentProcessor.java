/*
 * Forwards a query result Bundle to the executor as a single IntelligentQuery directive.
 * processRspResult copies fixed bundle keys into a JSON payload, wraps it with a header into a
 * VoiceKitMessage and hands it to the action callback. No display text, speech or card is
 * produced, so the build* methods and the generate* overrides that route to them return empty
 * values.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.intelligent;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Processor of the submitActionQuery response.
 */
public class IntelligentProcessor extends BaseProcessor {
    private static final String TAG = "IntelligentProcessor";

    /**
     * Always returns 0, whether or not a callback is set. Missing keys fall back to 0 for cardId
     * and an empty string for every other field, so the payload always carries the seven scalar
     * keys.
     */
    @Override
    public int processRspResult(Bundle retBundle) {
        KitLog.info(TAG, "submitActionQuery");
        Payload payload = new Payload();
        payload.getJsonObject().addProperty("cardId", SecureIntentUtil.getSecureBundleInt(retBundle, "cardId", 0));
        payload.getJsonObject().addProperty("cardType", SecureIntentUtil.getSecureBundleString(retBundle, "cardType", ""));
        payload.getJsonObject().addProperty("displayText", SecureIntentUtil.getSecureBundleString(retBundle, "displayText", ""));
        payload.getJsonObject().addProperty("ttsText", SecureIntentUtil.getSecureBundleString(retBundle, "ttsText", ""));
        payload.getJsonObject().addProperty("link", SecureIntentUtil.getSecureBundleString(retBundle, "link", ""));
        payload.getJsonObject().addProperty("chips", SecureIntentUtil.getSecureBundleString(retBundle, "chips", ""));
        payload.getJsonObject().addProperty("clockIntent", SecureIntentUtil.getSecureBundleString(retBundle, "clockIntent", ""));
        // chipsText becomes a JSON array; a null or empty list gives an empty array. Elements go
        // through the String overload of JsonArray.add, so each must be a String. If the
        // ArrayIndexOutOfBoundsException is caught, chipsText is left out while the rest of the
        // payload is still sent.
        try {
            List chips = SecureIntentUtil.getSecureBundleArrayList(retBundle, "chipsText");
            JsonArray jsonArray = new JsonArray();
            if (chips != null && chips.size() != 0) {
                chips.forEach((Consumer<String>) jsonArray::add);
            }
            payload.getJsonObject().add("chipsText", jsonArray);
        } catch (ArrayIndexOutOfBoundsException e) {
            KitLog.error(TAG, "showChips ArrayIndexOutOfBoundsException");
        }
        // The message carries exactly one directive, whose header names it IntelligentQuery.
        VoiceKitMessage vto = new VoiceKitMessage();
        HeaderPayload actionResponse = new HeaderPayload();
        Header header = new Header("IntelligentQuery", "HiAssistant");
        actionResponse.setHeader(header);
        actionResponse.setPayload(payload);
        vto.getDirectives().add(actionResponse);
        Optional.ofNullable(actionCallback).ifPresent(callback -> sendMessage(vto, callback));
        return 0;
    }

    private static void sendMessage(VoiceKitMessage vto, IRespProcessor.ActionCallback callback) {
        callback.onSendMessageToExecutor(vto);
    }

    /**
     * Empty, because this processor delivers its result only through the executor message.
     */
    protected String buildTtsText(Bundle retBundle, List<Response> responses) {
        return "";
    }

    protected String buildShowText(Bundle retBundle, List<Response> responses) {
        return "";
    }

    protected Optional<UiConversationCard> buildCardInfo(Bundle retBundle, List<Response> responses) {
        return Optional.empty();
    }

    /**
     * The casts run even though the builders ignore their arguments, so a non-Bundle first
     * argument still throws ClassCastException.
     */
    @Override
    protected Optional generateCardInfo(Object retBundle, List responses) {
        return buildCardInfo((Bundle) retBundle, responses);
    }

    @Override
    protected String generateShowText(Object retBundle, List responses) {
        return buildShowText((Bundle) retBundle, responses);
    }

    @Override
    protected String generateTtsText(Object retBundle, List responses) {
        return buildTtsText((Bundle) retBundle, responses);
    }
}

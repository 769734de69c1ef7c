/*
 * Turns a response Bundle into an "IntelligentQuery" directive and hands it to the executor.
 * processRspResult copies a fixed set of Bundle fields into a Payload's JSON object and wraps it
 * under a header named "IntelligentQuery" / "HiAssistant". It adds that to a new VoiceKitMessage's
 * directives and passes the message to actionCallback when one is set. The three generate
 * overrides return no card and empty text, so the directive is this processor's only output.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.processor.intelligent;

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

import java.util.List;
import java.util.Optional;

public class IntelligentProcessor extends BaseProcessor<Bundle> {
    private static final String TAG = "IntelligentProcessor";

    @Override
    public int processRspResult(Bundle responseBundle) {
        KitLog.info(TAG, "submitActionQuery");

        Payload payload = new Payload();
        // Each scalar field is read with an explicit default (0 for cardId, an empty string for
        // the text fields), so a Bundle missing a key still yields that property with the default
        // value.
        payload.getJsonObject().addProperty("cardId", SecureIntentUtil.getSecureBundleInt(responseBundle, "cardId", 0));
        payload.getJsonObject().addProperty("cardType", SecureIntentUtil.getSecureBundleString(responseBundle, "cardType", ""));
        payload.getJsonObject().addProperty("displayText", SecureIntentUtil.getSecureBundleString(responseBundle, "displayText", ""));
        payload.getJsonObject().addProperty("ttsText", SecureIntentUtil.getSecureBundleString(responseBundle, "ttsText", ""));
        payload.getJsonObject().addProperty("link", SecureIntentUtil.getSecureBundleString(responseBundle, "link", ""));
        payload.getJsonObject().addProperty("chips", SecureIntentUtil.getSecureBundleString(responseBundle, "chips", ""));
        payload.getJsonObject().addProperty("clockIntent", SecureIntentUtil.getSecureBundleString(responseBundle, "clockIntent", ""));
        try {
            // A null or empty list still produces an empty chipsText array. If the
            // ArrayIndexOutOfBoundsException is caught, the add on the following lines never runs
            // and the payload carries no chipsText property at all.
            List<String> chipsTextList = SecureIntentUtil.getSecureBundleArrayList(responseBundle, "chipsText");
            JsonArray chipsTextArray = new JsonArray();
            if (chipsTextList != null && chipsTextList.size() != 0) {
                chipsTextList.forEach(chipsTextArray::add);
            }
            payload.getJsonObject().add("chipsText", chipsTextArray);
        } catch (ArrayIndexOutOfBoundsException exception) {
            KitLog.error(TAG, "showChips ArrayIndexOutOfBoundsException");
        }

        VoiceKitMessage voiceKitMessage = new VoiceKitMessage();
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header("IntelligentQuery", "HiAssistant"));
        headerPayload.setPayload(payload);

        voiceKitMessage.getDirectives().add(headerPayload);
        // Without an actionCallback the message is built and then dropped; the method returns 1
        // either way.
        Optional.ofNullable(actionCallback).ifPresent(iRespProcessor -> {
            iRespProcessor.onSendMessageToExecutor(voiceKitMessage);
        });
        return 1;
    }

    @Override
    protected Optional<UiConversationCard> generateCardInfo(Bundle responseBundle, List<Response> actionSuccessList) {
        return Optional.empty();
    }

    @Override
    protected String generateShowText(Bundle responseBundle, List<Response> actionSuccessList) {
        return "";
    }

    @Override
    protected String generateTtsText(Bundle responseBundle, List<Response> actionSuccessList) {
        return "";
    }
}

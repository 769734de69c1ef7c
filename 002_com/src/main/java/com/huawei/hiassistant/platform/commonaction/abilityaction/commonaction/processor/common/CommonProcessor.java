package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.processor.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.common.MessengerPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.MessengerUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonProcessor extends BaseProcessor<JSONObject> {
    /**
     * Not-logged-in error code. processRspResult forwards it in a "MESSENGER" control intent.
     */
    private static final int RESULT_CODE_UNLOGIN = 2;
    private static final String TAG = "CommonProcessor";

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor
    protected String generateShowText(JSONObject jSONObject, List<Response> list) {
        Map<String, String> slotInfo = getSlotInfo(jSONObject.optString("responseData"));
        String optString = jSONObject.optString("responseText");
        int optInt = jSONObject.optInt("errorCode");
        return TextUtils.isEmpty(optString) ? getShowText(list, optInt, slotInfo) : optString;
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor
    protected String generateTtsText(JSONObject jSONObject, List<Response> list) {
        Map<String, String> slotInfo = getSlotInfo(jSONObject.optString("responseData"));
        String optString = jSONObject.optString("ttsText");
        int optInt = jSONObject.optInt("errorCode");
        return TextUtils.isEmpty(optString) ? getTtsText(list, optInt, slotInfo) : optString;
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor
    public int processRspResult(Bundle bundle) {
        // The "" default fails to parse, so a missing reply returns 0 with nothing sent to the UI.
        String secureBundleString = SecureIntentUtil.getSecureBundleString(bundle, "serviceReply", "");
        KitLog.debug(TAG, "processReplyResult response is serviceReply: {}", secureBundleString);
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(secureBundleString);
        } catch (JSONException unused) {
            KitLog.error(TAG, "reply json error");
        }
        if (jSONObject == null) {
            return 0;
        }
        int optInt = jSONObject.optInt("errorCode");
        KitLog.info(TAG, "errorCode is " + optInt);
        // The login notice goes out first, and processing continues afterwards.
        if (optInt == 2) {
            Intent intent = new Intent();
            intent.putExtra("resultCode", optInt);
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendControlMessage("MESSENGER", intent));
        }
        final String generateShowText = generateShowText(jSONObject, this.responseList);
        if (!TextUtils.isEmpty(generateShowText)) {
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendRobotContentToUi(generateShowText));
        }
        // The order sent out is display text, then card, then speech.
        sendCardToUi(jSONObject);
        final String generateTtsText = generateTtsText(jSONObject, this.responseList);
        KitLog.debug(TAG, "speakText:{} displayText:{}", generateTtsText, generateShowText);
        if (!TextUtils.isEmpty(generateTtsText)) {
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendTextToSpeak(String.valueOf(optInt), generateTtsText));
            return 1;
        }
        KitLog.info(TAG, "tts is null");
        return 0;
    }

    private void sendCardToUi(JSONObject jSONObject) {
        final String optString = jSONObject.optString("cardId");
        // Without a cardId no card is built. Instead, "items" from a nested cardParams.cardParams
        // object is sent as a data message. If either level is not a JSON object, nothing is sent.
        if (TextUtils.isEmpty(optString)) {
            KitLog.info(TAG, "no need show card");
            JSONObject optJSONObject2 = jSONObject.optJSONObject("cardParams");
            if (optJSONObject2 == null) {
                return;
            }
            JSONObject optJSONObject = optJSONObject2.optJSONObject("cardParams");
            if (optJSONObject != null) {
                Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendDataMsgToUi(optJSONObject.optString("items")));
                return;
            }
            return;
        }
        KitLog.info(TAG, "reply, cardId=" + optString);
        Optional<UiConversationCard> generateCardInfo = generateCardInfo(jSONObject, this.responseList);
        if (generateCardInfo.isPresent()) {
            final UiConversationCard uiConversationCard = generateCardInfo.get();
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendCardMsgToUi(uiConversationCard));
        }
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor
    protected Optional<UiConversationCard> generateCardInfo(JSONObject jSONObject, List<Response> list) {
        String str;
        String str2;
        Object result = this.dmResult;
        // Any dmResult other than MessengerPayload leaves the action and type empty, so no appLink
        // is added.
        if (result != null && (result instanceof MessengerPayload)) {
            MessengerPayload messengerPayload = (MessengerPayload) result;
            // A null call-params type defaults to "json", which skips the appLink step.
            str2 = messengerPayload.getCallParamsType() == null ? "json" : messengerPayload.getCallParamsType();
            str = messengerPayload.getAction();
        } else {
            str = "";
            str2 = str;
        }
        String optString = jSONObject.optString("cardId");
        String optString2 = jSONObject.optString("cardParams");
        // Only the "string" type, in any case, gets the appLink inserted. The re-serialized text
        // replaces cardParams only when both the inner object and the appLink exist. On a parse
        // error the original text is kept.
        if ("string".equalsIgnoreCase(str2)) {
            try {
                JSONObject jSONObject2 = new JSONObject(optString2);
                JSONObject optJSONObject = jSONObject2.optJSONObject("cardParams");
                String appLink = MessengerUtil.getAppLink(str);
                if (optJSONObject != null && !TextUtils.isEmpty(appLink)) {
                    KitLog.info(TAG, "add appLink to cardParams");
                    optJSONObject.put("appLink", appLink);
                    jSONObject2.put("cardParams", optJSONObject);
                    optString2 = jSONObject2.toString();
                }
            } catch (JSONException unused) {
                KitLog.error(TAG, "cardParams error");
            }
        }
        String optString3 = jSONObject.optString("cardUrl");
        KitLog.debug(TAG, "reply, cardUrl ={} cardInfo = {}", optString3, optString2);
        UiConversationCard uiConversationCard = new UiConversationCard();
        // A non-empty cardUrl selects the "JsCard" template, and otherwise cardId names the
        // template. All three values go into the template data either way.
        if (!TextUtils.isEmpty(optString3)) {
            uiConversationCard.setTemplateName("JsCard");
        } else {
            uiConversationCard.setTemplateName(optString);
        }
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        templateData.setKeyValue("jsParameters", optString2);
        templateData.setKeyValue("jsTemplateId", optString);
        templateData.setKeyValue("jsUrl", optString3);
        uiConversationCard.setTemplateData(templateData);
        // The result is never empty, even when cardId or cardParams is blank.
        return Optional.of(uiConversationCard);
    }
}

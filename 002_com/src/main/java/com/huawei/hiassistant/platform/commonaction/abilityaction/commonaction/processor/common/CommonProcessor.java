/*
 * Turns a service reply delivered in a Bundle into UI, card and speech output. processRspResult
 * parses the serviceReply JSON and flags a not-logged-in code as a MESSENGER control message. It
 * then sends show text, then the card or card data, then TTS text, all through the optional
 * inherited actionCallback. Texts fall back to base-class templates keyed by errorCode and slots,
 * and card building reads dmResult to decide whether an app link is added.
 */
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
    private static final int RESULT_CODE_UNLOGIN = 2;
    private static final String TAG = "CommonProcessor";

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor
    protected String generateShowText(JSONObject reply, List<Response> list) {
        // Reply text wins; only an empty or missing responseText falls back to getShowText with
        // the response list, errorCode (0 when absent) and slots parsed from responseData.
        Map<String, String> slotInfo = getSlotInfo(reply.optString("responseData"));
        String responseText = reply.optString("responseText");
        int errorCode = reply.optInt("errorCode");
        return TextUtils.isEmpty(responseText) ? getShowText(list, errorCode, slotInfo) : responseText;
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor
    protected String generateTtsText(JSONObject reply, List<Response> list) {
        Map<String, String> slotInfo = getSlotInfo(reply.optString("responseData"));
        String ttsText = reply.optString("ttsText");
        int errorCode = reply.optInt("errorCode");
        // Uses the same precedence as the show text, with ttsText and getTtsText.
        return TextUtils.isEmpty(ttsText) ? getTtsText(list, errorCode, slotInfo) : ttsText;
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor
    public int processRspResult(Bundle bundle) {
        String secureBundleString = SecureIntentUtil.getSecureBundleString(bundle, "serviceReply", "");
        KitLog.debug(TAG, "processReplyResult response is serviceReply: {}", secureBundleString);
        JSONObject reply = null;
        // A missing serviceReply defaults to an empty string, which fails to parse, so absent and
        // malformed replies both end with reply null and a 0 result.
        try {
            reply = new JSONObject(secureBundleString);
        } catch (JSONException unused) {
            KitLog.error(TAG, "reply json error");
        }
        if (reply == null) {
            return 0;
        }
        int errorCode = reply.optInt("errorCode");
        KitLog.info(TAG, "errorCode is " + errorCode);
        // The login signal comes in addition to the text, card and speech steps below, not instead
        // of them.
        if (errorCode == RESULT_CODE_UNLOGIN) {
            Intent intent = new Intent();
            intent.putExtra("resultCode", errorCode);
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendControlMessage("MESSENGER", intent));
        }
        final String showText = generateShowText(reply, this.responseList);
        if (!TextUtils.isEmpty(showText)) {
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendRobotContentToUi(showText));
        }
        sendCardToUi(reply);
        final String ttsText = generateTtsText(reply, this.responseList);
        KitLog.debug(TAG, "speakText:{} displayText:{}", ttsText, showText);
        // The return value reports whether speech text exists: 1 when it does and 0 otherwise,
        // even if no callback is set to receive it.
        if (!TextUtils.isEmpty(ttsText)) {
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendTextToSpeak(String.valueOf(errorCode), ttsText));
            return 1;
        }
        KitLog.info(TAG, "tts is null");
        return 0;
    }

    private void sendCardToUi(JSONObject reply) {
        final String cardId = reply.optString("cardId");
        // Without a cardId no card template is built. If the reply holds cardParams.cardParams as
        // nested objects, its items field goes out as a plain data message, so
        // {"cardParams":{"cardParams":{"items":"[...]"}}} sends the items string.
        if (TextUtils.isEmpty(cardId)) {
            KitLog.info(TAG, "no need show card");
            JSONObject outerCardParams = reply.optJSONObject("cardParams");
            if (outerCardParams == null) {
                return;
            }
            JSONObject cardParams = outerCardParams.optJSONObject("cardParams");
            if (cardParams != null) {
                Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendDataMsgToUi(cardParams.optString("items")));
                return;
            }
            return;
        }
        KitLog.info(TAG, "reply, cardId=" + cardId);
        Optional<UiConversationCard> cardInfo = generateCardInfo(reply, this.responseList);
        // This class's generateCardInfo always returns a card, so a cardId leads to a card message
        // whenever a callback is set.
        if (cardInfo.isPresent()) {
            final UiConversationCard uiConversationCard = cardInfo.get();
            Optional.ofNullable(this.actionCallback).ifPresent(callback -> callback.onSendCardMsgToUi(uiConversationCard));
        }
    }

    @Override // com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor
    protected Optional<UiConversationCard> generateCardInfo(JSONObject reply, List<Response> list) {
        String action;
        String callParamsType;
        Object result = this.dmResult;
        // Only a MessengerPayload dmResult supplies the action and parameter type, and a null type
        // defaults to json; any other result leaves both empty, which skips the app-link step.
        if (result != null && (result instanceof MessengerPayload)) {
            MessengerPayload messengerPayload = (MessengerPayload) result;
            callParamsType = messengerPayload.getCallParamsType() == null ? "json" : messengerPayload.getCallParamsType();
            action = messengerPayload.getAction();
        } else {
            action = "";
            callParamsType = action;
        }
        String cardId = reply.optString("cardId");
        String cardParams = reply.optString("cardParams");
        // For the string type, cardParams is parsed and MessengerUtil.getAppLink(action) is put
        // into the inner cardParams object, so {"cardParams":{"a":1}} with link L becomes
        // {"cardParams":{"a":1,"appLink":"L"}}. A parse failure, a missing inner object or an
        // empty link keeps the original string.
        if ("string".equalsIgnoreCase(callParamsType)) {
            try {
                JSONObject cardParamsJson = new JSONObject(cardParams);
                JSONObject innerCardParams = cardParamsJson.optJSONObject("cardParams");
                String appLink = MessengerUtil.getAppLink(action);
                if (innerCardParams != null && !TextUtils.isEmpty(appLink)) {
                    KitLog.info(TAG, "add appLink to cardParams");
                    innerCardParams.put("appLink", appLink);
                    cardParamsJson.put("cardParams", innerCardParams);
                    cardParams = cardParamsJson.toString();
                }
            } catch (JSONException unused) {
                KitLog.error(TAG, "cardParams error");
            }
        }
        String cardUrl = reply.optString("cardUrl");
        KitLog.debug(TAG, "reply, cardUrl ={} cardInfo = {}", cardUrl, cardParams);
        UiConversationCard uiConversationCard = new UiConversationCard();
        // A non-empty cardUrl selects the generic JsCard template; otherwise the cardId names the
        // template. All three values go into the template data either way.
        if (!TextUtils.isEmpty(cardUrl)) {
            uiConversationCard.setTemplateName("JsCard");
        } else {
            uiConversationCard.setTemplateName(cardId);
        }
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        templateData.setKeyValue("jsParameters", cardParams);
        templateData.setKeyValue("jsTemplateId", cardId);
        templateData.setKeyValue("jsUrl", cardUrl);
        uiConversationCard.setTemplateData(templateData);
        return Optional.of(uiConversationCard);
    }
}

/*
 * Handles replies that carry a serviceReply JSON string: it parses the reply, sends a control
 * message for error code 2, then display text, then a card or raw card data, then speech, all
 * through the callback. Text comes from the reply's own responseText and ttsText when present,
 * otherwise from the response templates picked by errorCode and filled with slots from
 * responseData. Card building uses the dialog result to decide whether cardParams must be reparsed
 * to add an app link.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.common;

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
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw base type, so the generate hooks take Object and a raw List and cast the data to
 * JSONObject, and inherited generic members are seen as raw.
 */
public class CommonProcessor extends BaseProcessor {
    private static final String TAG = "CommonProcessor";

    /**
     * Explicit ttsText in the reply wins; otherwise the template for errorCode is used, and a
     * missing errorCode reads as 0 through optInt.
     */
    protected String buildTtsText(JSONObject reply, List<Response> responses) {
        Map<String, String> slotInfo = getSlotInfo(reply.optString("responseData"));
        String ttsText = reply.optString("ttsText");
        int errorCode = reply.optInt("errorCode");
        return TextUtils.isEmpty(ttsText) ? getTtsText(responses, errorCode, slotInfo) : ttsText;
    }

    /**
     * Mirrors buildTtsText with responseText and the display templates.
     */
    protected String buildShowText(JSONObject reply, List<Response> responses) {
        Map<String, String> slotInfo = getSlotInfo(reply.optString("responseData"));
        String displayText = reply.optString("responseText");
        int errorCode = reply.optInt("errorCode");
        return TextUtils.isEmpty(displayText) ? getShowText(responses, errorCode, slotInfo) : displayText;
    }

    @Override
    protected String generateTtsText(Object data, List responseList) {
        return buildTtsText((JSONObject) data, responseList);
    }

    @Override
    protected String generateShowText(Object data, List responseList) {
        return buildShowText((JSONObject) data, responseList);
    }

    @Override
    protected Optional generateCardInfo(Object data, List responseList) {
        return buildCardInfo((JSONObject) data, responseList);
    }

    /**
     * Always returns a present card. callParamsType stays empty unless the dialog result is a
     * MessengerPayload, where a null type defaults to json; only the string type triggers the app
     * link step.
     */
    protected Optional<UiConversationCard> buildCardInfo(JSONObject reply,
                                                         List<Response> responseList) {
        String callParamsType = "";
        String action = "";
        if (dmResult != null && dmResult instanceof MessengerPayload) {
            MessengerPayload payload = (MessengerPayload) dmResult;
            callParamsType = payload.getCallParamsType() == null ? "json" : payload.getCallParamsType();
            action = payload.getAction();
        }
        String cardId = reply.optString("cardId");
        String cardInfo = reply.optString("cardParams");
        if ("string".equalsIgnoreCase(callParamsType)) {
            try {
                // In string mode cardParams is itself a JSON string wrapping an inner cardParams
                // object; the app link resolved from the payload action is added to that inner
                // object and the string rebuilt. A parse failure or no link keeps cardInfo as it
                // was.
                JSONObject cardParamsObj = new JSONObject(cardInfo);
                JSONObject cardParams = cardParamsObj.optJSONObject("cardParams");
                String appLink = MessengerUtil.getAppLink(action);
                if (cardParams != null && !TextUtils.isEmpty(appLink)) {
                    KitLog.info(TAG, "add appLink to cardParams");
                    cardParams.put("appLink", appLink);
                    cardParamsObj.put("cardParams", cardParams);
                    cardInfo = cardParamsObj.toString();
                }
            } catch (JSONException e) {
                KitLog.error(TAG, "cardParams error");
            }
        }
        String jsUrl = reply.optString("cardUrl");
        KitLog.debug(TAG, "reply, cardUrl =" + jsUrl + " cardInfo = "
                + cardInfo);
        UiConversationCard uiCardInfo = new UiConversationCard();
        // A cardUrl selects the generic JsCard template, otherwise the cardId is the template
        // name; the id, parameters and url go into the template data either way.
        if (!TextUtils.isEmpty(jsUrl)) {
            uiCardInfo.setTemplateName("JsCard");
        } else {
            uiCardInfo.setTemplateName(cardId);
        }
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        templateData.setKeyValue("jsParameters", cardInfo);
        templateData.setKeyValue("jsTemplateId", cardId);
        templateData.setKeyValue("jsUrl", jsUrl);
        uiCardInfo.setTemplateData(templateData);
        return Optional.of(uiCardInfo);
    }

    @Override
    public int processRspResult(Bundle result) {
        String replyString = SecureIntentUtil.getSecureBundleString(result, "serviceReply", "");
        KitLog.debug(TAG, "processReplyResult response is serviceReply: {}", new String[]{replyString});
        JSONObject reply = null;
        try {
            reply = new JSONObject(replyString);
        } catch (JSONException e) {
            KitLog.error(TAG, "reply json error");
        }
        // Unparseable or missing reply: return 0 before anything is sent.
        if (reply == null) {
            return 0;
        }
        int errorCode = reply.optInt("errorCode");

        KitLog.info(TAG, "errorCode is " + errorCode);
        // Error code 2 additionally sends a MESSENGER control intent carrying the code, ahead of
        // any text.
        if (errorCode == 2) {
            Intent messIntent = new Intent();
            messIntent.putExtra("resultCode", errorCode);
            Optional.ofNullable(actionCallback).ifPresent((aCallBack) -> sendMessengerIntent(messIntent, aCallBack));
        }
        String displayText = buildShowText(reply, responseList);
        if (!TextUtils.isEmpty(displayText)) {
            Optional.ofNullable(actionCallback).ifPresent((aCallback) -> sendRobotContent(displayText, aCallback));
        }
        // Output order is fixed: display text, then card, then speech.
        showCardFromReply(reply);
        String speakText = buildTtsText(reply, responseList);
        KitLog.debug(TAG, "speakText:{} displayText:{}", new String[]{speakText, displayText});
        // Only a non-empty speech text makes the result 1; a reply with display text or a card but
        // no speech still returns 0. With a null callback nothing is sent, yet the code is
        // returned the same way.
        if (!TextUtils.isEmpty(speakText)) {
            Optional.ofNullable(actionCallback).ifPresent((aCallBack) -> sendSpeakText(errorCode,
                    speakText, aCallBack));
        } else {
            KitLog.info(TAG, "tts is null");
            return 0;
        }
        return 1;
    }

    private static void sendMessengerIntent(Intent messIntent,
                                            IRespProcessor.ActionCallback localActionCallBack) {
        localActionCallBack.onSendControlMessage("MESSENGER", messIntent);
    }

    private static void sendRobotContent(String displayText,
                                         IRespProcessor.ActionCallback localActionCallBack) {
        localActionCallBack.onSendRobotContentToUi(displayText);
    }

    private static void sendSpeakText(int errorCode, String speakText,
                                      IRespProcessor.ActionCallback localActionCallBack) {
        // The error code doubles as the tts type string, so code 0 gives type "0".
        localActionCallBack.onSendTextToSpeak(String.valueOf(errorCode), speakText);
    }

    /**
     * Without a cardId no template card is built; instead the items field of
     * reply.cardParams.cardParams is sent as a data message, and a missing object at either level
     * sends nothing. With a cardId the full card is built and sent.
     */
    private void showCardFromReply(JSONObject reply) {
        String cardId = reply.optString("cardId");
        if (TextUtils.isEmpty(cardId)) {
            KitLog.info(TAG, "no need show card");
            JSONObject cardInfoObj = reply.optJSONObject("cardParams");
            if (cardInfoObj == null) {
                return;
            }
            JSONObject thirdCardInfoObj = cardInfoObj.optJSONObject("cardParams");
            if (thirdCardInfoObj == null) {
                return;
            }
            Optional.ofNullable(actionCallback).ifPresent((lCallback) ->
                    sendDataMessage(thirdCardInfoObj, lCallback));
        } else {
            KitLog.info(TAG, "reply, cardId=" + cardId);
            // The raw inherited field needs this cast to match buildCardInfo.
            buildCardInfo(reply, (List<Response>) responseList).ifPresent((cardInfo) -> {
                sendCard(cardInfo);
            });
        }
    }

    private static void sendDataMessage(JSONObject thirdCardInfoObj,
                                        IRespProcessor.ActionCallback callback) {
        callback.onSendDataMsgToUi(thirdCardInfoObj.optString("items"));
    }

    private void sendCard(UiConversationCard cardInfo) {
        Optional.ofNullable(actionCallback).ifPresent((uiCallBack) ->
                sendCardMessage(cardInfo, uiCallBack));
    }

    private static void sendCardMessage(UiConversationCard cardInfo,
                                        IRespProcessor.ActionCallback uiCallBack) {
        uiCallBack.onSendCardMsgToUi(cardInfo);
    }
}

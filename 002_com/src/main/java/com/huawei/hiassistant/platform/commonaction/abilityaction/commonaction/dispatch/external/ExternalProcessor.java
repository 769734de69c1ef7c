/*
 * Turns a third-party skill's result Bundle into assistant output. processRspResult first lets
 * processReturnStrategy decide whether the result goes back to dialog management or is stored as
 * context. It then builds display text, a card and speech text, and hands each to the action
 * callback in that order. The text builders prefer literal text from the bundle and otherwise fill
 * a response template from slot data, according to the responseStrategy field, while buildCardInfo
 * picks a card layout per strategy. The generate* overrides route the base class's untyped calls
 * to these typed builders.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.external;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.FaCardParams;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.common.NativeCard;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.common.CommandActionContextUtil;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.BaseProcessor;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.IRespProcessor;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Processor class for external response.
 */
public class ExternalProcessor extends BaseProcessor {
    private static final String TAG = "ExternalRspProcessor";

    /**
     * Returns literal speakText when the bundle has one. Otherwise it gathers slot values from
     * speakData, falling back to responseData when that yields an empty map, and asks getTtsText
     * to fill the template of the response matching the error code. The template path is taken
     * only for an empty strategy, PREFER_SYSTEM_ONLY or PREFER_THIRD_CARD. Any other strategy
     * yields the empty speakText, so processRspResult sends no speech.
     */
    protected String buildTtsText(Bundle retBundle, List<Response> responses) {
        int errorCode = getRetCode(retBundle);
        String speakText = SecureIntentUtil.getSecureBundleString(retBundle, "speakText", "");
        if (!TextUtils.isEmpty(speakText)) {
            return speakText;
        }

        String jsonSpeak = SecureIntentUtil.getSecureBundleString(retBundle, "speakData", "");
        Map<String, String> slotInfo = getSlotInfo(jsonSpeak);
        // An empty map from speakData, whether missing or without slots, is the only trigger for
        // trying responseData; a non-empty speakData map wins even if responseData has more slots.
        if (slotInfo.isEmpty()) {
            String jsonResponse = SecureIntentUtil.getSecureBundleString(retBundle, "responseData", "");
            slotInfo = getSlotInfo(jsonResponse);
        }

        if (TextUtils.isEmpty(responseStrategy)
                || TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")
                || TextUtils.equals(responseStrategy, "PREFER_THIRD_CARD")) {
            return getTtsText(responses, errorCode, slotInfo);
        }
        return speakText;
    }

    /**
     * Works like buildTtsText for screen text: it reads displayText, then slots from displayData
     * or responseData, and fills the template through getShowText under the same three strategies.
     * PREFER_THIRD_ONLY and other strategies give an empty result when displayText is empty.
     */
    protected String buildShowText(Bundle retBundle, List<Response> responses) {
        int errorCode = getRetCode(retBundle);
        String displayText = SecureIntentUtil.getSecureBundleString(retBundle, "displayText", "");
        if (!TextUtils.isEmpty(displayText)) {
            return displayText;
        }

        String jsonDisplay = SecureIntentUtil.getSecureBundleString(retBundle, "displayData", "");
        Map<String, String> slotInfo = getSlotInfo(jsonDisplay);
        if (slotInfo.isEmpty()) {
            String jsonResponse = SecureIntentUtil.getSecureBundleString(retBundle, "responseData", "");
            slotInfo = getSlotInfo(jsonResponse);
        }

        if (TextUtils.isEmpty(responseStrategy)
                || TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")
                || TextUtils.equals(responseStrategy, "PREFER_THIRD_CARD")) {
            return getShowText(responses, errorCode, slotInfo);
        }
        return displayText;
    }

    /**
     * Always returns a present card, even when no branch fills it, so processRspResult sends a
     * card for every result it does not hand back to dialog management, provided a callback is
     * set. An unknown or empty strategy yields a card with no template name and empty template
     * data.
     */
    protected Optional<UiConversationCard> buildCardInfo(Bundle retBundle, List<Response> responses) {
        int errorCode = getRetCode(retBundle);
        UiConversationCard card = new UiConversationCard();
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        // PREFER_THIRD_ONLY passes the skill's own template name and raw card data through
        // unchanged.
        if (TextUtils.equals(responseStrategy, "PREFER_THIRD_ONLY")) {
            card.setTemplateName(SecureIntentUtil.getSecureBundleString(retBundle, "cardTemplate", ""));
            String thirdCardData = SecureIntentUtil.getSecureBundleString(retBundle, "cardData", "");
            templateData.setKeyValue("cardData", thirdCardData);
        } else if (TextUtils.equals(responseStrategy, "PREFER_THIRD_CARD")) {
            // PREFER_THIRD_CARD defaults the template name to FA and converts cardParams into an
            // ability-forms JSON array; without cardParams the card carries only the template
            // name.
            card.setTemplateName(SecureIntentUtil.getSecureBundleString(retBundle, "cardType", "FA"));
            Object cardParams = SecureIntentUtil.getSecureBundleObject(retBundle, "cardParams");
            if (cardParams != null) {
                templateData.setKeyValue("jsCardType", "4");
                String abilityForms = buildFaAbilityForms(cardParams);
                templateData.setKeyValue("jsOhosAbilityForms", abilityForms);
                KitLog.debug(TAG, "jsOhosAbilityForms = " + abilityForms);
            } else {
                KitLog.error(TAG, "fa data error");
            }
        } else if (TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")) {
            // PREFER_SYSTEM_ONLY uses the response matching the error code. If it has a display
            // card, the template becomes FACard, and the plural ability forms are preferred over
            // the single form when both exist.
            Response res = getResponse(errorCode, responses);
            if (res != null && res.getCommandUserInteractionDisplayHWCard() != null) {
                card.setTemplateName("FACard");
                if (res.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms() != null) {
                    templateData.setKeyValue("ohosAbilityForms",
                        res.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms().toString());
                } else if (res.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm() != null) {
                    templateData.setKeyValue("ohosAbilityForm",
                        res.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm().toString());
                } else {
                    KitLog.error(TAG, "FA cardData error");
                }
            } else {
                // Without a display card, the template name is the cardTemplate value inside the
                // native card data's params. Any missing link in that chain (no response, no card
                // data, no params, no cardTemplate key) gives an empty name, while the card data
                // itself still comes from the bundle.
                card.setTemplateName(
                        Optional.ofNullable(res)
                            .map(Response::getCommandUserInteractionDisplayHWCardData)
                            .map(NativeCard::getCardParams)
                            .map(ExternalProcessor::getCardTemplate)
                            .map(JsonElement::getAsString)
                            .orElse(""));
                templateData.setKeyValue("cardData",
                        SecureIntentUtil.getSecureBundleString(retBundle, "cardData", ""));
            }
        } else {
            KitLog.error(TAG, "card data error");
        }

        card.setTemplateData(templateData);
        return Optional.of(card);
    }

    /**
     * Returns null when the key is absent, which Optional.map turns into an empty Optional in the
     * chain above.
     */
    private static JsonElement getCardTemplate(JsonObject jsonObject) {
        return jsonObject.get("cardTemplate");
    }

    /**
     * Drops the card when no action callback is set.
     */
    private void sendCard(UiConversationCard card) {
        Optional.ofNullable(actionCallback).ifPresent(callback -> sendCardMsg(card, callback));
    }

    private static void sendCardMsg(UiConversationCard card, IRespProcessor.ActionCallback callback) {
        callback.onSendCardMsgToUi(card);
    }

    private static void sendSpeakText(int errorCode, String ttsText, IRespProcessor.ActionCallback callback) {
        callback.onSendTextToSpeak(String.valueOf(errorCode), ttsText);
    }

    private static void sendRobotContent(String displayText, IRespProcessor.ActionCallback callback) {
        callback.onSendRobotContentToUi(displayText);
    }

    /**
     * Returns 0 for a null bundle or when no speech text results, and 2 when processReturnStrategy
     * hands the result back to dialog management; nothing is shown or spoken then. It returns 1
     * once the speech text is non-empty, even if no callback is set to receive it.
     */
    @Override
    public int processRspResult(Bundle retBundle) {
        KitLog.info(TAG, "processRspResult");
        if (retBundle == null) {
            KitLog.error(TAG, "retBundle is null.");
            return 0;
        }
        // 处理三方Skill返回的returnStrategy、actionStrategy
        int retStrategyResult = processReturnStrategy(retBundle);
        if (retStrategyResult == 2) {
            return 2;
        }
        int errorCode = getRetCode(retBundle);
        KitLog.info(TAG, "errorCode: " + errorCode);
        // Display text is sent before the card and the card before speech, so the UI receives them
        // in that order.
        String displayText = buildShowText(retBundle, responseList);
        if (!TextUtils.isEmpty(displayText)) {
            Optional.ofNullable(actionCallback).ifPresent(callback -> sendRobotContent(displayText, callback));
        }
        // The cast only gives the raw inherited list the element type the typed builder expects.
        buildCardInfo(retBundle, (List<Response>) responseList).ifPresent(this::sendCard);
        String ttsText = buildTtsText(retBundle, responseList);
        KitLog.debug(TAG, "speakText:{} displayText:{}", ttsText, displayText);
        if (!TextUtils.isEmpty(ttsText)) {
            Optional.ofNullable(actionCallback).ifPresent(callback -> sendSpeakText(errorCode, ttsText, callback));
            return 1;
        } else {
            KitLog.info(TAG, "tts is null");
        }
        return 0;
    }

    /**
     * 处理retStrategyParams处理逻辑.
     *
     * @param retBundle bundle
     * @return 返回结果
     */
    public int processReturnStrategy(Bundle retBundle) {
        // 判空检查，如果没有策略配置，则不影响原有流程
        if (TextUtils.isEmpty(actionStrategy) && TextUtils.isEmpty(returnStrategy)) {
            KitLog.info(TAG, "retStrategyParams is null.");
            return 0;
        }
        // From here at least one strategy is set. retContent is parsed into a HeaderPayload that
        // serves both as context to store and as the payload sent back to dialog management.
        String retContent = SecureIntentUtil.getSecureBundleString(retBundle, "retContent", "");
        KitLog.info(TAG, "retContent: " + retContent);
        HeaderPayload vto = GsonUtils.toBean(retContent, HeaderPayload.class);
        // 如果配置为ContinueIfMatch且conditionMatch不等于1，说明未能满足执行条件，继续交由DM执行
        if (TextUtils.equals(actionStrategy, "ContinueIfMatch")
                && !TextUtils.equals("1", SecureIntentUtil.getSecureBundleString(retBundle, "conditionMatch", ""))) {
            // Any conditionMatch other than exactly "1", including a missing value, counts as not
            // matched. Returning 2 makes processRspResult stop before building any output.
            KitLog.info(TAG, "conditionMatch result not match");

            updateResponseToDm(vto);
            return 2;
        }
        // 添加为上下文
        if (TextUtils.equals(returnStrategy, "NeedReturn")) {
            // NeedReturn appends to the stored context, NeedCleanLast replaces it, and
            // NeedReturnImmediately appends and also sends the payload out at once. Each of these
            // paths returns 0, so normal output still follows.
            CommandActionContextUtil.addContext(vto, interfaceType);
        } else if (TextUtils.equals(returnStrategy, "NeedCleanLast")) {
            // Clearing must come before adding, or the new entry would be removed as well.
            CommandActionContextUtil.clearContext(interfaceType);
            CommandActionContextUtil.addContext(vto, interfaceType);
        } else if (TextUtils.equals(returnStrategy, "NeedReturnImmediately")) {
            CommandActionContextUtil.addContext(vto, interfaceType);
            // 直接返回结果给DM
            updateResponseToDm(vto);
        } else {
            KitLog.info(TAG, "other returnConfig type");
        }
        return 0;
    }

    /**
     * Round-trips cardParams through JSON to read it as FaCardParams and emits a one-element JSON
     * array describing the form. A null conversion result gives an empty string, which
     * buildCardInfo still stores as jsOhosAbilityForms.
     */
    private String buildFaAbilityForms(Object cardParams) {
        FaCardParams faCardParams = GsonUtils.toBean(GsonUtils.toJson(cardParams), FaCardParams.class);
        if (faCardParams == null) {
            return "";
        }
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // bundleName和packageName包名一致
        jsonObject.addProperty("bundleName", faCardParams.getBundleName());
        jsonObject.addProperty("packageName", faCardParams.getBundleName());
        jsonObject.addProperty("moduleName", faCardParams.getModuleName());
        // The ability name is emitted under the serviceName key.
        jsonObject.addProperty("serviceName", faCardParams.getAbilityName());
        jsonObject.addProperty("formName", faCardParams.getFormName());
        jsonObject.addProperty("snapShotUrl", faCardParams.getSnapshotUrl());
        jsonObject.addProperty("dimensions", faCardParams.getDimension());
        jsonObject.addProperty("callParams", faCardParams.getCallParams());
        jsonArray.add(jsonObject);
        return jsonArray.toString();
    }

    /**
     * <p>更新期望回复完整的上下文至DM.
     *
     * @param vto Vto类型
     */
    private void updateResponseToDm(HeaderPayload vto) {
        // A null payload sends nothing.
        if (vto != null) {
            KitLog.info(TAG, "updateResponseToDm");
            VoiceContext voiceContext = new VoiceContext();
            // The payload becomes the single entry of a fresh VoiceContext, which is sent as JSON
            // through onUpdateVoiceContext.
            voiceContext.getVoiceContexts().add(vto);
            Optional.ofNullable(actionCallback).ifPresent(callback -> sendVoiceContext(voiceContext, callback));
        }
    }

    private static void sendVoiceContext(VoiceContext voiceContext, IRespProcessor.ActionCallback callback) {
        callback.onUpdateVoiceContext(GsonUtils.toJson(voiceContext));
    }

    @Override
    protected Optional generateCardInfo(Object retBundle, List responses) {
        // The base class passes untyped arguments; a non-Bundle first argument fails here with
        // ClassCastException.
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

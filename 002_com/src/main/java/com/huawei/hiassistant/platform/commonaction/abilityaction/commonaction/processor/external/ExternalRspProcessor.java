/*
 * Turns the Bundle returned by an external ability into assistant output: voice-context updates,
 * on-screen text, a conversation card and speech text, each handed to actionCallback when one is
 * set. processRspResult runs the return-strategy check first, and a result of 2 ends processing
 * there. Otherwise display text, card and speech text are built in that order from bundle keys and
 * the inherited responseList. The inherited responseStrategy field chooses between content
 * supplied by the third party and system Response templates filled from slot maps. The inherited
 * strategy, retTemplate and interfaceType fields steer the strategy check.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.processor.external;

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
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ExternalRspProcessor extends BaseProcessor<Bundle> {

    private static final String TAG = "ExternalRspProcessor";

    /**
     * Written as jsCardType into the card data when the bundle carries cardParams under
     * PREFER_THIRD_CARD.
     */
    private static final String FA_CARD_TYPE = "4";

    /**
     * Returns 0 for a null bundle or when no speech text results, 2 when the strategy check
     * consumed the result, and 1 once speech text was sent.
     */
    @Override
    public int processRspResult(Bundle retBundle) {
        KitLog.debug(TAG, "processRspResult");
        if (retBundle == null) {
            KitLog.error(TAG, "retBundle is null.");
            return 0;
        }

        // 回填策略检查
        int ret = processRspResultByStrategy(retBundle);
        // A 2 means the result was routed back as voice context, so no text, card or speech is
        // produced; 0 continues with normal output.
        if (ret == 2) {
            return ret;
        }

        int retCode = getRetCode(retBundle);
        KitLog.info(TAG, "errorCode: " + retCode);
        String displayText = generateShowText(retBundle, responseList);
        if (!TextUtils.isEmpty(displayText)) {
            Optional.ofNullable(actionCallback).ifPresent(callback ->
                    callback.onSendRobotContentToUi(displayText));

        }

        // The override below always returns a present card, so a card goes to the UI whenever a
        // callback exists, even with an empty template name.
        Optional<UiConversationCard> opCard = generateCardInfo(retBundle, responseList);
        if (opCard.isPresent()) {
            Optional.ofNullable(actionCallback).ifPresent(callback ->
                    callback.onSendCardMsgToUi(opCard.get()));
        }

        String speakText = generateTtsText(retBundle, responseList);
        KitLog.debug(TAG, "speakText:{} displayText:{}", speakText, displayText);
        // The return value reflects only speech; display text and a card may already have been
        // sent when 0 is returned.
        if (!TextUtils.isEmpty(speakText)) {
            Optional.ofNullable(actionCallback).ifPresent(callback ->
                    callback.onSendTextToSpeak(String.valueOf(retCode), speakText));
            return 1;
        } else {
            KitLog.info(TAG, "tts is null");
            return 0;
        }
    }

    public int processRspResultByStrategy(Bundle retBundle) {
        // With neither strategy set the bundle is not read at all and normal output proceeds.
        if (TextUtils.isEmpty(actionStrategy) && TextUtils.isEmpty(returnStrategy)) {
            KitLog.info(TAG, "retStrategyParams is null.");
            return 0;
        }
        String retContent = SecureIntentUtil.getSecureBundleString(retBundle, "retContent", "");
        KitLog.debug(TAG, "retContent: {}", retContent);
        // The parsed payload is checked for null further down, where a missing or unparsable
        // retContent matters.
        HeaderPayload headerPayload = GsonUtils.toBean(retContent, HeaderPayload.class);
        if (TextUtils.equals(actionStrategy, "ContinueIfMatch")) {
            String conditionMatch = SecureIntentUtil.getSecureBundleString(retBundle, "conditionMatch",
                    "");
            // A missing conditionMatch key defaults to "", so anything other than the exact string
            // "1" counts as no match and ends the flow with 2.
            if (!TextUtils.equals("1", conditionMatch)) {
                // When no payload could be read and the retTemplate text mentions CarControlInfo,
                // a minimal context is built from the return code, e.g. retCode 0 gives
                // {"CarControlInfo":{"retCode":0}}, sent under the CarControlInformation name.
                if (headerPayload == null && retTemplate != null && retTemplate.toString().contains("CarControlInfo")) {
                    KitLog.info(TAG, "old ssnp carControl business");
                    int retCode = getRetCode(retBundle);
                    JsonObject carControlInfo = new JsonObject();
                    carControlInfo.addProperty("retCode", retCode);
                    JsonObject forwardContext = new JsonObject();
                    forwardContext.add("CarControlInfo", carControlInfo);
                    Optional.ofNullable(actionCallback).ifPresent(callback ->
                        callback.onUpdateVoiceContext(CommonUtil.buildVoiceContext("CarControlInformation",
                            "CarControlInfo", forwardContext)));
                    return 2;
                }
                KitLog.info(TAG, "conditionMatch result not match");
                // Otherwise the payload itself is forwarded; a null payload sends nothing, yet 2
                // is still returned and output is suppressed.
                updateResponseToDm(headerPayload);
                return 2;
            }
        }

        // 是否需要返回到DM
        if (TextUtils.equals(returnStrategy, "NeedReturn")) {
            // NeedReturn adds the payload to the stored context for this interface type,
            // NeedCleanLast clears that context before adding, and NeedReturnImmediately pushes it
            // at once; every branch returns 0 so normal output still follows.
            CommandActionContextUtil.addContext(headerPayload, interfaceType);
        } else if (TextUtils.equals(returnStrategy, "NeedCleanLast")) {
            CommandActionContextUtil.clearContext(interfaceType);
            CommandActionContextUtil.addContext(headerPayload, interfaceType);
        } else if (TextUtils.equals(returnStrategy, "NeedReturnImmediately")) {
            // 立即返回
            updateResponseToDm(headerPayload);
        } else {
            KitLog.info(TAG, "other returnConfig type");
        }
        return 0;
    }

    /**
     * Wraps the payload as the sole entry of a fresh VoiceContext and sends it as JSON; a null
     * payload is ignored.
     */
    private void updateResponseToDm(HeaderPayload headerPayload) {
        if (headerPayload == null) {
            return;
        }
        KitLog.info(TAG, "updateResponseToDm");
        VoiceContext context = new VoiceContext();
        context.getVoiceContexts().add(headerPayload);
        Optional.ofNullable(actionCallback).ifPresent(callback -> callback.onUpdateVoiceContext(GsonUtils.toJson(
                context)));
    }

    @Override
    protected Optional<UiConversationCard> generateCardInfo(Bundle retBundle, List<Response> responseList) {
        int retCode = getRetCode(retBundle);
        UiConversationCard conversationCard = new UiConversationCard();
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        if (TextUtils.equals(responseStrategy, "PREFER_THIRD_ONLY")) {
            // PREFER_THIRD_ONLY copies template name and data straight from the bundle, using
            // empty strings when keys are absent.
            String cardTemplate = SecureIntentUtil.getSecureBundleString(retBundle, "cardTemplate", "");
            conversationCard.setTemplateName(cardTemplate);
            String cardData = SecureIntentUtil.getSecureBundleString(retBundle, "cardData", "");
            templateData.setKeyValue("cardData", cardData);
        } else if (TextUtils.equals(responseStrategy, "PREFER_THIRD_CARD")) {
            // The card type defaults to "FA" when the bundle omits it.
            String cardType = SecureIntentUtil.getSecureBundleString(retBundle, "cardType", "FA");
            conversationCard.setTemplateName(cardType);
            Object cardParams = SecureIntentUtil.getSecureBundleObject(retBundle, "cardParams");
            if (cardParams != null) {
                templateData.setKeyValue("jsCardType", FA_CARD_TYPE);
                String ohosAbilityForm = getOhosAbilityForm(cardParams);
                KitLog.debug(TAG, "jsOhosAbilityForms = {}", ohosAbilityForm);
                templateData.setKeyValue("jsOhosAbilityForms", ohosAbilityForm);
            } else {
                KitLog.error(TAG, "fa data error");
            }
        } else if (TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")) {
            // The system response is chosen by return code from the inherited response list.
            Response response = getResponse(retCode, responseList);
            if (response == null || response.getCommandUserInteractionDisplayHWCard() == null) {
                // Without a HW display card, the template name is read from the native card
                // params' "cardTemplate" member, falling back to "" at any missing step, while the
                // data still comes from the bundle.
                JsonObject nativeCardParams = Optional.ofNullable(response)
                    .map(Response::getCommandUserInteractionDisplayHWCardData)
                    .map(NativeCard::getCardParams).orElse(null);
                String cardTemplate = Optional.ofNullable(nativeCardParams)
                    .map(object -> object.get("cardTemplate"))
                    .map(JsonElement::getAsString)
                    .orElse("");
                conversationCard.setTemplateName(cardTemplate);
                String cardData = SecureIntentUtil.getSecureBundleString(retBundle, "cardData", "");
                templateData.setKeyValue("cardData", cardData);
            } else {
                String cardType = "FACard";
                conversationCard.setTemplateName(cardType);
                // ohosAbilityForms takes precedence over the single ohosAbilityForm; with neither,
                // the FACard has no form data.
                if (response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms() != null) {
                    templateData.setKeyValue("ohosAbilityForms",
                            response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForms().toString());
                } else if (response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm() != null) {
                    templateData.setKeyValue("ohosAbilityForm",
                            response.getCommandUserInteractionDisplayHWCard().getOhosAbilityForm().toString());
                } else {
                    KitLog.error(TAG, "FA cardData error");
                }
            }
        } else {
            KitLog.debug(TAG, "card data error");
        }
        conversationCard.setTemplateData(templateData);
        return Optional.of(conversationCard);
    }

    /**
     * Round-trips the object through JSON into FaCardParams and wraps one form description in a
     * JSON array; returns "" when conversion yields null.
     */
    private String getOhosAbilityForm(Object cardParams) {
        FaCardParams faCardParams = GsonUtils.toBean(GsonUtils.toJson(cardParams), FaCardParams.class);
        if (faCardParams == null) {
            return "";
        }
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonObject.addProperty("bundleName", faCardParams.getBundleName());
        // The bundle name is written under both bundleName and packageName, and the ability name
        // becomes serviceName.
        jsonObject.addProperty("packageName", faCardParams.getBundleName());
        jsonObject.addProperty("moduleName", faCardParams.getModuleName());
        jsonObject.addProperty("serviceName", faCardParams.getAbilityName());
        jsonObject.addProperty("formName", faCardParams.getFormName());
        jsonObject.addProperty("snapShotUrl", faCardParams.getSnapshotUrl());
        jsonObject.addProperty("dimensions", faCardParams.getDimension());
        jsonObject.addProperty("callParams", faCardParams.getCallParams());
        jsonArray.add(jsonObject);
        return jsonArray.toString();
    }

    /**
     * An explicit displayText in the bundle wins outright; otherwise slots are gathered for a
     * system template.
     */
    @Override
    protected String generateShowText(Bundle retBundle, List<Response> responseList) {
        int retCode = getRetCode(retBundle);
        String displayText = SecureIntentUtil.getSecureBundleString(retBundle, "displayText", "");
        if (!TextUtils.isEmpty(displayText)) {
            return displayText;
        }
        String displayData = "";
        if (retBundle != null) {
            Object objData = retBundle.get("displayData");
            // A string value is used as is, while any other object is serialised to JSON before
            // slot parsing.
            displayData = (objData instanceof String ? (String) objData : GsonUtils.toJson(objData));
        }
        Map<String, String> slotMap = getSlotInfo(displayData);
        // Slots from responseData are used only when displayData gives none.
        if (slotMap.isEmpty()) {
            String responseData = SecureIntentUtil.getSecureBundleString(retBundle, "responseData", "");
            slotMap = getSlotInfo(responseData);
        }
        // For an empty, PREFER_SYSTEM_ONLY or PREFER_THIRD_CARD strategy the text comes from the
        // template for the return code and slots; any other strategy returns displayText, which is
        // empty at this point.
        if (TextUtils.isEmpty(responseStrategy) || TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")
            || TextUtils.equals(responseStrategy, "PREFER_THIRD_CARD")) {
            return getShowText(responseList, retCode, slotMap);
        } else {
            return displayText;
        }
    }

    /**
     * Mirrors generateShowText using the speakText and speakData keys, with the same responseData
     * fallback.
     */
    @Override
    protected String generateTtsText(Bundle retBundle, List<Response> responseList) {
        int retCode = getRetCode(retBundle);
        String ttsText = SecureIntentUtil.getSecureBundleString(retBundle, "speakText", "");
        if (!TextUtils.isEmpty(ttsText)) {
            return ttsText;
        }
        String speakData = "";
        if (retBundle != null) {
            Object objData = retBundle.get("speakData");
            speakData = (objData instanceof String ? (String) objData : GsonUtils.toJson(objData));
        }
        Map<String, String> slotMap = getSlotInfo(speakData);
        if (slotMap.isEmpty()) {
            String responseData = SecureIntentUtil.getSecureBundleString(retBundle, "responseData", "");
            slotMap = getSlotInfo(responseData);
        }
        if (TextUtils.isEmpty(responseStrategy) || TextUtils.equals(responseStrategy, "PREFER_SYSTEM_ONLY")
            || TextUtils.equals(responseStrategy, "PREFER_THIRD_CARD")) {
            // Speech text for system strategies comes from the template matching the return code,
            // filled with the collected slots.
            return getTtsText(responseList, retCode, slotMap);
        } else {
            // ttsText is always empty here, so third-party strategies produce no speech unless
            // speakText was given.
            return ttsText;
        }
    }
}

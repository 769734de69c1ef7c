package com.huawei.hiassistant.platform.framework.decision;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.northinterface.service.DsPayloadMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice.DecisionMessageBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Builds the parameters sent to the decision service and reads the messages it sends back, which
 * are a header and payload pair in JSON.
 */
public class DecisionIntentBuilder {
    private static final String TAG = "DecisionIntentBuilder";

    private static final String VERSION = "1.0";

    private static final String SENDER = "VAssiatant";

    private static final String RECEIVER = "NativeIntentAnalysis";

    private DecisionIntentBuilder() {
    }

    /**
     * The parameters of an event notify for a turn.
     *
     * @param action the event, e.g. "ttsStart"
     * @param interactionId the interaction id of the turn
     * @param sessionId the session id of the turn
     * @param errorCode 0, or the error code of an error event
     * @return the parameters
     */
    public static Map<String, Object> buildParams(String action, String interactionId, String sessionId,
            int errorCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("interactionId", interactionId);
        params.put("sessionId", sessionId);
        params.put("errorCode", errorCode);
        return params;
    }

    /**
     * The header name of a decision service message.
     *
     * @param message the message, session and content in JSON
     * @return the header name of its first directive, or "" when the message has none
     */
    public static String getHeaderName(String message) {
        if (TextUtils.isEmpty(message)) {
            KitLog.warn(TAG, "getHeaderName message empty");
            return "";
        }
        return parseHeaderPayload(message)
                .map(HeaderPayload::getHeader)
                .map(header -> header.getName())
                .orElse("");
    }

    /**
     * A message that registers or unregisters rule groups.
     *
     * @param groupIds the rule group ids
     * @param operation "register" or "unregister"
     * @return the intent, with its session and content extras
     */
    public static Intent buildGroupIntent(List<String> groupIds, String operation) {
        JsonObject payload = new JsonObject();
        payload.add("ruleGroups", GsonUtils.toJsonElement(groupIds));
        return buildRuleIntent(operation + "Rules", payload);
    }

    /**
     * A message that registers rule ids: each key of the bundle is a rule id, its boolean value
     * whether it is wanted.
     *
     * @param bundle the rule ids
     * @return the intent, with its session and content extras
     */
    public static Intent buildRuleIdIntent(Bundle bundle) {
        JsonObject ruleIds = new JsonObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                ruleIds.addProperty(key, SecureIntentUtil.getSecureBundleBoolean(bundle, key, false));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("ruleIds", ruleIds);
        return buildRuleIntent("registerRules", payload);
    }

    private static Intent buildRuleIntent(String messageName, JsonObject payloadObject) {
        DecisionMessageBean.DecisionMessageSession session = new DecisionMessageBean.DecisionMessageSession(
                messageName, UUID.randomUUID().toString(), VERSION, SENDER, RECEIVER);
        HeaderPayload data = new HeaderPayload();
        data.setHeader(new Header(messageName, "Rules"));
        Payload payload = new Payload();
        payload.setJsonObject(payloadObject);
        data.setPayload(payload);
        DecisionMessageBean.DecisionMessageContent content =
                new DecisionMessageBean.DecisionMessageContent(VERSION, Collections.singletonList(data));
        Intent intent = new Intent();
        intent.putExtra("session", GsonUtils.toJson(session));
        intent.putExtra("content", GsonUtils.toJson(content));
        return intent;
    }

    /**
     * The parameters of an event registration.
     *
     * @param eventNames the events
     * @return the parameters, or empty when there is no event
     */
    public static Optional<Map<String, Object>> buildRegisterParams(List<String> eventNames) {
        return buildEventParams(eventNames);
    }

    /**
     * The parameters of an event unregistration.
     *
     * @param eventNames the events
     * @return the parameters, or empty when there is no event
     */
    public static Optional<Map<String, Object>> buildUnregisterParams(List<String> eventNames) {
        return buildEventParams(eventNames);
    }

    private static Optional<Map<String, Object>> buildEventParams(List<String> eventNames) {
        if (eventNames == null || eventNames.isEmpty()) {
            return Optional.empty();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("events", eventNames);
        return Optional.of(params);
    }

    /**
     * The payload of the decision service's answer: that of its first directive.
     *
     * @param response the answer, session and content in JSON
     * @return the payload, or empty when the answer has none
     */
    public static Optional<JsonObject> parseResponse(String response) {
        return Optional.ofNullable(GsonUtils.toBean(response, DsPayloadMessage.class))
                .map(DsPayloadMessage::getContent)
                .map(DsPayloadMessage.Content::getContentDatas)
                .filter(datas -> !datas.isEmpty())
                .map(datas -> datas.get(0).getPayload())
                .map(Payload::getJsonObject);
    }

    /**
     * A decision service message as JSON.
     *
     * @param message the message
     * @return the JSON, or empty when the message is none
     */
    public static Optional<JsonObject> parseJsonObject(String message) {
        return Optional.ofNullable(GsonUtils.toBean(message, JsonObject.class));
    }

    /**
     * The first directive of a decision service message.
     *
     * @param message the message
     * @return the directive, or empty when the message has none
     */
    public static Optional<HeaderPayload> parseHeaderPayload(String message) {
        return Optional.ofNullable(GsonUtils.toBean(message, DsPayloadMessage.class))
                .map(DsPayloadMessage::getContent)
                .map(DsPayloadMessage.Content::getContentDatas)
                .filter(datas -> !datas.isEmpty())
                .map(datas -> datas.get(0));
    }
}

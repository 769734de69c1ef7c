/*
 * Converts decision-engine messages between an older layout and a newer layout. The older layout
 * has "context" or "events" arrays; the newer one has a session plus a "content" map holding
 * contentDatas and contentVersion, or an "event" map. convertResultOfNotify classifies a result
 * map through isNeedToConvert and isContainingKeysNeedToBeConverted, pulls the inner JSON with
 * getInnerBeanFrom, then returns it as is or rebuilds it with convertOldVersionNotifyResult and
 * puts the session back. formatUpgradeDataToDowngrade goes the other way, packing the session and
 * contentDatas into one "message" string. It also maps messageName through CONVERT_MAP. Every
 * member is static, and the only shared state is CONVERT_MAP, which is filled once at class load
 * and only read afterwards.
 */
package com.huawei.decision.util;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.Logger;
import com.huawei.decision.data.ContentData;
import com.huawei.decision.data.Session;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class DataTransformationUtil {
    private static final String TAG = "DataTransformationUtil";
    private static final String FUSION_FEATURE_EVENT_RESULT = "queryFusionFeatureResult";
    /**
     * Status codes returned by isNeedToConvert: 1 is the older layout that needs conversion, 0 is
     * the newer layout, and -1 means neither could be recognised.
     */
    private static final int IS_NEED_TO_CONVERT = 1;
    private static final int NO_NEED_TO_CONVERT = 0;
    private static final int INVALID_RESULT = -1;
    /**
     * Used as the initial capacity of the two-entry maps built below.
     */
    private static final int CONTENT_LEN = 2;
    private static final HashMap<String, String> CONVERT_MAP = buildEventConvertMap();

    /**
     * Maps each short message name to its namespaced event name, for example "sortIntents" to
     * "huawei.decision.intent.sortIntents". Names not listed here are passed through by
     * convertMessageNameToEventName.
     */
    private static HashMap<String, String> buildEventConvertMap() {
        HashMap<String, String> tempMap = new HashMap<>();
        String registerScenes = "registerScenes";
        tempMap.put(registerScenes, "huawei.decision.scene.registerScenes");

        String unregisterScenes = "unregisterScenes";
        tempMap.put(unregisterScenes, "huawei.decision.scene.unregisterScenes");

        String subscribeEvents = "subscribeEvents";
        tempMap.put(subscribeEvents, "huawei.decision.event.subscribeEvents");

        String unsubscribeEvents = "unsubscribeEvents";
        tempMap.put(unsubscribeEvents, "huawei.decision.event.unsubscribeEvents");

        String queryScenes = "queryScenes";
        tempMap.put(queryScenes, "huawei.decision.scene.queryScenes");

        String queryEvents = "queryEvents";
        tempMap.put(queryEvents, "huawei.decision.event.queryEvents");

        String queryIntents = "queryIntents";
        tempMap.put(queryIntents, "huawei.decision.intent.queryIntents");

        String queryEnteringScenes = "queryEnteringScenes";
        tempMap.put(queryEnteringScenes, "huawei.decision.scenes.queryEnteringScenes");

        String enableIntentModeling = "enableIntentModeling";
        tempMap.put(enableIntentModeling, "huawei.decision.intent.enableIntentModeling");

        String queryEnableStatus = "queryEnableStatus";
        tempMap.put(queryEnableStatus, "huawei.decision.intent.queryEnableStatus");

        String sortIntents = "sortIntents";
        tempMap.put(sortIntents, "huawei.decision.intent.sortIntents");
        return tempMap;
    }

    /**
     * 构建融合特征结果数据.
     *
     * @param sessionParam 会话参数.
     * @param resultCode 结果码.
     * @param deviceFusionFeature 设备融合特征
     * @return 返回融合特征结果数据
     */
    public static Map<String, Object> buildFusionFeatureResult(String sessionParam, int resultCode,
            String deviceFusionFeature) {
        Logger.info(TAG, "buildFusionFeatureResult start");
        // If sessionParam cannot be parsed, a fresh Session is used with a fixed sender and no
        // receiver.
        Optional<Session> sessionParsed = JsonUtil.jsonToBean(sessionParam,
                Session.class);
        Session session = new Session();
        if (!sessionParsed.isPresent()) {
            session.setMessageName(FUSION_FEATURE_EVENT_RESULT);
            session.setSender("DecisionEngine");
        } else {
            // The parsed session is reused, and sender and receiver are swapped so the reply goes
            // back to the requester. For example, sender "A" with receiver "B" becomes sender "B"
            // with receiver "A".
            session = sessionParsed.get();
            String sender = session.getSender();
            String receiver = session.getReceiver();
            session.setMessageName(FUSION_FEATURE_EVENT_RESULT);
            session.setReceiver(sender);
            session.setSender(receiver);
        }

        ContentData.Header header = ContentData.Header.builder()
                .name(FUSION_FEATURE_EVENT_RESULT)
                .namespace("Event")
                .build();

        Map<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("resultCode", resultCode);
        payloadMap.put("deviceFusionFeature", deviceFusionFeature);
        // The map goes through JSON and back because ContentData holds its payload as a
        // JsonObject, not as a Map.
        JsonObject payload = JsonUtil.parseJson(JsonUtil.beanToJson(payloadMap)).getAsJsonObject();

        List<ContentData> contentDatas = Collections
                .singletonList(ContentData.builder().header(header).payload(payload).build());
        Map<String, Object> tmp = new HashMap<>(CONTENT_LEN);
        tmp.put("contentDatas", contentDatas);
        tmp.put("contentVersion", "1.0");
        // The result holds a Session object and plain maps rather than a JSON string, so the
        // caller still has to serialize it.
        Map<String, Object> finalData = new HashMap<>(CONTENT_LEN);
        finalData.put("session", session);
        finalData.put("content", tmp);

        Logger.debug(TAG, String.format(Locale.ENGLISH, " data = %s", finalData.toString()));
        return finalData;
    }

    /**
     * An unknown name comes back unchanged, for example "foo" stays "foo", while "queryScenes"
     * becomes "huawei.decision.scene.queryScenes".
     */
    private static String convertMessageNameToEventName(String origMsgName) {
        if (CONVERT_MAP.containsKey(origMsgName)) {
            return CONVERT_MAP.get(origMsgName);
        }
        Logger.debug(TAG, "cannot find message name in pre-defined set! pass-through it to APK directly...");
        return origMsgName;
    }

    /**
     * The whole map is re-serialized so that parserArrayValueOf can pull each array. "context"
     * becomes content.contentDatas and "events" becomes event.eventDatas. A missing key adds no
     * entry, and a value that is not an array becomes an empty array. The session is not copied
     * here; the caller adds it.
     */
    private static Map<String, Object> convertOldVersionNotifyResult(Map notifyResultMap) {
        Map<String, Object> result = new HashMap<>();
        if (notifyResultMap.containsKey("context")) {
            JsonArray contexts = parserArrayValueOf(JsonUtil.beanToJson(notifyResultMap),
                    "context");
            Map<String, Object> tmp = new HashMap<>();
            tmp.put("contentDatas", contexts);
            tmp.put("contentVersion", "1.0");
            result.put("content", tmp);
        }

        if (notifyResultMap.containsKey("events")) {
            JsonArray events = parserArrayValueOf(JsonUtil.beanToJson(notifyResultMap),
                    "events");
            Map<String, Object> tmp = new HashMap<>();
            tmp.put("eventDatas", events);
            tmp.put("eventVersion", "1.0");
            result.put("event", tmp);
        }
        return result;
    }

    /**
     * 转换通知结果.
     *
     * @param action    action
     * @param resultMap 结果map
     * @return string
     */
    public static String convertResultOfNotify(String action, Map resultMap) {
        // action is only checked for emptiness and plays no other part in the conversion.
        Logger.debug(TAG, "convertResultOfNotify enter");
        if (null == resultMap || resultMap.isEmpty()) {
            Logger.warn(TAG, "result is null or empty");
            return "";
        }

        if (TextUtils.isEmpty(action)) {
            Logger.warn(TAG, "action should not be empty, return empty string");
            return "";
        }

        /* check the format of result's json */
        int status = isNeedToConvert(resultMap);
        Logger.debug(TAG, String.format(Locale.ENGLISH, "action not null, processing result of format %s",
                status));
        // An unrecognised result is not converted; the original map is returned serialized, not an
        // empty string.
        if (INVALID_RESULT == status) {
            Logger.debug(TAG, "notify result json's format is invalid, returning empty string!");
            return JsonUtil.beanToJson(resultMap);
        }

        // The inner JSON is read through the type-erased jsonToBean overload, so Gson produces its
        // generic map, list and number types.
        Map convertInnerBean = JsonUtil.jsonToBean(getInnerBeanFrom(resultMap, status));
        // A newer-layout result is returned re-serialized, without any restructuring.
        if (NO_NEED_TO_CONVERT == status) {
            Logger.debug(TAG, "notify result json comes from APK 3.0, no need to convert!");
            return JsonUtil.beanToJson(convertInnerBean);
        }

        Logger.debug(TAG, "notify result json comes from APK 2.0, start to convert!");

        /* perform conversion when context / events keyword exists */
        Session session = new Session();
        // The session is reused when it is a Session instance or can be read as one; otherwise an
        // empty Session is sent.
        if (convertInnerBean.get("session") instanceof Session) {
            session = (Session) convertInnerBean.get("session");
        } else if (convertInnerBean.get("session") != null) {
            session = JsonUtil.jsonToBean(JsonUtil.beanToJson(convertInnerBean.get("session")), Session.class)
                    .orElse(session);
        }

        // convertOldVersionNotifyResult may return an empty map when neither "context" nor
        // "events" is present. The session is still added below, so the output always has a
        // "session" key.
        Map<String, Object> finalResult = convertOldVersionNotifyResult(convertInnerBean);

        finalResult.put("session", session);
        Logger.debug(TAG, "convertResultOfNotify end");
        return JsonUtil.beanToJson(finalResult);
    }

    /**
     * 格式化降级数据为升级数据.
     *
     * @param resultMap 降级接口返回结果
     * @return 格式化后的升级数据
     */
    public static String formatDowngradeDataToUpgrade(Map resultMap) {
        // If "result" holds a String, that string is taken as the inner JSON. Otherwise the whole
        // map is serialized and used as the inner JSON. For example, {"result":"{\"context\":[]}"}
        // uses the string, while {"context":[]} uses the map itself.
        if (resultMap == null || resultMap.isEmpty()) {
            Logger.error(TAG, "result map from callback is empty");
            return "";
        }

        String resultJson;
        Object result = resultMap.get("result");
        if (result instanceof String) {
            resultJson = (String) result;
        } else {
            resultJson = JsonUtil.beanToJson(resultMap);
        }

        if (TextUtils.isEmpty(resultJson)) {
            Logger.error(TAG, "result map not in valid format. should have key 'result' and put value to it");
            return "";
        }

        Map<String, Object> resultInnerMap = JsonUtil.jsonToBean(resultJson);
        // A missing "context" becomes an empty map under contentDatas, and a missing "session"
        // becomes a new empty Session below.
        Object context = resultInnerMap.getOrDefault("context", Collections.emptyMap());

        Map<String, Object> contentMap = new HashMap<>(CONTENT_LEN);
        contentMap.put("contentDatas", context);
        contentMap.put("contentVersion", "1.0");

        Object session = resultInnerMap.getOrDefault("session", new Session());
        Map<String, Object> upgradeData = new HashMap<>(CONTENT_LEN);
        upgradeData.put("session", session);
        upgradeData.put("content", contentMap);

        Logger.debug(TAG, String.format(Locale.ENGLISH, " data = %s", upgradeData.toString()));
        return JsonUtil.beanToJson(upgradeData);
    }

    /**
     * 格式化升级数据为降级数据.
     *
     * @param action 携带session的intent
     * @param contenDataJson 内容json
     * @return obj
     */
    public static ArrayMap<String, Object> formatUpgradeDataToDowngrade(Intent action,
            JsonArray contenDataJson) {
        // The returned ArrayMap holds "id" (the session's sender), "message" (JSON of {session,
        // context}) and, when it differs from the sender, "category" (the converted messageName).
        // A null intent or null array gives an empty ArrayMap.
        if (action == null) {
            Logger.warn(TAG, "params is null in formatUpgradeDataToDowngrade");
            return new ArrayMap<>();
        }

        if (contenDataJson == null) {
            Logger.warn(TAG, "contentDataJson is null in formatUpgradeDataToDowngrade");
            return new ArrayMap<>();
        }

        String strSession = action.getStringExtra("session");
        String senderName = DataTransformationUtil.parserPrimitiveValueOf(strSession,
                "sender");

        JsonObject session = JsonUtil.parseJson(strSession);
        Map<String, Object> map = new HashMap<>();
        map.put("session", session);
        map.put("context", contenDataJson);
        String input = JsonUtil.beanToJson(map);

        ArrayMap<String, Object> params = new ArrayMap<>();
        // parserPrimitiveValueOf returns "" rather than null for a missing sender, so id is "" in
        // that case.
        params.put("id", (senderName != null) ? senderName : "");
        String messageName = convertMessageNameToEventName(
                DataTransformationUtil.parserPrimitiveValueOf(strSession, "messageName"));
        // A missing messageName arrives as "" and passes through the conversion unchanged, so
        // category is "" unless the sender is also "". For example, sender "x" with messageName
        // "queryIntents" gives category "huawei.decision.intent.queryIntents".
        if ((messageName != null) && (!messageName.equals(senderName))) {
            params.put("category", messageName);
        }
        params.put("message", input);

        return params;
    }

    /**
     * 生成决策服务action
     *
     * @return 决策服务
     */
    public static Intent generateDecisionServiceAction() {
        // Package, action and component are all set, so the intent names one exact service to bind
        // to in the decision app.
        Intent action = new Intent();
        action.setPackage("com.huawei.recsys");
        action.setAction("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
        action.setComponent(new ComponentName("com.huawei.recsys", "com.huawei.common.service.Decision"));
        return action;
    }

    /**
     * Returns "" when the key does not match the status or has no value. A non-String value is
     * serialized to JSON.
     */
    private static String getInnerBeanFrom(Map resultMap, int status) {
        // The status picks the key: 0 reads "response" and 1 reads "result". Any other status, or
        // a null value, falls through to "".
        if (NO_NEED_TO_CONVERT == status && resultMap.get("response") != null) {
            return toJsonString(resultMap.get("response"));
        } else if (IS_NEED_TO_CONVERT == status && resultMap.get("result") != null) {
            return toJsonString(resultMap.get("result"));
        }

        return "";
    }

    /**
     * A String value is assumed to be JSON already and is returned as is; anything else is
     * serialized with Gson.
     */
    private static String toJsonString(Object value) {
        return value instanceof String ? (String) value : JsonUtil.beanToJson(value);
    }

    /**
     * Only the first element is read. 200 is returned when the input is empty, when it cannot be
     * parsed, or when that element has no payload or timeout. For example,
     * [{"payload":{"timeout":500}}] gives 500.
     */
    public static long getTimeOutValueOfContentDatas(String contextsJson) {
        if (TextUtils.isEmpty(contextsJson)) {
            Logger.warn(TAG, "contextJson is null in parser array");
            return 200L;
        }

        List<ContentData> contexts = JsonUtil.fromJsonArray(contextsJson, ContentData.class);
        if (contexts == null || contexts.isEmpty()) {
            Logger.warn(TAG, "contexts is empty in get timeout value");
            return 200L;
        }

        return Optional.ofNullable(contexts.get(0).getPayload())
                .map(payload -> payload.get("timeout"))
                .map(JsonElement::getAsLong)
                .orElse(200L);
    }

    private static int isContainingKeysNeedToBeConverted(Map resultMap, String key) {
        // decide key first
        Object value = resultMap.get(key);
        if (value == null) {
            return INVALID_RESULT;
        }

        // The value may arrive either as a JSON string or as an already parsed object, so both are
        // reduced to a JSON string first.
        String jsonStr = value instanceof String ? (String) value : JsonUtil.beanToJson(value);
        Map map = JsonUtil.jsonToBean(jsonStr);

        // check valid map obj
        if (map == null) {
            return INVALID_RESULT;
        }

        // check conversion of events & context
        if (map.containsKey("events") || map.containsKey("context")) {
            return IS_NEED_TO_CONVERT;
        }

        // 只做增量优化仅支持升级数据格式
        if (map.containsKey("event")) {
            return NO_NEED_TO_CONVERT;
        }

        return INVALID_RESULT;
    }

    /**
     * check whether notify result need to convert.
     * <p>
     * Return value is list as follows:
     * IS_NEED_TO_CONVERT: need to convert, result of APK 2.0 (contains context or events)
     * NO_NEED_TO_CONVERT: no need to convert, result of APK 3.0 (contains event)
     * INVALID_RESULT: invalid
     *
     * @param resultMap result map
     * @return 结果
     */
    private static int isNeedToConvert(Map resultMap) {
        // "result" takes precedence over "response". If "result" exists but is unrecognised,
        // "response" is never consulted.
        boolean containsRresult = resultMap.containsKey("result");
        if (containsRresult) {
            return isContainingKeysNeedToBeConverted(resultMap, "result");
        }

        boolean containsRresponse = resultMap.containsKey("response");
        if (containsRresponse) {
            return isContainingKeysNeedToBeConverted(resultMap, "response");
        }

        Logger.warn(TAG, "Cannot check data validity, result is invalid!");
        return INVALID_RESULT;
    }

    /**
     * A new empty JsonArray is returned on any miss: empty arguments, unparsable or non-object
     * JSON, a missing key, or a value that is not an array.
     */
    public static JsonArray parserArrayValueOf(String jsonStr, String name) {
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "jsonString or fieldName is null in parser array");
            return new JsonArray();
        }

        return Optional.ofNullable(JsonUtil.parseJson(jsonStr))
                .filter(jsonObject -> jsonObject.has(name))
                .map(jsonObject -> jsonObject.get(name))
                .filter(JsonElement::isJsonArray)
                .map(JsonElement::getAsJsonArray)
                .orElse(new JsonArray());
    }

    /**
     * Returns "" only for empty arguments. A missing key, an unparsable string or a value that is
     * not an object all give "{}".
     */
    public static String parserJsonObjectValueOf(String jsonStr, String name) {
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "jsonString or fieldName is null in parser json object");
            return "";
        }

        JsonObject result = Optional.ofNullable(JsonUtil.parseJson(jsonStr))
                .map(jsonObject -> jsonObject.get(name))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .orElse(new JsonObject());
        return result.toString();
    }

    /**
     * Numbers and booleans come back in their string form, for example 5 becomes "5". A JSON null,
     * an object or an array gives "".
     */
    public static String parserPrimitiveValueOf(String jsonStr, String name) {
        if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "jsonString or fieldName is null");
            return "";
        }

        return Optional.ofNullable(JsonUtil.parseJson(jsonStr))
                .filter(jsonObject -> jsonObject.has(name))
                .map(jsonObject -> jsonObject.get(name))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString)
                .orElse("");
    }

    /**
     * Walks the path [0].payload.timeout. A missing payload or timeout ends the Optional chain, so
     * the result is 200.
     */
    public static long getTimeOutValueOfContentDatas(JsonArray contentDatas) {
        if (contentDatas == null || contentDatas.size() == 0) {
            Logger.warn(TAG, " contentDatas is null ");
            return 200L;
        }

        return Optional.of(contentDatas)
                .map(jsonElements -> jsonElements.get(0))
                .map(JsonElement::getAsJsonObject)
                .map(jsonObject -> jsonObject.get("payload"))
                .map(JsonElement::getAsJsonObject)
                .map(jsonObject -> jsonObject.get("timeout"))
                .map(JsonElement::getAsLong)
                .orElse(200L);
    }

    /**
     * The class has only static members, so it cannot be instantiated.
     */
    private DataTransformationUtil() {

    }
}

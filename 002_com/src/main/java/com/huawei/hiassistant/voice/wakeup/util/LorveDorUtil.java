/*
 * Turns each NLU result JSON string into text data, intent data or nothing, pairing a bare wakeup
 * word with a query that comes just before or after it. A result counts as NLU only when its body
 * holds an intentions array; otherwise only its body text is read. The only state kept between
 * calls is the text in LorveDorTextCacheManager.
 */
package com.huawei.hiassistant.voice.wakeup.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluResult;
import com.huawei.hiassistant.voice.wakeup.bean.PreWakeupInfoBean;
import com.huawei.hiassistant.voice.wakeup.LorveDorTextCacheManager;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an NLU result JSON string into pre-wakeup info. A text cached in
 * LorveDorTextCacheManager carries state between calls, so a lone wakeup word and the text
 * around it can be paired up.
 */
public class LorveDorUtil {
    private static final String TAG = "LorveDorUtil";

    /**
     * Intent Name
     */
    private static final String INTENT_NAME = "intentName";

    /**
     * 记录唤醒词
     */
    private static final String WAKEUP_TEXT = "小艺";

    private static String packageName = IAssistantConfig.getInstance().getAppContext().getPackageName();

    /**
     * 分析NLU结果，生成预唤醒信息
     *
     * @param result NLU结果
     */
    public static PreWakeupInfoBean analyzeAssistant(String result) {
        KitLog.debug(TAG, "analyzeAssistant result={}", result);
        String cachedNluIntentText = LorveDorTextCacheManager.getInstance().getWakeupText();
        KitLog.debug(TAG, "cachedNluIntentText={}", cachedNluIntentText);
        // Example: with an empty cache, an NLU result with intention MATCH_WAKEUP_WORD and text
        // WAKEUP_TEXT caches the word and returns null; a next result without intentions and text
        // "play music" then returns textData "play music".
        if (isNluResultValid(result)) {
            KitLog.debug(TAG, "nlu analyzeAssistant last result={}", result);
            String nluIntentText = "";
            if (containsWakeupIntent(result)) {
                nluIntentText = Optional.ofNullable(result)
                        .filter(old -> extractNluIntentText(result))
                        .map(nluResult -> GsonUtils.toBean(result, NluResult.class))
                        .map(NluResult::getBody)
                        .map(NluResult.NluResponseBody::getText)
                        .orElse("");
                // If a query was cached first it is returned and the cache left as is; otherwise
                // the wakeup word is cached to await a query.
                if (TextUtils.equals(nluIntentText, WAKEUP_TEXT)) {
                    if (!TextUtils.isEmpty(cachedNluIntentText) && !TextUtils.equals(cachedNluIntentText, WAKEUP_TEXT)) {
                        return new PreWakeupInfoBean("textData", cachedNluIntentText);
                    } else {
                        LorveDorTextCacheManager.getInstance().updateWakeupText(nluIntentText);
                        return null;
                    }
                }

                if (!TextUtils.isEmpty(nluIntentText)) {
                    return new PreWakeupInfoBean("textData", nluIntentText);
                } else {
                    KitLog.debug(TAG, "no text");
                }

            }
            // Reached for NLU results with no wakeup-word intention or with empty text; the whole
            // JSON string is passed on.
            return new PreWakeupInfoBean("intentData", result);
        } else if (TextUtils.isEmpty(cachedNluIntentText) || !TextUtils.equals(cachedNluIntentText, WAKEUP_TEXT)) {
            String nonNluIntentText = Optional.ofNullable(result)
                    .filter(old -> isNotEmptyResult(result))
                    .map(nluResult -> GsonUtils.toBean(result, NluResult.class))
                    .map(NluResult::getBody)
                    .map(NluResult.NluResponseBody::getText)
                    .orElse("");
            LorveDorTextCacheManager.getInstance().updateWakeupText(nonNluIntentText);

        } else {
            // The cached wakeup word is not cleared here, so it still pairs with the next call.
            if (TextUtils.equals(cachedNluIntentText, WAKEUP_TEXT)) {
                String intentText = Optional.ofNullable(result)
                        .filter(old -> isNotEmptyQueryText(result))
                        .map(nluResult -> GsonUtils.toBean(result, NluResult.class))
                        .map(NluResult::getBody)
                        .map(NluResult.NluResponseBody::getText)
                        .orElse("");
                return new PreWakeupInfoBean("textData", intentText);
            } else {
                KitLog.debug(TAG, "do nothing");
            }
        }
        return null;
    }

    /**
     * This and the two checks below are the same non-empty test, used as Optional filters before
     * Gson parsing.
     */
    private static boolean extractNluIntentText(String result) {
        return !TextUtils.isEmpty(result);
    }

    /**
     * True if any element of body.intentions has intentName MATCH_WAKEUP_WORD; a null result or
     * missing body gives an empty array and false.
     */
    private static boolean containsWakeupIntent(String result) {
        AtomicBoolean matchWakeup = new AtomicBoolean(false);
        Optional.ofNullable(result)
                .filter(old -> !TextUtils.isEmpty(result))
                .map(nluResult -> GsonUtils.toBean(result, NluResult.class))
                .map(NluResult::getBody)
                .map(NluResult.NluResponseBody::getIntentions)
                .orElse(new JsonArray())
                .forEach(element -> {
                    String intentName = Optional.ofNullable(element)
                            .map(JsonElement::getAsJsonObject)
                            .map(jsonObject -> jsonObject.get(INTENT_NAME))
                            .map(JsonElement::getAsString)
                            .orElse("");
                    KitLog.debug(TAG, "intent : {}", intentName);
                    if (TextUtils.equals(intentName, "MATCH_WAKEUP_WORD")) {
                        matchWakeup.set(true);
                    }
                });
        return matchWakeup.get();
    }

    /**
     * Missing keys or malformed JSON throw JSONException, caught here as invalid; an empty
     * intentions array still counts as valid.
     */
    private static boolean isNluResultValid(String result) {
        if (result == null) {
            KitLog.debug(TAG, "result is null");
            return false;
        }
        JSONObject bodyObj;
        try {
            JSONObject object = new JSONObject(result);
            bodyObj = object.getJSONObject("body");
            if (bodyObj == null) {
                return false;
            }
            JSONArray intentionsArray = bodyObj.getJSONArray("intentions");
            if (intentionsArray == null) {
                return false;
            }
        } catch (JSONException e) {
            KitLog.error(TAG, "handle nlu result error");
            return false;
        }
        return true;
    }


    private static boolean isNotEmptyResult(String result) {
        return !TextUtils.isEmpty(result);
    }

    private static boolean isNotEmptyQueryText(String result) {
        return !TextUtils.isEmpty(result);
    }
}

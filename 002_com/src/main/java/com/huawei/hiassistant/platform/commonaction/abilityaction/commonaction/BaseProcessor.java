/*
 * Holds the shared state and text helpers for response processors. init reads the dialog result
 * and, for messenger or provider payloads, keeps its response list and strategy strings.
 * Subclasses then pick a response entry by result code and fill its display or speech template
 * with slot values parsed from the reply JSON. The three abstract generate methods are the
 * per-type hooks for speech text, display text and card, receiving the reply data as T.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.common.MessengerPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.commonaction.payload.command.ProviderPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProcessor<T> implements IRespProcessor {
    private static final String TAG = "BaseProcessor";
    /**
     * Set by init, which does not check it; the processors shown guard it with Optional before
     * every use.
     */
    protected ActionCallback actionCallback;

    protected CommandContextType interfaceType;

    /**
     * 服务的回复列表，包含对于不同情况下的展示、播报策略
     */
    protected List<Response> responseList;

    /**
     * Strategy strings copied from the payload in init; when the dialog result is neither payload
     * type they are not assigned and stay null on a new instance.
     */
    protected String actionStrategy;

    protected String responseStrategy;

    protected String returnStrategy;

    /**
     * The raw dialog result passed to init, kept for subclasses that need payload details beyond
     * the copied fields.
     */
    protected Object dmResult;

    /**
     * @param formatString formatString
     * @param valueMap     valueMap
     * @param defaultText 失败默认文案
     * @return String
     */
    protected String getFormattedText(String formatString, Map<String, String> valueMap, String defaultText) {
        // A null template gives an empty string, so this method never returns null.
        if (formatString == null) {
            return "";
        }
        if (valueMap != null && !valueMap.isEmpty()) {
            // Replaces both the #{key} and ${key} forms of each placeholder; quoteReplacement
            // keeps '$' and '\' in values literal, and null values become empty. For example
            // "Alarm at #{time}" with time="7:00" becomes "Alarm at 7:00".
            for (String key : valueMap.keySet()) {
                String value = valueMap.get(key);
                value = value == null ? "" : value;
                formatString = formatString.replaceAll("#\\{" + key + "\\}", Matcher.quoteReplacement(value))
                        .replaceAll("\\$\\{" + key + "\\}", Matcher.quoteReplacement(value)); // 如果取值失败，默认使用defaultText
            }
        }
        // Any '{' still in the result, such as a placeholder with no map entry, switches to
        // defaultText when one is given; "Alarm at #{time}" with an empty map returns defaultText,
        // or the template unchanged if defaultText is null.
        return (formatString.contains("{") && defaultText != null) ? defaultText : formatString;
    }

    /**
     * @param resultCode   resultCode
     * @param responseList responseList
     * @return Response
     */
    protected Response getResponse(int resultCode, List<Response> responseList) {
        // Compares the code in decimal text form with each entry's resultCode and retCode; the
        // first entry matching either wins, and no match or a null list gives null.
        if (responseList == null) {
            return null;
        }
        for (Response response : responseList) {
            if (TextUtils.equals(String.valueOf(resultCode), response.getResultCode())
                    || TextUtils.equals(String.valueOf(resultCode), response.getRetCode())) {
                return response;
            }
        }
        return null;
    }

    /**
     * @param result result
     * @return int
     */
    protected int getRetCode(Bundle result) {
        // A missing bundle, a missing key, or a value that is neither an Integer nor a parseable
        // string all give 0; for example "12" gives 12 and "12a" gives 0.
        if (result == null) {
            return 0;
        }

        Object retCode = SecureIntentUtil.getSecureBundleObject(result, "retCode");

        if (retCode instanceof Integer) {
            return (int) retCode;
        } else if (retCode instanceof String) {
            try {
                return Integer.parseInt((String) retCode);
            } catch (NumberFormatException e) {
                KitLog.debug(TAG, "getRetCode NumberFormatException");
            }
        }
        return 0;
    }

    /**
     * @param responseList responseList
     * @param resultCode   resultCode
     * @param valueMap     valueMap
     * @return String
     */
    protected String getShowText(List<Response> responseList, int resultCode,
                                 Map<String, String> valueMap) {
        // Uses the same first-match rule on result code as getResponse; a matching entry with no
        // display interaction yields an empty string through the null-template branch of
        // getFormattedText.
        if (responseList == null || responseList.size() == 0) {
            return "";
        }
        for (Response response : responseList) {
            if (TextUtils.equals(String.valueOf(resultCode), response.getResultCode())
                    || TextUtils.equals(String.valueOf(resultCode), response.getRetCode())) {
                String displayText = response.getCommandUserInteractionDisplayText() != null ? response.getCommandUserInteractionDisplayText().getText() : null;
                String defaultText = response.getCommandUserInteractionDisplayText() != null ? response.getCommandUserInteractionDisplayText().getDefaultText() : null;
                return getFormattedText(displayText, valueMap, defaultText);
            }
        }
        return "";
    }

    /**
     * @param stringData stringData
     * @return Map
     */
    protected Map<String, String> getSlotInfo(String stringData) {
        KitLog.debug(TAG, "getSlotInfo stringData = {}", new String[]{stringData});
        // Empty input or malformed JSON gives an empty, mutable map rather than null, so callers
        // can pass the result straight to the formatters.
        if (TextUtils.isEmpty(stringData)) {
            KitLog.error(TAG, "data is empty");
            return new HashMap<>();
        }
        KitLog.debug(TAG, stringData);
        JSONObject slotJson = null;
        try {
            slotJson = new JSONObject(stringData);
        } catch (JSONException  e) {
            KitLog.error(TAG, "slotinfo json error");
        }
        Map<String, String> slotInfoMap = new HashMap<>();
        if (slotJson == null) {
            return slotInfoMap;
        }
        // Flattens only the top-level keys with optString, so a nested object or array arrives as
        // its JSON text and can still fill a placeholder.
        Iterator<String> keys = slotJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            slotInfoMap.put(key, slotJson.optString(key));
        }
        return slotInfoMap;
    }

    /**
     * @param responseList responseList
     * @param resultCode   resultCode
     * @param data         data
     * @return String
     */
    protected String getTtsText(List<Response> responseList, int resultCode, Map<String, String> data) {
        // Same lookup as getShowText but reads the speak interaction, so one code can carry
        // different display and speech templates.
        if (responseList == null || responseList.size() == 0) {
            return "";
        }
        for (Response response : responseList) {
            if (TextUtils.equals(String.valueOf(resultCode), response.getResultCode())
                    || TextUtils.equals(String.valueOf(resultCode), response.getRetCode())) {
                String speakText = response.getCommandUserInteractionSpeak() != null ? response.getCommandUserInteractionSpeak().getText() : null;
                String defaultText = response.getCommandUserInteractionSpeak() != null ? response.getCommandUserInteractionSpeak().getDefaultText() : null;
                return getFormattedText(speakText, data, defaultText);
            }
        }
        return "";
    }

    @Override
    public void init(CommandContextType interfaceType, ActionCallback actionCallback,
                     Object dmResult) {

        this.interfaceType = interfaceType;
        this.actionCallback = actionCallback;
        this.dmResult = dmResult;

        // Both payload types supply the response list and the three strategy strings; any other
        // result leaves an empty response list and the strategy fields unassigned.
        if (dmResult instanceof MessengerPayload) {
            MessengerPayload payload = (MessengerPayload) dmResult;
            responseList = payload.getResponses();
            actionStrategy = payload.getActionConfig();
            responseStrategy = payload.getResponseStrategy();
            returnStrategy = payload.getReturnConfig();
        } else if (dmResult instanceof ProviderPayload) {
            ProviderPayload payload = (ProviderPayload) dmResult;
            responseList = payload.getResponses();
            actionStrategy = payload.getActionConfig();
            responseStrategy = payload.getResponseStrategy();
            returnStrategy = payload.getReturnConfig();
        } else {
            responseList = new ArrayList<>();
        }
    }

    /**
     * 非异常情况下根据errorCode等从responseList中生成对应的tts文案
     *
     * @param data         data
     * @param responseList responseList
     * @return String
     */
    protected abstract String generateTtsText(T data, List<Response> responseList);

    /**
     * 非异常情况下根据errorCode等从responseList中生成对应的display文案
     *
     * @param data         data
     * @param responseList responseList
     * @return String
     */
    protected abstract String generateShowText(T data, List<Response> responseList);

    /**
     * 非异常情况下根据errorCode等从responseList中生成对应展示的card,没有返回empty
     *
     * @param data         data
     * @param responseList responseList
     * @return Optional
     */
    protected abstract Optional<UiConversationCard> generateCardInfo(T data,
                                                                     List<Response> responseList);
}

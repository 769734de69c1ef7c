/*
 * Reads values out of Gson JSON trees for UI payloads without throwing on missing or mistyped
 * data, falling back to an empty JsonObject or empty string. matchVisibleJsonObjectByErrorCode
 * hands a bean's responses array to parseResponses, which picks the item whose resultCode matches.
 */
package com.huawei.hiassistant.platform.commonaction.util;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.commonaction.payload.visible.VisibleOperateBean;

import java.util.Optional;

public class VisibleParseUtil {
    private static final String TAG = "VisibleParseUtil";
    /**
     * Result code that means no usable code; a call with it skips the search.
     */
    private static final int DEFAULT_ERROR_CODE = -1;

    private VisibleParseUtil(){}

    /**
     * 根据keyName查询对应对象并转化为JsonObject
     * @param jsonObject jsonObject
     * @param keyName key name
     */
    public static JsonObject getJsonObjectByKeyName(JsonObject jsonObject, String keyName) {
        // Returns the nested object under keyName; a null input, a missing key or a value that is
        // not an object (array, primitive, JSON null) yields a new empty JsonObject instead of
        // null.
        return Optional.ofNullable(jsonObject)
                .map(entries -> entries.get(keyName))
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .orElse(new JsonObject());
    }

    /**
     * 根据错误码匹配visibleOperateBean的response域，匹配到返回匹配到的jsonObject
     *
     * @param resultCode       错误码
     * @param visibleOperateBean 待处理的UI数据
     */
    public static JsonObject matchVisibleJsonObjectByErrorCode(int resultCode,
                                                               VisibleOperateBean visibleOperateBean) {
        // Both -1 and a null bean fall through to the warning and an empty result.
        if (resultCode != DEFAULT_ERROR_CODE && visibleOperateBean != null) {
            JsonArray response = visibleOperateBean.getResponses();
            return parseResponses(response, resultCode);
        }
        KitLog.warn(TAG, "invalid visibleOperateBean");
        return new JsonObject();
    }

    /**
     * 从JsonObject中提取对应对象
     *
     * @param jsonObject jsonObject
     * @param keyName    key name
     * @return value
     */
    public static String parseKeyValue(JsonObject jsonObject, String keyName) {
        if (jsonObject != null) {
            // Only primitives are read, so a key holding an object, array or JSON null gives an
            // empty string, as does a missing key; a number comes back in its string form.
            return Optional.ofNullable(jsonObject)
                    .map(entries -> entries.get(keyName))
                    .filter(JsonElement::isJsonPrimitive)
                    .map(JsonElement::getAsString)
                    .orElseGet(String::new);
        }
        return "";
    }

    private static JsonObject parseResponses(JsonArray jsonArray, int resultCode) {
        if (jsonArray == null || jsonArray.isEmpty()) {
            KitLog.warn(TAG, "response is null or empty");
            return new JsonObject();
        }
        try {
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JsonElement element = jsonArray.get(i);
                if (element != null && element.isJsonObject()) {
                    JsonObject responseItem = element.getAsJsonObject();
                    JsonElement jsonElement = responseItem.get("resultCode");
                    if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                        // 默认UI返回的resultCode格式为字符串
                        String resultStr = jsonElement.getAsString();
                        // The first item whose resultCode equals the decimal text of resultCode
                        // wins; for resultCode 404 an item {"resultCode":"404"} is returned and
                        // later items are not checked.
                        if (TextUtils.equals(String.valueOf(resultCode), resultStr)) {
                            return responseItem;
                        }
                    }
                }
            }
        } catch (UnsupportedOperationException | IllegalStateException e) {
            KitLog.error(TAG, "parseResponses error");
        }
        return new JsonObject();
    }
}

/*
 * Builds the header map for voice-model requests: fixed routing values, two fresh UUIDs, device
 * fields from the device Bundle and a bearer token. Speaker and language come from the request
 * Bundle, with the device Bundle as fallback. Optional modelId and requestType are copied when
 * present. A JSON object string under "extensionRequestHeader" is parsed by getExtensionHeader and
 * merged in last.
 */
package com.huawei.hiai.tts.network.asrequest;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.tts.utils.TLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声音克隆请求adapter服务请求头构造类
 */

public class ModelHeader {
    private static final String TAG = "ModelHeader";
    /**
     * 构造http请求头
     *
     * @param deviceInfoBundle 设备数据bundle
     * @param modelRequestBundle 模型请求数据bundle
     * @param authToken 长token
     * @return http请求头
     */
    public static Map<String, String> getModelHeader(Bundle deviceInfoBundle, Bundle modelRequestBundle,
                                                     String authToken) {
        // Null or empty input returns the immutable empty map, which carries no token header at
        // all.
        if (deviceInfoBundle == null || deviceInfoBundle.isEmpty()
                || modelRequestBundle == null || modelRequestBundle.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> headers = new HashMap<>();
        // 请求发送目标
        headers.put("receiver", "TTS");
        headers.put("deviceBrand", Build.BRAND);
        headers.put("sender", "APP");
        // sessionId and messageId are drawn separately, so they differ from each other and from
        // those of earlier calls.
        headers.put("sessionId", UUID.randomUUID().toString());
        headers.put("interactionId", "1");
        headers.put("messageId", UUID.randomUUID().toString());
        headers.put("locate", "CN");
        headers.put("app-version", "10-0");
        headers.put("EMUI-version", "11-0");
        headers.put("content-type", "multipart/form-data; boundary=hivoice-boundary");
        // Unlike the other device fields, a missing deviceModel falls back to this device's model
        // instead of "".
        headers.put("deviceModel", deviceInfoBundle.getString("deviceModel", Build.MODEL));
        headers.put("deviceId", deviceInfoBundle.getString("deviceId", ""));
        // A missing deviceType is sent as "0".
        headers.put("deviceType", String.valueOf(deviceInfoBundle.getInt("deviceType")));
        headers.put("deviceCategory", deviceInfoBundle.getString("deviceCategory", ""));
        headers.put("appName", deviceInfoBundle.getString("appName", ""));
        headers.put("appVersion", deviceInfoBundle.getString("appVersion", ""));
        String locale = deviceInfoBundle.getString("language", "");
        int person = deviceInfoBundle.getInt("speaker", 0);
        // Request values win over device values. With device language "zh" and no language in the
        // request, "zh" is sent; if both lack it, "" is sent. Speaker follows the same rule, with
        // 0 as the last fallback.
        headers.put("language", modelRequestBundle.getString("language", locale));
        headers.put("person", String.valueOf(modelRequestBundle.getInt("speaker", person)));
        headers.put("messageName", modelRequestBundle.getString("messageName", ""));
        // The token goes in a header named "token", prefixed with "Bearer ".
        headers.put("token", "Bearer " + authToken);
        if (modelRequestBundle.containsKey("modelId")) {
            headers.put("modelId", modelRequestBundle.getString("modelId", ""));
        }

        if (modelRequestBundle.containsKey("requestType")) {
            headers.put("requestType", modelRequestBundle.getString("requestType", ""));
        }

        if (modelRequestBundle.containsKey("extensionRequestHeader")) {
            Map<String, String> headerFromExtensionHeader = getExtensionHeader(modelRequestBundle.getString(
                "extensionRequestHeader"));
            // Merged last, so an extension key equal to a built-in name such as "locate" replaces
            // that value.
            headers.putAll(headerFromExtensionHeader);
        }
        return headers;
    }

    /**
     * Parses a JSON object string into header pairs, skipping empty keys and reading each value
     * with getString. Any parse error discards the whole object and returns an immutable empty
     * map, so no extension header is added rather than a partial set.
     */
    private static Map<String, String> getExtensionHeader(String extensionHeader) {
        Map<String, String> headerFromExtensionHeader = new HashMap<>();
        try {
            JSONObject object = new JSONObject(extensionHeader);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    headerFromExtensionHeader.put(key, object.getString(key));
                }
            }
        } catch (JSONException e) {
            TLog.e(TAG, "getExtensionHeader json parse extensionRequestHeader exception: " + e.getMessage());
            return Collections.emptyMap();
        }
        return headerFromExtensionHeader;
    }

    // 私有化构造方法，防止子类继承或外部实例化
    private ModelHeader() {

    }
}

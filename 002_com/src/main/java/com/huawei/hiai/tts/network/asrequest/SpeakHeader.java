/*
 * Builds HTTP header maps for text-to-audio requests, as a stateless static helper.
 * getText2AudioHeader combines fixed protocol values, device and app fields from a base-info
 * Bundle, and per-request fields from a request Bundle whose values take priority. It then
 * overlays extra headers decoded by getExtensionHeader from a JSON string. getText2AudioHeaderV1
 * builds a smaller set with different names, using only the base-info Bundle and Build fields.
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
 * the class defines SpeakHeader
 */
public class SpeakHeader {
    private static final String TAG = "SpeakHeader";

    private SpeakHeader() {
    }

    /**
     * Turns a JSON object string into a header map and keeps only non-empty keys.
     * JSONObject.getString coerces non-string values to text, so {"a":1} gives a="1". Any
     * JSONException, whether from parsing or from reading a value, throws away the entries already
     * collected and returns an empty map.
     */
    private static Map<String, String> getExtensionHeader(String extensionRequestHeader) {
        Map<String, String> extensionHeaderMap = new HashMap<>();
        try {
            JSONObject extensionHeaderObj = new JSONObject(extensionRequestHeader);
            Iterator<String> it = extensionHeaderObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!TextUtils.isEmpty(key)) {
                    String value = extensionHeaderObj.getString(key);
                    extensionHeaderMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            TLog.e(TAG, "getExtensionHeader json parse extensionRequestHeader exception: " + e.getMessage());
            return Collections.emptyMap();
        }
        return extensionHeaderMap;
    }

    /**
     * Get text2audio header for http post request.
     *
     * @param baseInfoBundle base info bundle.
     * @param requestAsRequestBundle request bundle.
     * @param token access token.
     * @return http header map.
     */
    public static Map<String, String> getText2AudioHeader(
        Bundle baseInfoBundle, Bundle requestAsRequestBundle, String token) {
        // If either bundle is null or empty, the method returns an empty immutable map rather than
        // a partial header set.
        if (baseInfoBundle == null ||
            baseInfoBundle.isEmpty() ||
            requestAsRequestBundle == null ||
            requestAsRequestBundle.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("receiver", "TTS");
        headerMap.put("deviceBrand", Build.BRAND);
        headerMap.put("sender", "APP");
        // sessionId and messageId are new random UUIDs on every call, so no two requests share
        // them.
        headerMap.put("sessionId", UUID.randomUUID().toString());
        headerMap.put("interactionId", "1");
        headerMap.put("messageId", UUID.randomUUID().toString());
        headerMap.put("locate", "CN");
        headerMap.put("app-version", "10-0");
        headerMap.put("EMUI-version", "11-0");
        headerMap.put("content-type", "multipart/form-data; boundary=hivoice-boundary");
        headerMap.put("deviceModel", baseInfoBundle.getString("deviceName", Build.MODEL));
        headerMap.put("deviceId", baseInfoBundle.getString("deviceId", ""));
        headerMap.put("deviceType", String.valueOf(baseInfoBundle.getInt("deviceType")));
        headerMap.put("deviceCategory", baseInfoBundle.getString("deviceCategory", "phone"));
        headerMap.put("appName", baseInfoBundle.getString("appName", ""));
        headerMap.put("appVersion", baseInfoBundle.getString("appVersion", ""));
        // The request bundle wins over the base bundle. language comes from the request's
        // "language", else the base's, else empty. person is read the same way from "speaker",
        // with 0 as the last fallback, so no speaker anywhere gives "0".
        headerMap.put("language", requestAsRequestBundle.getString("language", baseInfoBundle.getString("language", "")));
        headerMap.put("person", String.valueOf(requestAsRequestBundle.getInt("speaker", baseInfoBundle.getInt("speaker", 0))));
        headerMap.put("messageName", "startTTS");
        // String concatenation turns a null token into "Bearer null" rather than failing.
        headerMap.put("token", "Bearer " + token);
        if (requestAsRequestBundle.containsKey("requestType")) {
            String value = requestAsRequestBundle.getString("requestType", "");
            headerMap.put("requestType", value);
        }
        // Extension headers are merged last, so any key they share with the entries above replaces
        // that entry. For example, an extension {"locate":"US"} overrides the fixed "CN".
        if (requestAsRequestBundle.containsKey("extensionRequestHeader")) {
            String extensionRequestHeader = requestAsRequestBundle.getString("extensionRequestHeader");
            headerMap.putAll(getExtensionHeader(extensionRequestHeader));
        }
        return headerMap;
    }

    public static Map<String, String> getText2AudioHeaderV1(Bundle baseInfoBundle) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("app-ver", "");
        headerMap.put("dev-id", baseInfoBundle.getString("deviceId", ""));
        headerMap.put("dev-name", Build.MODEL);
        headerMap.put("os-ver", Build.VERSION.RELEASE);
        headerMap.put("rom-ver", Build.DISPLAY);
        headerMap.put("dev-type", String.valueOf(baseInfoBundle.getInt("deviceType")));
        // Unlike the main builder, a missing language here becomes "0", and deviceType falls back
        // to 0 from getInt.
        headerMap.put("language-type", baseInfoBundle.getString("language", "0"));
        return headerMap;
    }
}

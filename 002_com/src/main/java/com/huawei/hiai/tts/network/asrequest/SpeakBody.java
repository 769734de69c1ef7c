/*
 * Builds JSON request bodies for cloud text-to-speech. getText2AudioBody assembles a one-item
 * "contexts" array describing the device, a one-item "events" array carrying the text and voice
 * settings, and a "session" object parsed from a string. getText2AudioBodyV1 builds a flat object
 * that also carries a token. Both map speed and pitch levels to 10 × level + 50, and pass volume
 * through addVolume, which turns level 11 into 140 and scales other levels by 13.3, rounded up.
 */
package com.huawei.hiai.tts.network.asrequest;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.tts.utils.TLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端TtsRequest请求消息体Body构建类
 *
 */

public class SpeakBody {
    private static final String TAG = "SpeakBody";

    /**
     * Speed 5, the default, becomes 5 × 10 + 50 = 100; pitch uses the same numbers.
     */
    private static final int SPEED_MULTIPLY_BASE = 10;
    private static final int SPEED_ADD_BASE = 50;
    private static final int PITCH_MULTIPLY_BASE = 10;
    private static final int PITCH_ADD_BASE = 50;
    /**
     * Volume level 5 becomes ceil(13.3 × 5) = ceil(66.5) = 67.
     */
    private static final double VOLUME_MULTIPLY_BASE = 13.3;

    /**
     * Fixed result for volume level 11, the default; the scaling rule would otherwise give
     * ceil(146.3) = 147.
     */
    private static final int HW_VOLUME_SPECIAL_VALUE = 140;

    /**
     * 构造文本合成请求的Body
     *
     * @param deviceData 设备基本信息
     * @param data 需要合成的文本信息
     * @return http请求body
     */
    public static String getText2AudioBody(Bundle deviceData, Bundle data) {
        JSONObject requestBodyObject = new JSONObject();
        // Fields are added in order, so if buildSession throws because the session string is not a
        // JSON object, the error is only logged and the body still goes out with contexts and
        // events but no session.
        try {
            requestBodyObject.put("contexts", buildContext(deviceData));
            requestBodyObject.put("events", buildEvents(deviceData, data));
            requestBodyObject.put("session", buildSession(data));
        } catch (JSONException e) {
            TLog.e(TAG, "getRequestBody failed with JSONException: " + e.getMessage());
        }
        return requestBodyObject.toString();
    }

    /**
     * 构造v1版本正式接口请求Body
     *
     * @param data 合成数据
     * @param token 身份标识
     * @return 正式接口请求body
     */
    public static String getText2AudioBodyV1(Bundle data, String token) {
        Map<String, Object> params = new HashMap<>();
        // Every V1 field, including deviceId and deviceType, comes from the data Bundle, whereas
        // getText2AudioBody takes those from the device Bundle.
        params.put("token", token);
        params.put("text", data.getString("textContent", ""));
        params.put("device_id", data.getString("deviceId", ""));
        params.put("request_id", data.getString("utteranceId", ""));
        params.put("device_type", data.getInt("deviceType", 0));
        params.put("person", data.getInt("speaker", 0));
        // The default language here is "0", not the "zh" used by buildEvents.
        params.put("language", data.getString("language", "0"));
        params.put("speed", data.getInt("speed", 5) * SPEED_MULTIPLY_BASE + SPEED_ADD_BASE);
        int volume = data.getInt("volume", 11);
        // Level 11 is matched here and again inside addVolume, so the result is 140 either way.
        params.put("volume", volume == 11 ? HW_VOLUME_SPECIAL_VALUE : addVolume(volume));
        params.put("pitch", data.getInt("pitch", 5) * PITCH_MULTIPLY_BASE + PITCH_ADD_BASE);
        return new JSONObject(params).toString();
    }

    /**
     * 构造context的JSONArray
     *
     * @param deviceData 参数
     * @return contexts的JSONArray
     * @throws JSONException 组装json异常
     */
    private static JSONArray buildContext(Bundle deviceData) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("namespace", "System");
        header.put("name", "Device");

        JSONObject payload = new JSONObject();
        // Without device data the payload holds only osType and sysVersion; with it, deviceName
        // falls back to this device's model and TTSVersion is read from appVersion.
        if (deviceData != null) {
            payload.put("osVersion", deviceData.getString("osVersion", ""));
            payload.put("romVersion", deviceData.getString("romVersion", ""));
            payload.put("deviceName",
                    deviceData.getString("deviceName", Build.MODEL));
            payload.put("deviceType", deviceData.getInt("deviceType"));
            payload.put("TTSVersion", deviceData.getString("appVersion", ""));
        }
        payload.put("osType", "android");
        // The SDK level of the running device, as a string.
        payload.put("sysVersion", Build.VERSION.SDK);

        JSONObject contextItem = new JSONObject();
        contextItem.put("header", header);
        contextItem.put("payload", payload);

        return new JSONArray().put(contextItem);
    }

    /**
     * 构造events的JSONArray
     *
     * @param deviceData 参数
     * @param data 合成参数
     * @return events的JSONArray
     * @throws JSONException 组装json异常
     */
    private static JSONArray buildEvents(Bundle deviceData, Bundle data) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("namespace", "TTS");
        header.put("name", "dospeak");

        JSONObject payload = new JSONObject();
        int defaultSpeaker = 0;
        String defaultLanguage = "";
        // The device Bundle supplies defaults that the data Bundle may override. With no device
        // data, the defaults are speaker 0 and language ""; with device data that lacks a
        // language, the default is "zh".
        if (deviceData != null) {
            defaultSpeaker = deviceData.getInt("speaker", 0);
            defaultLanguage = deviceData.getString("language", "zh");
            payload.put("device_id", deviceData.getString("deviceId", ""));
            payload.put("device_type", deviceData.getInt("deviceType", 0));
        }
        // With no data, the payload holds only the device fields and no text.
        if (data != null) {
            String style = data.getString("style");
            // style不为空时才写入style字段
            if (style != null && !TextUtils.isEmpty(style.trim())) {
                payload.put("style", style);
            }
            // Sent on every request with data, with supportV3 set to true.
            payload.put("support_features", addSupportFeatures());
            // Left out unless the key is present; a value that is not a boolean would be sent as
            // false.
            if (data.containsKey("supportNewSampleRate")) {
                payload.put("support_new_sample_rate",
                        data.getBoolean("supportNewSampleRate"));
            }
            payload.put("text", data.getString("textContent", ""));
            payload.put("request_id", data.getString("utteranceId", ""));
            payload.put("person", data.getInt("speaker", defaultSpeaker));
            // Included only when set, as a number.
            if (data.containsKey("secondSpeaker")) {
                payload.put("second_speaker", data.getInt("secondSpeaker"));
            }
            payload.put("language", data.getString("language", defaultLanguage));
            payload.put("textType", data.getString("textType", "text"));
            payload.put("synthesisMode",
                    data.getInt("synthesisMode", 0));
            // Compression rate defaults to 24, text type to "text" and synthesis mode to 0.
            payload.put("compress_rate",
                    data.getInt("compressRate", 24));
            payload.put("speed", data.getInt("speed", 5) * SPEED_MULTIPLY_BASE + SPEED_ADD_BASE);
            payload.put("volume", addVolume(data.getInt("volume", 11)));
            payload.put("pitch", data.getInt("pitch", 5) * PITCH_MULTIPLY_BASE + PITCH_ADD_BASE);
        }

        JSONObject eventItem = new JSONObject();
        eventItem.put("header", header);
        eventItem.put("payload", payload);

        return new JSONArray().put(eventItem);
    }

    private static JSONObject addSupportFeatures() {
        Map<String, Object> params = new HashMap<>();
        params.put("supportV3", true);
        return new JSONObject(params);
    }

    /**
     * Example: level 10 gives 13.3 × 10 = 133, and level 0 gives 0. The decimal multiplication
     * keeps such products exact before Math.ceil rounds any fraction up.
     */
    private static int addVolume(int volume) {
        int ret;
        if (volume == 11) {
            ret = HW_VOLUME_SPECIAL_VALUE;
        } else {

            ret = (int) Math.ceil(BigDecimal.valueOf(VOLUME_MULTIPLY_BASE)
                    .multiply(BigDecimal.valueOf(volume)).doubleValue());
        }
        return ret;
    }

    /**
     * 构造session
     *
     * @param data 合成内容
     * @return session信息
     * @throws JSONException session字符串转json异常
     */
    private static JSONObject buildSession(Bundle data) throws JSONException {
        // A missing or empty "session" value yields an empty object; any other value must parse as
        // a JSON object, or a JSONException reaches the caller.
        String sessionStr = "";
        if (data != null) {
            sessionStr = data.getString("session");
        }
        if (TextUtils.isEmpty(sessionStr)) {
            return new JSONObject();
        }
        return new JSONObject(sessionStr);
    }

    // 私有化构造方法，防止子类继承或外部实例化
    private SpeakBody() {

    }
}

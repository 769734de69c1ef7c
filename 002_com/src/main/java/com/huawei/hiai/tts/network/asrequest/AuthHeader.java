/*
 * Builds HTTP header maps for token requests. getAuthHeader gives a fixed set of routing values, a
 * fresh session ID and four fields copied from a device-info Bundle. getAuthHeaderV1 builds
 * JSON-request headers from a device ID, a device type and the running device's build properties.
 * Both return new mutable maps, except on rejected input, where getAuthHeader returns the shared
 * empty map.
 */
package com.huawei.hiai.tts.network.asrequest;

import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 获取AuthorizationToken的请求头构造类
 */
public class AuthHeader {

    /**
     * 构造http请求头
     *
     * @param deviceInfoBundle 设备相关数据Bundle
     * @param encryptRequestBundle 请求数据bundle
     * @return  http请求头
     */
    public static Map<String, String> getAuthHeader(Bundle deviceInfoBundle, Bundle encryptRequestBundle) {
        // If either Bundle is null or empty, the result is the immutable Collections.emptyMap(),
        // so a caller that adds entries to it gets an UnsupportedOperationException.
        if (deviceInfoBundle == null || deviceInfoBundle.isEmpty()
                || encryptRequestBundle == null || encryptRequestBundle.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("messageName", "generateToken");
        headers.put("receiver", "TTS");
        headers.put("sender", "APP");
        // Each call draws a new random UUID, so every token request gets its own sessionId.
        headers.put("sessionId", UUID.randomUUID().toString());
        headers.put("interactionId", "1");
        headers.put("locate", "CN");
        headers.put("EMUI-version", "11-0");
        headers.put("content-type", "multipart/form-data; boundary=hivoice-boundary");
        // Missing device fields become empty strings rather than being left out, so all four keys
        // are present in any non-empty result.
        headers.put("deviceId", deviceInfoBundle.getString("deviceId", ""));
        headers.put("deviceCategory", deviceInfoBundle.getString("deviceCategory", ""));
        headers.put("appName", deviceInfoBundle.getString("appName", ""));
        headers.put("appVersion", deviceInfoBundle.getString("appVersion", ""));
        return headers;
    }

    /**
     * v1官方接口请求头
     *
     * @param deviceId 设备ID
     * @param deviceType 设备类型
     * @return http请求头v1
     */
    public static Map<String, String> getAuthHeaderV1(String deviceId, int deviceType) {
        Map<String, String> headers = new HashMap<>();
        headers.put("cache-control", "no-cache");
        headers.put("content-type", "application/json");
        headers.put("app-ver", "");
        headers.put("app_ver", "");
        // The device ID and the empty app version are each sent under both a hyphenated and an
        // underscored key.
        headers.put("dev-id", deviceId);
        headers.put("dev_id", deviceId);
        // Model, OS release and build display string come from the device running the code, not
        // from any argument.
        headers.put("dev-name", Build.MODEL);
        headers.put("os-ver", Build.VERSION.RELEASE);
        headers.put("rom-ver", Build.DISPLAY);
        headers.put("dev-type", String.valueOf(deviceType));
        return headers;
    }

    // 私有化构造方法，防止子类继承或外部实例化
    private AuthHeader() {

    }
}

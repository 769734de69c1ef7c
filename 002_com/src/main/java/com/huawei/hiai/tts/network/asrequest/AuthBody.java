package com.huawei.hiai.tts.network.asrequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向第三方服务器申请AuthorizationToken的请求body体构造类
 */
public class AuthBody {
    /**
     * 构造请求体
     *
     * @param accessKey 申请token时的AccessKey
     * @param secretKey 申请token时的SecretKey
     * @return http请求的body
     */
    public static String getAuthBody(String accessKey, String secretKey) {
        // Keys are the short names "ak" and "sk", not the parameter names. A HashMap is used, so
        // key order in the JSON is not fixed.
        Map<String, String> map = new HashMap<>();
        map.put("ak", accessKey);
        map.put("sk", secretKey);
        return new JSONObject(map).toString();
    }

    /**
     * 构造请求体V1
     *
     * @param accessKey 申请token时的AccessKey
     * @param secretKey 申请token时的SecretKey
     * @param deviceId 设备ID
     * @param requestId 请求ID
     * @param person 发音人
     * @return http请求的body
     */
    public static String getAuthBodyV1(String accessKey, String secretKey,
                                       String deviceId, String requestId, int person) {
        Map<String, String> map = new HashMap<>();
        map.put("ak", accessKey);
        map.put("sk", secretKey);
        map.put("device_id", deviceId);
        map.put("request_id", requestId);
        // Stored as a string, so person 3 is sent as "3" rather than the number 3.
        map.put("person", String.valueOf(person));
        return new JSONObject(map).toString();
    }

    // 私有化构造方法，防止子类继承或外部实例化
    private AuthBody() {

    }
}

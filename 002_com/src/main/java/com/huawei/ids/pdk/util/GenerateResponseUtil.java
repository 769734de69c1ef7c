package com.huawei.ids.pdk.util;

import com.huawei.ids.pdk.databean.cloud.CloudDataResponse;
import com.huawei.ids.pdk.operator.ICloudDataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a result to the caller's {@link ICloudDataCallback}.
 */
public class GenerateResponseUtil {
    private static final String TAG = "GenerateResponseUtil";

    private GenerateResponseUtil() {
    }

    /**
     * 返回预置结果
     *
     * @param callback 回调
     * @param response 结果
     */
    public static void dataServiceResponse(ICloudDataCallback callback, CloudDataResponse response) {
        callback.onResult(response.getRetCode(), response.getDescription());
    }

    /**
     * 返回云侧结果：回包的 retCode 与 description；回包无法解析时为访问服务器异常
     *
     * @param callback 回调
     * @param responseStr 云侧回包
     */
    public static void dataServiceResponse(ICloudDataCallback callback, String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            callback.onResult(response.getInt("retCode"), response.optString("description"));
        } catch (JSONException e) {
            IdsLog.e(TAG, "response is not valid json");
            dataServiceResponse(callback, CloudDataResponse.ACCESS_SERVER_EXCEPTION_RESPONSE);
        }
    }
}

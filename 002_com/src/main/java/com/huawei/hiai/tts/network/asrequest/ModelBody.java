/*
 * Builds the JSON body for voice-model requests from two Bundles. A fresh random reqId is always
 * written, and each optional field is copied only when its key exists in the request Bundle.
 * deviceId comes from the device Bundle. The public constants name both the Bundle keys read and
 * the JSON fields written, except that the user ID is read as "uId" and written as "uid".
 */
package com.huawei.hiai.tts.network.asrequest;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 *声音克隆请求adapter服务Body构造类
 */

public class ModelBody {
    /**
     * Apart from UID, which is only the output name, each constant is both the Bundle key read and
     * the JSON field written.
     */
    public static final String NAME = "name";
    public static final String TASKID = "taskId";
    public static final String GENDER = "gender";
    public static final String MODELID = "modelId";
    public static final String CORPUSGROUPNAME = "corpusGroupName";
    public static final String RANDOM = "randomId";
    public static final String UID = "uid";
    public static final String REQID = "reqId";
    public static final String APP_VERSION = "appVersion";
    public static final String PUSHTOKEN = "token";
    public static final String APP_ID = "appId";
    public static final String IS_EXPERIENCE_PLAN = "isExperiencePlan";
    public static final String NEWMODELNAME = "newModelName";
    public static final String ICON = "icon";

    /**
     * 构造请求体
     *
     * @param deviceInfoBundle 设备参数
     * @param requestBundle 请求信息
     * @return 请求body
     */
    public static String getModelBody(Bundle deviceInfoBundle, Bundle requestBundle) {
        // Both Bundles must be non-null; neither is checked before its first use.
        Map<String, Object> params = new HashMap<>();
        // Each call draws a new UUID, so resending the same request gives a different reqId.
        String reqId = UUID.randomUUID().toString();
        params.put(REQID, reqId);
        // 请求中的键为"uId"，写入body时为"uid"
        if (requestBundle.containsKey("uId")) {
            // A key present with a null value is written as "", because getString returns the
            // default in that case; a field therefore appears whenever its key exists.
            params.put(UID, requestBundle.getString("uId", ""));
        }
        if (requestBundle.containsKey(MODELID)) {
            params.put(MODELID, requestBundle.getString(MODELID, ""));
        }
        if (requestBundle.containsKey(CORPUSGROUPNAME)) {
            params.put(CORPUSGROUPNAME, requestBundle.getString(CORPUSGROUPNAME, ""));
        }
        if (requestBundle.containsKey(RANDOM)) {
            params.put(RANDOM, requestBundle.getString(RANDOM, ""));
        }
        if (requestBundle.containsKey(TASKID)) {
            params.put(TASKID, requestBundle.getString(TASKID, ""));
        }
        if (requestBundle.containsKey(NAME)) {
            params.put(NAME, requestBundle.getString(NAME, ""));
        }
        if (requestBundle.containsKey(GENDER)) {
            // Gender goes out as a JSON number; if the key holds a value that is not an int,
            // getInt yields 0.
            params.put(GENDER, requestBundle.getInt(GENDER));
        }

        if (requestBundle.containsKey(PUSHTOKEN)) {
            params.put(PUSHTOKEN, requestBundle.getString(PUSHTOKEN, ""));
        }

        if (requestBundle.containsKey(APP_VERSION)) {
            params.put(APP_VERSION, requestBundle.getString(APP_VERSION, ""));
        }

        if (requestBundle.containsKey(APP_ID)) {
            params.put(APP_ID, requestBundle.getString(APP_ID, ""));
        }

        if (requestBundle.containsKey(ICON)) {
            params.put(ICON, requestBundle.getString(ICON, ""));
        }

        if (requestBundle.containsKey(IS_EXPERIENCE_PLAN)) {
            // Likewise, a value that is not a boolean yields false, written as a JSON boolean.
            params.put(IS_EXPERIENCE_PLAN, requestBundle.getBoolean(IS_EXPERIENCE_PLAN));
        }

        if (deviceInfoBundle.containsKey("deviceId")) {
            params.put("deviceId", deviceInfoBundle.getString("deviceId", ""));
        }
        if (requestBundle.containsKey(NEWMODELNAME)) {
            params.put(NEWMODELNAME, requestBundle.getString(NEWMODELNAME, ""));
        }
        // Keys absent from the Bundles are left out of the body entirely, not sent as empty
        // values.
        return new JSONObject(params).toString();
    }

    // 私有化构造方法，防止子类继承或外部实例化
    private ModelBody() {

    }
}

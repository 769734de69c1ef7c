/*
 * Holds the header fields of a token-generation request, whose message name is fixed to
 * generateToken, and flattens them into a string map for HTTP headers. The session ID is a random
 * UUID drawn at construction and kept until setSessionId draws a new one. An Android Context can
 * be attached so getAppVersion can look up the version code of the package named by the app name.
 */
package com.huawei.kit.tts.sdk.cloud.unifiedaccess;

import android.content.Context;

import com.huawei.kit.tts.sdk.TTSCloudManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import utils.AppUtil;
import util.TtsLogger;

public class AuthHeader {
    private static final String TAG = "AuthHeader";

    private String mMessageName = "generateToken";

    private String mSender = "APP";

    private String mReceiver;

    private String mDeviceId;

    private String mSessionId = UUID.randomUUID().toString();

    private String mInteractionId = "1";

    private String mLocate = "CN";

    private String mAppVersion = "";

    private String mContentType = "multipart/form-data; boundary=hivoice-boundary";

    private String mAppName = "com.huawei.hiai";

    private String mDeviceCategory = "phone";

    private Context mContext = null;

    public Context getContext() {
        // Only logs when no context was attached; the null is still returned to the caller.
        if (mContext == null) {
            TtsLogger.e(TAG, "context is null");
        }
        return mContext;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("messageName", mMessageName);
        map.put("sender", mSender);
        map.put("receiver", mReceiver);
        map.put("deviceId", mDeviceId);
        map.put("sessionId", mSessionId);
        map.put("interactionId", mInteractionId);
        map.put("locate", mLocate);
        // The version comes from the shared static in TTSCloudManager, not from this instance's
        // own fields.
        map.put("appVersion", TTSCloudManager.mAppVersion);
        map.put("content-type", mContentType);
        map.put("appName", mAppName);
        map.put("appVersion", TTSCloudManager.mAppVersion);
        // Null only after setDeviceCategory(null), in which case the key is left out of the map.
        if (mDeviceCategory != null) {
            map.put("deviceCategory", mDeviceCategory);
        }
        return map;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return Integer.toString(AppUtil.getVersionCode(getContext(), getAppName()));
    }

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getReceiver() {
        return mReceiver;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setDeviceCategory(String deviceCategory) {
        mDeviceCategory = deviceCategory;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setReceiver(String receiver) {
        this.mReceiver = receiver;
    }

    /**
     * Call between requests to give each its own session ID; toMap reads whatever value is current
     * at that time.
     */
    public void setSessionId() {
        mSessionId = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return "AuthHeader{" + "mSessionId='" + mSessionId + '\'' + ", mAppName= " + mAppName + '}';
    }
}

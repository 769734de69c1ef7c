/*
 * Holds the header fields for one access-layer request and flattens them into a string map for
 * HTTP headers. setAccessHeaderParameter copies values from an AccessInfo. It keeps the built-in
 * defaults for sender and app name when the source leaves them empty, and for device model it
 * falls back to the platform model. toMap then emits the fixed fields plus whichever optional ones
 * were set. The session and message IDs are random UUIDs drawn once per instance, so every map
 * from the same object carries the same pair. The content-type value names the boundary
 * hivoice-boundary, the same boundary AuthUtil uses when it builds multipart bodies.
 */
package com.huawei.kit.tts.sdk.cloud.unifiedaccess;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.kit.tts.sdk.TTSCloudManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import util.TtsLogger;

public class AccessHeader {
    private static final String TAG = AccessHeader.class.getSimpleName();

    private String appName;

    private String deviceCategory;

    private String mMessageName;

    /**
     * Kept unless the AccessInfo passed to setAccessHeaderParameter supplies a non-empty sender.
     */
    private String mSender = "APP";

    private String mReceiver;

    private String mDeviceId = "demo";

    private String mDeviceModel = "deviceModel";

    /**
     * Prefix for the bearer token; setToken appends to the current value rather than replacing it.
     */
    private String mToken = "Bearer ";

    private String mSessionId = UUID.randomUUID().toString();

    private String mInteractionId = "1";

    private String mMessageId = UUID.randomUUID().toString();

    private String mLocate = "CN";

    private String mAppVersion = "10-0";

    private String mEmuiVersion = "11-0";

    private String mContentType = "multipart/form-data; boundary=hivoice-boundary";

    /**
     * Boxed so toMap can leave the key out while it is null, but setAccessHeaderParameter always
     * sets it, because AccessInfo stores it as a primitive int that defaults to 0.
     */
    private Integer deviceType;

    private String mLanguage;

    /**
     * Same as deviceType: boxed for the null check in toMap, yet always filled once
     * setAccessHeaderParameter has run.
     */
    private Integer person;

    private String mRequestType;

    private Map<String, String> mExtensionHeader;

    /**
     * When accessInfo is null it only logs, and every field keeps its default. Receiver, message
     * name, device ID, language and request type are copied even when null, and a null language or
     * request type is then left out of toMap. Device category, sender and app name are copied only
     * when non-empty.
     */
    public void setAccessHeaderParameter(AccessInfo accessInfo) {
        if (accessInfo == null) {
            TtsLogger.e(TAG, "AccessInfo invalid");
            return;
        }
        setReceiver(accessInfo.getReceiver());
        setMessageName(accessInfo.getMessageName());
        setDeviceId(accessInfo.getDeviceId());
        setDeviceType(accessInfo.getDeviceType());
        setLanguage(accessInfo.getLanguage());
        setPerson(accessInfo.getPerson());
        setToken(accessInfo.getToken());
        if (!TextUtils.isEmpty(accessInfo.getDeviceCategory())) {
            setDeviceCategory(accessInfo.getDeviceCategory());
            Log.i(TAG, "setDeviceCategory: accessInfo.getDeviceCategory() =" + accessInfo.getDeviceCategory());
        }
        if (!TextUtils.isEmpty(accessInfo.getSender())) {
            setSender(accessInfo.getSender());
        }
        if (!TextUtils.isEmpty(accessInfo.getDeviceModel())) {
            setDeviceModel(accessInfo.getDeviceModel());
            Log.i(TAG, "setDeviceModel: accessInfo.getDeviceModel() =" + accessInfo.getDeviceModel());
        } else {
            // With no model supplied, the platform's Build.MODEL replaces the placeholder default
            // rather than sending it.
            String deviceModel = Build.MODEL;
            setDeviceModel(deviceModel);
            Log.i(TAG, "setDeviceModel: android.os.Build.MODEL =" + deviceModel);
        }
        if (!TextUtils.isEmpty(accessInfo.getAppName())) {
            setAppName(accessInfo.getAppName());
        }
        setRequestType(accessInfo.getRequestType());
        setExtensionHeader(accessInfo.getExtensionHeader());
    }

    /**
     * Builds a new map on each call, so callers may change the result without touching this
     * object.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("messageName", mMessageName);
        map.put("sender", mSender);
        map.put("receiver", mReceiver);
        map.put("deviceId", mDeviceId);
        map.put("deviceModel", mDeviceModel);
        map.put("token", mToken);
        map.put("sessionId", mSessionId);
        map.put("interactionId", mInteractionId);
        map.put("messageId", mMessageId);
        map.put("locate", mLocate);
        map.put("app-version", mAppVersion);
        map.put("appVersion", TTSCloudManager.mAppVersion);
        map.put("EMUI-version", mEmuiVersion);
        map.put("content-type", mContentType);
        // Read from the platform on every call rather than stored in a field.
        map.put("deviceBrand", Build.BRAND);
        if (deviceCategory != null) {
            map.put("deviceCategory", deviceCategory);
        }
        if (appName != null) {
            map.put("appName", appName);
        }
        if (deviceType != null) {
            map.put("deviceType", deviceType.toString());
        }
        if (mLanguage != null) {
            map.put("language", mLanguage);
        }
        if (person != null) {
            map.put("person", person.toString());
        }
        if (mRequestType != null) {
            map.put("requestType", mRequestType);
        }
        // Extension entries are put last, so one whose key matches a built-in header such as
        // sender overwrites it. Entries with a null or empty key or value are skipped.
        if (mExtensionHeader != null && !mExtensionHeader.isEmpty()) {
            for (Map.Entry<String, String> entry : mExtensionHeader.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public String getMessageName() {
        return mMessageName;
    }

    public String getToken() {
        return mToken;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setExtensionHeader(Map<String, String> mExtensionHeader) {
        this.mExtensionHeader = mExtensionHeader;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setMessageName(String messageName) {
        mMessageName = messageName;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public void setReceiver(String receiver) {
        mReceiver = receiver;
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    /**
     * Example: from the default prefix, setToken("abc") leaves "Bearer abc"; a second call would
     * append to that result again.
     */
    public void setToken(String token) {
        mToken = mToken + token;
    }
}

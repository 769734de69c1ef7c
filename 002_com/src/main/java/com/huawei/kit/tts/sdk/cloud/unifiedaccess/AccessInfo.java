package com.huawei.kit.tts.sdk.cloud.unifiedaccess;

import android.text.TextUtils;

import java.util.Map;

import util.TtsLogger;

/**
 * Parameters a caller supplies for one access-layer request. They are copied into AccessHeader
 * through setAccessHeaderParameter.
 */
public class AccessInfo {
    private static final String TAG = AccessInfo.class.getSimpleName();

    /**
     * The receiver of a message, which is mandatory in the access layer.
     */
    private String mReceiver;

    /**
     * The message identifier, which is mandatory in the access layer.
     */
    private String mMessageName;

    /**
     * The device ID, which is mandatory in the access layer.
     */
    private String mDeviceId;

    /**
     * The sender of a message, which is optional in the access layer.
     */
    private String mSender;

    /**
     * The device model, which is optional in the access layer.
     */
    private String mDeviceModel;

    /**
     * The URL of the access layer.
     */
    private String mUrl;

    /**
     * The token is used to authenticate the client in the access layer.
     */
    private String mToken;

    /**
     * The HTTP body of the request format in the access layer.
     */
    private String mJsonBody;

    /**
     * The unique identifier of the application to be called in the access layer.
     */
    private String mAppName;

    /**
     * The information of the server environment to be accessed in the access layer.
     */
    private String mEnvironment;

    /**
     * The type of terminal.
     */
    private int mDeviceType;

    /**
     * The device category.
     */
    private String mDeviceCategory;

    /**
     * The language of the device.
     */
    private String mLanguage;

    /**
     * The person value sent in the request header.
     */
    private int mPerson;

    /**
     * The request type.
     */
    private String mRequestType;

    /**
     * The extension header field.
     */
    private Map<String, String> mExtensionHeader;

    /**
     * Checks the mandatory fields in order and stops at the first failure, logging which one it
     * was. Receiver, message name, device ID and URL only need to be non-null, so empty strings
     * pass. The token must be non-null and non-empty. Optional fields are not checked.
     */
    public boolean checkRequiredParameter() {
        if (getReceiver() == null) {
            TtsLogger.e(TAG, "receiver parameter is empty");
            return false;
        }
        if (getMessageName() == null) {
            TtsLogger.e(TAG, "message name parameter is empty");
            return false;
        }
        if (getDeviceId() == null) {
            TtsLogger.e(TAG, "device ID parameter is empty");
            return false;
        }
        if (getUrl() == null) {
            TtsLogger.e(TAG, "URL parameter is empty");
            return false;
        }
        if (TextUtils.isEmpty(getToken())) {
            TtsLogger.e(TAG, "AccessToken is empty");
            return false;
        }
        return true;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    /**
     * Defaults to 0 when never set, and 0 is still sent as deviceType in the header.
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    public Map<String, String> getExtensionHeader() {
        return mExtensionHeader;
    }

    public String getJsonBody() {
        return mJsonBody;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getMessageName() {
        return mMessageName;
    }

    /**
     * Defaults to 0 when never set, and 0 is still sent as person in the header.
     */
    public int getPerson() {
        return mPerson;
    }

    public String getReceiver() {
        return mReceiver;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public String getSender() {
        return mSender;
    }

    public String getToken() {
        return mToken;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    /**
     * Stores the value that getJsonBody returns.
     */
    public void setBody(String mJsonBody) {
        this.mJsonBody = mJsonBody;
    }

    public void setDeviceCategory(String mDeviceCategory) {
        this.mDeviceCategory = mDeviceCategory;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public void setDeviceModel(String mDeviceModel) {
        this.mDeviceModel = mDeviceModel;
    }

    public void setDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public void setEnvironment(String mEnvironment) {
        this.mEnvironment = mEnvironment;
    }

    /**
     * Keeps the caller's map itself. Later changes to that map show up in headers built from it.
     */
    public void setExtensionHeader(Map<String, String> mExtensionHeader) {
        this.mExtensionHeader = mExtensionHeader;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public void setMessageName(String mMessageName) {
        this.mMessageName = mMessageName;
    }

    public void setPerson(int mPerson) {
        this.mPerson = mPerson;
    }

    public void setReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    public void setRequestType(String mRequestType) {
        this.mRequestType = mRequestType;
    }

    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}

/*
 * Holds the identity fields shared by cloud requests (device ID, sender, receiver, locale, app
 * version, language, app name, device category, GRS service key, AK/SK and an extra header map).
 * It is filled by setters, by the nested Builder, or by a subclass through the protected
 * constructor. setToAuthHead copies the header-bound fields into a caller's map. checkParaIsValid
 * separately checks device ID, AK and SK, which setToAuthHead does not write. getGrsServiceKey
 * fills in a default on first read.
 */
package com.huawei.hiai.cloudpdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;

import java.util.Map;

public class AuthInfo {
    public static final String DEFAULT_APP_VERSION = "11-1";

    public static final String DEFAULT_LOCATE = "CN";

    public static final String DEFAULT_SENDER = "pdk";

    private static final String TAG = "AuthInfo";

    /**
     * Extension maps with more entries than this are ignored by both the setter and the builder.
     */
    protected static final int HEAD_MAP_SIZE_MAX = 100;

    private String mSender = DEFAULT_SENDER;

    /**
     * Protected so AccessInfo can read and write it directly. Here it is exposed as the service
     * name.
     */
    protected String mReceiver;

    private String mDeviceId;

    private String mLocate = DEFAULT_LOCATE;

    private String mAppVersion = DEFAULT_APP_VERSION;

    private String mLanguage;

    private String mAppName;

    private String mDeviceCategory;

    private String mGrsServiceKey;

    private String mAk;

    private String mSk;

    private Map<String, String> mExtensionHeadMap;

    /**
     * Used by subclasses such as AccessInfo, which start from the field defaults above.
     */
    protected AuthInfo() {

    }

    /**
     * A null or empty key is replaced once, based on ProductTypeUtil.isHomeVision(), and stored.
     * Later calls return the stored value without checking again.
     */
    public String getGrsServiceKey() {
        if (TextUtils.isEmpty(mGrsServiceKey)) {
            mGrsServiceKey = ProductTypeUtil.isHomeVision()
                ? "ROOTMASTERTV" : "ROOT";
        }
        return mGrsServiceKey;
    }

    /**
     * The parameter shadows the field, hence this. on the assignment. A null map or one with more
     * than 100 entries is ignored and the earlier map is kept.
     */
    public void setExtensionHeadMap(Map<String, String> mExtensionHeadMap) {
        if (mExtensionHeadMap == null || mExtensionHeadMap.size() > HEAD_MAP_SIZE_MAX) {
            return;
        }
        this.mExtensionHeadMap = mExtensionHeadMap;
    }

    /**
     * A null builder leaves the field defaults. A non-null builder copies its values as they are,
     * including a null it was given.
     */
    private AuthInfo(Builder builder) {
        if (builder != null) {
            mReceiver = builder.mReceiver;
            this.mDeviceId = builder.mDeviceId;
            this.mSender = builder.mSender;
            this.mLocate = builder.mLocate;
            this.mAppVersion = builder.mAppVersion;
            this.mLanguage = builder.mLanguage;
            this.mAppName = builder.mAppName;
            this.mDeviceCategory = builder.mDeviceCategory;
            this.mGrsServiceKey = builder.mGrsServiceKey;
            this.mAk = builder.mAk;
            this.mSk = builder.mSk;
            this.mExtensionHeadMap = builder.mExtensionHeadMap;
        }
    }

    /**
     * Only device ID, SK and AK must be non-empty. Receiver and the other fields are not checked
     * here.
     */
    public boolean checkParaIsValid() {
        return !TextUtils.isEmpty(mDeviceId) && !TextUtils.isEmpty(mSk) && !TextUtils.isEmpty(mAk);
    }

    public String getAk() {
        return mAk;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Map<String, String> getExtensionHeadMap() {
        return mExtensionHeadMap;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLocate() {
        return mLocate;
    }

    public String getSender() {
        return mSender;
    }

    public String getServiceName() {
        return mReceiver;
    }

    public String getSk() {
        return mSk;
    }

    public void setAk(String ak) {
        mAk = ak;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setDeviceCategory(String deviceCategory) {
        mDeviceCategory = deviceCategory;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setGrsServiceKey(String grsServiceKey) {
        mGrsServiceKey = grsServiceKey;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLocate(String locate) {
        mLocate = locate;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public void setServiceName(String serviceName) {
        mReceiver = serviceName;
    }

    public void setSk(String sk) {
        mSk = sk;
    }

    /**
     * Returns false without touching the map when the map is null or the device ID is null or
     * empty. The optional fields below are skipped only when null, so an empty string is still
     * written. AK, SK and the GRS key are never put into the map.
     */
    boolean setToAuthHead(final Map<String, String> pdkAuthHead) {
        if (pdkAuthHead == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }
        if (TextUtils.isEmpty(mDeviceId)) {
            HiAILog.e(TAG, "device error");
            return false;
        }
        pdkAuthHead.put("deviceId", mDeviceId);

        if (mSender != null) {
            pdkAuthHead.put("sender", mSender);
        }
        if (mReceiver != null) {
            pdkAuthHead.put("receiver", mReceiver);
        }
        if (mLocate != null) {
            pdkAuthHead.put("locate", mLocate);
        }

        if (mAppVersion != null) {
            pdkAuthHead.put("appVersion", mAppVersion);
        }
        if (mLanguage != null) {
            pdkAuthHead.put("language", mLanguage);
        }

        if (mAppName != null) {
            pdkAuthHead.put("appName", mAppName);
        }
        if (mDeviceCategory != null) {
            pdkAuthHead.put("deviceCategory", mDeviceCategory);
        }
        // Put last, so the extension entries replace standard keys of the same name. For example,
        // {"locate":"US"} overwrites "CN".
        if (mExtensionHeadMap != null && !mExtensionHeadMap.isEmpty()) {
            pdkAuthHead.putAll(mExtensionHeadMap);
        }
        return true;
    }

    /**
     * Starts from the same defaults as the outer class. Each setter returns this for chaining.
     */
    public static class Builder {
        private String mAppName;

        private String mAppVersion = DEFAULT_APP_VERSION;

        private String mDeviceCategory;

        private String mDeviceId;

        private String mGrsServiceKey;

        private String mLanguage;

        private String mLocate = DEFAULT_LOCATE;

        private String mSender = DEFAULT_SENDER;

        private String mReceiver;

        private String mAk;

        private String mSk;

        private Map<String, String> mExtensionHeadMap;

        public Builder setDeviceId(final String deviceId) {
            mDeviceId = deviceId;
            return this;
        }

        public Builder setSender(final String sender) {
            mSender = sender;
            return this;
        }

        public Builder setLanguage(final String language) {
            mLanguage = language;
            return this;
        }

        public Builder setGrsServiceKey(final String grsServiceKey) {
            mGrsServiceKey = grsServiceKey;
            return this;
        }

        public Builder setAppName(final String appName) {
            mAppName = appName;
            return this;
        }

        public Builder setAppVersion(final String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder setLocate(final String locate) {
            mLocate = locate;
            return this;
        }

        public Builder setDeviceCategory(final String deviceCategory) {
            mDeviceCategory = deviceCategory;
            return this;
        }

        public Builder setAk(final String ak) {
            mAk = ak;
            return this;
        }

        public Builder setSk(final String sk) {
            mSk = sk;
            return this;
        }

        /**
         * Same limit as the outer setter: null or more than 100 entries leaves the previous map.
         */
        public Builder setExtensionHeadMap(final Map<String, String> params) {
            if (params == null || params.size() > HEAD_MAP_SIZE_MAX) {
                return this;
            }
            mExtensionHeadMap = params;
            return this;
        }

        public AuthInfo build() {
            return new AuthInfo(this);
        }
    }
}

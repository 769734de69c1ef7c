/*
 * Carries everything one unified-access request needs: the base identity fields from AuthInfo plus
 * a message name, receiver, person number, bearer token and URL suffix. It is filled through
 * setters or through the nested Builder, whose build copies every field into the private
 * constructor. setToAccessHead writes it into a caller-supplied header map. It first lets the
 * parent write its own entries, then checks and adds the four access entries. The receiver lives
 * in the parent's protected field, so getReceiver, setReceiver and the parent's getServiceName all
 * share one value.
 */
package com.huawei.hiai.cloudpdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;

public class AccessInfo extends AuthInfo {
    private static final String TAG = "AccessInfo";

    /**
     * Added only by the two token setters. The constructor copies the builder's token as is, so a
     * built object gets the prefix once and not twice.
     */
    private static final String TOKEN_PREFIX = "Bearer ";

    /**
     * Defaults to 0, so the header gets "0" unless a person is set.
     */
    private int mPerson = 0;

    private String mJsonBody;

    private String mMessageName;

    private String mToken;

    private String mSuffixUrl;

    public String getJsonBody() {
        return mJsonBody;
    }

    public String getMessageName() {
        return mMessageName;
    }

    public int getPerson() {
        return mPerson;
    }

    /**
     * Reads the protected field declared in AuthInfo, the same one its getServiceName returns.
     */
    public String getReceiver() {
        return mReceiver;
    }

    public String getToken() {
        return mToken;
    }

    public String getUrl() {
        return mSuffixUrl;
    }

    public void setBody(String body) {
        mJsonBody = body;
    }

    @Deprecated
    public void setDeviceType(int deviceType) {
        // no use,
    }

    public void setMessageName(String messageName) {
        mMessageName = messageName;
    }

    public void setPerson(int person) {
        mPerson = person;
    }

    public void setReceiver(String receiver) {
        mReceiver = receiver;
    }

    /**
     * Prepends "Bearer ", so pass the raw token. A prefixed token would end up as "Bearer Bearer
     * ...". A null or empty token is kept as it is, so the emptiness check below rejects it.
     */
    public void setToken(String token) {
        mToken = TextUtils.isEmpty(token) ? token : TOKEN_PREFIX + token;
    }

    public void setUrl(String url) {
        mSuffixUrl = url;
    }

    /**
     * Returns false with the map unchanged when the map is null or the parent fails on an empty
     * device ID. If the parent succeeds but the check below fails, the map keeps the parent's
     * entries and still returns false.
     */
    boolean setToAccessHead(final Map<String, String> pdkAuthHead) {
        HiAILog.i(TAG, "setToAccessHead");
        if (pdkAuthHead == null) {
            HiAILog.e(TAG, "headMap is null");
            return false;
        }
        // The parent requires a non-empty device ID. It adds deviceId, every non-null optional
        // field and the extension map.
        if (!super.setToAuthHead(pdkAuthHead)) {
            HiAILog.e(TAG, "super error");
            return false;
        }

        // The token checked here already carries the prefix when it was non-empty, and an empty
        // token stays empty. So "" or null fails this check.
        if (TextUtils.isEmpty(mMessageName) || TextUtils.isEmpty(mReceiver) || TextUtils.isEmpty(mToken)) {
            HiAILog.e(TAG, "params check error");
            return false;
        }

        // These puts run after the parent's, so they win on shared keys. For example, an extension
        // map holding "receiver" is overwritten by mReceiver here.
        pdkAuthHead.put("messageName", mMessageName);
        pdkAuthHead.put("receiver", mReceiver);
        // The int is written as its decimal text, so 3 becomes "3".
        pdkAuthHead.put("person", String.valueOf(mPerson));
        pdkAuthHead.put("token", mToken);
        return true;
    }

    /**
     * A null builder leaves the field defaults from AuthInfo, such as sender "pdk", locate "CN"
     * and appVersion "11-1". Base fields are private in AuthInfo, so they go through its setters.
     * Only mReceiver, which is protected, is assigned directly.
     */
    private AccessInfo(Builder builder) {
        if (builder != null) {
            mReceiver = builder.mReceiver;
            setDeviceId(builder.mDeviceId);
            setSender(builder.mSender);
            setLocate(builder.mLocate);
            setLanguage(builder.mLanguage);
            setAppVersion(builder.mAppVersion);
            setLanguage(builder.mLanguage);
            setAppName(builder.mAppName);
            setDeviceCategory(builder.mDeviceCategory);
            setGrsServiceKey(builder.mGrsServiceKey);
            setAk(builder.mAk);
            setSk(builder.mSk);
            // The parent setter ignores a null map, which leaves the parent field null as well.
            // The builder has already rejected oversized maps.
            setExtensionHeadMap(builder.mExtensionHeadMap);
            this.mMessageName = builder.mMessageName;
            this.mPerson = builder.mPerson;
            this.mToken = builder.mToken;
            this.mSuffixUrl = builder.mSuffixUrl;
        }
    }

    /**
     * Holds the same base fields as AuthInfo.Builder with the same defaults, plus the access
     * fields. Each setter returns this for chaining.
     */
    public static class Builder {
        private String mAppName;

        private String mAppVersion = AuthInfo.DEFAULT_APP_VERSION;

        private String mDeviceCategory;

        private String mDeviceId;

        private String mGrsServiceKey;

        private String mLanguage;

        private String mLocate = AuthInfo.DEFAULT_LOCATE;

        private String mSender = AuthInfo.DEFAULT_SENDER;

        private String mAk;

        private String mSk;

        private Map<String, String> mExtensionHeadMap;

        private String mMessageName;

        private String mReceiver;

        private int mPerson;

        private String mToken;

        private String mSuffixUrl;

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
         * A null map or one with more than 100 entries is ignored and the earlier map is kept: 100
         * entries are accepted, 101 are not. The map is kept by reference, not copied.
         */
        public Builder setExtensionHeadMap(final Map<String, String> params) {
            if (params == null || params.size() > AuthInfo.HEAD_MAP_SIZE_MAX) {
                return this;
            }
            mExtensionHeadMap = params;
            return this;
        }

        public Builder setMessageName(final String messageName) {
            mMessageName = messageName;
            return this;
        }

        public Builder setPerson(final int person) {
            mPerson = person;
            return this;
        }

        /**
         * Same rule as AccessInfo.setToken: "abc" is stored as "Bearer abc", while null or "" is
         * stored unchanged.
         */
        public Builder setToken(final String token) {
            mToken = TextUtils.isEmpty(token) ? token : TOKEN_PREFIX + token;
            return this;
        }

        public Builder setReceiver(final String receiver) {
            mReceiver = receiver;
            return this;
        }

        public Builder setUrl(final String url) {
            mSuffixUrl = url;
            return this;
        }

        /**
         * Each call builds a new object from the builder's current values, so one builder can
         * produce several objects.
         */
        public AccessInfo build() {
            return new AccessInfo(this);
        }
    }
}

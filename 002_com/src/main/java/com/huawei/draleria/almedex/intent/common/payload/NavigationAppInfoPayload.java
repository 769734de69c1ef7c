/*
 * Gson-bound status of a navigation app: package name, default and running flags, version and
 * lock-start support. Missing booleans read as false and a missing version as 0.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * navigation app info payload
 *
 *
 */
public class NavigationAppInfoPayload extends Payload {
    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("isDefault")
    private boolean mIsDefault;

    @SerializedName("isRunning")
    private boolean mIsRunning;

    /**
     * Held as a long, so version values above the int range still fit.
     */
    @SerializedName("version")
    private long mVersion;

    @SerializedName("isSupportLockStart")
    private boolean mIsSupportLockStart;

    /**
     * These two getters use a getIs prefix while isSupportLockStart below does not; all three
     * simply return their fields.
     */
    public boolean getIsDefault() {
        return mIsDefault;
    }

    public boolean getIsRunning() {
        return mIsRunning;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getVersion() {
        return mVersion;
    }

    public boolean isSupportLockStart() {
        return mIsSupportLockStart;
    }

    public void setIsDefault(boolean isDefault) {
        this.mIsDefault = isDefault;
    }

    public void setIsRunning(boolean isRunning) {
        this.mIsRunning = isRunning;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * Pairs with isSupportLockStart; the field binds to the JSON key isSupportLockStart.
     */
    public void setSupportLockStart(boolean supportLockStart) {
        this.mIsSupportLockStart = supportLockStart;
    }

    public void setVersion(long version) {
        this.mVersion = version;
    }
}

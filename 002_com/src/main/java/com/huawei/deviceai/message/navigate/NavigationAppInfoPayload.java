/*
 * Gson-mapped description of one navigation app: its package name, its version and three flags,
 * held as plain fields behind getters and setters, with a debug string.
 */
package com.huawei.deviceai.message.navigate;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class NavigationAppInfoPayload extends Payload {
    /**
     * Each SerializedName string is the JSON key. The Java field can be renamed freely, but
     * changing a key string changes what Gson reads and writes.
     */
    @SerializedName("packageName")
    private String mPackageName;

    /**
     * Held as a long, so a version number too large for an int still fits. It stays 0 when the key
     * is absent.
     */
    @SerializedName("version")
    private long mVersion;

    /**
     * The boolean flags default to false when the JSON omits their key.
     */
    @SerializedName("isDefault")
    private boolean mIsDefault;

    @SerializedName("isRunning")
    private boolean mIsRunning;

    @SerializedName("isSupportLockStart")
    private boolean mIsSupportLockStart;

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
     * This setter is named setSupportLockStart, without the Is prefix that the other boolean
     * setters keep.
     */
    public void setSupportLockStart(boolean supportLockStart) {
        this.mIsSupportLockStart = supportLockStart;
    }

    public void setVersion(long version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        // Lists every field under its Java name rather than its JSON key.
        return "NavigationAppInfoPayload{"
                + "mPackageName='"
                + mPackageName
                + '\''
                + ", mVersion="
                + mVersion
                + ", mIsDefault="
                + mIsDefault
                + ", mIsRunning="
                + mIsRunning
                + ", mIsSupportLockStart="
                + mIsSupportLockStart
                + '}';
    }
}

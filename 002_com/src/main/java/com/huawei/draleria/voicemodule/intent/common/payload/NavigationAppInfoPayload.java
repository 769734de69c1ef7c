/*
 * Gson-mapped payload describing one navigation app: its package name, its version and three flags
 * for default, running and lock-screen start support. Each accessor reads or writes one field with
 * no checks. When a JSON key is absent, its boolean reads false, the version reads 0 and the
 * package name is null.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class NavigationAppInfoPayload extends Payload {
    @SerializedName("isDefault")
    private boolean mIsDefault;

    @SerializedName("isRunning")
    private boolean mIsRunning;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("isSupportLockStart")
    private boolean mIsSupportLockStart;

    @SerializedName("version")
    private long mVersion;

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

    /**
     * Each setter's parameter has the same name as its field, so the this. prefix is what makes
     * the assignment reach the field.
     */
    public void setIsDefault(boolean mIsDefault) {
        this.mIsDefault = mIsDefault;
    }

    public void setIsRunning(boolean mIsRunning) {
        this.mIsRunning = mIsRunning;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setSupportLockStart(boolean mIsSupportLockStart) {
        this.mIsSupportLockStart = mIsSupportLockStart;
    }

    public void setVersion(long mVersion) {
        this.mVersion = mVersion;
    }
}

/*
 * Gson-mapped configuration record: each field is filled from the JSON key named in its
 * SerializedName annotation, and the accessors read and write those fields with no checks; a key
 * missing from the JSON leaves its field at the Java default (0, false or null).
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NssPhoneBindTypeConfigInfo {
    @SerializedName("ActiveConnectionTime")
    private long mActiveConnectionTime;
    @SerializedName("IsAllScopeAllow")
    private boolean mIsAllScopeAllow;
    @SerializedName("NtfContent")
    private String mNtfContent;
    @SerializedName("NtfTitle")
    private String mNtfTitle;
    @SerializedName("PushInterval")
    private long mPushInterval;
    /**
     * The JSON key is DayScope, while the field and its getter and setter use the name scope.
     */
    @SerializedName("DayScope")
    private long mScope;
    /**
     * getTypeList returns this same list instance, so a caller that changes it changes the stored
     * configuration.
     */
    @SerializedName("TypeList")
    private List<Integer> mTypeList;

    public long getActiveConnectionTime() {
        return this.mActiveConnectionTime;
    }

    public String getNtfContent() {
        return this.mNtfContent;
    }

    public String getNtfTitle() {
        return this.mNtfTitle;
    }

    public long getPushInterval() {
        return this.mPushInterval;
    }

    public long getScope() {
        return this.mScope;
    }

    public List<Integer> getTypeList() {
        return this.mTypeList;
    }

    public boolean isAllScopeAllow() {
        return this.mIsAllScopeAllow;
    }

    public void setActiveConnectionTime(long activeConnectionTime) {
        this.mActiveConnectionTime = activeConnectionTime;
    }

    public void setIsAllScopeAllow(boolean isAllScopeAllow) {
        this.mIsAllScopeAllow = isAllScopeAllow;
    }

    public String setNtfContent() {
        return this.mNtfContent;
    }

    public void setNtfTitle(String ntfTitle) {
        this.mNtfTitle = ntfTitle;
    }

    public void setPushInterval(long pushInterval) {
        this.mPushInterval = pushInterval;
    }

    public void setScope(long scope) {
        this.mScope = scope;
    }
}

/*
 * Plain data holder for one metadata record: an app's icon, name and package, a numeric id, status
 * and type, main, sub and optional text, and two image byte arrays. Gson reads and writes it as
 * JSON using the SerializedName keys, and subclasses can reach the protected fields directly.
 * Every accessor only reads or writes one field, with no checks or conversion.
 */
package com.huawei.draleria.mdmp.base;

import com.google.gson.annotations.SerializedName;

public class BaseMetaDataBean {
    /**
     * The JSON key differs from the field name, so renaming a field keeps the JSON the same, but
     * editing an annotation string changes which key is read and written.
     */
    @SerializedName("AppIcon")
    protected byte[] mAppIcon;

    @SerializedName("AppName")
    protected String mAppName;

    @SerializedName("AppPackage")
    protected String mAppPackage;

    @SerializedName("Id")
    protected int mId;

    @SerializedName("InfoImage")
    protected byte[] mInfoImage;

    @SerializedName("MainText")
    protected String mMainText;

    @SerializedName("OptImage")
    protected byte[] mOptImage;

    @SerializedName("OptText")
    protected String mOptText;

    @SerializedName("Status")
    protected int mStatus;

    @SerializedName("SubText")
    protected String mSubText;

    @SerializedName("Type")
    protected int mType;

    /**
     * Returns the stored array itself, so a caller that writes into it also changes this bean's
     * icon; the other byte-array getters behave the same way.
     */
    public byte[] getAppIcon() {
        return this.mAppIcon;
    }

    public String getAppName() {
        return this.mAppName;
    }

    public String getAppPackage() {
        return this.mAppPackage;
    }

    public int getId() {
        return this.mId;
    }

    public byte[] getInfoImage() {
        return this.mInfoImage;
    }

    public String getMainText() {
        return this.mMainText;
    }

    public byte[] getOptImage() {
        return this.mOptImage;
    }

    public String getOptText() {
        return this.mOptText;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public String getSubText() {
        return this.mSubText;
    }

    public int getType() {
        return this.mType;
    }

    /**
     * Stores the caller's array reference as given, including null; the other setters likewise
     * store their argument unchanged.
     */
    public void setAppIcon(byte[] appIcon) {
        this.mAppIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.mAppPackage = appPackage;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setInfoImage(byte[] infoImage) {
        this.mInfoImage = infoImage;
    }

    public void setMainText(String mainText) {
        this.mMainText = mainText;
    }

    public void setOptImage(byte[] optImage) {
        this.mOptImage = optImage;
    }

    public void setOptText(String optText) {
        this.mOptText = optText;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setSubText(String subText) {
        this.mSubText = subText;
    }

    public void setType(int type) {
        this.mType = type;
    }
}

/*
 * Carries one weather alert as Gson maps it from JSON: area, title, content, a numeric level and
 * type each paired with a display name, and a publish time. Each field binds through its
 * @SerializedName key. Absent keys leave the strings null and the numbers 0.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

/**
 * 灾害性天气预警
 *
 */
public class AlertBean {
    @SerializedName("areaName")
    private String mAreaName;

    @SerializedName("content")
    private String mContent;

    /**
     * An int, so the JSON value must be a whole number; a value such as 2.5 makes Gson fail the
     * parse. levelName is read from its own key and is not derived from this value.
     */
    @SerializedName("level")
    private int mLevel;

    @SerializedName("levelName")
    private String mLevelName;

    /**
     * Bound to the lowercase key "publictime", although the field and its accessors are spelled
     * PublicTime.
     */
    @SerializedName("publictime")
    private long mPublicTime;

    @SerializedName("title")
    private String mTitle;

    /**
     * As with level, typeName comes from its own key and is never computed from this number.
     */
    @SerializedName("type")
    private int mType;

    @SerializedName("typeName")
    private String mTypeName;

    public String getAreaName() {
        return mAreaName;
    }

    public String getContent() {
        return mContent;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getLevelName() {
        return mLevelName;
    }

    public long getPublicTime() {
        return mPublicTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setAreaName(String areaName) {
        this.mAreaName = areaName;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setLevelName(String levelName) {
        this.mLevelName = levelName;
    }

    public void setPublicTime(long publictime) {
        this.mPublicTime = publictime;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setTypeName(String typeName) {
        this.mTypeName = typeName;
    }
}

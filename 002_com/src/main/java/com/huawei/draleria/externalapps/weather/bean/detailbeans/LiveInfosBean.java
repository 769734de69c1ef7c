/*
 * Holds one life-index entry from JSON: a code and name, a day, a numeric level, a status, content
 * text and an update time, each bound by Gson through its @SerializedName key. It keeps in one
 * flat object the fields that AdditionalLiveInfosBean splits between its own fields and its
 * per-day LevelListBean.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

/**
 * 生活指数表
 *
 */
public class LiveInfosBean {
    @SerializedName("code")
    private String mCode;

    @SerializedName("content")
    private String mContent;

    @SerializedName("day")
    private String mDay;

    /**
     * An int here, so a quoted non-numeric level such as "high" makes the parse fail, where
     * LevelListBean would keep it as text. An absent key gives 0.
     */
    @SerializedName("level")
    private int mLevel;

    @SerializedName("name")
    private String mName;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("updatetime")
    private long mUpdatetime;

    public String getCode() {
        return mCode;
    }

    public String getContent() {
        return mContent;
    }

    public String getDay() {
        return mDay;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getName() {
        return mName;
    }

    public String getStatus() {
        return mStatus;
    }

    public long getUpdatetime() {
        return mUpdatetime;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setDay(String day) {
        this.mDay = day;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setUpdatetime(long updatetime) {
        this.mUpdatetime = updatetime;
    }
}

/*
 * Holds one index entry that Gson builds from JSON: a code, a name, an update time and a list of
 * per-day level entries in the nested LevelListBean. Each field is bound to the JSON key in its
 * @SerializedName, so renaming a Java field does not change the key it reads. The getters and
 * setters only read and write those fields.
 */
package com.huawei.draleria.externalapps.weather.bean.detailbeans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 指数级别
 *
 */
public class AdditionalLiveInfosBean {
    @SerializedName("code")
    private String mCode;

    /**
     * Null when the JSON has no "levelList" key. The getter returns this same list object, so a
     * caller that changes it also changes the bean.
     */
    @SerializedName("levelList")
    private List<LevelListBean> mLevelList;

    @SerializedName("name")
    private String mName;

    /**
     * Kept as the raw long from JSON, with no unit conversion. An absent key leaves it at 0.
     */
    @SerializedName("updatetime")
    private long mUpdatetime;

    public String getCode() {
        return mCode;
    }

    public List<LevelListBean> getLevelList() {
        return mLevelList;
    }

    public String getName() {
        return mName;
    }

    public long getUpdatetime() {
        return mUpdatetime;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setLevelList(List<LevelListBean> levelList) {
        this.mLevelList = levelList;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setUpdatetime(long updatetime) {
        this.mUpdatetime = updatetime;
    }

    /**
     * 每日指数信息
     *
     */
    public static class LevelListBean {
        @SerializedName("content")
        private String mContent;

        @SerializedName("day")
        private String mDay;

        /**
         * Unlike LiveInfosBean, level is a String here, so a value such as 3 is kept as the text
         * "3" and is never parsed to a number.
         */
        @SerializedName("level")
        private String mLevel;

        @SerializedName("status")
        private String mStatus;

        public String getContent() {
            return mContent;
        }

        public String getDay() {
            return mDay;
        }

        public String getLevel() {
            return mLevel;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public void setDay(String day) {
            this.mDay = day;
        }

        public void setLevel(String level) {
            this.mLevel = level;
        }

        public void setStatus(String status) {
            this.mStatus = status;
        }
    }
}

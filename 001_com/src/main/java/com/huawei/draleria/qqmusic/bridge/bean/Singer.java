/*
 * Holds one singer's id, mid and title as Gson reads them from JSON. A missing "id" key leaves mId
 * at 0, and missing string keys leave their fields null.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Singer, singer information entity class
 *
 */
public class Singer {
    @SerializedName("id")
    public long mId;

    @SerializedName("mid")
    public String mMId;

    @SerializedName("title")
    public String mTitle;

    public long getId() {
        return mId;
    }

    public String getMid() {
        return mMId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setMid(String mid) {
        mMId = mid;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}

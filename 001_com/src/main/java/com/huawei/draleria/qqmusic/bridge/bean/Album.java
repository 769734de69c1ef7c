/*
 * Holds one album record that Gson fills from JSON: each field's SerializedName gives the JSON key
 * ("id", "mid", "title", "coverUri"). A key missing from the JSON leaves mId at 0 and the string
 * fields null.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Album, album information entity class
 *
 */
public class Album {
    @SerializedName("id")
    public long mId;

    @SerializedName("mid")
    public String mMId;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("coverUri")
    public String mCoverUri;

    public String getCoverUri() {
        return mCoverUri;
    }

    public long getId() {
        return mId;
    }

    public String getMid() {
        return mMId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCoverUri(String coverUri) {
        mCoverUri = coverUri;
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

/*
 * Describes one browsable page item (id, title, picture URL, type and song-folder flag), filled by
 * Gson from the keys named in each SerializedName. Identity rests only on mId, so the other fields
 * play no part when items are compared or hashed.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * PageContent entity class
 *
 */
public class PageContent {
    @SerializedName("id")
    public String mId;

    @SerializedName("mainTitle")
    public String mMainTitle;

    @SerializedName("picUrl")
    public String mPicUrl;

    @SerializedName("type")
    public int mType;

    @SerializedName("isSongFolder")
    public boolean mIsSongFolder;

    /**
     * Two items whose mId values match are equal even when their titles, pictures or types differ.
     * Two items that both have a null id are also equal, because Objects.equals treats two nulls
     * as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PageContent) {
            PageContent pageContent = (PageContent) obj;
            return Objects.equals(mId, pageContent.getId());
        }
        return false;
    }

    public String getId() {
        return mId;
    }

    public String getMainTitle() {
        return mMainTitle;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public int getType() {
        return mType;
    }

    /**
     * Uses only mId, matching equals, so equal items always land in the same hash bucket; a null
     * id hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(mId);
    }

    public boolean isIsSongFolder() {
        return mIsSongFolder;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIsSongFolder(boolean songFolder) {
        mIsSongFolder = songFolder;
    }

    public void setMainTitle(String mainTitle) {
        mMainTitle = mainTitle;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public void setType(int type) {
        mType = type;
    }
}

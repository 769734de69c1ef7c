/*
 * Describes one page tab (title, type and song-folder flag), mapped by Gson from JSON. It has no
 * id and does not override equals, so two tabs are equal only when they are the same instance.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * PageTab entity class
 *
 */
public class PageTab {
    @SerializedName("mainTitle")
    public String mMainTitle;

    @SerializedName("type")
    public int mType;

    @SerializedName("isSongFolder")
    public boolean mIsSongFolder;

    public String getMainTitle() {
        return mMainTitle;
    }

    public int getType() {
        return mType;
    }

    public boolean isIsSongFolder() {
        return mIsSongFolder;
    }

    public void setIsSongFolder(boolean songFolder) {
        mIsSongFolder = songFolder;
    }

    public void setMainTitle(String mainTitle) {
        mMainTitle = mainTitle;
    }

    public void setType(int type) {
        mType = type;
    }
}

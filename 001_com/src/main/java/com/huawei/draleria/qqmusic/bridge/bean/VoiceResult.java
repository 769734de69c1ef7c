/*
 * Holds the outcome of one voice search request, Gson-mapped from JSON: a media id, song name,
 * singer and error code. The field mediaId has no "m" prefix, unlike the others, but maps the same
 * way through SerializedName. If "errorCode" is missing it reads as 0.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

/**
 * VoiceResult entity class
 *
 */
public class VoiceResult {
    @SerializedName("mediaId")
    public String mediaId;

    @SerializedName("songName")
    public String mSongName;

    @SerializedName("singer")
    public String mSinger;

    @SerializedName("errorCode")
    public int mErrorCode;

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getSinger() {
        return mSinger;
    }

    public String getSongName() {
        return mSongName;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSinger(String singer) {
        this.mSinger = singer;
    }

    public void setSongName(String songName) {
        this.mSongName = songName;
    }
}

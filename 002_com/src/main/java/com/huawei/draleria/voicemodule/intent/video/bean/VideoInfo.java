/*
 * Gson-mapped payload describing one video entry: film type, play count, premiere value and name
 * as strings, a nested ImageInfo for its images and a raw JsonObject of links. Items holds a list
 * of these under its items key, so Gson binds a whole list of entries and their nested images when
 * it reads an Items payload.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

public class VideoInfo extends Payload {
    @SerializedName("filmType")
    private String mFilmType;

    /**
     * Kept as a string, so any arithmetic on the count must parse it and handle a null or
     * non-numeric value.
     */
    @SerializedName("playCount")
    private String mPlayCount;

    /**
     * The JSON key is premiereDime, spelled the same way in the accessors; changing the key would
     * stop the value from binding.
     */
    @SerializedName("premiereDime")
    private String mPremiereDime;

    @SerializedName("imageInfo")
    private ImageInfo mImageInfos;

    @SerializedName("videoName")
    private String mVideoName;

    /**
     * Links stay a raw JsonObject with no fixed keys; a missing link key leaves the field null.
     */
    @SerializedName("link")
    private JsonObject mLinks;

    /** getFilmType */
    public String getFilmType() {
        return mFilmType;
    }

    /** getImageInfos */
    public ImageInfo getImageInfos() {
        return mImageInfos;
    }

    /** getLinks */
    public JsonObject getLinks() {
        return mLinks;
    }

    /** getPlayCount */
    public String getPlayCount() {
        return mPlayCount;
    }

    /** getPremiereDime */
    public String getPremiereDime() {
        return mPremiereDime;
    }

    /** getVideoName */
    public String getVideoName() {
        return mVideoName;
    }

    /**
     * setFilmType
     *
     * @param filmType filmType
     */
    public void setFilmType(String filmType) {
        this.mFilmType = filmType;
    }

    /**
     * setImageInfos
     *
     * @param imageInfos imageInfos
     */
    public void setImageInfos(ImageInfo imageInfos) {
        this.mImageInfos = imageInfos;
    }

    /**
     * setLinks
     *
     * @param links links
     */
    public void setLinks(JsonObject links) {
        this.mLinks = links;
    }

    /**
     * setPlayCount
     *
     * @param playCount playCount
     */
    public void setPlayCount(String playCount) {
        this.mPlayCount = playCount;
    }

    /**
     * setPremiereDime
     *
     * @param premiereDime premiereDime
     */
    public void setPremiereDime(String premiereDime) {
        this.mPremiereDime = premiereDime;
    }

    /**
     * setVideoName
     *
     * @param videoName videoName
     */
    public void setVideoName(String videoName) {
        this.mVideoName = videoName;
    }
}

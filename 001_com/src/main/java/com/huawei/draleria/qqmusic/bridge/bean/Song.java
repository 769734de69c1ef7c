/*
 * Holds one song as Gson parses it from JSON, including the nested Album and Singer objects, the
 * label id list and the duration. Equality and hashing use only mMId, not mId, so two records with
 * the same mid but different ids count as the same song in sets and lists.
 */
package com.huawei.draleria.qqmusic.bridge.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * Song, song info entity class
 *
 */
public class Song {
    @SerializedName("id")
    public String mId;

    @SerializedName("mid")
    public String mMId;

    @SerializedName("album")
    public Album mAlbum;

    @SerializedName("singer")
    public Singer mSinger;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("genre")
    public String mGenre;

    @SerializedName("type")
    public int mType;

    @SerializedName("isOrigin")
    public boolean mIsOrigin;

    @SerializedName("isAudition")
    public boolean mIsAudition;

    /**
     * The setter stores the given list reference and the getter returns it as is, so changes made
     * through either reference are seen by the other.
     */
    @SerializedName("labelIdList")
    public List<Integer> mLabelIdList;

    @SerializedName("duration")
    public long mDuration;

    /**
     * Compares only mMId. For example, songs with mId "1" and "2" that share mMId "x" are equal,
     * and two songs whose mid is null are also equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Song) {
            Song song = (Song) obj;
            return Objects.equals(mMId, song.getMId());
        }
        return false;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getId() {
        return mId;
    }

    public List<Integer> getLabelIdList() {
        return mLabelIdList;
    }

    public String getMId() {
        return mMId;
    }

    public Singer getSinger() {
        return mSinger;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    /**
     * Objects.hash(mMId) hashes only the mid, which keeps it consistent with equals; songs with
     * equal mids always produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mMId);
    }

    public boolean isAudition() {
        return mIsAudition;
    }

    public boolean isOrigin() {
        return mIsOrigin;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIsAudition(boolean audition) {
        mIsAudition = audition;
    }

    public void setIsOrigin(boolean origin) {
        mIsOrigin = origin;
    }

    public void setLabelIdList(List<Integer> labelIdList) {
        mLabelIdList = labelIdList;
    }

    public void setMId(String mid) {
        mMId = mid;
    }

    public void setSinger(Singer singer) {
        mSinger = singer;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * mAlbum and mSinger are printed through their own toString. Album and Singer do not override
     * it, so those parts show the default class-and-hash form rather than their field values.
     */
    @Override
    public String toString() {
        return "Song{"
                + "mId='" + mId + '\''
                + ", mMId='" + mMId + '\''
                + ", mAlbum=" + mAlbum
                + ", mSinger=" + mSinger
                + ", mTitle='" + mTitle + '\''
                + ", mGenre='" + mGenre + '\''
                + ", mType=" + mType
                + ", mIsOrigin=" + mIsOrigin
                + ", mIsAudition=" + mIsAudition
                + ", mLabelIdList=" + mLabelIdList
                + ", mDuration=" + mDuration
                + '}';
    }
}

/*
 * Holds one gallery item's configuration as plain strings: an id, a default and a Chinese title
 * and description, and three URLs, all filled through setters. The localized getters pick the
 * Chinese or the default field on each call from UiHelper.isChineseLocale(), so the result follows
 * the locale at the time of reading, not at the time the data was set.
 */
package com.huawei.draleria.externalapps.gallery.bean;

import app.router.UiHelper;

/**
 * GalleryConfigInfo传输对象
 *
 */
public class GalleryConfigInfo {
    private String mId;

    private String mTitle;

    private String mTitleCn;

    private String mDescription;

    private String mDescriptionCn;

    private String mThumbnailUrl;

    private String mWhiteUrl;

    private String mUrl;

    /**
     * Returns the Chinese description when the locale check passes, otherwise the default one;
     * either may be null if its setter was never called, and there is no fallback to the other
     * language.
     */
    public String getDescription() {
        if (UiHelper.isChineseLocale()) {
            return mDescriptionCn;
        }
        return mDescription;
    }

    /**
     * Same locale rule as getDescription: with a Chinese locale and only setTitle called, this
     * returns null.
     */
    public String getTitle() {
        return UiHelper.isChineseLocale() ? mTitleCn : mTitle;
    }

    public String getDescriptionCn() {
        return mDescriptionCn;
    }

    public String getId() {
        return mId;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitleCn() {
        return mTitleCn;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getWhiteUrl() {
        return mWhiteUrl;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setDescriptionCn(String descriptionCn) {
        this.mDescriptionCn = descriptionCn;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTitleCn(String titleCn) {
        this.mTitleCn = titleCn;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setWhiteUrl(String whiteUrl) {
        this.mWhiteUrl = whiteUrl;
    }
}

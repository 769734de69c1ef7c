/*
 * Describes one downloadable static resource, given as a category, name, URL and integrity sign,
 * as Gson reads it from the annotated JSON keys. The class only stores these strings, and nothing
 * here fetches the URL or checks the sign.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Static Resource download url link
 *
 */
public class StaticResResInfo {
    @SerializedName("resCategory")
    private String mResCategory;

    /**
     * Stored exactly as received; any check of a downloaded resource against it happens outside
     * this class.
     */
    @SerializedName("resIntegritySign")
    private String mResIntegritySign;

    @SerializedName("resName")
    private String mResName;

    @SerializedName("resUrl")
    private String mResUrl;

    public String getResCategory() {
        return mResCategory;
    }

    public String getResIntegritySign() {
        return mResIntegritySign;
    }

    public String getResName() {
        return mResName;
    }

    public String getResUrl() {
        return mResUrl;
    }

    public void setResCategory(String resCategory) {
        this.mResCategory = resCategory;
    }

    public void setResIntegritySign(String resIntegritySign) {
        this.mResIntegritySign = resIntegritySign;
    }

    public void setResName(String resName) {
        this.mResName = resName;
    }

    public void setResUrl(String resUrl) {
        this.mResUrl = resUrl;
    }
}

/*
 * Gson-mapped payload holding up to three ImageUrl entries read from the small, medium and large
 * keys; the Java names add Icon while the JSON keys do not, so renaming a field must keep its
 * SerializedName.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

public class ImageInfo extends Payload {
    /**
     * Null when the JSON has no small entry.
     */
    @SerializedName("small")
    private ImageUrl mSmallIcon;

    @SerializedName("medium")
    private ImageUrl mMediumIcon;

    @SerializedName("large")
    private ImageUrl mLargeIcon;

    public ImageUrl getSmallIcon() {
        return this.mSmallIcon;
    }

    public void setSmallIcon(ImageUrl imageUrl) {
        this.mSmallIcon = imageUrl;
    }

    public ImageUrl getMediumIcon() {
        return this.mMediumIcon;
    }

    public void setMediumIcon(ImageUrl imageUrl) {
        this.mMediumIcon = imageUrl;
    }

    public ImageUrl getLargeIcon() {
        return this.mLargeIcon;
    }

    public void setLargeIcon(ImageUrl imageUrl) {
        this.mLargeIcon = imageUrl;
    }
}

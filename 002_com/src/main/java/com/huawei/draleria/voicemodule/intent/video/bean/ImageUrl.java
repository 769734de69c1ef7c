package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One icon of an ImageInfo: its url is null when the "url" key is absent.
 */
public class ImageUrl {
    @SerializedName("url")
    private String mUrl;

    public String getUrl() {
        return this.mUrl;
    }
}

/*
 * Gson-mapped payload whose items array becomes a list of VideoInfo; the accessors say
 * VideoItemInfos but the JSON key stays items.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

import java.util.List;

public class Items extends Payload {
    @SerializedName("items")
    private List<VideoInfo> mVideoInfos;

    public List<VideoInfo> getVideoItemInfos() {
        return this.mVideoInfos;
    }

    public void setVideoItemInfos(List<VideoInfo> videoInfos) {
        this.mVideoInfos = videoInfos;
    }
}

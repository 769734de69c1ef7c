package com.huawei.draleria.base.voice;

import com.google.gson.annotations.SerializedName;

/**
 * Full-duplex voice settings of one car model, as the full-duplex config lists them. A model that
 * is listed is detected unless its entry says otherwise.
 *
 */
public class VoiceModelConfig {
    @SerializedName("modelId")
    private String modelId;

    @SerializedName("needDetect")
    private boolean needDetect = true;

    @SerializedName("fullDuplex")
    private boolean fullDuplex;

    @SerializedName("networkEnabled")
    private boolean networkEnabled;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public boolean isNeedDetect() {
        return needDetect;
    }

    public void setNeedDetect(boolean needDetect) {
        this.needDetect = needDetect;
    }

    public boolean isFullDuplex() {
        return fullDuplex;
    }

    public void setFullDuplex(boolean fullDuplex) {
        this.fullDuplex = fullDuplex;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }
}

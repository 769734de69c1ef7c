package app.fullduplex;

import com.google.gson.annotations.SerializedName;

import com.huawei.hicar.common.auth.TimeoutConfigInfo;

/**
 * full duplex audio content info
 */
public class FullDuplexAudioInfo extends TimeoutConfigInfo {
    /**
     * Gson maps the JSON key "audioContent" here, so the key must not change with the field name.
     */
    @SerializedName("audioContent")
    private String audioContent;

    /**
     * get the audio content
     *
     * @return audio content
     */
    public String getAudioContent() {
        return audioContent;
    }
}

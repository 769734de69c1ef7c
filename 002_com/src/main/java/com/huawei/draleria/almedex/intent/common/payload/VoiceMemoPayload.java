/*
 * Holds a voice memo key-value pair as Gson reads it. The JSON key "value" fills the field
 * returned by getDetailAddress, "key" fills the one returned by getPlaceType, and "matchValue" is
 * kept as it is.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Voice memo payload class
 *
 */
public class VoiceMemoPayload extends Payload {
    @SerializedName("value")
    private String mDetailAddress;

    @SerializedName("matchValue")
    private String mMatchValue;

    /**
     * Each of these fields is left null when its key is absent.
     */
    @SerializedName("key")
    private String mPlaceType;

    public String getDetailAddress() {
        return mDetailAddress;
    }

    public String getMatchValue() {
        return mMatchValue;
    }

    public String getPlaceType() {
        return mPlaceType;
    }

    public void setDetailAddress(String detailAddress) {
        mDetailAddress = detailAddress;
    }

    public void setMatchValue(String matchValue) {
        mMatchValue = matchValue;
    }

    public void setPlaceType(String placeType) {
        mPlaceType = placeType;
    }
}

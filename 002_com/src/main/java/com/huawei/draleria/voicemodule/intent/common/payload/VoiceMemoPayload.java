/*
 * Gson-mapped memo entry holding a match value plus a key and a value string.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class VoiceMemoPayload extends Payload {
    @SerializedName("matchValue")
    private String mMatchValue;

    /**
     * The JSON key value fills mDetailAddress and the key key fills mPlaceType. Because the Java
     * names differ from the keys, renaming a field changes nothing on the wire, but changing the
     * annotation string does.
     */
    @SerializedName("value")
    private String mDetailAddress;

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

    public void setDetailAddress(String mDetailAddress) {
        this.mDetailAddress = mDetailAddress;
    }

    public void setMatchValue(String matchValue) {
        this.mMatchValue = matchValue;
    }

    public void setPlaceType(String placeType) {
        this.mPlaceType = placeType;
    }
}

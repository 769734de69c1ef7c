/*
 * Holds an NLP recognition result that Gson fills from JSON: an intent name, a list of slots and a
 * directive URL, each read from the key named in its SerializedName annotation. Each slot is a
 * SlotsPayload whose values are SlotsValuePayload entries, so the data nests as intent, then slot,
 * then value.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

/**
 * NLP recognize payload
 *
 */
public class NlpRecognizePayload extends Payload {
    @SerializedName("intentName")
    private String mIntentName;

    @SerializedName("slots")
    private List<SlotsPayload> mSlots;

    @SerializedName("directiveUrl")
    private String mDirectiveUrl;

    public String getDirectiveUrl() {
        return mDirectiveUrl;
    }

    public String getIntentName() {
        return mIntentName;
    }

    /**
     * Returns the stored list itself, not a copy, and it is null when the JSON had no "slots" key.
     */
    public List<SlotsPayload> getSlots() {
        return mSlots;
    }

    public void setDirectiveUrl(String directiveUrl) {
        mDirectiveUrl = directiveUrl;
    }

    public void setIntentName(String intentName) {
        mIntentName = intentName;
    }

    public void setSlots(List<SlotsPayload> slots) {
        mSlots = slots;
    }

}

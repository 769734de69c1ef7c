/*
 * Holds a recognized intent name, its slot list and a directive URL, read by Gson from the
 * annotated JSON keys, alongside the raw JsonObject inherited from Payload.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * nlpPayloadBody
 *
 */
public class NlpRecognizePayload extends Payload {
    @SerializedName("directiveUrl")
    private String mDirectiveUrl;

    @SerializedName("intentName")
    private String mIntentName;

    /**
     * Null when the JSON has no "slots" key; each entry is a SlotsPayload holding a slot name and
     * its list of values.
     */
    @SerializedName("slots")
    private List<SlotsPayload> mSlots;

    public String getDirectiveUrl() {
        return mDirectiveUrl;
    }

    public String getIntentName() {
        return mIntentName;
    }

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

/*
 * Holds a setting command made of an intent name, a volume value, a type and slots, read by Gson
 * from the annotated keys, alongside the raw JsonObject inherited from Payload.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * SettingPayload
 *
 */
public class SettingPayload extends Payload {
    @SerializedName("intentName")
    private String mIntentName;

    @SerializedName("vol")
    private String mVol;

    /**
     * Starts as an empty list and has no setter, so it changes only when Gson reads a "slots" key
     * or a caller edits the list that getSlots() returns.
     */
    @SerializedName("slots")
    private List<SlotsPayload> mSlots = new ArrayList<>(1);

    /**
     * This class has no setter for the type, so only Gson fills it, from the "type" key.
     */
    @SerializedName("type")
    private String mType;

    public String getIntentName() {
        return mIntentName;
    }

    public List<SlotsPayload> getSlots() {
        return mSlots;
    }

    public String getType() {
        return mType;
    }

    public String getVol() {
        return mVol;
    }

    public void setIntentName(String intentName) {
        mIntentName = intentName;
    }

    public void setVol(String vol) {
        mVol = vol;
    }
}

/*
 * Holds a card's item list, logo text and picture address, read from the items, logoText and
 * picUrl keys; DisplayHwCard carries it. The getters return the stored list itself, so callers
 * share it and can change it.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.voicemodule.intent.phone.bean.PrilaViaDeviceItem;

import java.util.List;

/**
 * Card parameters read from the cardParams key of DisplayHwCard, with PrilaViaDeviceItem entries.
 * This differs from CardParams, which extends another Payload base.
 */
public class CardParam extends Payload {
    /**
     * Null when the items key is missing, so callers must check it before iterating.
     */
    @SerializedName("items")
    private List<PrilaViaDeviceItem> mItems;
    @SerializedName("logoText")
    private String mLogoText;
    @SerializedName("picUrl")
    private String mPicUrl;

    public List<PrilaViaDeviceItem> getItems() {
        return mItems;
    }

    public void setItems(List<PrilaViaDeviceItem> items) {
        this.mItems = items;
    }

    public String getLogoText() {
        return mLogoText;
    }

    public void setLogoText(String logoText) {
        this.mLogoText = logoText;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }
}

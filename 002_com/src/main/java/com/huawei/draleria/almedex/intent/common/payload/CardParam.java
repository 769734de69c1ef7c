/*
 * Card body parsed by Gson: logo text, picture URL and a list of CardItem entries. DisplayHwCard
 * nests it under its cardParams key.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.draleria.almedex.intent.phone.CardItem;

import java.util.List;

/**
 * card param info
 *
 *
 */
public class CardParam extends Payload {
    @SerializedName("logoText")
    private String mLogoText;

    /**
     * Null when the items key is absent, so callers must not assume an empty list.
     */
    @SerializedName("items")
    private List<CardItem> mItems;

    @SerializedName("picUrl")
    private String mPicUrl;

    public List<CardItem> getItems() {
        return mItems;
    }

    public String getLogoText() {
        return mLogoText;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setItems(List<CardItem> items) {
        this.mItems = items;
    }

    public void setLogoText(String logoText) {
        this.mLogoText = logoText;
    }

    public void setPicUrl(String picUrl) {
        this.mPicUrl = picUrl;
    }
}

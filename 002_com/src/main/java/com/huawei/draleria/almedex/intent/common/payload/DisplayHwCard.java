/*
 * Gson-bound card descriptor holding an id, a URL and the nested CardParam body.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * display hw card
 *
 *
 */
public class DisplayHwCard extends Payload {
    @SerializedName("cardId")
    private String mCardId;

    @SerializedName("cardUrl")
    private String mCardUrl;

    /**
     * The JSON key is the plural cardParams, but it maps to a single CardParam object, which is
     * null when absent.
     */
    @SerializedName("cardParams")
    private CardParam mCardParam;

    public String getCardId() {
        return mCardId;
    }

    public CardParam getCardParam() {
        return mCardParam;
    }

    public String getCardUrl() {
        return mCardUrl;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

    public void setCardParam(CardParam cardParam) {
        this.mCardParam = cardParam;
    }

    public void setCardUrl(String cardUrl) {
        this.mCardUrl = cardUrl;
    }
}

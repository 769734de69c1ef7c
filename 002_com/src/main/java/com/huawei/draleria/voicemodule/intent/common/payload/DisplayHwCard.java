/*
 * Card display payload that pairs a CardParam, read from cardParams, with the card's address and
 * id from the cardUrl and cardId keys. CardParam holds the items and logo, and this class only
 * adds the identifiers. Each field stays null until it is set.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class DisplayHwCard extends Payload {
    @SerializedName("cardParams")
    private CardParam mCardParam;

    @SerializedName("cardUrl")
    private String mCardUrl;

    @SerializedName("cardId")
    private String mCardId;

    public CardParam getCardParam() {
        return mCardParam;
    }

    public void setCardParam(CardParam cardParam) {
        this.mCardParam = cardParam;
    }

    public String getCardUrl() {
        return mCardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.mCardUrl = cardUrl;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }
}

/*
 * Gson-mapped payload pairing a templateType string with a CardParams object read from the
 * cardParams key; each field stays null when the JSON lacks its key.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;
import com.huawei.draleria.voicemodule.intent.common.payload.CardParams;

public class DisplayHWCardData extends Payload {
    @SerializedName("templateType")
    private String mTemplateType;

    @SerializedName("cardParams")
    private CardParams mCardParams;

    public String getTemplateType() {
        return this.mTemplateType;
    }

    public void setTemplateType(String templateType) {
        this.mTemplateType = templateType;
    }

    public CardParams getCardParams() {
        return this.mCardParams;
    }

    /**
     * Stores the reference passed in, so callers share it.
     */
    public void setCardParams(CardParams cardParams) {
        this.mCardParams = cardParams;
    }
}

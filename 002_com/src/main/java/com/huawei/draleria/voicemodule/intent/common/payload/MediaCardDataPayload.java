/*
 * Media card payload whose only field is the CardParams under cardParams. It extends the draleria
 * Payload, as CardParams and DeepLink do.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

public class MediaCardDataPayload extends Payload {
    @SerializedName("cardParams")
    private CardParams mCardParams;

    public CardParams getCardParams() {
        return mCardParams;
    }

    public void setCardParams(CardParams cardParams) {
        this.mCardParams = cardParams;
    }
}

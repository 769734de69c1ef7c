/*
 * Gson bean for card parameters; VideoDirectiveGroup reads its JSON items array and uses only the
 * first element.
 */
package com.huawei.draleria.voicemodule.intent.video.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;

import java.util.List;

/**
 * Bean class for CardParams.
 *
 */
public class CardParams extends Payload {
    @SerializedName("items")
    private List<Items> mItems;

    public List<Items> getItems() {
        return mItems;
    }

    public void setItems(List<Items> mItems) {
        this.mItems = mItems;
    }
}

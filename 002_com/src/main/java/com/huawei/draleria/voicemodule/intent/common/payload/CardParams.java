/*
 * Media card parameters: a list of video items, a Directive that wraps a DeepLink, and a directive
 * address, read from the items, directive and directiveUrl keys. MediaCardDataPayload holds it
 * under cardParams, so reaching the deep link takes getCardParams, then getDirective, then
 * getDeepLink, and any step may return null.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.base.entity.Payload;
import com.huawei.draleria.voicemodule.intent.video.bean.Items;

import java.util.List;

/**
 * Card parameters of MediaCardDataPayload, holding video Items. It extends
 * com.huawei.draleria.base.entity.Payload, not the hiassistant Payload that CardParam uses.
 */
public class CardParams extends Payload {
    @SerializedName("items")
    private List<Items> mItems;

    @SerializedName("directive")
    private Directive mDirective;

    @SerializedName("directiveUrl")
    private String mDirectiveUrl;

    public List<Items> getItems() {
        return mItems;
    }

    public void setItems(List<Items> items) {
        this.mItems = items;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public void setDirective(Directive directive) {
        this.mDirective = directive;
    }

    public String getDirectiveUrl() {
        return mDirectiveUrl;
    }

    public void setDirectiveUrl(String directiveUrl) {
        this.mDirectiveUrl = directiveUrl;
    }
}

package com.huawei.hiassistant.platform.base.bean.recognize.common;

import com.google.gson.JsonObject;

/**
 * A card the assistant draws itself for a reply; cardParams holds the card's parameters, among them
 * its template name (cardTemplate).
 */
public class NativeCard {
    private JsonObject cardParams;

    public JsonObject getCardParams() {
        return cardParams;
    }
}

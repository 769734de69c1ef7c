/*
 * Holds a domain name and writes it as a three-element JSON array whose first two slots are empty
 * strings and whose third is dns.
 */
package com.huawei.agconnect.apms.network.collect.model;

import com.google.gson.JsonArray;
import com.huawei.agconnect.apms.network.collect.type.CollectableArray;
import com.huawei.agconnect.apms.network.JsonValues;

/**
 * UserSettingsInformation
 * UserSettingsInformation are domain name.
 */
public class UserSettingsInformation extends CollectableArray {
    /**
     * Domain name
     */
    public String dns;

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();

        // The two leading placeholders keep dns at index 2.
        jsonArray.add(JsonValues.toJson(""));
        jsonArray.add(JsonValues.toJson(""));
        jsonArray.add(JsonValues.toJson(this.dns));
        return jsonArray;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }
}

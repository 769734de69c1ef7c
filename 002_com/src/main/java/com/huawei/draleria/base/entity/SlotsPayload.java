/*
 * Pairs a slot name with its list of SlotsValuePayload values, both filled by Gson from the "name"
 * and "value" keys.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SlotsPayload
 *
 */
public class SlotsPayload {
    @SerializedName("name")
    private String mName;

    /**
     * The accessors are getValue and setValue; the list is null when the JSON has no "value" key.
     */
    @SerializedName("value")
    private List<SlotsValuePayload> mValueList;

    public String getName() {
        return mName;
    }

    public List<SlotsValuePayload> getValue() {
        return mValueList;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setValue(List<SlotsValuePayload> value) {
        this.mValueList = value;
    }
}

/*
 * One value of a slot, made of a name and a normalValue string, read by Gson from the keys of the
 * same names and exposed through plain getters and setters.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * SlotsValuePayload
 *
 */
public class SlotsValuePayload {
    @SerializedName("name")
    private String mName;

    @SerializedName("normalValue")
    private String mNormalValue;

    public String getName() {
        return mName;
    }

    public String getNormalValue() {
        return mNormalValue;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNormalValue(String normalValue) {
        this.mNormalValue = normalValue;
    }
}

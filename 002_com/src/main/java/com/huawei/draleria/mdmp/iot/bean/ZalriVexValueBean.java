/*
 * One selectable value of a characteristic as Gson reads it: a localized description, icon
 * strings, a store string and the integer fields "max", "mix", "step" and "value". Any integer key
 * missing from the JSON reads as 0.
 */
package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

/**
 * iot平台value
 *
 */
public class ZalriVexValueBean {
    /**
     * 名称
     */
    @SerializedName("desc")
    private ZalriVexDescBean mDesc;

    /**
     * 图标
     */
    @SerializedName("icon")
    private String mIcon;

    /**
     * 小 图标
     */
    @SerializedName("smallIcon")
    private String mSmallIcon;

    /**
     * mall
     */
    @SerializedName("mall")
    private String mMall;

    /**
     * icon_open
     */
    @SerializedName("icon_open")
    private String mIconOpen;

    /**
     * Max
     */
    @SerializedName("max")
    private int mMax;

    /**
     * mix
     */
    @SerializedName("mix")
    private int mMix;

    /**
     * step
     */
    @SerializedName("step")
    private int mStep;

    /**
     * value
     */
    @SerializedName("value")
    private int mValue;

    public ZalriVexValueBean() {}

    public ZalriVexDescBean getDesc() {
        return this.mDesc;
    }

    public String getIcon() {
        return this.mIcon;
    }

    public String getIconOpen() {
        return this.mIconOpen;
    }

    public String getMall() {
        return this.mMall;
    }

    public int getMax() {
        return this.mMax;
    }

    public int getMix() {
        return this.mMix;
    }

    public String getSmallIcon() {
        return this.mSmallIcon;
    }

    public int getStep() {
        return this.mStep;
    }

    /**
     * The detail page treats a nonzero value of the selected entry as the switch being on, so 0
     * means off.
     */
    public int getValue() {
        return this.mValue;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    /**
     * Changes only this bean; nothing here notifies listeners or the adapter.
     */
    public void setValue(int value) {
        this.mValue = value;
    }
}

/*
 * Holds how, and at which levels, a characteristic is shown, read from "form", "onelevel",
 * "toplevel" and "twolevel".
 */
package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 显示层级
 *
 */
public class ZalriVexShowBean {
    /**
     * Matches the field initializers. Because the class has a no-argument constructor, Gson keeps
     * -1 for any level key the JSON omits.
     */
    private static final int DEFAULT_LEVEL = -1;

    /**
     * 显示形式
     */
    @SerializedName("form")
    private String mForm;

    @SerializedName("onelevel")
    private int mOnelevel = -1;

    @SerializedName("toplevel")
    private int mToplevel = -1;
    @SerializedName("twolevel")
    private int mTwolevel = -1;

    public ZalriVexShowBean() {}

    public String getForm() {
        return this.mForm;
    }

    public int getOnelevel() {
        return this.mOnelevel;
    }

    public int getToplevel() {
        return this.mToplevel;
    }

    public int getTwolevel() {
        return this.mTwolevel;
    }

    public void setForm(String form) {
        this.mForm = form;
    }
}

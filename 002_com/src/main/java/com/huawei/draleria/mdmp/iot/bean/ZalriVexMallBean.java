/*
 * One store entry for a product, read by Gson from "id", "desc", "web" and "deeplink". It has only
 * getters, so its values stay as parsed.
 */
package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 商城类型
 *
 */
public class ZalriVexMallBean {
    /**
     * id
     */
    @SerializedName("id")
    private String mId;

    /**
     * 名称
     */
    @SerializedName("desc")
    private ZalriVexDescBean mMallDesc;
    /**
     * The web and deeplink strings are returned as read, with no check or fallback between them.
     */
    @SerializedName("web")
    private String mWeb;
    @SerializedName("deeplink")
    private String mDeeplink;

    public ZalriVexMallBean() {}

    public String getDeeplink() {
        return this.mDeeplink;
    }

    public String getId() {
        return this.mId;
    }

    public ZalriVexDescBean getMallDescBean() {
        return this.mMallDesc;
    }

    public String getWeb() {
        return this.mWeb;
    }
}

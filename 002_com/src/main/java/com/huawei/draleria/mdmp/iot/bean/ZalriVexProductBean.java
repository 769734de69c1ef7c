/*
 * One product as Gson reads it: an id, a localized name, two icon strings, store entries and the
 * services that hold its characteristics. It has only getters.
 */
package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 平台特征信息
 *
 */
public class ZalriVexProductBean {
    /**
     * 产品id
     */
    @SerializedName("productId")
    private String mProductId;

    /**
     * 设备名称
     */
    @SerializedName("name")
    private ZalriVexDescBean mName;

    /**
     * 设备图标
     */
    @SerializedName("icon")
    private String mIcon;

    /**
     * 设备小图标
     */
    @SerializedName("smallicon")
    private String mSmallIcon;

    /**
     * 商城列表
     */
    @SerializedName("mall")
    private List<ZalriVexMallBean> mMalls;

    /**
     * 设备支持的服务列表
     */
    @SerializedName("services")
    private List<ZalriVexServiceBean> mServices;

    public ZalriVexProductBean() {}

    public List<ZalriVexMallBean> getMalls() {
        return this.mMalls;
    }

    public ZalriVexDescBean getName() {
        return this.mName;
    }

    /**
     * Returns the "icon" value; the smaller variant under "smallicon" comes from getSmallIcon.
     */
    public String getPhoneicon() {
        return this.mIcon;
    }

    public String getProductId() {
        return this.mProductId;
    }

    /**
     * Like the other list getters here, returns null when the key is absent.
     */
    public List<ZalriVexServiceBean> getServices() {
        return this.mServices;
    }

    public String getSmallIcon() {
        return this.mSmallIcon;
    }
}

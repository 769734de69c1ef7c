/*
 * Top-level Gson shape for one device type: the "deviceType" string and the "products" list of
 * product beans, each of which nests a name, store entries and services.
 */
package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 设备平台特征集合
 *
 */
public class ZalriVexDataBean {
    /**
     * 智能设备类型
     */
    @SerializedName("deviceType")
    private String mDeviceType;

    /**
     * 平台特征信息列表
     */
    @SerializedName("products")
    private List<ZalriVexProductBean> mProducts;

    public ZalriVexDataBean() {}

    public String getDeviceType() {
        return this.mDeviceType;
    }

    /**
     * Null when the JSON has no "products" key.
     */
    public List<ZalriVexProductBean> getProducts() {
        return this.mProducts;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }
}

/*
 * Gson target for a JSON object whose "services" array becomes IotServiceData entries; getServices
 * returns null when that array is absent.
 */
package com.huawei.draleria.mdmp.iot.interfaces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Iot数据服务列表
 */
public class IotServiceList {
    @SerializedName("services")
    private List<IotServiceData> services;

    /**
     * 获取服务列表
     *
     * @return 服务列表
     */
    public List<IotServiceData> getServices() {
        return services;
    }
}

/*
 * Gson-mapped holder for a list of device strings read from the JSON key "CarLifeDevice", left
 * null when that key is absent.
 */
package com.huawei.draleria.mdmp.integration.databean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CarLife设备实体类
 *
 */
public class CarLifeDeviceBean {
    @SerializedName("CarLifeDevice")
    private List<String> mDevicesList;

    public List<String> getDevicesList() {
        return mDevicesList;
    }

    public void setDevicesList(List<String> devicesList) {
        mDevicesList = devicesList;
    }
}

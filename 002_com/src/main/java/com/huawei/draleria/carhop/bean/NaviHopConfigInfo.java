/*
 * Gson-mapped config whose two string lists come from the JSON keys AppWhiteList and CarModelList;
 * a missing key leaves its list null.
 */
package com.huawei.draleria.carhop.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NaviHopConfigInfo {
    @SerializedName("AppWhiteList")
    private List<String> mAppWhiteList;
    @SerializedName("CarModelList")
    private List<String> mCarModelList;

    public List<String> getAppWhiteList() {
        return this.mAppWhiteList;
    }

    public List<String> getCarModelList() {
        return this.mCarModelList;
    }
}

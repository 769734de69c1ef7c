/*
 * Gson model for JSON holding a "FeatureList" array, where each element carries an
 * "IntegrationDevice" list of strings. The getters return the stored lists themselves, which stay
 * null when the key is absent from the input.
 */
package com.huawei.draleria.mdmp.integration.databean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 多联设备类bean实体
 *
 */
public class HagIntegrationDeviceBean {
    /**
     * 集成信息
     */
    public static class IntegrationDeviceBean {
        /**
         * Each string is one entry of the JSON array, kept as parsed with no further checks.
         */
        @SerializedName("IntegrationDevice")
        private List<String> mDevicesList;

        public List<String> getDevicesList() {
            return mDevicesList;
        }

        public void setDevicesList(List<String> devicesList) {
            this.mDevicesList = devicesList;
        }
    }

    @SerializedName("FeatureList")
    private List<IntegrationDeviceBean> mFeatureList;

    public List<IntegrationDeviceBean> getFeatureList() {
        return mFeatureList;
    }

    public void setFeatureList(List<IntegrationDeviceBean> featureList) {
        this.mFeatureList = featureList;
    }
}

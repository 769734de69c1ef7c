/*
 * Gson model holding a "list" of car module entries, each read from the "Car_ModuleId" key. Any
 * fields inherited from TimeoutConfigInfo are filled from the same JSON object, and the list stays
 * null when the key is absent.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;

import java.util.List;

public class NssConfigListInfo extends TimeoutConfigInfo {
    @SerializedName("list")
    private List<NssConfigBean> mConfigList;

    public List<NssConfigBean> getConfigList() {
        return mConfigList;
    }

    public void setConfigList(List<NssConfigBean> configList) {
        this.mConfigList = configList;
    }

    /**
     * One list element whose only JSON key is "Car_ModuleId"; the value is null when that key is
     * missing.
     */
    public static class NssConfigBean {
        // 车机模组id
        @SerializedName("Car_ModuleId")
        private String mCarModuleId;

        public String getCarModuleId() {
            return mCarModuleId;
        }

        public void setCarModuleId(String carModuleId) {
            this.mCarModuleId = carModuleId;
        }
    }
}

/*
 * Gson model for a "list" of phone chip entries, each holding one "Phone_Chip" string. The list is
 * null when its key is absent, and an entry's chip is null when its key is missing.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NssPhoneChipConfigListInfo {
    @SerializedName("list")
    private List<NssChipConfigBean> mConfigList;

    public List<NssChipConfigBean> getConfigList() {
        return mConfigList;
    }

    public void setConfigList(List<NssChipConfigBean> configList) {
        this.mConfigList = configList;
    }

    public static class NssChipConfigBean {
        // 手机芯片
        @SerializedName("Phone_Chip")
        private String mPhoneChip;

        public String getPhoneChip() {
            return mPhoneChip;
        }

        public void setPhoneChip(String blackRomVersion) {
            this.mPhoneChip = blackRomVersion;
        }
    }
}

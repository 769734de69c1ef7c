/*
 * Gson model for a "list" of phone ROM version entries, each carrying the "PhoneBlackRomVersion"
 * string. Each element has its own toJson, which writes a single entry back out.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.List;
import java.util.Optional;

public class NssPhoneRomConfigListInfo {
    @SerializedName("list")
    private List<NssRomConfigBean> mConfigList;

    public List<NssRomConfigBean> getConfigList() {
        return mConfigList;
    }

    public void setConfigList(List<NssRomConfigBean> configList) {
        this.mConfigList = configList;
    }

    /**
     * The accessors are named getPhoneBlackRomConfigVersion and setPhoneRomConfigVersion. Gson
     * maps only the field, so both of them read and write the "PhoneBlackRomVersion" key.
     */
    public static class NssRomConfigBean {
        // 黑名单手机ROM版本
        @SerializedName("PhoneBlackRomVersion")
        private String mPhoneBlackRomVersion;

        /**
         * Returns "" instead of null when the wrapper gives an empty Optional.
         */
        public String toJson() {
            Optional<String> optional = GsonWrapperUtils.toJsonString(this);
            if (!optional.isPresent()) {
                return "";
            }
            return optional.get();
        }

        public String getPhoneBlackRomConfigVersion() {
            return mPhoneBlackRomVersion;
        }

        public void setPhoneRomConfigVersion(String blackRomVersion) {
            this.mPhoneBlackRomVersion = blackRomVersion;
        }
    }
}

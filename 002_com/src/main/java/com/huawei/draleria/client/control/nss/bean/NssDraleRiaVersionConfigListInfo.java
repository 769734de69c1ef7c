package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.List;
import java.util.Optional;

/**
 * Gson model for a "list" of phone DraleRia version entries. The list is null when the key is absent.
 */
public class NssDraleRiaVersionConfigListInfo {
    @SerializedName("list")
    private List<NssDraleRiaVersionConfigBean> mConfigList;

    public List<NssDraleRiaVersionConfigBean> getConfigList() {
        return mConfigList;
    }

    public void setConfigList(List<NssDraleRiaVersionConfigBean> configList) {
        this.mConfigList = configList;
    }

    public static class NssDraleRiaVersionConfigBean {
        // 黑名单手机互联版本
        @SerializedName("PhoneDraleRiaVersion")
        private String mPhoneDraleRiaVersion;

        /**
         * Never returns null. Gives an empty string when GsonWrapperUtils produces no JSON.
         */
        public String toJson() {
            Optional<String> optional = GsonWrapperUtils.toJsonString(this);
            if (!optional.isPresent()) {
                return "";
            }
            return optional.get();
        }

        /**
         * Reads the "PhoneDraleRiaVersion" key, even though the getter and setter use other names.
         */
        public String getPhoneBlackDraleRiaVersion() {
            return mPhoneDraleRiaVersion;
        }

        public void setPhoneBlackDraleRiaVersion(String blackDraleRiaVersion) {
            this.mPhoneDraleRiaVersion = blackDraleRiaVersion;
        }
    }
}

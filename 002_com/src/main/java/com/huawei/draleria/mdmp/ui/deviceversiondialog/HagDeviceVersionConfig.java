package com.huawei.draleria.mdmp.ui.deviceversiondialog;

import android.text.TextUtils;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import com.huawei.hicar.common.CommonUtil;

/**
 * config from hag related to device version. record the mode-id and its version configuration and
 * compare version with it
 *
 */
class HagDeviceVersionConfig {

    /**
     * Stays null for an empty or unparsable body, making isVersionSupported always false.
     */
    private List<VersionConfigBean.VersionRule> versionRules;

    HagDeviceVersionConfig(String body) {
        parseConfig(body);
    }

    private void parseConfig(String body) {
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn("HagDeviceVersionConfig ", "body is null");
            return;
        }
        Optional<VersionConfigBean> configBeanOptional = GsonWrapperUtils.fromJsonString(
                body, VersionConfigBean.class);
        if (!configBeanOptional.isPresent()) {
            DraleRiaLog.warn("HagDeviceVersionConfig ", "configBean is null");
            return;
        }

        VersionConfigBean configBean = configBeanOptional.get();
        versionRules = configBean.getItems();
    }

    /**
     * check whether the mode id and version is supported, if supported, the dialog can show
     *
     * @param modeId mode id
     * @param version current device version
     * @param versionChecker version check tool
     * @return true if supported, false if version match fail
     */
    public boolean isVersionSupported(String modeId, String version,
                                      BiFunction<String, String, Boolean> versionChecker) {
        // A car with no mode id never matches.
        if (modeId == null) {
            DraleRiaLog.warn("HagDeviceVersionConfig ", "modeId is null");
            return false;
        }
        if (versionRules == null) {
            DraleRiaLog.warn("HagDeviceVersionConfig ", "read config is null");
            return false;
        }
        // The first rule that lists modeId and passes the checker wins. Rules with no mode ids are
        // skipped, and several rules may list the same id.
        for (VersionConfigBean.VersionRule rule : versionRules) {
            if (CommonUtil.isCollectionEmpty(rule.getModeIds())
                    || !rule.getModeIds().contains(modeId)) {
                continue;
            }
            // The checker receives the device version first and the rule version second, and must
            // not return null because the result is unboxed.
            if (!versionChecker.apply(version, rule.getRomVersion())) {
                continue;
            }
            return true;
        }
        return false;
    }

    static class VersionConfigBean {
        @SerializedName("list")
        private List<VersionRule> items;

        public List<VersionRule> getItems() {
            return items;
        }

        static class VersionRule {
            @SerializedName("Car_ModeId")
            private List<String> modeIds;

            @SerializedName("DeviceRomVersion")
            private String romVersion;

            public List<String> getModeIds() {
                return modeIds;
            }

            public String getRomVersion() {
                return romVersion;
            }
        }
    }
}

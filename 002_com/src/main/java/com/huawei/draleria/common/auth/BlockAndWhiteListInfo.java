/*
 * Gson-mapped model of a block list, a whitelist and a phone-app list, added to the timeout
 * settings inherited from TimeoutConfigInfo. Several JSON fields pack many values into one string.
 * version, carModel and sysVer are ';'-separated, while draleRiaPermission, disablePage and
 * disableTips are '|'-separated. Each is split on first access and cached in a companion list
 * field, so later reads return the same list. BlockInfo and AppInfo extend PkgBaseInfo, and
 * PhoneAppInfo extends AppInfo, so every entry type carries pkgName.
 */
package com.huawei.draleria.common.auth;

import android.text.TextUtils;

import app.util3.CommonWrapperUtil;

import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class BlockAndWhiteListInfo extends TimeoutConfigInfo {

    /**
     * Each of these lists stays null when its key is absent from the input.
     */
    @SerializedName("blockList")
    private List<BlockInfo> blockList;

    @SerializedName("whiteList")
    private List<AppInfo> whiteList;

    @SerializedName("phoneAppList")
    private List<PhoneAppInfo> phoneAppList;

    /**
     * Maps the block-type codes '0' to '3' to constants. matchBlockType compares with equals, so
     * an unknown code or null yields Optional.empty().
     */
    public enum BlockType {
        ALL_TYPE("0"), COMMON_TYPE("1"), BETWEEN_TYPE("2"), AFTER_TYPE("3");
        String value;

        BlockType(String value) {
            this.value = value;
        }

        public static Optional<BlockType> matchBlockType(String value) {
            for (BlockType blockType : values()) {
                if (blockType.getValue().equals(value)) {
                    return Optional.of(blockType);
                }
            }
            return Optional.empty();
        }

        public String getValue() {
            return value;
        }
    }

    public static class PkgBaseInfo {
        @SerializedName("pkgName")
        private String pkgName;

        public String getPkgName() {
            return pkgName;
        }
    }

    public static class BlockInfo extends PkgBaseInfo {
        @SerializedName("version")
        private String version;
        /**
         * Cache for getVersionList; it stays null until the first call.
         */
        private List<String> versionList;
        @SerializedName("type")
        private String type;

        /**
         * Get the version list
         *
         * @return The version list
         */
        public List<String> getVersionList() {
            // Parsed once. A missing version gives an empty list, which is cached too, so the
            // split does not run again.
            if (versionList == null) {
                versionList = parseList(version);
            }
            return versionList;
        }

        public String getType() {
            return type;
        }
    }

    public static class AppInfo extends PkgBaseInfo {
        @SerializedName("sysVer")
        private String sysVer;
        @SerializedName("carModel")
        private String carModel;
        @SerializedName("appName")
        private String appName;
        @SerializedName("appType")
        private int appType;
        @SerializedName("signatureKey")
        private String signatureKey;
        @SerializedName("isTrialApp")
        private boolean isTrialApp;
        @SerializedName("isDownloadApp")
        private boolean isDownloadApp;
        @SerializedName("draleRiaPermission")
        private String draleRiaPermission;
        /**
         * Filled from draleRiaPermission on the first hasPermission call and reused on every later
         * call.
         */
        private List<String> permissionList = new ArrayList<>(0);
        @SerializedName("sysVerLimit")
        private String sysVerLimit = "";
        /**
         * Caches for getInstance and loadAppConfig, built from carModel and sysVer on their first
         * call.
         */
        private List<String> carModelList;
        private List<String> sysVerList;

        /**
         * Get app indicate permission
         *
         * @param permission The permission string
         * @return Indicate permission if true for provident
         */
        public boolean hasPermission(String permission) {
            // draleRiaPermission is "|"-separated. Example: "A|B" grants exactly "A" and "B",
            // compared as whole strings. An empty value denies everything.
            if (TextUtils.isEmpty(draleRiaPermission)) {
                return false;
            }
            if (CommonWrapperUtil.isListEmpty(permissionList)) {
                permissionList.addAll(Arrays.asList(draleRiaPermission.split("\\|")));
            }
            return permissionList.contains(permission);
        }

        public String getAppName() {
            return appName;
        }

        /**
         * Get the car model which use by current matched package name
         *
         * @return List<String> The car model list
         */
        public List<String> getInstance() {
            // Example: carModel 'M1;M2' gives ['M1','M2'], and a value without ';' gives a
            // one-element list.
            if (carModelList == null) {
                carModelList = parseList(carModel);
            }
            return carModelList;
        }

        public String getSignatureKey() {
            return signatureKey;
        }

        /**
         * Get current list which use to match target package
         *
         * @return List<String> The list of system version
         */
        public List<String> loadAppConfig() {
            if (sysVerList == null) {
                sysVerList = parseList(sysVer);
            }
            return sysVerList;
        }

        public int getAppType() {
            return appType;
        }

        public boolean isDownloadApp() {
            return isDownloadApp;
        }

        public boolean isTrialApp() {
            return isTrialApp;
        }

        /**
         * Check system version meet version limit
         *
         * @return System version meet condition return true, otherwise return false
         */
        public boolean clearConfig() {
            // Returns true when no limit is set. Otherwise it returns true only when
            // CommonWrapperUtil.compareVersions(sysVerLimit, display version) is zero or positive,
            // so the argument order decides which side acts as the bound.
            if (TextUtils.isEmpty(sysVerLimit)) {
                return true;
            }
            return CommonWrapperUtil.compareVersions(sysVerLimit,
                    CommonWrapperUtil.getDisplayVersionName()) >= 0;
        }
    }

    public static class PhoneAppInfo extends AppInfo {
        @SerializedName("isSupportKnobOnly")
        private boolean isSupportKnobOnly = false;
        @SerializedName("isSupportVelteLio")
        private boolean isSupportVelteLio = false;
        @SerializedName("disablePage")
        private String disablePage;
        /**
         * Cache of disablePage split on '|'; each position lines up with the same position in
         * disableTipList.
         */
        private List<String> disablePages = new ArrayList<>(0);
        @SerializedName("disableTips")
        private String disableTips;
        private List<String> disableTipList = new ArrayList<>(0);
        @SerializedName("supportDeviceModel")
        private String supportDeviceModel;
        @SerializedName("appIcon")
        private String appIcon;
        @SerializedName("dpiSize")
        private float dpiSize;
        @SerializedName("largeDpiSize")
        private float largeDpiSize;
        @SerializedName("smallDpiSize")
        private float smallDpiSize;
        @SerializedName("openCarAppTips")
        private String openCarAppTips;
        @SerializedName("openPhoneAppTips")
        private String openPhoneAppTips;
        @SerializedName("isRecommended")
        private boolean isRecommended = false;

        /**
         * A null or empty innerModel is never supported, while an empty supportDeviceModel
         * supports every model. The test is substring containment, so 'AB' matches inside 'XABC'.
         */
        public boolean isSupportedModel(String innerModel) {
            if (TextUtils.isEmpty(innerModel)) {
                return false;
            }
            if (TextUtils.isEmpty(supportDeviceModel)) {
                return true;
            }
            return supportDeviceModel.contains(innerModel);
        }

        /**
         * Get the phone page for block app disable tips
         *
         * @param pageName current phone page name
         * @return String the disable tip need to display
         */
        public String getDisableTip(String pageName) {
            // pageName picks a tip by position. With disablePage 'home|map' and disableTips
            // 'tipA|tipB', 'map' has index 1 and returns 'tipB'. Any empty input, or a page with
            // no tip at its index, returns an empty string, never null.
            if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(disableTips)
                    || TextUtils.isEmpty(disablePage)) {
                return "";
            }
            if (CommonWrapperUtil.isListEmpty(disablePages)) {
                disablePages.addAll(Arrays.asList(disablePage.split("\\|")));
            }
            if (!disablePages.contains(pageName)) {
                return "";
            }
            // indexOf returns the first match, so a page listed twice always uses the tip at its
            // earlier position.
            int pageNameIndex = disablePages.indexOf(pageName);
            if (CommonWrapperUtil.isListEmpty(disableTipList)) {
                disableTipList.addAll(Arrays.asList(disableTips.split("\\|")));
            }
            if (pageNameIndex >= 0 && pageNameIndex < disableTipList.size()) {
                return disableTipList.get(pageNameIndex);
            }
            return "";
        }

        public boolean isSupportKnobOnly() {
            return isSupportKnobOnly;
        }

        public boolean isSupportVelteLio() {
            return isSupportVelteLio;
        }

        public boolean isRecommended() {
            return isRecommended;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public float getDpiSize() {
            return dpiSize;
        }

        public float getLargeDpiSize() {
            return largeDpiSize;
        }

        public float getSmallDpiSize() {
            return smallDpiSize;
        }

        public String getOpenCarAppTips() {
            return openCarAppTips;
        }

        public String getOpenPhoneAppTips() {
            return openPhoneAppTips;
        }
    }

    /**
     * Returns a raw List, which the getters store into List<String> fields.
     */
    static List parseList(String data) {
        return splitList(data);
    }

    /**
     * Get the block list
     *
     * @return List<BlockInfo> block list
     */
    public List<BlockInfo> getBlockList() {
        return blockList;
    }

    public List<PhoneAppInfo> getPhoneAppList() {
        return phoneAppList;
    }

    public List<AppInfo> getWhiteList() {
        return whiteList;
    }

    /**
     * Setters store the caller's list reference as given, so later changes to that list show
     * through the getters.
     */
    public void setBlockList(List<BlockInfo> blockList) {
        this.blockList = blockList;
    }

    public void setPhoneAppList(List<PhoneAppInfo> phoneAppList) {
        this.phoneAppList = phoneAppList;
    }

    public void setWhiteList(List<AppInfo> whiteList) {
        this.whiteList = whiteList;
    }

    /**
     * String.split drops trailing empty pieces but keeps inner ones: 'a;b;' gives ['a','b'] and
     * 'a;;b' gives ['a','','b']. A null or empty input gives an empty, modifiable list.
     */
    private static List<String> splitList(String data) {
        List<String> resultList = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            if (data.contains(";")) {
                resultList.addAll(Arrays.asList(data.split(";")));
            } else {
                resultList.add(data);
            }
        }
        return resultList;
    }
}

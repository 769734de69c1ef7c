/*
 * Gson model that pairs a hotel ability's details with the app related to it. The two parts are
 * independent nested objects, so each is null when its key is missing. Every field inside them is
 * a string stored as received, with no checks. These types are distinct from the similarly named
 * Ability in HotelCommandsItem and use different keys.
 */
package com.huawei.draleria.base.entity.travel;

import com.google.gson.annotations.SerializedName;

/**
 * Hotel ability info
 *
 */
public class HotelOuterAbility {
    @SerializedName("ability")
    private Ability mAbility;

    @SerializedName("relateApp")
    private RelateApp mRelateApp;

    public Ability getAbility() {
        return mAbility;
    }

    public RelateApp getRelateApp() {
        return mRelateApp;
    }

    public void setAbility(Ability ability) {
        mAbility = ability;
    }

    public void setRelateApp(RelateApp relateApp) {
        mRelateApp = relateApp;
    }

    /**
     * Ability info of hotel
     *
     */
    public static class Ability {
        /**
         * Describes the ability by id, name, brand, icon and URL. None of these strings is parsed
         * or checked against another.
         */
        @SerializedName("abilityId")
        private String mAbilityId;

        @SerializedName("cpBrand")
        private String mCpBrand;

        /**
         * Kept as an opaque string; nothing in this class reads its contents.
         */
        @SerializedName("cvCapability")
        private String mCvCapability;

        /**
         * Travels with iconUrl as a separate string. No code here uses it to check the icon.
         */
        @SerializedName("iconIntegritySign")
        private String mIconIntegritySign;

        @SerializedName("iconUrl")
        private String mIconUrl;

        @SerializedName("name")
        private String mName;

        @SerializedName("url")
        private String mUrl;

        public String getAbilityId() {
            return mAbilityId;
        }

        public String getCpBrand() {
            return mCpBrand;
        }

        public String getCvCapability() {
            return mCvCapability;
        }

        public String getIconIntegritySign() {
            return mIconIntegritySign;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setAbilityId(String abilityId) {
            mAbilityId = abilityId;
        }

        public void setCpBrand(String cpBrand) {
            mCpBrand = cpBrand;
        }

        public void setCvCapability(String cvCapability) {
            mCvCapability = cvCapability;
        }

        public void setIconIntegritySign(String iconIntegritySign) {
            mIconIntegritySign = iconIntegritySign;
        }

        public void setIconUrl(String iconUrl) {
            mIconUrl = iconUrl;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }

    /**
     * Relate app info
     *
     */
    public static class RelateApp {
        /**
         * Identifies the related app by id, package name, display name and icon, plus version
         * information.
         */
        @SerializedName("appId")
        private String mAppId;

        @SerializedName("iconUrl")
        private String mIconUrl;

        /**
         * A string like the other version fields, so comparing it with a running platform version
         * needs parsing first.
         */
        @SerializedName("minPlatformVer")
        private String mMinPlatformVer;

        @SerializedName("name")
        private String mName;

        @SerializedName("pkgName")
        private String mPkgName;

        /**
         * versionCode and versionName are both strings. Ordering codes as text would put "100"
         * before "99", so compare them only after parsing to a number.
         */
        @SerializedName("versionCode")
        private String mVersionCode;

        @SerializedName("versionName")
        private String mVersionName;

        public String getAppId() {
            return mAppId;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public String getMinPlatformVer() {
            return mMinPlatformVer;
        }

        public String getName() {
            return mName;
        }

        public String getPkgName() {
            return mPkgName;
        }

        public String getVersionCode() {
            return mVersionCode;
        }

        public String getVersionName() {
            return mVersionName;
        }

        public void setAppId(String appId) {
            mAppId = appId;
        }

        public void setIconUrl(String iconUrl) {
            mIconUrl = iconUrl;
        }

        public void setMinPlatformVer(String minPlatformVer) {
            mMinPlatformVer = minPlatformVer;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setPkgName(String pkgName) {
            mPkgName = pkgName;
        }

        public void setVersionCode(String versionCode) {
            mVersionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            mVersionName = versionName;
        }
    }
}

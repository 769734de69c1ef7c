/*
 * JSON model, mapped by Gson keys, for where a service entry leads: a deep link into an installed
 * app, a quick app, or a plain web URL. Each of the three may be present or null independently, so
 * readers pick whichever is set. DeepLink carries the target app's name, package, URL and the
 * lowest Android API level and app version it needs; QuickApp carries a URL with minimum platform
 * and app versions. Integer fields that are absent from the JSON stay zero.
 */
package com.huawei.draleria.client.bean.locationservice;

import com.google.gson.annotations.SerializedName;

public class ServiceLink {
    /**
     * Null when the JSON has no "deepLink" object.
     */
    @SerializedName("deepLink")
    private DeepLink mDeepLink;
    @SerializedName("quickApp")
    private QuickApp mQuickApp;
    /**
     * Bound to the "webURL" key, whose casing differs from the field name.
     */
    @SerializedName("webURL")
    private String mWebUrl;

    public DeepLink getDeepLink() {
        return this.mDeepLink;
    }

    public QuickApp getQuickApp() {
        return this.mQuickApp;
    }

    public String getWebUrl() {
        return this.mWebUrl;
    }

    public void setDeepLink(DeepLink deepLink) {
        this.mDeepLink = deepLink;
    }

    public void setQuickApp(QuickApp quickApp) {
        this.mQuickApp = quickApp;
    }

    public void setWebUrl(String webUrl) {
        this.mWebUrl = webUrl;
    }

    /**
     * Target inside an installed app, identified by package.
     */
    public static class DeepLink {
        @SerializedName("appName")
        private String mAppName;
        @SerializedName("appPackage")
        private String mAppPackage;
        /**
         * Lowest Android API level for this link; zero when not given.
         */
        @SerializedName("minAndroidAPILevel")
        private int mMinAndroidApiLevel;
        /**
         * Lowest app version the link needs; zero when not given.
         */
        @SerializedName("minVersion")
        private int mMinVersion;
        /**
         * Link URL handed to the target app.
         */
        @SerializedName("url")
        private String mUrl;

        public String getAppName() {
            return this.mAppName;
        }

        public String getAppPackage() {
            return this.mAppPackage;
        }

        public int getMinAndroidApiLevel() {
            return this.mMinAndroidApiLevel;
        }

        public int getMinVersion() {
            return this.mMinVersion;
        }

        public String getUrl() {
            return this.mUrl;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public void setAppPackage(String appPackage) {
            this.mAppPackage = appPackage;
        }

        public void setMinAndroidApiLevel(int minAndroidApiLevel) {
            this.mMinAndroidApiLevel = minAndroidApiLevel;
        }

        public void setMinVersion(int minVersion) {
            this.mMinVersion = minVersion;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }
    }

    /**
     * Target in a quick app, with its own version limits.
     */
    public static class QuickApp {
        /**
         * Lowest platform version needed; zero when not given.
         */
        @SerializedName("minPlatformVersion")
        private int mMinPlatformVersion;
        @SerializedName("minVersion")
        private int mMinVersion;
        @SerializedName("url")
        private String mUrl;

        public int getMinPlatformVersion() {
            return this.mMinPlatformVersion;
        }

        public int getMinVersion() {
            return this.mMinVersion;
        }

        public String getUrl() {
            return this.mUrl;
        }

        public void setMinPlatformVersion(int minPlatformVersion) {
            this.mMinPlatformVersion = minPlatformVersion;
        }

        public void setMinVersion(int minVersion) {
            this.mMinVersion = minVersion;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }
    }
}

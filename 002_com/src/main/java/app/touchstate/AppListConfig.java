/*
 * Gson-mapped configuration that holds a white list and a phone app list of app entries, on top of
 * the timeout settings inherited from TimeoutConfigInfo. The SerializedName annotations fix the
 * JSON field names, so renaming a Java field does not change the format.
 */
package app.touchstate;

import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;

import java.util.List;
import java.util.Objects;

public class AppListConfig extends TimeoutConfigInfo {
    @SerializedName("whiteList")
    private List<AppEntry> whiteList;
    @SerializedName("phoneAppList")
    private List<AppEntry> phoneAppList;

    /**
     * Returns null when the JSON had no phoneAppList field, because Gson leaves the field unset.
     */
    public List<AppEntry> getPhoneAppList() {
        return phoneAppList;
    }

    public List<AppEntry> getWhiteList() {
        return whiteList;
    }

    public void setPhoneAppList(List<AppEntry> phoneAppList) {
        this.phoneAppList = phoneAppList;
    }

    public void setWhiteList(List<AppEntry> whiteList) {
        this.whiteList = whiteList;
    }

    public static class AppEntry {
        @SerializedName("pkgName")
        private String packageName;
        @SerializedName("appName")
        private String appName;
        @SerializedName("isChecked")
        private boolean isChecked;
        @SerializedName("appId")
        private int appId;

        /**
         * Equality and hashCode both use only packageName. Two entries with the same package but
         * different names, ids or checked flags therefore count as duplicates in sets and list
         * lookups.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AppEntry)) return false;
            AppEntry appEntry = (AppEntry) o;
            return Objects.equals(packageName, appEntry.packageName);
        }

        public int getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public int hashCode() {
            return Objects.hash(packageName);
        }
    }
}

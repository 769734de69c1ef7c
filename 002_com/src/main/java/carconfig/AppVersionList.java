/*
 * Gson model of a version-support list: the "list" array holds one entry per package, and each
 * entry names its package and its versions, each with a minimum window width and a tip text.
 * Fields are filled by Gson through @SerializedName and read only through getters.
 */
package carconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * 应用支持版本列表
 *
 */

public class AppVersionList {
    @SerializedName("list")
    private List<PackageVersions> packages;

    public List<PackageVersions> getPackages() {
        return packages;
    }

    public class PackageVersions {
        @SerializedName("package")
        private String packageName;

        @SerializedName("version")
        private List<VersionInfo> versions;

        public String getPackageName() {
            return packageName;
        }

        public List<VersionInfo> getVersions() {
            return versions;
        }
    }

    public class VersionInfo {
        @SerializedName("versionName")
        private String versionName;

        /**
         * This is an int, so it reads 0 when the JSON leaves it out.
         */
        @SerializedName("minWindowWidth")
        private int minWindowWidth;

        @SerializedName("tips")
        private String tips;

        public String getVersionName() {
            return versionName;
        }

        public int getMinWindowWidth() {
            return minWindowWidth;
        }

        public String getTips() {
            return tips;
        }
    }
}

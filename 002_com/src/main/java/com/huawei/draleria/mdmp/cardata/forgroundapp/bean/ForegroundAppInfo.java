/*
 * Holds the list of foreground apps, each given as an integer type and a package name.
 */
package com.huawei.draleria.mdmp.cardata.forgroundapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * This is front application basic information.
 */
public class ForegroundAppInfo {
    /**
     * Starts empty, so the getter returns a list rather than null until the setter replaces it.
     * The setter keeps the list it is given, so later changes to that list show here.
     */
    private List<AppInfo> appPackageList = new ArrayList<>();

    public List<AppInfo> getAppPackageList() {
        return appPackageList;
    }

    public void setAppPackageList(List<AppInfo> appPackageList) {
        this.appPackageList = appPackageList;
    }

    /**
     * APP basic information.
     */
    public static class AppInfo {
        private int appType;
        private String packageName;

        public AppInfo(int appType, String packageName) {
            this.appType = appType;
            this.packageName = packageName;
        }

        @Override
        public String toString() {
            // For type 1 and package x this gives AppInfo{appType=1, packageName='x'}.
            return "AppInfo{"
                    + "appType="
                    + appType
                    + ", packageName='"
                    + packageName
                    + '\''
                    + '}';
        }
    }
}

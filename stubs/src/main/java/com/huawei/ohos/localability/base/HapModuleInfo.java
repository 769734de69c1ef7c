/*
 * Stand-in for the app framework of the maker's other OS: one module of an installed bundle.
 */
package com.huawei.ohos.localability.base;

/**
 * A bundle module.
 */
public class HapModuleInfo {
    private final String moduleName;
    private final String versionName;

    public HapModuleInfo(String moduleName, String versionName) {
        this.moduleName = moduleName;
        this.versionName = versionName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersionName() {
        return versionName;
    }
}

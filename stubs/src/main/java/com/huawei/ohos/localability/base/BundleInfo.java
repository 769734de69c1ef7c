/*
 * Stand-in for the app framework of the maker's other OS: an installed bundle and its modules.
 */
package com.huawei.ohos.localability.base;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed bundle.
 */
public class BundleInfo {
    private final List<HapModuleInfo> hapModuleInfos;

    public BundleInfo(List<HapModuleInfo> hapModuleInfos) {
        this.hapModuleInfos = new ArrayList<>(hapModuleInfos);
    }

    public List<HapModuleInfo> getHapModuleInfos() {
        return hapModuleInfos;
    }
}

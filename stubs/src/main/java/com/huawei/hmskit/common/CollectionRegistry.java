/*
 * Stand-in for the maker's mobile-services kit SDK: the status of the mobile-services package as
 * a number (0 enabled, 1 disabled, 2 not installed).
 */
package com.huawei.hmskit.common;

import android.content.Context;

import com.huawei.hmskit.pm.PackageManagerHelper;

/**
 * Mobile-services status.
 */
public class CollectionRegistry {
    private final PackageManagerHelper helper;

    public CollectionRegistry(Context context) {
        helper = new PackageManagerHelper(context);
    }

    /**
     * The status of a package.
     *
     * @param packageName the package
     * @return 0 enabled, 1 disabled, 2 not installed
     */
    public int getStatus(String packageName) {
        return helper.getPackageStates(packageName).ordinal();
    }
}

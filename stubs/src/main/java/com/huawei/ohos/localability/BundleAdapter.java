/*
 * Stand-in for the app framework of the maker's other OS, a platform that is not on this device:
 * it has no bundles installed, so no bundle is found.
 */
package com.huawei.ohos.localability;

import com.huawei.ohos.localability.base.BundleInfo;

import java.util.Optional;

/**
 * Bundle queries.
 */
public final class BundleAdapter {
    private BundleAdapter() {
    }

    /**
     * An installed bundle.
     *
     * @param bundleName bundle name
     * @param flags query flags
     * @return empty: no bundle of that OS is installed
     */
    public static Optional<BundleInfo> getBundleInfo(String bundleName, int flags) {
        return Optional.empty();
    }
}

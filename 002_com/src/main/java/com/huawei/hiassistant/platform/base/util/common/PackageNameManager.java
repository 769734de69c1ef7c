package com.huawei.hiassistant.platform.base.util.common;

import com.huawei.hiassistant.platform.base.util.PropertyUtil;

/**
 * Gives the package name that an app has on this device: on an Honor product the Honor name of a
 * listed Huawei app (HonorNameManager), elsewhere the name as given.
 */
public class PackageNameManager {
    private PackageNameManager() {
    }

    /**
     * The package name of the app on this device.
     *
     * @param packageName the Huawei package name
     * @return the name to use on this device
     */
    public static String getCurrentPackageName(String packageName) {
        if (PropertyUtil.isHonorProduct()) {
            return HonorNameManager.getHonorPackageName(packageName);
        }
        return packageName;
    }
}

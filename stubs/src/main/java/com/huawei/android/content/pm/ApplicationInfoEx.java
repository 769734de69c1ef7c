/*
 * Stand-in for the maker's application info helpers (com.huawei.android.content.pm.ApplicationInfoEx).
 */
package com.huawei.android.content.pm;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApplicationInfoEx {
    private final ApplicationInfo applicationInfo;

    public ApplicationInfoEx(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Returns the maker's flags of the application. This platform sets none of them.
     *
     * @return the flags
     */
    public int getHwFlags() {
        return 0;
    }

    /**
     * Returns the version codes of the split apks of the application, in the order of its split names.
     *
     * @param info the application
     * @return the codes, or null when the package is unknown or has no splits
     */
    public static int[] getSplitVersionCodes(ApplicationInfo info) {
        Application app = ActivityThread.currentApplication();
        if (info == null || app == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(info.packageName, 0);
            return packageInfo.splitRevisionCodes;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

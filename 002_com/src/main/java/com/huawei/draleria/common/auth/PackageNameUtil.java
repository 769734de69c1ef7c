/*
 * Maps a uid to its package name through the app's PackageManager.
 */
package com.huawei.draleria.common.auth;

import android.content.pm.PackageManager;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

public class PackageNameUtil {

    /**
     * Returns "" without a PackageManager. Otherwise it returns getNameForUid's result, which may
     * be null for an unknown uid.
     */
    public static String getPackageName(int id) {
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("KitPermissionUtil ", "get PackageManager is null");
            return "";
        }
        return packageManager.getNameForUid(id);
    }
}

package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * PermissionUtils
 *
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    private PermissionUtils() {

    }

    /**
     * Check whether the calling process has all permissions you request.
     *
     * @param context context
     * @param permission Types of permissions queried.
     * @return true if you have all permission
     */
    public static boolean checkPermissions(Context context, String... permission) {
        // Null context or array returns false. An empty array returns true, since nothing is
        // denied. The loop stops at the first permission not granted.
        if (context == null || permission == null) {
            return false;
        }
        boolean isPermission = true;
        for (String tempPermission : permission) {
            if (context.checkSelfPermission(tempPermission) != PackageManager.PERMISSION_GRANTED) {
                isPermission = false;
                break;
            }
        }
        return isPermission;
    }
}

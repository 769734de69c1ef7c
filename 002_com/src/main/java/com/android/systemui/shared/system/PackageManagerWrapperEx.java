/*
 * Reports whether an installed package declares fragile user data, using the initial application
 * context captured when the single instance is built; a missing context, PackageManager, package
 * or application info all yield false.
 */
package com.android.systemui.shared.system;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util3.DraleRiaLog;

/**
 * Extension helpers around PackageManager.
 *
 */

public class PackageManagerWrapperEx {
    private static final String TAG = "PackageManagerWrapperEx";

    private static final PackageManagerWrapperEx S_INSTANCE
            = new PackageManagerWrapperEx();

    /**
     * Set once in the constructor and may be null if no application exists yet.
     */
    private Context mContext;

    private PackageManagerWrapperEx() {
        mContext = AppGlobals.getInitialApplication();
    }

    /**
     * get PackageManagerWrapperEx Instance
     *
     * @return PackageManagerWrapperEx
     */
    public static synchronized PackageManagerWrapperEx getInstance() {
        return S_INSTANCE;
    }

    /**
     * get Fragile User Data Status
     *
     * @param pkgName String
     * @return boolean
     */
    public boolean getFragileUserDataStatus(String pkgName) {
        // Without a context or PackageManager the answer is false rather than an exception.
        if (mContext == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        if (pm == null) {
            return false;
        }
        boolean isSupportBackup = false;
        try {
            // Flags 0 requests no extra package details; only applicationInfo is read.
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            if (pi != null) {
                ApplicationInfo applicationInfo = pi.applicationInfo;
                if (applicationInfo != null) {
                    isSupportBackup = applicationInfo.hasFragileUserData();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and reported as false, the same as a package without
            // fragile user data.
            DraleRiaLog.e(TAG, "NameNotFoundException Cannot check hasFragileUserData for "
                    + pkgName);
        }
        return isSupportBackup;
    }
}

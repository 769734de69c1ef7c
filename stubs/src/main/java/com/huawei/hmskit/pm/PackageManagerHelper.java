/*
 * Stand-in for the maker's mobile-services kit SDK: state, version and signature of an installed
 * package, read from the platform's package manager.
 */
package com.huawei.hmskit.pm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

/**
 * Package queries.
 */
public class PackageManagerHelper {
    private final PackageManager packageManager;

    public PackageManagerHelper(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * State of an installed package.
     */
    public enum PackageStates {
        ENABLED,
        DISABLED,
        NOT_INSTALLED
    }

    /**
     * The state of a package.
     *
     * @param packageName the package
     * @return its state
     */
    public PackageStates getPackageStates(String packageName) {
        try {
            boolean enabled = packageManager.getApplicationInfo(packageName, 0).enabled;
            return enabled ? PackageStates.ENABLED : PackageStates.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageStates.NOT_INSTALLED;
        }
    }

    /**
     * The version code of a package.
     *
     * @param packageName the package
     * @return its version code, 0 when not installed
     */
    public int getPackageVersionCode(String packageName) {
        try {
            return (int) packageManager.getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The first signing certificate of a package, Base64-encoded.
     *
     * @param packageName the package
     * @return the certificate, or null when not installed or unsigned
     */
    public String getPackageSignature(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0
                ? null : Base64.encodeToString(signatures[0].toByteArray(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

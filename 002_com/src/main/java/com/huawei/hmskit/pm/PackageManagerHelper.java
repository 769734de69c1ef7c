package com.huawei.hmskit.pm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import log.ErrorLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the package manager knows of an installed package: whether it is there and enabled, its
 * version code and its signing signature.
 */
public class PackageManagerHelper {
    private static final String TAG = "PackageManagerHelper";

    private final PackageManager packageManager;

    public PackageManagerHelper(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * The state of an installed package.
     */
    public enum PackageStates {
        ENABLED,
        DISABLED,
        NOT_INSTALLED
    }

    /**
     * @param packageName the package
     * @return whether it is installed, and if so whether it is enabled
     */
    public PackageStates getPackageStates(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return PackageStates.NOT_INSTALLED;
        }
        try {
            boolean enabled = packageManager.getApplicationInfo(packageName, 0).enabled;
            return enabled ? PackageStates.ENABLED : PackageStates.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageStates.NOT_INSTALLED;
        }
    }

    /**
     * @param packageName the package
     * @return its version code, 0 when it is not installed
     */
    public int getPackageVersionCode(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.warn(TAG, "package not found: " + packageName);
            return 0;
        }
    }

    /**
     * @param packageName the package
     * @return the SHA-256 of its first signing certificate, Base64 encoded; "" when unknown
     */
    public String getPackageSignature(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            ErrorLogger.warn(TAG, "no signature for " + packageName);
            return "";
        }
    }
}

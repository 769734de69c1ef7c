package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;

import java.util.Optional;
import java.util.regex.Pattern;

/*
 * PackageUtil
 *
 */
public class PackageUtil {
    private static final String TAG = "PackageUtil";

    private static final int EQUAL = 0;

    private static final int GREATER_THAN = 1;

    private static final int LESS_THAN = -1;

    /**
     * Matches any non-digit, so replacing it keeps only the digits.
     */
    private static final Pattern PATTERN = Pattern.compile("[^0-9]");

    private static String sAppVersion = "";

    private PackageUtil() {

    }

    /**
     * Compare two string versions.
     * If the format is not completely correct, try to compare the numeric sequences.
     * If none is found, consider them equal.
     *
     * @param srcVersion original packageversion.
     * @param dstVersion target packageversion.
     * @return Returns a positive number if original version greater than target version.
     *         Returns a negative number if original version less than target version.
     *         Returns zero if two versions are equal.
     */
    public static int comparePackageVersion(String srcVersion, String dstVersion) {
        // The order of checks matters: an empty source is LESS_THAN even when the target is also
        // empty. An empty target with a non-empty source is EQUAL.
        if (TextUtils.isEmpty(srcVersion)) {
            return LESS_THAN;
        }
        if (TextUtils.isEmpty(dstVersion)) {
            return EQUAL;
        }
        // All digits are joined into one number rather than compared segment by segment. Example:
        // "10.1.2" becomes 1012 and "9.9.9" becomes 999, giving a positive result.
        String srcVersionTemp = PATTERN.matcher(srcVersion).replaceAll("").trim();
        String dstVersionTemp = PATTERN.matcher(dstVersion).replaceAll("").trim();

        try {
            long srcVersionLong = Long.parseLong(srcVersionTemp);
            long dstVersionLong = Long.parseLong(dstVersionTemp);
            KitLog.debug(TAG, "srcVersionLong={}, dstVersionLong={}",
                    srcVersionLong, dstVersionLong);
            return Long.compare(srcVersionLong, dstVersionLong);
        } catch (NumberFormatException except) {
            KitLog.error(TAG, "comparePackageVersion NumberFormatException");
            return EQUAL;
        }
    }

    /**
     * Get the version of a specific app.
     *
     * @param context The context of the app requesting.
     * @param packageName The package name of the app.
     * @return The version of the app or "" if the app not found.
     */
    public static String getAppVersion(Context context, String packageName) {
        KitLog.debug(TAG, "getAppVersion()");
        String appVersion = "";
        if (context != null && packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo appPackageInfo = packageManager.getPackageInfo(packageName, 0);
                    if (appPackageInfo != null) {
                        appVersion = appPackageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException except) {
                    KitLog.error(TAG, "[getAppPackageInfo] NameNotFoundException: "
                            + packageName);
                }
            }
            KitLog.debug(TAG, "The version of " + packageName + " is: " + appVersion);
        }
        return appVersion;
    }

    /**
     * get package version code
     *
     * @param context context
     * @param packageName packageName
     * @return int
     */
    public static int getAppVersionCode(Context context, String packageName) {
        KitLog.debug(TAG, "getAppVersionCode()");
        // 0 when context or package name is null, or the package is not found.
        int versionCode = 0;
        if (context == null || packageName == null) {
            return versionCode;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo targetPackageInfo = packageManager.getPackageInfo(packageName, 0);
                if (targetPackageInfo != null) {
                    versionCode = targetPackageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException except) {
                KitLog.error(TAG, "[getAppPackageInfo] NameNotFoundException: "
                        + packageName);
            }
        }
        KitLog.debug(TAG, "The version of " + packageName + " is: " + versionCode);
        return versionCode;
    }

    /**
     * Get application name by package name.
     *
     * @param context The context of the app requesting.
     * @param packageName The package name of the app.
     * @return Return an optional application name.
     */
    public static Optional<String> getApplicationName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return Optional.empty();
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return Optional.empty();
        }

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException except) {
            KitLog.error(TAG, "[getApplicationName] NameNotFoundException: " + packageName);
        }

        // Empty Optional when the package cannot be resolved. Otherwise the label from
        // PackageManager.
        String appName = applicationInfo != null
                ? packageManager.getApplicationLabel(applicationInfo).toString()
                : null;
        return Optional.ofNullable(appName);
    }

    /**
     * Get the version of app from the cache.
     *
     * @param context The context of the app requesting.
     * @return The version of the current app.
     */
    public static String getAppVersionByCache(Context context) {
        String appVersion = "";
        KitLog.debug(TAG, "getAppVersionByCache");
        // Only a non-empty cached value short-circuits, so an empty result is looked up again on
        // every call.
        if (!TextUtils.isEmpty(sAppVersion)) {
            return sAppVersion;
        }
        // With a null context nothing is cached and "" is returned.
        if (context != null) {
            appVersion = PackageUtil.getAppVersion(context, context.getPackageName());
            sAppVersion = appVersion;
        }
        return appVersion;
    }

    /**
     * Get fake emui version.
     *
     * @return Valid emui version.
     */
    public static String getFakeEmuiVersion() {
        String emuiVersion = SystemProxyFactory.getProxy().getEmuiVersion();
        // Strings containing HarmonyOS are returned as is, skipping the API-level correction.
        if (emuiVersion.contains("HarmonyOS")) {
            return emuiVersion;
        }
        String emuiApiLevel = SystemProxyFactory.getProxy().getEmuiApiLevel();
        KitLog.debug(TAG, "emui_api_level=" + emuiApiLevel
                + ", emuiVersion=" + emuiVersion);
        // For each listed emui_api_level the version is replaced when it is empty or lacks the
        // matching prefix. Example: level "23" with "EmotionUI_10.0.0" becomes "EmotionUI_10.1.0".
        // Any other level leaves it unchanged.
        if ("21".equals(emuiApiLevel) && (TextUtils.isEmpty(emuiVersion)
                || !emuiVersion.startsWith("EmotionUI_10"))) {
            emuiVersion = "EmotionUI_10.0.0";
        } else if ("23".equals(emuiApiLevel) && (TextUtils.isEmpty(emuiVersion)
                || !emuiVersion.startsWith("EmotionUI_10.1"))) {
            emuiVersion = "EmotionUI_10.1.0";
        } else if ("25".equals(emuiApiLevel) && (TextUtils.isEmpty(emuiVersion)
                || !emuiVersion.startsWith("EmotionUI_11.0"))) {
            emuiVersion = "EmotionUI_11.0.0";
        } else if ("27".equals(emuiApiLevel) && (TextUtils.isEmpty(emuiVersion)
                || !emuiVersion.startsWith("EmotionUI_11.1"))) {
            emuiVersion = "EmotionUI_11.1.0";
        } else {
            KitLog.debug(TAG, "no need correct");
        }
        KitLog.debug(TAG, "Corrected EmuiVersion : {}", emuiVersion);
        return emuiVersion;
    }

    /**
     * Check if the specific app is enabled.
     *
     * @param context The context of the app requesting.
     * @param packageName The package name of the app.
     * @return True if the App is installed and enabled.
     */
    public static boolean isApplicationEnabled(Context context, String packageName) {
        KitLog.debug(TAG, "isApplicationEnabled");
        boolean appEnabled = false;
        if (context == null || packageName == null) {
            KitLog.warn(TAG, "param is null");
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        if (packageManager != null) {
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException except) {
                KitLog.error(TAG, "[getApplicationInfo] NameNotFoundException: "
                        + packageName);
            }
        }

        // True only when the package resolves and its ApplicationInfo reports enabled.
        if (applicationInfo != null && applicationInfo.enabled) {
            appEnabled = true;
        }
        return appEnabled;
    }
}

package com.huawei.hiassistant.voice.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * Package tool class
 *
 */
public class PackageUtil {
    /**
     * Package tool class tag label
     */
    public static final String TAG = "PackageUtil";

    /**
     * Static helpers only; this class is not instantiated.
     */
    private PackageUtil() {
    }

    /**
     * Obtain the application version name
     *
     * @param context the context of getting version
     * @param pkgName package name
     * @return version
     */
    public static String getAppVersion(Context context, String pkgName) {
        KitLog.debug(TAG, "getAppVersion()");
        // A null context or package name returns "", the same as an unknown package, so callers
        // cannot tell these cases apart.
        if (context == null || pkgName == null) {
            return "";
        }
        String version = "";
        PackageManager packageMgr = context.getPackageManager();
        if (packageMgr != null) {
            try {
                PackageInfo info = packageMgr.getPackageInfo(pkgName, 0);
                if (info != null) {
                    // versionName can itself be null if the manifest does not set it.
                    version = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                KitLog.error(TAG, "[getAppPackageInfo] NameNotFoundException: " + pkgName);
            }
        }
        KitLog.debug(TAG, "The version of " + pkgName + " is: " + version);
        return version;
    }

    /**
     * Obtain the application version number
     *
     * @param context the context of getting VersionCode
     * @param pkgName package name
     * @return VersionCode
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        KitLog.debug(TAG, "getAppVersionCode()");
        if (context == null || pkgName == null) {
            return 0;
        }
        // 0 is returned for null input, a missing PackageManager or an unknown package.
        int versionCode = 0;
        PackageManager packageMgr = context.getPackageManager();
        if (packageMgr != null) {
            try {
                PackageInfo info = packageMgr.getPackageInfo(pkgName, 0);
                if (info != null) {
                    // This reads the int versionCode field. A version code beyond the int range is
                    // only available through getLongVersionCode.
                    versionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                KitLog.error(TAG, "[getAppPackageInfo] NameNotFoundException: " + pkgName);
            }
        }
        KitLog.debug(TAG, "The version of " + pkgName + " is: " + versionCode);
        return versionCode;
    }

    /**
     * Get the name of an application, where the application name is the value
     * in the application TAG in the manifest (for example, TuNeDemo is an application)
     *
     * @param context the context of getting applicationName
     * @param pkgName package name
     * @return applicationName
     */
    public static Optional<String> getApplicationName(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return Optional.empty();
        }
        PackageManager pckMan = context.getPackageManager();
        if (pckMan == null) {
            return Optional.empty();
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pckMan.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.error(TAG, "[getApplicationName] NameNotFoundException: " + pkgName);
        }
        // Empty when the package is not found. Otherwise the label comes from the package manager,
        // which can fall back to something other than the manifest label.
        Optional<String> applicationName = Optional.ofNullable(
                applicationInfo != null ? pckMan.getApplicationLabel(applicationInfo).toString() : null);
        return applicationName;
    }

    /**
     * Corrects the EMUI version when it is empty or does not match the emui_api_level.
     *
     * @return the EMUI Version.
     */
    public static String getFakeEmuiVersion() {
        String api = SystemPropertiesEx.get("ro.build.hw_emui_api_level");
        String emuiVersion = SystemPropertiesEx.get("ro.build.version.emui");
        KitLog.debug(TAG, "emui_api_level=" + api + ", emuiVersion=" + emuiVersion);

        // Each API level expects a version prefix. If the reported version is empty or lacks that
        // prefix, it is replaced with a fixed x.y.0 value, e.g. api "23" with "EmotionUI_10.0.1"
        // becomes "EmotionUI_10.1.0". The level 21 prefix is broader, so "EmotionUI_10.1.0" is
        // kept unchanged under api "21".
        if ("21".equals(api) && (TextUtils.isEmpty(emuiVersion) || !emuiVersion.startsWith("EmotionUI_10"))) {
            emuiVersion = "EmotionUI_10.0.0";
        } else if ("23".equals(api) && (TextUtils.isEmpty(emuiVersion) || !emuiVersion.startsWith("EmotionUI_10.1"))) {
            emuiVersion = "EmotionUI_10.1.0";
        } else if ("25".equals(api) && (TextUtils.isEmpty(emuiVersion) || !emuiVersion.startsWith("EmotionUI_11.0"))) {
            emuiVersion = "EmotionUI_11.0.0";
        } else if ("27".equals(api) && (TextUtils.isEmpty(emuiVersion) || !emuiVersion.startsWith("EmotionUI_11.1"))) {
            emuiVersion = "EmotionUI_11.1.0";
        } else {
            KitLog.debug(TAG, "no need correct");
        }

        KitLog.debug(TAG, "Corrected EmuiVersion : " + emuiVersion);
        return emuiVersion;
    }
}

/*
 * Static helpers for checking permissions, identifying this app and its binder caller, and reading
 * package versions. They also find the telephony audio output, resolve split-APK contexts, and
 * query the device and the current process. Most lookups use the shared application context from
 * EnvironmentUtil. Package queries go through getPackageInfo, which turns every failure into an
 * empty Optional, so callers fall back to 0 or an empty string instead of throwing.
 */
package com.huawei.hiai.tts.utils;

import com.huawei.ids.pdk.util.EnvironmentUtil;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * App Common Processing Utils.
 *
 */
public class AppUtil {
    /**
     * Holds a package name string. getCallingUid returns this constant and isHiAiApp compares
     * against it; neither uses a numeric uid.
     */
    private static final String CALLING_UID = "com.huawei.hiai";

    private static final String VASSISTANT_PACKAGE_NAME = "com.huawei.vassistant";

    private static final String PERMISSION_HW_SIGNATURE_OR_SYSTEM = "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM";

    private static final String TAG = "AppUtil";

    /**
     * Check hw_signature_or_system permission.
     *
     * @param context application context
     * @return has permission or not
     */
    public static boolean checkHwPermission(Context context) {
        TLog.d(TAG, "calling pid = " + Binder.getCallingPid() + ", myPid = " + android.os.Process.myPid());
        // Binder.getCallingPid equals this process's pid for calls from this process or outside a
        // binder transaction, so those calls pass without a permission check. Only cross-process
        // callers need the signature-or-system permission.
        if (Binder.getCallingPid() == android.os.Process.myPid()) {
            return true;
        }
        boolean result =
            PackageManager.PERMISSION_GRANTED == context.checkCallingPermission(PERMISSION_HW_SIGNATURE_OR_SYSTEM);
        TLog.d(TAG, "checkHwPermission result = " + result);
        return result;
    }

    /**
     * Check self permission.
     *
     * @param context    application context
     * @param permission permission string
     * @return has permission or not
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // A null context or an empty permission name returns false before the platform is asked.
        if (Objects.isNull(context)) {
            TLog.w(TAG, "checkSelfPermission context is null");
            return false;
        }
        if (TextUtils.isEmpty(permission)) {
            TLog.w(TAG, "checkSelfPermission permission is empty");
            return false;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Get the packageName of current application.
     *
     * @return the current app's pkgName
     */
    public static String getAppPackageName() {
        Context context = EnvironmentUtil.getAppContext();
        String packageName = context.getPackageName();
        // A null or empty package name becomes an empty string, so callers never get null.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        TLog.i(TAG, "getAppPackageName packageName = " + packageName);
        return packageName;
    }

    public static String getAppVersionCode() {
        Context context = EnvironmentUtil.getAppContext();
        String packageName = getAppPackageName();
        // versionCode falls back to 0 when package info is unavailable, so the method returns "0"
        // rather than failing.
        int versionCode = getPackageInfo(context, packageName).map(packageInfo -> packageInfo.versionCode).orElse(0);
        TLog.i(TAG, "getAppVersionCode versionCode = " + versionCode);
        return String.valueOf(versionCode);
    }

    public static String getCallingUid() {
        return CALLING_UID;
    }

    public static String getAppVersionName() {
        Context context = EnvironmentUtil.getAppContext();
        String packageName = getAppPackageName();
        String versionName = getPackageInfo(context, packageName).map(packageInfo -> packageInfo.versionName).orElse("");
        TLog.i(TAG, "getAppVersionName versionName = " + versionName);
        return versionName;
    }

    /**
     * Find the telephony output audio device.
     *
     * @param context application context
     * @return the telephony output device, or empty if none
     */
    public static Optional<AudioDeviceInfo> getAudioDeviceInfo(Context context) {
        if (Objects.isNull(context)) {
            TLog.i(TAG, "getAudioDeviceInfo context is null");
            return Optional.empty();
        }
        // A missing or unexpected audio service, an empty device list and the absence of a
        // telephony device all give an empty Optional.
        Object managerObj = context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager audioManager =
            (managerObj instanceof AudioManager) ? (AudioManager) managerObj : null;
        if (Objects.isNull(audioManager)) {
            TLog.i(TAG, "getAudioDeviceInfo audioManager is null");
            return Optional.empty();
        }
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (Objects.isNull(outputDevices) || outputDevices.length == 0) {
            TLog.i(TAG, "getAudioDeviceInfo getDevices list is empty");
            return Optional.empty();
        }
        // Returns the first output device of type TYPE_TELEPHONY, in the order AudioManager lists
        // them, and skips null entries.
        for (AudioDeviceInfo device : outputDevices) {
            if (!Objects.isNull(device)) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_TELEPHONY) {
                    return Optional.of(device);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Get the packageName of the caller.
     *
     * @return the caller's pkgName
     */
    public static String getCallingPackageName() {
        Context context = EnvironmentUtil.getAppContext();
        PackageManager pm = context.getPackageManager();
        // Resolves the uid of the current binder caller. Outside a binder call this is this app's
        // own uid.
        String pkgName = pm.getNameForUid(Binder.getCallingUid());
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "";
        }
        TLog.i(TAG, "getCallingPackageName callingPackageName = " + pkgName);
        return pkgName;
    }

    public static String getCallingVersionCode() {
        Context context = EnvironmentUtil.getAppContext();
        String packageName = getCallingPackageName();
        // Uses the caller's package name, so an unresolved caller gives "" and then "0" through
        // the getPackageInfo fallback.
        int versionCode = getPackageInfo(context, packageName).map(packageInfo -> packageInfo.versionCode).orElse(0);
        TLog.i(TAG, "getCallingVersionCode versionCode = " + versionCode);
        return String.valueOf(versionCode);
    }

    public static String getCallingVersionName() {
        Context context = EnvironmentUtil.getAppContext();
        String packageName = getCallingPackageName();
        String versionName = getPackageInfo(context, packageName).map(packageInfo -> packageInfo.versionName).orElse("");
        TLog.i(TAG, "getCallingVersionName versionName = " + versionName);
        return versionName;
    }

    /**
     * Every failure path returns an empty Optional: a null context, an empty name, a missing
     * manager, null info or a thrown AndroidException.
     */
    private static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        if (Objects.isNull(context)) {
            TLog.e(TAG, "getPackageInfo context is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(packageName)) {
            TLog.e(TAG, "getPackageInfo packageName is empty");
            return Optional.empty();
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (Objects.isNull(packageManager)) {
                TLog.e(TAG, "getPackageInfo getPackageManager failed");
                return Optional.empty();
            }
            // Flags 0 requests only the basic fields, which include versionCode and versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (Objects.isNull(packageInfo)) {
                TLog.e(TAG, "getPackageInfo packageInfo is null");
                return Optional.empty();
            }
            return Optional.of(packageInfo);
        } catch (AndroidException e) {
            TLog.e(TAG, "getPackageInfo AndroidException packageName: " + packageName);
            return Optional.empty();
        }
    }

    public static Optional<Context> getContextForSplit(Context context, String splitName) {
        if (Objects.isNull(context)) {
            TLog.i(TAG, "getContextForSplit splitName: " + splitName + ", params context is null,");
            return Optional.empty();
        }
        // An empty split name means the base context is used as it is.
        if (TextUtils.isEmpty(splitName)) {
            return Optional.of(context);
        }
        try {
            Context contextForSplit = context.getApplicationContext().createContextForSplit(splitName);
            TLog.i(TAG, "getContextForSplit splitName: " + splitName + ", success");
            // ofNullable turns a null split context into an empty Optional.
            return Optional.ofNullable(contextForSplit);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            TLog.i(TAG, "getContextForSplit splitName: " + splitName
                + ", exception: "
                + nameNotFoundException.getMessage());
            // A split that cannot be found falls back to the original context, so a missing split
            // gives the base context instead of an empty result.
            return Optional.of(context);
        }
    }

    public static Optional<Context> getContextForSplitTts(Context context) {
        return getContextForSplit(context, "tts");
    }

    private AppUtil() {

    }

    public static boolean isHiAiApp() {
        // True only when this app's own package name equals CALLING_UID.
        return CALLING_UID.equals(getAppPackageName());
    }

    /**
     * check is Huawei product.
     *
     * @return is huawei product
     */
    public static boolean isHuaweiProduct() {
        String manufacturer = Build.MANUFACTURER;
        // Compares Build.MANUFACTURER without regard to case; a null value gives false.
        return "huawei".equalsIgnoreCase(manufacturer);
    }

    public static String getPkgVersionName(String pkgName) {
        Context context = EnvironmentUtil.getAppContext();
        // Takes any package name, unlike the app and caller variants, and returns "" when the
        // package cannot be resolved.
        String versionName =
            getPackageInfo(context, pkgName).map(packageInfo -> packageInfo.versionName).orElse("");
        TLog.i(TAG, "getPkgVersionName versionName = " + versionName);
        return versionName;
    }

    /**
     * getProcessName
     *
     * @param context context
     * @return process name
     */
    public static String getProcessName(Context context) {
        if (Objects.isNull(context)) {
            TLog.e(TAG, "getProcessName context is null");
            return "";
        }
        // Scans the running processes for this pid. A service that is not an ActivityManager, a
        // null or empty list, or no matching entry all give "".
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (service instanceof ActivityManager) {
            final int pid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) service).getRunningAppProcesses();
            if (Objects.isNull(processes) || processes.isEmpty()) {
                return "";
            } else {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (Objects.isNull(info)) {
                        continue;
                    }
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } else {
            TLog.e(TAG, "activityManagerObject is null or not an instance of ActivityManager");
            return "";
        }
        return "";
    }

    public static boolean isVAssistantExist() {
        Context application = EnvironmentUtil.getAppContext();
        if (Objects.isNull(application)) {
            TLog.e(TAG, "isVAssistantExist context is null");
            return false;
        }
        try {
            PackageManager packageManager = application.getPackageManager();
            // getApplicationInfo throws NameNotFoundException when the package is absent, so the
            // result is true only if the package is installed and enabled.
            ApplicationInfo info = packageManager.getApplicationInfo(VASSISTANT_PACKAGE_NAME, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException exception) {
            TLog.e(TAG, "isVAssistantExist name not found exception: " + exception.getMessage());
            return false;
        }
    }
}

/*
 * Collects static helpers for reading package metadata, hidden system properties and device setup
 * state, plus token creation and service unbinding. Each lookup returns a neutral value (empty
 * string, 0, false or the caller's default) instead of throwing, and logs a warning or error
 * through ErrorLogger. getHmsVersion reads a version string from metadata and hands it to
 * parseVersionCode, which uses isValidVersion before packing the parts into one int.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import log.ErrorLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common tool classes
 */
public class KitUtil {
    /**
     * Creates a token from 24 random bytes.
     *
     * @return the encoded token
     */
    public static String createRandomToken() {
        // Twenty-four bytes from SecureRandom are passed to ByteCodec with the flag false, so the
        // token's length and alphabet depend on that codec.
        byte[] buff = new byte[24];
        new SecureRandom().nextBytes(buff);
        return ByteCodec.encode(buff, false);
    }

    /**
     * get appid
     *
     * @param context get appid content
     * @return meta data content
     */
    public static String getMetaDataAppId(Context context) {
        // A null context gives an empty string rather than an exception, the same value returned
        // for every lookup failure below.
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            ErrorLogger.warn("KitUtil", "In getMetaDataAppId, Failed to get 'PackageManager' instance.");
            return "";
        }
        try {
            // Obtain the AppID field from the application's metadata.
            ApplicationInfo appInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    Object appIdObject = metaData.get("com.huawei.hms.client.appid");
                    if (appIdObject != null) {
                        // String.valueOf turns a non-string metadata value into text, and a
                        // leading "appid=" is cut off, so "appid=12345" yields "12345" while
                        // "12345" is returned unchanged.
                        String appId = String.valueOf(appIdObject);
                        return appId.startsWith("appid=") ? appId.substring(6) : appId;
                    }
                }
            }
            // This point is reached when the application info, its metadata bundle or the key is
            // missing.
            ErrorLogger.warn("KitUtil", "In getMetaDataAppId, Failed to read meta data for the AppID.");
        } catch (PackageManager.NameNotFoundException exp) {
            ErrorLogger.warn("KitUtil", "In getMetaDataAppId, Failed to read meta data for the AppID.");
        }
        return "";
    }

    /**
     * get mobile phone system properties
     *
     * @param key name of the attribute to read.
     * @param defaultValue value returned when the attribute cannot be read
     * @return the value of the attribute, or the default value.
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            @SuppressWarnings("rawtypes")
            Class spClz = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method method = spClz.getDeclaredMethod("get", new Class[] {String.class, String.class});
            Object result;
            // The class object is passed as the receiver because the invoked get method is static.
            result = method.invoke(spClz, new Object[] {key, defaultValue});
            if (result instanceof String) {
                return (String) result;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException | ClassCastException e) {
            ErrorLogger.warn("KitUtil", "An exception occurred while reading: getSystemProperties:" + key);
        }
        // The default is also returned when the call succeeds but its result is not a String.
        return defaultValue;
    }

    /**
     * Failures from unbindService are logged and swallowed, so a caller can unbind during cleanup
     * without guarding against a connection that was already released; a null context does
     * nothing.
     */
    public static void unbindServiceSafely(Context context, ServiceConnection conn) {
        if (context == null) {
            return;
        }
        try {
            context.unbindService(conn);
            // If the service has been unbound, the exception is thrown.
        } catch (IllegalArgumentException exp) {
            ErrorLogger.warn("KitUtil", "On IllegalArgument, unbindService fail");
        } catch (Exception exp) {
            ErrorLogger.warn("KitUtil", "On unbindService fail");
        }
    }

    /**
     * isValidVersion
     *
     * @param str version name
     * @return true if the version name has a valid format, otherwise false
     */
    private static boolean isValidVersion(String versionName) {
        // The first alternative accepts three groups of one or two digits, and the second accepts
        // four groups whose last has up to three digits.
        String regex = "(^([0-9]{1,2}.){2}[0-9]{1,2}$)|(^([0-9]{1,2}.){3}[0-9]{1,3}$)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(versionName);
        return matcher.find();
    }

    /**
     * Returns 0 for a null context, a missing package manager, a missing or empty metadata value,
     * or an unparsable version; otherwise it returns the packed code from parseVersionCode.
     */
    public static int getHmsVersion(Context context) {
        if (context == null) {
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            ErrorLogger.warn("KitUtil", "In getHmsVersion, Failed to get 'PackageManager' instance.");
            return 0;
        }
        try {
            ApplicationInfo appInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    Object versionNameObj = metaData.get("com.huawei.hmskit.version");
                    if (versionNameObj != null) {
                        String versionName = String.valueOf(versionNameObj);
                        if (!TextUtils.isEmpty(versionName)) {
                            return parseVersionCode(versionName);
                        }
                    }
                }
            }
            ErrorLogger.warn("KitUtil", "In getHmsVersion, Failed to read meta data for the HMS VERSION.");
        } catch (PackageManager.NameNotFoundException exp) {
            ErrorLogger.warn("KitUtil", "In getHmsVersion, Failed to read meta data for the HMS VERSION.");
        }
        return 0;
    }

    private static int parseVersionCode(String versionName) {
        int versionCode = 0;
        if (isValidVersion(versionName)) {
            String[] versions = versionName.split("\\.");
            int len = versions.length;
            // A name that passed the pattern but splits into fewer than three parts on dots yields
            // 0.
            if (len < 3) {
                return versionCode;
            } else {
                try {
                    versionCode = Integer.parseInt(versions[0]) * 10000000 + Integer.parseInt(versions[1]) * 100000
                            + Integer.parseInt(versions[2]) * 1000;
                    // A three-part name such as "5.0.2" ends here as 50002000, with no build
                    // number added.
                    if (versions.length == 4) {
                        versionCode += Integer.parseInt(versions[3]);
                    }
                } catch (NumberFormatException e) {
                    ErrorLogger.warn("KitUtil", "the number format is not standard");
                    // Any unparsable part resets the whole result to 0 rather than keeping a
                    // partial sum.
                    versionCode = 0;
                }
            }
        }
        return versionCode;
    }

    /**
     * Reports true while the device is still in initial setup, judged first by a secure setting
     * and then by whether a setup package resolves a home activity.
     */
    public static boolean isOnStartPage(Context context) {
        if (context == null) {
            ErrorLogger.error("KitUtil", "context is null");
            return false;
        }
        // A missing setting also reads as 0, so a device without this value counts as not yet
        // provisioned.
        if (Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 0) == 0) {
            ErrorLogger.info("KitUtil", "isOnStartPage DEVICE_PROVISIONED = 0");
            return true;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            ErrorLogger.error("KitUtil", "packagemanager is null");
            return false;
        }
        Intent intent =
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the intent to this package means the query only finds home activities that
        // the setup package itself declares.
        intent.setPackage("com.huawei.hwstartupguide");
        List<ResolveInfo> oobeActivityInfoList = pm.queryIntentActivities(intent, 0);
        // Any match at all, even a single one, is treated as being on the start page.
        if (oobeActivityInfoList != null && oobeActivityInfoList.size() > 0) {
            ErrorLogger.info("KitUtil", "isOnStartPage OOBE_ACTIVITY enable");
            return true;
        }
        return false;
    }
}

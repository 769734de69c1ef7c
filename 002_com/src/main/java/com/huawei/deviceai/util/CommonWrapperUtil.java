package com.huawei.deviceai.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for package lookups, ROM version checks and Gson field reads. Version properties
 * are read once when the class loads, so a property changed later is not seen until the process
 * restarts.
 */
public class CommonWrapperUtil {
    private static final String TAG = "CommonWrapperUtil ";
    // properties of software that about version code
    private static final String EMUI_PROP_VERSION =
            SystemPropertiesEx.get("ro.build.version.emui", "");
    /**
     * Both version properties default to an empty string when unset, which transLateVersionToNum
     * maps to INVALID_VALUE.
     */
    private static final String HM_PROP_VERSION =
            SystemPropertiesEx.get("hw_sc.build.platform.version", "");
    private static final String VERSION_SPLIT = "\\.";
    private static final String ROM_VERSION_STR_MATCHER_PATTERN = "[^0-9]";
    private static final String PROP_BUILD_VERSION_SDK = "ro.build.version.sdk";
    /**
     * A missing property yields 0, so isVersionROrGreater reports false rather than throwing.
     */
    private static final int EMUI_PROP_SDK =
            SystemPropertiesEx.getInt(PROP_BUILD_VERSION_SDK, 0);
    private static final int SDK_VERSION_R = 30;
    private static final int EMUI_VERSION_1000 = 1000;
    private static final int EMUI_VERSION_1010 = 1010;
    private static final int EMUI_VERSION_1100 = 1100;
    private static final int SCROLL_DISTANCE_TIMES = 2;
    private static final long SCROLL_ITEM_DELAY = 160L;
    public static final String LOCATION_STR_SEPA = ",";
    private static final double ZERO_DOUBLE = 0.0;
    public static final int INVALID_VALUE = -1;

    private static String sHiVoiceVersion = "";

    private CommonWrapperUtil() {
    }

    /**
     * get the app name of packageName
     *
     * @param packageName packageName
     * @param mContext mContext
     * @return APP name of packageName, or packageName itself if it is not found
     */
    public static String getAppName(String packageName, Context mContext) {
        // mContext is dereferenced before any check, so it must be non-null. A null manager
        // returns an empty string, unlike the not-found case below, which keeps packageName as the
        // result.
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        String appName = packageName;
        if (pm == null) {
            LogUtils.w(TAG, "the packageManager is null");
            return "";
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(info).toString();
        } catch (NameNotFoundException e) {
            LogUtils.e(TAG, "find package=" + packageName + "failed");
        }
        return appName;
    }

    /**
     * getAppVersion information
     *
     * @param context context
     * @param packageName packageName
     * @return getApp VersionName of packageName
     */
    public static String getAppVersion(Context context, String packageName) {
        // A null context or an empty name returns an empty string, the same value as a package
        // that is not installed.
        if (TextUtils.isEmpty(packageName) || context == null) {
            return "";
        }
        String result = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return result;
        }
        try {
            // Flag 0 asks for no extra sections, since only versionName is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                result = packageInfo.versionName;
            }
        } catch (NameNotFoundException e) {
            LogUtils.e(TAG, "not find app " + packageName);
        }
        return result;
    }

    /**
     * translate the version string to a number by keeping only its digits
     *
     * @param versionStr the info string of versions
     * @return the version number, or INVALID_VALUE if it cannot be parsed
     */
    private static int transLateVersionToNum(String versionStr) {
        // Every non-digit is removed and the remaining digits are read as one number. "10.1.0"
        // gives 1010 and "11.0.0" gives 1100. Segments are not padded, so "9.1.0" gives 910 and a
        // two-digit minor such as "10.10.0" gives 10100.
        if (TextUtils.isEmpty(versionStr)) {
            LogUtils.w(TAG, "versionStr is empty.");
            return INVALID_VALUE;
        }
        String regEx = ROM_VERSION_STR_MATCHER_PATTERN;
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(versionStr);
        String info = matcher.replaceAll("").trim();
        try {
            // Input with no digits, or with more digits than an int holds, throws here and yields
            // INVALID_VALUE.
            int infoVersion = Integer.parseInt(info);
            LogUtils.i(TAG, "getROMVersionCode version code = " + infoVersion);
            return infoVersion;
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "getROMVersionCode NumberFormatException");
        }
        return INVALID_VALUE;
    }

    /**
     * whether is beforeG EMUI11.0
     *
     * @return is beforeG EMUI11.0
     */
    public static boolean isBeforeEMUI11() {
        // INVALID_VALUE (-1) is below every threshold, so an unreadable version counts as before
        // 1100 here, in isEmuiEarlierThan1010 and in isEMUITen.
        return getEmuiVersion() < EMUI_VERSION_1100;
    }

    /**
     * determine differences between list and null
     *
     * @param list list
     * @return whether the list is null or the list is Empty
     */
    public static boolean isListEmpty(List list) {
        // A null list is treated the same as an empty one.
        if (list != null) {
            return list.isEmpty();
        }
        return true;
    }

    /**
     * 判断Android版本 API>=30
     *
     * @return Android版本 API>=30
     */
    public static boolean isVersionROrGreater() {
        // API 30 is Android R, and the comparison includes 30 itself.
        return EMUI_PROP_SDK >= SDK_VERSION_R;
    }

    /**
     * is EMUITen
     *
     * @return is EMUITen
     */
    public static boolean isEMUITen() {
        // Uses <=, so 1000 itself counts as true, and so does any lower value.
        return getEmuiVersion() <= EMUI_VERSION_1000;
    }

    public static int getEmuiVersion() {
        // Parsed again on every call from the string cached at class load.
        return transLateVersionToNum(EMUI_PROP_VERSION);
    }

    /**
     * Uses the same digit-stripping parse as getEmuiVersion, applied to the HM property.
     */
    public static int getHmVersion() {
        return transLateVersionToNum(HM_PROP_VERSION);
    }

    /**
     * whether is EmuiEarlierThan1010
     *
     * @return whether is EmuiEarlierThan1010
     */
    public static boolean isEmuiEarlierThan1010() {
        // Strictly below, so a version of exactly 1010 returns false.
        return getEmuiVersion() < EMUI_VERSION_1010;
    }

    /**
     * parse JSONObject by key to get string
     *
     * @param element key name
     * @param jsonObj json object
     * @return string of key
     */
    public static String getPropertyFromJson(String element, JsonObject jsonObj) {
        String propertyName = "";
        // An empty key or a null object returns an empty string, the same value as a missing key.
        if (TextUtils.isEmpty(element) || jsonObj == null) {
            LogUtils.w(TAG, "getPropertyFromJson: propertyName = " + element);
            return "";
        }
        LogUtils.i(TAG, "property name is: " + element);
        JsonElement propertyJson = jsonObj.get(element);
        if (propertyJson != null) {
            // getAsString needs a primitive or a one-element array. A JSON object or an explicit
            // JSON null value makes Gson throw, and that exception is not caught here.
            propertyName = propertyJson.getAsString();
        }
        return propertyName;
    }

    /**
     * parse inner key Value in element Value with json object
     *
     * @param element key element
     * @param innerElement inner key element
     * @param jsonObj json object
     * @return string of element, innerF element Value
     */
    public static String getInnerPropertyFromJson(String element, String innerElement,
            JsonObject jsonObj) {
        String propertyName = "";
        if (TextUtils.isEmpty(element) || TextUtils.isEmpty(innerElement) || jsonObj == null) {
            LogUtils.w(TAG, "getPropertyFromJson: propertyName = " + element);
            return "";
        }
        JsonElement propertyNameString = jsonObj.get(element);
        // Only an object-valued outer key is descended into. A string, an array or a missing outer
        // key gives an empty string.
        if (propertyNameString != null && propertyNameString.isJsonObject()) {
            JsonObject propertyMessage = propertyNameString.getAsJsonObject();
            if (propertyMessage.get(innerElement) != null) {
                // The inner value has the same getAsString limits as in getPropertyFromJson.
                propertyName = propertyMessage.get(innerElement).getAsString();
            }
        }
        return propertyName;
    }

    /**
     * parse boolean json Value of keyValue
     *
     * @param element key element
     * @param jsonObj json object
     * @return boolean value of key
     */
    public static boolean getBooleanPropertyFromJson(String element, JsonObject jsonObj) {
        boolean propertyName = false;
        if (TextUtils.isEmpty(element) || jsonObj == null) {
            LogUtils.w(TAG, "getPropertyFromJson: propertyName = " + element);
            return false;
        }
        LogUtils.i(TAG, "property name is" + element);
        JsonElement propertyJson = jsonObj.get(element);
        if (propertyJson != null) {
            // A string primitive goes through Boolean.parseBoolean, so "TRUE" gives true while "1"
            // or "yes" give false.
            propertyName = propertyJson.getAsBoolean();
        }
        return propertyName;
    }

    /**
     * double Value by String
     *
     * @param value value
     * @return double Value by String
     */
    public static double parseDoubleSafely(String value) {
        double valueDouble = ZERO_DOUBLE;
        try {
            // Unparsable text yields 0.0, which cannot be told apart from a real "0". A null value
            // throws NullPointerException from Double.parseDouble, and that is not caught.
            valueDouble = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "parseDouble exception");
        }
        return valueDouble;
    }

    /**
     * remove All Punct And Space in Json
     *
     * @param text key element
     * @return text of remove
     */
    public static String removeAllPunctAndSpace(String text) {
        // Example: "Hi, there: 1+2." becomes "Hithere:1+2". \p{P} covers Unicode punctuation,
        // including full-width marks, but not symbols such as + or $. Null and empty input are
        // returned unchanged.
        String lString = text;
        if (lString == null || lString.isEmpty()) {
            return lString;
        }
        // clear the blank space.
        lString = lString.replaceAll("\\s*", "");
        // clear the punctuation, but exclude "colon(:)".
        lString = lString.replaceAll("(?!:)\\p{P}", "");
        return lString;
    }

    /**
     * this method is used to obtain the package app is installed.
     *
     * @param mContext mContext
     * @param packageName packageName
     * @return whether the packageName installed
     */
    public static boolean isAppInstalled(Context mContext, String packageName) {
        // This checks for a launch intent, so an installed package with no launcher activity
        // reports false.
        if (mContext != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = mContext.getPackageManager();
            if (pm == null) {
                return false;
            }
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            return (intent != null);
        }
        return false;
    }
}

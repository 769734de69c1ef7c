/*
 * Reads device and OS information, mostly system properties fetched by a reflective call to
 * SystemProperties.get in getSystemStringProp, plus Build fields, Settings values and build
 * classes read through ReflectUtil. The getters feed predicates: isDebugOn and isBetaType gate
 * getPropTtsUrl, getDeviceType and getDeviceModel drive isCar and isPhoneOrPad, and getOsVersion
 * with splitEmuiVersion drives isSupportAssistant. isAiEngineCenterSwitchOpen combines these
 * checks to choose which settings key holds the switch. No state is kept, so every call rereads
 * its sources and logs what it found.
 */
package com.huawei.hiai.tts.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * SystemPropertyUtil
 */
public class SystemPropertyUtil {
    private static final String DEVICES_SMURFS_ROBOT = "SMF-20";
    /**
     * Used both as the index of the fourth version part and as the number of leading characters of
     * that part that compareVersion parses.
     */
    private static final int VERSION_END_INDEX = 3;
    private static final String PROP_DEVICE_TYPE = "ro.build.characteristics";

    private static final String PROP_HUAWEI_ROM_VERSION = "ro.huawei.build.display.id";
    private static final String PROP_ROM_VERSION = "ro.build.display.id";
    private static final String CHINA_REGION = "CN";

    /**
     * Group 1 captures a run that starts with a digit and continues with digits and dots, such as
     * 10.1.0, after the prefix and a space or underscore.
     */
    private static final String EMUI_REG = "EmotionUI[ _]([0-9][0-9.]*)";
    private static final String SPACE = " ";

    private static final String DEFAULT_STRING_VALUE = "";
    private static final int DEFAULT_INT_VALUE = -1;

    private static final String TAG = "SystemPropertyUtil";

    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";
    private static final String PROPERTY_LOG_USER_TYPE = "ro.logsystem.usertype";
    private static final String DEBUG_ON = "1";
    private static final String DEBUG_OFF = "0";

    private static final String PROP_TTS_URL = "prop_trs_url";

    // user types of the log system
    private static final String CHINA_RELEASE = "1";
    private static final String CHINA_BETA = "3";
    private static final String OVERSEA_BETA = "5";

    private static final String PROP_OS_VERSION_EMUI = "ro.build.version.emui";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    private static final String PROP_PRODUCT_REGION = "ro.product.locale.region";

    private static final String IDS_REQUEST_COMMON = "common";
    private static final String DEVICES_PHONE = "default";
    private static final String DEVICES_PAD = "tablet";
    private static final String DEVICES_CAR = "car";

    // 13 mean emui version
    private static final int EMUI_AQ = 13;
    /**
     * Build.VERSION.SDK_INT 31 (Android 12); isSupportAssistant accepts any SDK level at or above
     * it once the version string has been split.
     */
    private static final int ANDROID_S = 31;

    /**
     * Number of dot-separated parts compareVersion compares; inputs with fewer parts end in the
     * exception branch and yield false.
     */
    private static final int VERSION_ARRAY_LENGTH = 4;
    private static final int INVALID_VERSION = -1;

    private static final String KEY_PRIVACY_STATE = "privacy_agree_state";


    private static final String METHOD_GET = "get";

    private static final String SWITCH_OPEN_NEW = "true";

    private static final String AI_ENGINE_CENTER_SWITCH_HARMONY = "fusion_assistant_privacy_on";

    private static final String AI_ENGINE_CENTER_SWITCH = "smartlearning_enabled";

    private static final int SWITCH_OPEN = 1;

    private static final int SWITCH_CLOSE = 0;

    private SystemPropertyUtil() {
    }

    /**
     * get Device Type
     *
     * @return String
     */
    public static String getDeviceType() {
        // Falls back to the phone type when the property is missing or empty, so isPhoneOrPad
        // treats an unknown device as a phone.
        String deviceType = getSystemStringProp(PROP_DEVICE_TYPE, DEVICES_PHONE);
        TLog.i(TAG, "getDeviceType = " + deviceType);
        return deviceType;
    }

    /**
     * get Device Model
     *
     * @return String
     */
    public static String getDeviceModel() {
        String mDeviceModel = Build.MODEL;
        TLog.i(TAG, "getDeviceModel = " + mDeviceModel);
        if (TextUtils.isEmpty(mDeviceModel)) {
            return "";
        }
        return mDeviceModel;
    }

    /**
     * get OS Version
     *
     * @return String
     */
    public static String getOsVersion() {
        // The default common never matches EMUI_REG, so isSupportAssistant returns false when this
        // property is absent.
        String mOsVersion = getSystemStringProp(PROP_OS_VERSION_EMUI, IDS_REQUEST_COMMON);
        TLog.i(TAG, "getOsVersion = " + mOsVersion);
        return mOsVersion;
    }

    /**
     * get Rom Version
     *
     * @return String
     */
    public static String getRomVersion() {
        // The first property is read with an empty default so that emptiness means it is absent;
        // only then is the generic display id read, defaulting to common.
        String version =getSystemStringProp(PROP_HUAWEI_ROM_VERSION, DEFAULT_STRING_VALUE);
        if (TextUtils.isEmpty(version)) {
            version = getSystemStringProp(PROP_ROM_VERSION, IDS_REQUEST_COMMON);
        }
        TLog.i(TAG, "getRomVersion = "+version);
        return version;
    }

    /**
     * get Product Name
     *
     * @return String
     */
    public static String getProductName() {
        // An empty Build.PRODUCT becomes common, matching the fallback the other getters use.
        String productName = Build.PRODUCT;
        if (TextUtils.isEmpty(productName)) {
            productName = IDS_REQUEST_COMMON;
        }
        TLog.i(TAG, "getProductName = " + productName);
        return productName;
    }

    /**
     * 生产环境，返回空 beta版本 默认返回空 有打开才会触发返回
     *
     * @return 系统属性中配置的 TTS 地址，否则为空
     */
    @SuppressWarnings("AbbreviationAsWordInName")
    public static String getPropTtsUrl() {
        // Both flags must hold: debug on and a beta log user type; a missing user type reads as
        // release and so blocks the lookup.
        if (!isDebugOn() || !isBetaType()) {
            TLog.i(TAG, "getPropTtsUrl failed, device is debug off or release version");
            return "";
        } else {
            return getSystemStringProp(PROP_TTS_URL, "");
        }
    }

    // 系统属性中是否打开debug
    public static boolean isDebugOn() {
        // Only the exact text 1 counts as on; a missing property reads as 0.
        String debugOnFlag = getSystemStringProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        boolean isDebug = DEBUG_ON.equals(debugOnFlag);
        TLog.i(TAG, "isDebugOn: " + isDebug + " debugOnFlag: " + debugOnFlag);
        return isDebug;
    }

    public static boolean isBetaType() {
        // A missing property reads as CHINA_RELEASE, so absent values count as not beta; only 3
        // and 5 return true.
        String usertype = getSystemStringProp(PROPERTY_LOG_USER_TYPE, CHINA_RELEASE);
        boolean isBeta = CHINA_BETA.equals(usertype) || OVERSEA_BETA.equals(usertype);
        TLog.i(TAG, "isBetaType: " + isBeta + " China [release:1, beta:3], Oversea [release:6, beta:5], logUserType: "
                + usertype);
        return isBeta;
    }


    /**
     * get system property by reflection
     *
     * @param key      String
     * @param defValue String
     * @return String
     */
    public static String getSystemStringProp(String key, String defValue) {
        // An empty key returns the default before any reflection is attempted.
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // SystemProperties is a hidden platform class, so the class and its get(String, String)
        // method are looked up by reflection; if either lookup yields nothing the default is
        // returned.
        Class<?> systemPropertiesClass = (Class<?>) ReflectUtil
                .forName(SYSTEM_PROPERTIES_CLASS_NAME).orElse(null);
        if (systemPropertiesClass == null) {
            return defValue;
        }
        Method method = ReflectUtil.getMethod(systemPropertiesClass, METHOD_GET, String.class, String.class)
                .orElse(null);
        if (method == null) {
            return defValue;
        }
        // The static method is invoked with defValue passed through as its own default; any result
        // that is not a String is replaced by defValue.
        Object invokeResult = ReflectUtil.invoke(systemPropertiesClass, method, key, defValue).orElse(null);
        String result = (invokeResult instanceof String) ? (String) invokeResult : defValue;

        // An empty string from the property store is also replaced by defValue, so callers see
        // empty only when defValue itself is empty.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return defValue;
    }

    /**
     * 判断是否是海外设备。
     *
     * @return true 区域不是中国
     */
    public static boolean isOversea() {
        // A missing region reads as empty, which is not CN, so devices without the property count
        // as oversea; the comparison ignores case.
        String region = SystemPropertyUtil.getSystemStringProp(PROP_PRODUCT_REGION, DEFAULT_STRING_VALUE);

        return !CHINA_REGION.equalsIgnoreCase(region);
    }

    /**
     * 判断是否是车机。
     *
     * @return true 是车机
     */
    public static boolean isCar() {
        String deviceType = SystemPropertyUtil.getDeviceType();
        return DEVICES_CAR.equals(deviceType);
    }

    /**
     * 判断EMUI版本或系统版本是否支持助手。
     *
     * @return true 支持
     */
    public static boolean isSupportAssistant() {
        String emuiVersion = SystemPropertyUtil.getOsVersion();
        if (TextUtils.isEmpty(emuiVersion)) {
            TLog.e(TAG, "emuiVersion is null");
            return false;
        }
        // An empty array means EMUI_REG found no match, as happens for the common fallback from
        // getOsVersion.
        String[] version = splitEmuiVersion(emuiVersion);
        if (version.length == 0) {
            TLog.e(TAG, "emuiVersion format is invalid");
            return false;
        }

        // version[0] holds only digits because of EMUI_REG, so the parse can fail only on
        // overflow. For example, 13.0 gives 13 >= EMUI_AQ and returns true, while 12.0 returns
        // true only when SDK_INT is at least 31.
        try {
            if (Integer.parseInt(version[0]) >= EMUI_AQ || Build.VERSION.SDK_INT >= ANDROID_S) {
                return true;
            }
        } catch (NumberFormatException e) {
            TLog.e(TAG, "isSupportAssistant NumberFormatException");
            return false;
        }
        return false;
    }

    /**
     * 判断否是手机或者平板。
     *
     * @return true 是手机或者平板，false 不是手机或者平板
     **/
    public static boolean isPhoneOrPad() {
        // Evaluated as phone OR (tablet AND not the DEVICES_SMURFS_ROBOT model), since && binds
        // before ||, so the model check only affects the tablet type.
        boolean isSmurfsRobot = DEVICES_SMURFS_ROBOT.equals(getDeviceModel());
        return DEVICES_PHONE.equals(getDeviceType()) || DEVICES_PAD.equals(getDeviceType()) && !isSmurfsRobot;
    }

    /**
     * split EmuiVersion
     *
     * @param emuiVersion String
     * @return String[]
     */
    public static String[] splitEmuiVersion(String emuiVersion) {
        // Starts as an empty array, which is what callers receive when there is no match.
        String[] version = new String[0];
        try {
            Pattern pattern = Pattern.compile(EMUI_REG);
            Matcher matcher = pattern.matcher(emuiVersion);

            // find() searches anywhere in the string, so text before the prefix is allowed and the
            // first match is used.
            if (!matcher.find() || matcher.groupCount() < 1) {
                TLog.e(TAG, "matcher not find");
                return version;
            }
            String data = matcher.group(1);
            if (TextUtils.isEmpty(data)) {
                TLog.e(TAG, "version is null");
                return version;
            }
            // For example, a captured 10.1.0 yields {"10", "1", "0"}; String.split drops trailing
            // empty parts, so 10. yields {"10"}.
            String[] versionInner = data.split("\\.");
            if (versionInner != null && versionInner.length > 0) {
                version = versionInner;
            }
        } catch (PatternSyntaxException e) {
            TLog.e(TAG, "splitEmuiVersion PatternSyntaxException");
        }
        return version;
    }

    /**
     * compare version
     *
     * @param firstVersion  String
     * @param secondVersion String
     * @return true if the version is greater than or equal to secondVersion
     */
    public static boolean compareVersion(String firstVersion, String secondVersion) {
        TLog.i(TAG, "firstVer:" + firstVersion + ", secondVer:" + secondVersion);
        if (TextUtils.isEmpty(firstVersion) || TextUtils.isEmpty(secondVersion)) {
            return false;
        }

        try {
            // Only the text before the first space of each input is compared, split on dots.
            String[] firVersionInfo = firstVersion.split(SPACE)[0].split("\\.");
            String[] secVersionInfo = secondVersion.split(SPACE)[0].split("\\.");

            long firInt = DEFAULT_INT_VALUE;
            long secondInt = DEFAULT_INT_VALUE;
            for (int i = 0; i < VERSION_ARRAY_LENGTH; ++i) {
                if (i == VERSION_END_INDEX) {
                    firInt = Long.parseLong(firVersionInfo[i].substring(0, VERSION_END_INDEX));
                    secondInt = Long.parseLong(secVersionInfo[i].substring(0, VERSION_END_INDEX));
                } else {
                    firInt = Long.parseLong(firVersionInfo[i]);
                    secondInt = Long.parseLong(secVersionInfo[i]);
                }

                if (firInt > secondInt) {
                    return true;
                } else if (firInt < secondInt) {
                    return false;
                } else {
                    continue;
                }
            }

            // Reached only when all four parts are equal, so this returns true.
            TLog.i(TAG, "compareVersion firInt = " + firInt + ", secondInt = " + secondInt);
            return (firInt >= secondInt);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * 获取手机版本的code
     *
     * @return the EMUI version code
     */
    public static int getEMUIVersionCode() {
        TLog.i(TAG, "getEMUIVersionCode");
        String emuiVersion = getSystemStringProp(PROP_OS_VERSION_EMUI, "");
        if (TextUtils.isEmpty(emuiVersion)) {
            return INVALID_VERSION;
        }
        // remove all the characters that are not digit
        String versionCode = Pattern.compile("[^0-9]").matcher(emuiVersion).
                replaceAll("").trim();
        // After stripping non-digits, 9.1.0 becomes 910; an empty digit string or one too long for
        // an int fails the parse and leaves -1.
        int versionCodeInt = INVALID_VERSION;
        try {
            versionCodeInt = Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            TLog.e(TAG, "getVersionCode NumberFormatException");
        }
        return versionCodeInt;
    }

    /**
     * Reads the EMUI_SDK_INT field through getFieldValue; any result that is not an Integer,
     * including the 0 default when the lookup yields nothing, becomes 0.
     */
    private static int getEMUISdkInit() {
        Object result = getFieldValue("com.huawei.android.os.BuildEx$VERSION",
            "EMUI_SDK_INT", 0);
        TLog.i(TAG, "getEMUISdkInit emuiSdkInit: " + result);
        return (result instanceof Integer) ? (int) result : 0;
    }

    /**
     * Reads EMUI_11_0 the same way as getEMUISdkInit, so a failed lookup also gives 0.
     */
    private static int getEMUIVersion11() {
        Object result = getFieldValue("com.huawei.android.os.BuildEx$VERSION_CODES",
            "EMUI_11_0", 0);
        TLog.i(TAG, "getEMUIVersion11 emuiVersion11: " + result);
        return (result instanceof Integer) ? (int) result : 0;
    }

    /**
     * String.valueOf turns a missing result into the text null, which never equals getHarmony's
     * empty fallback, so isHarmonyOs is false when the brand lookup fails.
     */
    private static String getOsBrand() {
        Class<?> classes = (Class<?>) ReflectUtil.forName("com.huawei.system.BuildEx").orElse(null);
        Method method = ReflectUtil.getMethod(classes, "getOsBrand").orElse(null);
        Object result = ReflectUtil.invoke(classes, method).orElse(null);
        String osBrand = String.valueOf(result);
        TLog.i(TAG, "getOsBrand osBrand: " + osBrand);
        return osBrand;
    }

    private static String getHarmony() {
        Object result = getFieldValue("com.huawei.system.BuildEx$OsBrand", "HARMONY", "");
        TLog.i(TAG, "getHarmony harmony: " + result);
        return String.valueOf(result);
    }

    /**
     * Creates an instance through the class's declared constructor and reads the named declared
     * field from it; defaultValue is returned when ReflectUtil yields no field value.
     */
    private static Object getFieldValue(String className, String fildName, Object defaultValue) {
        Class<?> classes = (Class<?>) ReflectUtil.forName(className).orElse(null);
        Object newObject = ReflectUtil.newInstance(
            (Constructor<?>) ReflectUtil.getDeclaredConstructor(classes).orElse(null)).orElse(null);
        Field field = ReflectUtil.getDeclaredField(classes, fildName)
            .orElse(null);
        return ReflectUtil.getFieldValue(newObject, field).orElse(defaultValue);
    }

    /**
     * is Huawei Harmony Os
     *
     * @return true if it is harmony os
     */
    public static boolean isHarmonyOs() {
        // When both lookups fail, both values are 0, so the level check passes and the result
        // rests on the brand comparison.
        int emuiSdkInit = getEMUISdkInit();
        int emuiVersion11 = getEMUIVersion11();
        if (emuiSdkInit < emuiVersion11) {
            TLog.e(TAG, "isHarmonyOs: false, emui api level too low");
            return false;
        }
        boolean result = TextUtils.equals(getHarmony(), getOsBrand());
        TLog.i(TAG, "isHarmonyOs: " + result);
        return result;
    }

    /**
     * Whether huawei device AI engine switch is open
     * @param context Context
     * @return true if switch is open
     */
    public static boolean isAiEngineCenterSwitchOpen(Context context) {
        // Checks run in this order: when AppUtil.isHuaweiProduct is false the result is true, even
        // with a null context; a null context then gives false; a car reads the privacy secure
        // setting; a qualifying phone or tablet reads the assistant secure setting; anything else
        // reads the global integer setting.
        if (!AppUtil.isHuaweiProduct()) {
            TLog.i(TAG,"isAiEngineCenterSwitchOpen not huawei product return true");
            return  true;
        }
        if (context == null) {
            TLog.e(TAG, "isAiEngineCenterSwitchOpen context is null");
            return false;
        }

        if (isCar()) {
            String switchValue = Settings.Secure.getString(context.getContentResolver(), KEY_PRIVACY_STATE);
            // The setting must equal the text true; a missing value reads as null and counts as
            // closed.
            boolean isSwitchOpen = TextUtils.equals(switchValue, SWITCH_OPEN_NEW);
            TLog.i(TAG, "isAiEngineCenterSwitchOpen car isSwitchOpen: " + isSwitchOpen);
            return isSwitchOpen;
        } else if (isHarmonyOs() && isPhoneOrPad() && isSupportAssistant() && AppUtil.isVAssistantExist()) {
            String switchValue = Settings.Secure.getString(context.getContentResolver(), AI_ENGINE_CENTER_SWITCH_HARMONY);
            boolean isSwitchOpen = TextUtils.equals(switchValue, SWITCH_OPEN_NEW);
            TLog.i(TAG, "isAiEngineCenterSwitchOpen harmonyOS phone or pad isSwitchOpen: " + isSwitchOpen);
            return isSwitchOpen;
        } else {
            // Only the integer 1 counts as open; a missing setting defaults to 0.
            boolean isSwitchOpen = (Settings.Global.getInt(context.getContentResolver(), AI_ENGINE_CENTER_SWITCH,
                SWITCH_CLOSE) == SWITCH_OPEN);
            TLog.i(TAG, "isAiEngineCenterSwitchOpen isSwitchOpen: " + isSwitchOpen);
            return isSwitchOpen;
        }
    }

    /**
     * Replaces with * every character that has at least three characters before it and five after
     * it. For example, ABCDEFGHIJ becomes ABC**FGHIJ; strings of eight characters or fewer come
     * back unchanged, and null or empty input is returned as is.
     */
    public static String getUDIDAnonymousStr(String id){
        return !TextUtils.isEmpty(id)?id.replaceAll("(?<=.{3}).(?=.{5})","*"):id;
    }
}

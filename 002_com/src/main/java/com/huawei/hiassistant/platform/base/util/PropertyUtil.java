/*
 * Answers device questions from system properties: EMUI or HarmonyOS version level, Kirin chip
 * generation, recording-interrupt support, Android S or later, and Honor manufacturer. The proxy
 * from SystemProxyFactory is read once into static fields when the class loads, so those answers
 * stay fixed for the life of the process. Only isGreaterThanEmuiEleven asks the proxy again on
 * each call. Version strings become integers by deleting every non-digit with PATTERN and parsing
 * what is left. A missing value or a parse failure gives a negative answer (false or 0) instead of
 * throwing.
 */
package com.huawei.hiassistant.platform.base.util;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 判断手机属性的工具类
 *
 */
public class PropertyUtil {
    /**
     * 手机Emui版本
     */
    public static final String EMUI_VERSION = SystemProxyFactory.getProxy().getEmuiVersion();
    /**
     * Matches any single non-digit character, so replaceAll with it keeps only the digits, e.g.
     * "kirin990" becomes "990".
     */
    private static final Pattern PATTERN = Pattern.compile("[^0-9]");
    /**
     * Thresholds compared against the digit-only EMUI string: following checkEmuiVersion's
     * contract, 900 means EMUI 9 and 910 means EMUI 9.1.
     */
    private static final int EMUI_VERSION_AVAILABLE = 900;
    private static final int EMUI_VERSION_AVAILABLE_910 = 910;
    /**
     * Chip platform name from the proxy. getHisiVersion parses it only when it contains "kirin",
     * and isDeviceSupportInterrupt also compares the whole name against the whitelist.
     */
    private static final String HISI_PLATFORM_VERSION = SystemProxyFactory.getProxy().getHisiPlatformVersion();
    private static final int HISI_VERSION_980 = 980;
    private static final int HISI_VERSION_990 = 990;
    private static final int HISI_VERSION_9000 = 9000;
    private static final String TAG = "PropertyUtil";
    private static final String BRAND = SystemProxyFactory.getProxy().getBrand();
    private static final String MANUFACTURER = SystemProxyFactory.getProxy().getManufacturer();
    private static final int ANDROID_S_SDK = Build.VERSION_CODES.S;
    private static final List<Integer> HISI_AVAILABLE_VERSIONS = Arrays.asList(HISI_VERSION_980, HISI_VERSION_990,
            HISI_VERSION_9000);
    // 按平台名匹配的支持录音中断的设备
    private static final List<String> INTERRUPT_WHITE_LIST_DEVICES = Arrays.asList("baltimore", "kirin9000",
            "kirin9000E");

    // 是否支持精准引导推荐
    private static final boolean IS_SUPPORT_GUIDE_RECOMMEND = false;

    /**
     * Computed once at class load; when true, checkEmuiVersion skips parsing and treats every EMUI
     * threshold as met.
     */
    private static final boolean IS_HARMONY_OS = EMUI_VERSION.contains("HarmonyOS_");
    /**
     * Product-level flag read once from the proxy; in isDeviceSupportInterrupt it can grant
     * interrupt support by itself.
     */
    private static final boolean IS_PRODUCT_COMPONENTS_SUPPORT_INTERRUPR = SystemProxyFactory.getProxy()
            .isProductComponentsSupportInterrupt();
    private static final int EMUI_VERSION_1100 = 1100;
    private static final int HARMONY_OS_VERSION_200 = 200;
    /**
     * The API level the proxy reports for EMUI 11.0.0; isGreaterThanEmuiEleven compares this
     * numeric API level, not the version string.
     */
    private static final int HW_EMUI_API_LEVEL_11_0_0 = 25;
    private static final String MANUFACTURER_HONOR = "HONOR";

    private PropertyUtil() { }

    /**
     * 比较当前Emui版本和传入的要求的版本
     * 需输入emui版本号，如emui9的版本号为900
     * 未获取到emui版本或者emui版本低于指定值返回false，否则返回true
     *
     * @param status 要比较的emui版本号
     * @return 是否大于等于指定版本
     */
    private static boolean checkEmuiVersion(int status) {
        // Checked first so HarmonyOS devices never reach the empty check or the digit parsing
        // below.
        if (IS_HARMONY_OS) {
            return true;
        }
        if (TextUtils.isEmpty(EMUI_VERSION)) {
            KitLog.warn(TAG, "EMUI_VERSION is empty.");
            return false;
        }
        // Example: "EmotionUI_9.1.0" becomes "910", which passes both the 900 check and the 910
        // check.
        String emuiVersion = PATTERN.matcher(EMUI_VERSION).replaceAll("").trim();
        KitLog.debug(TAG, "EMUI_VERSION is {}", emuiVersion);
        try {
            // If no digits are left, or too many to fit an int, parseInt throws, and the result is
            // reported as false.
            return Integer.parseInt(emuiVersion) >= status;
        } catch (NumberFormatException e) {
            KitLog.error(TAG, "checkEmuiVersion NumberFormatException");
            return false;
        }
    }

    public static String getBrand() {
        return BRAND;
    }

    /**
     * 判断制造商
     *
     * @return 制造商
     */
    public static String getManufacturer() {
        return MANUFACTURER;
    }

    private static int getHisiVersion() {
        // A platform name without "kirin", such as "baltimore", returns 0 here, so it can only
        // qualify for interrupt support through the whitelist.
        if (TextUtils.isEmpty(HISI_PLATFORM_VERSION) || !HISI_PLATFORM_VERSION.contains("kirin")) {
            KitLog.warn(TAG, "HISI_PLATFORM_VERSION is empty.");
            return 0;
        }
        // e.g. "kirin9000E" leaves "9000", which is at least 990.
        String hisiVersion = PATTERN.matcher(HISI_PLATFORM_VERSION).replaceAll("").trim();
        KitLog.debug(TAG, "getHisiVersion is {}", hisiVersion);
        try {
            return Integer.parseInt(hisiVersion);
        } catch (NumberFormatException e) {
            KitLog.error(TAG, "getHisiVersion NumberFormatException");
            return 0;
        }
    }

    /**
     * 麦克风是否支持录音中断
     *
     * @return 是否支持录音中断
     */
    public static boolean isDeviceSupportInterrupt() {
        // Support is granted when the Kirin number is 990 or higher, when the platform name equals
        // a whitelist entry ignoring case, or when the product flag is set. The flag is ORed
        // inside the anyMatch predicate over a non-empty list, so a true flag alone makes the
        // whole result true.
        return getHisiVersion() >= HISI_VERSION_990
                || INTERRUPT_WHITE_LIST_DEVICES.stream()
                .anyMatch(hisiVersion -> hisiVersion.equalsIgnoreCase(HISI_PLATFORM_VERSION)
                        || isProductComponentsSupportInterrupt());
    }

    /**
     * emui版本号是否大于等于11.0.0
     *
     * @return boolean
     */
    public static boolean isGreaterThanEmuiEleven() {
        // Read from the proxy on every call rather than cached in a static field like the other
        // properties.
        String emuiApiLevel = SystemProxyFactory.getProxy().getEmuiApiLevel();
        if (TextUtils.isEmpty(emuiApiLevel)) {
            return false;
        }
        try {
            // An empty or non-numeric level gives false, as does any level below 25.
            if (Integer.parseInt(emuiApiLevel) >= HW_EMUI_API_LEVEL_11_0_0) {
                return true;
            }
        } catch (NumberFormatException e) {
            KitLog.warn(TAG, "isGreaterThanEmuiEleven format exception");
            return false;
        }
        return false;
    }

    private static boolean isProductComponentsSupportInterrupt() {
        return IS_PRODUCT_COMPONENTS_SUPPORT_INTERRUPR;
    }

    /**
     * 手机的安卓版本是否大于等于s
     *
     * @return 大于等于
     */
    public static boolean isAndroidSdkGreaterThanS() {
        // True for Android S itself as well as every later release.
        return Build.VERSION.SDK_INT >= ANDROID_S_SDK;
    }

    private static boolean isEmuiNine() {
        return checkEmuiVersion(EMUI_VERSION_AVAILABLE);
    }

    /**
     * 在华为Emui9.1及以上版本
     * 
     * @return true 满足条件
     */
    public static boolean isEmuiNinePointOne() {
        return checkEmuiVersion(EMUI_VERSION_AVAILABLE_910);
    }

    /**
     * 判断是否为荣耀品牌
     * 
     * @return 是否为荣耀
     */
    public static boolean isHonorProduct() {
        // The comparison ignores case, so "Honor" also matches; a null manufacturer gives false.
        return MANUFACTURER_HONOR.equalsIgnoreCase(getManufacturer());
    }
}

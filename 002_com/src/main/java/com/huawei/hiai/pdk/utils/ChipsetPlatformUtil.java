/*
 * Classifies the chipset once, when the class loads, from the ro.hardware system property, and
 * caches the result in static fields that the public queries only read. The static block first
 * rewrites CHARLOTTE to BALTIMORE, then derives isBaltimore and sChipsetType from that same
 * rewritten string. sChipsetName comes separately from the persist.sys.device.name property and is
 * read only by isHi3751V811. Because every value is fixed at class load, property changes made
 * after that are not seen.
 */
package com.huawei.hiai.pdk.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 底层芯片类型工具类
 *
 */
public class ChipsetPlatformUtil {
    /**
     * Category codes stored in sChipsetType; the class only compares them for equality, so they
     * just need to stay distinct.
     */
    private static final int CHIP_DEFAULT = 0;
    private static final int CHIP_KIRIN970 = 1;
    private static final int CHIP_KIRIN980 = 2;
    private static final int CHIP_ORLANDO = 3;
    private static final int CHIP_KIRIN990 = 4;
    private static final int CHIP_MTK = 6;
    private static final int CHIP_QCOM = 7;
    private static final String KIRIN970 = "kirin970";
    private static final String KIRIN980 = "kirin980";
    private static final String KIRIN990 = "kirin990";
    private static final String KIRIN990E = "kirin990E";
    private static final String CHARLOTTE = "charlotte";
    private static final String BALTIMORE = "baltimore";
    private static final String MTK_PLATFORM_KEY = "mt";
    private static final String QCOM_PLATFORM_KEY = "qcom";
    private static final String HI3751V811 = "Hi3751V811";
    private static final String REFLECT_DEVICE_NAME = "persist.sys.device.name";
    private static final String REFLECT_HARDWARE = "ro.hardware";

    /**
     * Entries are matched by substring, not equality, so a hardware string such as kirin9000E also
     * matches the kirin9000 entry. This list holds every BALTIMORE_LIST entry too, so any string
     * that sets isBaltimore also yields CHIP_ORLANDO, and isNpu() is true for it.
     */
    private static final List<String> ORLANDO_LIST = Arrays.asList("orlando", "kirin810", "kirin720", "kirin820",
            "kirin985", "denver", "kirin825", BALTIMORE, "kirin9000", "kirin9000E", "HexaCP", CHARLOTTE);
    private static final List<String> BALTIMORE_LIST = Arrays.asList(BALTIMORE, "kirin9000", "kirin9000E", CHARLOTTE);

    private static int sChipsetType = CHIP_DEFAULT;

    private static String sHardWareProperty = "";

    private static boolean isBaltimore;

    private static String sChipsetName = "";

    static {
        // The CHARLOTTE rewrite must come before the two classifier calls, which read the
        // rewritten field; it also makes getHardWareProperty() report baltimore for such devices.
        sHardWareProperty = SystemPropertiesUtil.getProp(REFLECT_HARDWARE, "");
        if (CHARLOTTE.equals(sHardWareProperty)) {
            sHardWareProperty = BALTIMORE;
        }
        isBaltimore = isBaltimoreType(sHardWareProperty);
        setChipsetType(sHardWareProperty);
        sChipsetName = SystemPropertiesUtil.getProp(REFLECT_DEVICE_NAME, "");
    }

    private ChipsetPlatformUtil() {
    }

    /**
     * 获取芯片底层属性
     *
     */
    public static String getHardWareProperty() {
        return sHardWareProperty;
    }

    /**
     * 是否是baltimore
     *
     */
    public static boolean isBaltimore() {
        return isBaltimore;
    }

    /**
     * 判断是否CPU Only芯片类型（未识别的芯片）
     */
    public static boolean isCpuOnly() {
        return sChipsetType == CHIP_DEFAULT;
    }

    /**
     * 是否是海思平台
     */
    public static boolean isHi3751V811() {
        // Exact, case-sensitive comparison against the device name property, independent of the
        // ro.hardware classification.
        return HI3751V811.equals(sChipsetName);
    }

    /**
     * 判断是否kirin970
     */
    public static boolean isKirin970() {
        return sChipsetType == CHIP_KIRIN970;
    }

    /**
     * 判断是否kirin980
     */
    public static boolean isKirin980() {
        return sChipsetType == CHIP_KIRIN980;
    }

    /**
     * 判断是否kirin990
     */
    public static boolean isKirin990() {
        return sChipsetType == CHIP_KIRIN990;
    }

    /**
     * 查询入口是否支持lite模式
     */
    public static boolean isLite() {
        return ProductTypeUtil.isLite();
    }

    /**
     * Prefix test, so any hardware string that begins with mt counts, provided none of the earlier
     * checks in setChipsetType matched it.
     */
    private static boolean isMtk(String platform) {
        return platform.startsWith(MTK_PLATFORM_KEY);
    }

    /**
     * 是否是MTK芯片
     */
    public static boolean isMtkPlatform() {
        return sChipsetType == CHIP_MTK;
    }

    /**
     * 判断是否NPU芯片类型（kirin970/kirin980/kirin990/orlando）
     */
    public static boolean isNpu() {
        return isKirin970() || isKirin980() || isOrlando() || isKirin990();
    }

    /**
     * 判断是否orlando
     */
    public static boolean isOrlando() {
        return sChipsetType == CHIP_ORLANDO;
    }

    private static boolean isQcom(String platform) {
        return platform.startsWith(QCOM_PLATFORM_KEY);
    }

    /**
     * 是否是高通芯片
     */
    public static boolean isQcomPlatform() {
        return sChipsetType == CHIP_QCOM;
    }

    private static boolean isBaltimoreType(String devicePlatformName) {
        // Empty input is reported as not baltimore without scanning the list.
        if (TextUtils.isEmpty(devicePlatformName)) {
            return false;
        }
        for (String deviceName : BALTIMORE_LIST) {
            if (devicePlatformName.contains(deviceName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOrlandoType(String devicePlatformName) {
        if (TextUtils.isEmpty(devicePlatformName)) {
            return false;
        }
        for (String deviceName : ORLANDO_LIST) {
            if (devicePlatformName.contains(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first match wins: exact equality for KIRIN970, KIRIN980
     * and KIRIN990 or KIRIN990E, then ORLANDO_LIST substrings, then the mt and qcom prefixes. For
     * example, kirin990E gives CHIP_KIRIN990 from the equality test and kirin820 gives
     * CHIP_ORLANDO. An empty string fails every test and gives CHIP_DEFAULT, which isCpuOnly()
     * reports as true.
     */
    private static void setChipsetType(String hardwareProperty) {
        if (KIRIN970.equals(hardwareProperty)) {
            sChipsetType = CHIP_KIRIN970;
        } else if (KIRIN980.equals(hardwareProperty)) {
            sChipsetType = CHIP_KIRIN980;
        } else if (KIRIN990.equals(hardwareProperty) || KIRIN990E.equals(hardwareProperty)) {
            sChipsetType = CHIP_KIRIN990;
        } else if (isOrlandoType(hardwareProperty)) {
            sChipsetType = CHIP_ORLANDO;
        } else if (isMtk(hardwareProperty)) {
            sChipsetType = CHIP_MTK;
        } else if (isQcom(hardwareProperty)) {
            sChipsetType = CHIP_QCOM;
        } else {
            sChipsetType = CHIP_DEFAULT;
        }
    }
}

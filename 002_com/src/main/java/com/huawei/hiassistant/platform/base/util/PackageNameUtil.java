/*
 * Maps a fixed set of system apps to the package name valid on the current device, choosing the
 * Honor or Huawei variant by PropertyUtil.isHonorProduct. A static map pairs each PackageName enum
 * value with a CompatPackageInfo holding both names, and getCompatPackageName looks up the pair
 * and picks one side. Unknown or null input falls back to the assistant's own package name.
 */
package com.huawei.hiassistant.platform.base.util;

import java.util.HashMap;

/**
 * 工具类获取对应app的包名。
 * 如果该默认应用存在兼容形态，比如荣耀上的包名不同于华为。可以在该类中获取。
 */
public class PackageNameUtil {
    private static final String TAG = "PackageNameUtil";
    /**
     * Filled by an instance initialiser of an anonymous HashMap subclass; the map is written only
     * during class initialisation and only read afterwards.
     */
    private static final HashMap<PackageName, CompatPackageInfo> COMPATPACKAGE_MAP = new HashMap<PackageName, CompatPackageInfo>() {
        {
            put(PackageName.DESKCLOCK, new CompatPackageInfo(HuaweiPackageNames.DESKCLOCK,
                HonorPackageNames.DESKCLOCK));
            put(PackageName.SOUNDRECORDER, new CompatPackageInfo(HuaweiPackageNames.SOUNDRECORDER,
                HonorPackageNames.SOUNDRECORDER));
            put(PackageName.CALCULATOR, new CompatPackageInfo(HuaweiPackageNames.CALCULATOR,
                HonorPackageNames.CALCULATOR));
        }
    };

    private PackageNameUtil() {}

    /**
     * Get specific package name for honor preset app.
     * @param packageName huawei preset app name.
     * @return string, the compatible package name.
     */
    public static String getCompatPackageName(PackageName packageName) {
        // A null enum, an uninitialised map and a missing entry all return the same fallback
        // package rather than throwing.
        if (packageName == null) {
            KitLog.error(TAG, "packageName is null, set to defaultPackageName");
            return "com.huawei.vassistant";
        }
        if (COMPATPACKAGE_MAP == null) {
            KitLog.error(TAG, "COMPATPACKAGE_MAP has not been initialized!");
            return "com.huawei.vassistant";
        }
        CompatPackageInfo compatPackageInfo = COMPATPACKAGE_MAP.get(packageName);
        if (compatPackageInfo == null) {
            KitLog.error(TAG, packageName + "'s info is null ,set to defaultPackageName");
            return "com.huawei.vassistant";
        }
        // For example, CALCULATOR returns com.hihonor.calculator on an Honor product and
        // com.huawei.calculator otherwise.
        String resultPackageName = PropertyUtil.isHonorProduct()
            ? compatPackageInfo.getHonorPackageName()
            : compatPackageInfo.getHuaweiPackageName();
        KitLog.debug(TAG, "getCompatPackageName:[" + packageName + "]:[" + resultPackageName + "]");
        return resultPackageName;
    }

    /**
     * 表示哪些第三方应用存在包名的兼容处理。
     */
    public enum PackageName {
        /**
         * Deskclock packageName.
         */
        DESKCLOCK,
        /**
         * Soundrecord packageName.
         */
        SOUNDRECORDER,
        /**
         * Calculator packageName.
         */
        CALCULATOR
    }
    /**
     * Constant holders referenced only by the map initialiser; each constant must match its
     * counterpart in HonorPackageNames by app.
     */
    private class HuaweiPackageNames {
        private static final String DESKCLOCK = "com.huawei.deskclock";
        private static final String SOUNDRECORDER = "com.huawei.soundrecorder";
        private static final String CALCULATOR = "com.huawei.calculator";
    }

    private class HonorPackageNames {
        private static final String DESKCLOCK = "com.hihonor.deskclock";
        private static final String SOUNDRECORDER = "com.hihonor.soundrecorder";
        private static final String CALCULATOR = "com.hihonor.calculator";
    }

    /**
     * Plain pair of the two package names for one app; fields are set once in the constructor and
     * read through the getters.
     */
    static class CompatPackageInfo {
        String huaweiPackageName;
        String honorPackageName;

        CompatPackageInfo(String huaweiPackageName, String honorPackageName) {
            this.huaweiPackageName = huaweiPackageName;
            this.honorPackageName = honorPackageName;
        }

        String getHonorPackageName() {
            return honorPackageName;
        }

        String getHuaweiPackageName() {
            return huaweiPackageName;
        }
    }
}

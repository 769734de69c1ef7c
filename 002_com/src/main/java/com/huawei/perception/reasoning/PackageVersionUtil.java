/*
 * Reads another package's version from PackageManager, either as one string or as its numeric
 * parts. Null inputs or an unknown package give an empty Optional or an empty array.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Optional;

/**
 * 获取应用版本号工具类
 */
public class PackageVersionUtil {
    private static final String LOG_TAG = "P-UT ";

    /**
     * 获取指定应用的版本号，格式为versionName_versionCode
     *
     * @param context 上下文
     * @param packageName 包名
     * @return 版本号
     */
    public static Optional<String> getAppVersion(Context context, String packageName) {
        // Unlike getVersionNumbers, this check does not reject an empty packageName, which then
        // goes on to getPackageInfo.
        if (context == null || packageName == null) {
            return Optional.empty();
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 requests only the basic package info, which includes versionName and
            // versionCode.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // 异常返回空
            PerceptionLog.warn(LOG_TAG, "NameNotFoundException:" + packageName);
            return Optional.empty();
        }
        // 版本号由versionName和versionCode拼接
        return Optional.of(packageInfo.versionName + "_" + packageInfo.versionCode);
    }

    /**
     * 获取指定应用的版本号各段数字
     *
     * @param context 上下文
     * @param packageName 包名
     * @return 版本号各段组成的数组
     */
    public static int[] getVersionNumbers(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            // 异常返回空
            return new int[0];
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            PerceptionLog.warn(LOG_TAG, "NameNotFoundException:" + packageName);
            return new int[0];
        }

        // A null versionName gives an empty array, while an empty one splits into a single empty
        // part and yields [0].
        if (packageInfo.versionName == null) {
            return new int[0];
        }
        String[] strings = packageInfo.versionName.split("\\.");
        int[] numbers = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            try {
                numbers[i] = Integer.parseInt(strings[i]);
            } catch (NumberFormatException numberFormatException) {
                PerceptionLog.warn(LOG_TAG, "version number format exception");
            }
        }
        return numbers;
    }

    private PackageVersionUtil() {}
}

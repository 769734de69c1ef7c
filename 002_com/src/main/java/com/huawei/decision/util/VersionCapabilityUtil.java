/*
 * Reports whether the installed decision app declares a true "isSupportAiData" flag in its
 * manifest meta-data. A null context, a missing app or missing meta-data all give false.
 */
package com.huawei.decision.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.decision.Logger;

public class VersionCapabilityUtil {
    private static final String TAG = "VersionCapabilityUtil";

    /**
     * 获取决策应用是否支持AiData
     *
     * @param appContext 上下文.
     * @return 支持true,不支持false
     */
    public static boolean isSupportAiData(Context appContext) {
        if (appContext == null) {
            Logger.warn(TAG, "appContext is null in isSupportAiData");
            return false;
        }

        // GET_META_DATA is needed; without it, info.metaData is not filled in.
        PackageManager pm = appContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.huawei.recsys",
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // the decision app may declare no meta-data at all
            if (metaData == null) {
                return false;
            }
            // Bundle.getBoolean returns false when the key is absent or not a boolean.
            boolean isSupport = metaData.getBoolean("isSupportAiData");
            Logger.info(TAG, "isSupportAiData value is:" + isSupport);
            return isSupport;
        } catch (PackageManager.NameNotFoundException e) {
            // The decision app is not installed, so support is reported as false.
            Logger.error(TAG, "decision app name not found");
            return false;
        }
    }

    private VersionCapabilityUtil() {

    }
}

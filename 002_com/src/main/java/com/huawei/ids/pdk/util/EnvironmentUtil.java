/*
 * Holds three process-wide contexts, filled only through its setters. It answers package name and
 * version queries by falling back through them in a fixed order: the app context, then the
 * provider context, then the pdk context's own fields. Until the setters have run, the getters
 * return null or an empty string.
 */
package com.huawei.ids.pdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.ids.pdk.IdsContext;

public class EnvironmentUtil {
    private static Context sAppContext;
    private static Context sProviderContext;
    private static IdsContext sIdsContext;

    private EnvironmentUtil() {
    }

    /**
     * 获取app的上下文
     *
     * @return app的上下文
     */
    public static Context getAppContext() {
        // Falls back to the provider context, which may itself be null.
        if (sAppContext == null) {
            return getProviderContext();
        }
        return sAppContext;
    }

    /**
     * 获取pdk的上下文
     *
     * @return pdk的上下文
     */
    public static IdsContext getIdsContext() {
        return sIdsContext;
    }

    /**
     * 获取provider的上下文
     *
     * @return provider的上下文
     */
    public static Context getProviderContext() {
        return sProviderContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static void setIdsContext(IdsContext context) {
        sIdsContext = context;
    }

    public static void setProviderContext(Context context) {
        sProviderContext = context;
    }

    /**
     * 获取app的packagename
     *
     * @return app的packagename
     */
    public static String getAppPackageName() {
        if (sAppContext != null) {
            return sAppContext.getPackageName();
        }
        if (sProviderContext != null) {
            return sProviderContext.getPackageName();
        }
        // Consulted only when neither Android context is set; an empty name falls through to the
        // empty string.
        if (sIdsContext != null) {
            String packageName = sIdsContext.getAppName();
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }
        return "";
    }

    /**
     * 获取app的版本Name
     *
     * @return app的版本Name
     */
    public static String getAppVersionName() {
        // Once an Android context is set, AppUtil's answer is returned even when it is empty, and
        // the later sources are not tried.
        if (sAppContext != null) {
            return AppUtil.getVersionName(sAppContext);
        }
        if (sProviderContext != null) {
            return AppUtil.getVersionName(sProviderContext);
        }
        if (sIdsContext != null) {
            String appVersion = sIdsContext.getAppVersion();
            if (!TextUtils.isEmpty(appVersion)) {
                return appVersion;
            }
        }
        return "";
    }
}

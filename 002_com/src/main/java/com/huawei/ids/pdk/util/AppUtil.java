/*
 * Looks up an installed package's version name through the PackageManager. Up to eight PackageInfo
 * results are kept in a shared least-recently-used cache keyed by package name. Both public
 * overloads end in getPackageInfo, and each failure path gives an empty string rather than an
 * exception.
 */
package com.huawei.ids.pdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AndroidException;
import android.util.LruCache;

import java.util.Optional;

public class AppUtil {
    private static final String INVALID_STRING = "";

    private static final String TAG = "AppUtil";

    private static final int MAX_CACHE_SIZE = 8;

    /**
     * Shared by all callers. Android's LruCache drops the least recently used entry once eight
     * names are held. Nothing here removes an entry otherwise, so a cached PackageInfo is reused
     * for the rest of the process.
     */
    private static final LruCache<String, PackageInfo> PACKAGE_INFO_CACHE = new LruCache<>(MAX_CACHE_SIZE);

    private AppUtil() {
    }

    private static Optional<PackageInfo> getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            IdsLog.e(TAG, "packageName is empty");
            return Optional.empty();
        }

        // The cache is checked before the context, so a name that is already cached resolves even
        // when context is null.
        PackageInfo packageInfo = PACKAGE_INFO_CACHE.get(packageName);
        if (packageInfo != null) {
            return Optional.of(packageInfo);
        }
        if (context == null) {
            IdsLog.e(TAG, "getClientAppName context is null");
            return Optional.empty();
        }
        Optional<PackageManager> optionalPackageManager = getPackageManager(context);
        if (!optionalPackageManager.isPresent()) {
            return Optional.empty();
        }
        PackageManager packageManager = optionalPackageManager.get();
        try {
            // Flags 0 asks for no extra data. A name that isn't installed throws
            // NameNotFoundException, an AndroidException subclass, which is caught below.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                IdsLog.e(TAG, "packageInfo is null");
                return Optional.empty();
            }
            // Only successful lookups are cached, so a missing package is queried again on the
            // next call.
            PACKAGE_INFO_CACHE.put(packageName, packageInfo);
            return Optional.of(packageInfo);
        } catch (AndroidException exception) {
            IdsLog.e(TAG, "remote error");
            return Optional.empty();
        }
    }

    private static Optional<PackageManager> getPackageManager(Context context) {
        if (context == null) {
            IdsLog.e(TAG, "context is null");
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            IdsLog.e(TAG, "packageManager is null");
            return Optional.empty();
        }
        return Optional.of(packageManager);
    }

    /**
     * 获取当前app的版本
     *
     * @param context 上下文
     * @return app版本
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            IdsLog.e(TAG, "context is null");
            return INVALID_STRING;
        }
        // The lookup uses the caller's own package name.
        return getVersionName(context, context.getPackageName());
    }

    /**
     * 获取包的版本
     *
     * @param context        上下文
     * @param appPackageName 包名
     * @return 包版本
     */
    public static String getVersionName(Context context, String appPackageName) {
        Optional<PackageInfo> optionalPackageInfo = getPackageInfo(context, appPackageName);
        if (!optionalPackageInfo.isPresent()) {
            return INVALID_STRING;
        }
        return optionalPackageInfo.get().versionName;
    }
}

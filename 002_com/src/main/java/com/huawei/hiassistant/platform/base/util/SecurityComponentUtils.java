/*
 * Decides whether a content Uri belongs to a provider the app accepts. It uses the app context
 * held by IAssistantConfig to resolve the Uri's authority through PackageManager and then checks
 * who owns that provider.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Optional;

/**
 * 安全相关工具类
 *
 */
public class SecurityComponentUtils {

    private static final String TAG = "SecurityComponentUtils";

    private SecurityComponentUtils() { }

    /**
     * 校验uri来源是否合法
     *
     * @param uri 待校验的uri
     * @return 合法性结果
     */
    public static boolean isValidUri(Uri uri) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            KitLog.warn(TAG, "context null");
            return false;
        }
        long startTime = System.currentTimeMillis();
        PackageManager pm = context.getPackageManager();
        // Valid when the provider's package is a system app (FLAG_SYSTEM set) or is signed to
        // match this app; an unknown authority, missing applicationInfo or empty package name all
        // end as FALSE.
        boolean result = Optional.ofNullable(pm.resolveContentProvider(uri.getAuthority(), 0))
                .map((ProviderInfo info) -> info.applicationInfo)
                .filter(info -> !TextUtils.isEmpty(info.packageName))
                .map(info -> (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                        || pm.checkSignatures(context.getPackageName(), info.packageName)
                        == PackageManager.SIGNATURE_MATCH)
                .orElse(Boolean.FALSE);
        // The logged cost is the time in milliseconds spent resolving and checking the provider.
        KitLog.debug(TAG, "result:{} uri:{} cost:{}", result, uri, System.currentTimeMillis() - startTime);
        return result;
    }
}

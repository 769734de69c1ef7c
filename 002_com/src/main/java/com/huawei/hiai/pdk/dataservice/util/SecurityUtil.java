package com.huawei.hiai.pdk.dataservice.util;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Checks on the data service before it is called.
 */
public class SecurityUtil {
    private static final String TAG = "SecurityUtil";

    private SecurityUtil() {
    }

    /**
     * Whether a provider on this device serves the URI's authority.
     *
     * @param uri provider URI
     * @param context context
     * @return true when an installed provider serves it
     */
    public static boolean isUriValid(Uri uri, Context context) {
        if (uri == null || context == null || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (providerInfo == null) {
            HiAILog.e(TAG, "no provider for the uri");
            return false;
        }
        return true;
    }
}

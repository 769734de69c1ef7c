/*
 * Stand-in for the maker's app update SDK, an app-store service that is not rebuilt: the store is
 * not on this device, so every check answers onMarketStoreError(STORE_NOT_INSTALLED) and no update
 * is ever offered.
 */
package com.huawei.updatesdk;

import android.content.Context;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Update checks.
 */
public final class UpdateSdkAPI {
    /** Error: the app store is not installed. */
    public static final int STORE_NOT_INSTALLED = 1;

    private static volatile CheckUpdateCallBack pending;

    private UpdateSdkAPI() {
    }

    public static void checkAppUpdate(Context context, CheckUpdateCallBack callback, boolean isShowImmediate,
        boolean isForce) {
        answer(callback);
    }

    public static void checkClientOTAUpdate(Context context, CheckUpdateCallBack callback, boolean isShowImmediate,
        int checkMode, boolean isForce) {
        answer(callback);
    }

    public static void checkTargetAppUpdate(Context context, String packageName, CheckUpdateCallBack callback) {
        answer(callback);
    }

    /**
     * Shows the store's upgrade dialog; without a store nothing is shown.
     *
     * @param context context
     * @param info the newer version
     * @param isForce whether the upgrade is forced
     */
    public static void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isForce) {
    }

    /**
     * Drops the callback of the last check.
     */
    public static void releaseCallBack() {
        pending = null;
    }

    private static void answer(CheckUpdateCallBack callback) {
        pending = callback;
        if (callback != null) {
            callback.onMarketStoreError(STORE_NOT_INSTALLED);
        }
    }
}

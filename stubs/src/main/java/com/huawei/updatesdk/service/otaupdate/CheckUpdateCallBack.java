/*
 * Stand-in for the maker's app update SDK: the outcome of an update check.
 */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

/**
 * Update check callback.
 */
public interface CheckUpdateCallBack {
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int errorCode);

    void onUpdateStoreError(int errorCode);
}

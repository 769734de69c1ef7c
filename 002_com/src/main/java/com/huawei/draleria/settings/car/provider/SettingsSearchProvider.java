/*
 * Answers settings-search queries through call, returning a Bundle that says whether the feature
 * is supported and, for the menu query, a summary naming the connected device. Support is true
 * only when the current user is user 0 and a read-only system property flag reads true, with false
 * as its default. The data methods query, getType, insert, delete and update serve nothing and
 * return null or zero.
 */
package com.huawei.draleria.settings.car.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

public class SettingsSearchProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Bundle call(String methodName, String keyWord, Bundle extras) {
        if (TextUtils.isEmpty(methodName)) {
            DraleRiaLog.warn("SettingsSearchProvider ", "method is null");
            return null;
        }

        // Example: user 10 gets false whatever the property holds, and user 0 with the property
        // unset also gets false.
        int currentUser = ActivityManagerEx.getCurrentUser();
        boolean isSupport = currentUser == 0
                && SystemPropertiesEx.getBoolean("ro.config.hw_draleria_mode", false);

        Bundle bundle = null;
        if ("checkResIsSupportToSearch".equals(methodName)) {
            bundle = new Bundle();
            bundle.putBoolean("IS_SUPPORT", isSupport);
        } else if ("checkMenuIsSupportToShow".equals(methodName)) {
            bundle = new Bundle();

            bundle.putBoolean("IS_SUPPORT", isSupport);
            bundle.putString("DYNAMIC_SUMMARY_TWO", getDeviceName());
        }
        return bundle;
    }

    /**
     * With no current device, or a device whose name is empty, the localized not-connected string
     * is returned, so the menu summary still gets text.
     */
    private String getDeviceName() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            return getContext().getString(R.string.ms_un_connect);
        }
        return deviceInfo.getDeviceName();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

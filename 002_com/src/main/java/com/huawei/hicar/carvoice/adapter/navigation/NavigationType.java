/*
 * Lists the supported map apps, each paired with its Android package name.
 */
package com.huawei.hicar.carvoice.adapter.navigation;

import android.text.TextUtils;

public enum NavigationType {
    /**
     * Map type define.
     */
    BAIDU("com.baidu.BaiduMap"),
    AMAP("com.autonavi.minimap"),
    SOGOU("com.sogou.map.android.maps");

    private String mValue;

    NavigationType(String value) {
        mValue = value;
    }

    /**
     * Matches the package name case-insensitively, so "COM.BAIDU.BAIDUMAP" gives BAIDU. Null,
     * empty or unknown text returns null rather than throwing.
     */
    public static NavigationType fromText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (NavigationType type : NavigationType.values()) {
            if (text.equalsIgnoreCase(type.mValue)) {
                return type;
            }
        }
        return null;
    }

    public String getValue() {
        return mValue;
    }
}

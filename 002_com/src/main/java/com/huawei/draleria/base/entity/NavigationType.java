package com.huawei.draleria.base.entity;

import android.text.TextUtils;

/**
 * Supported navigation apps, identified by package name
 *
 */
public enum NavigationType {
    /**
     * Baidu Navi
     */
    BAIDU("com.baidu.BaiduMap"),

    /**
     * Amap
     */
    AMAP("com.autonavi.minimap"),

    /**
     * Sogou Navi
     */
    SOGOU("com.sogou.map.android.maps"),

    /**
     * Amap Navi
     */
    AMAP_AUTO("com.autonavi.amapauto"),

    /**
     * Petal Maps
     */
    PETAL_MAP("com.huawei.maps.app");

    /**
     * Package name of the app; fromText compares against it.
     */
    private String mValue;

    /**
     * Constructor
     *
     * @param value String obj
     */
    NavigationType(String value) {
        mValue = value;
    }

    /**
     * The text is converted to an enumeration type
     *
     * @param text The target text
     * @return NavigationType correspondence to text
     */
    public static NavigationType fromText(String text) {
        // Null or empty text gives null, and so does text matching no constant.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (NavigationType type : NavigationType.values()) {
            // Case is ignored, so "COM.BAIDU.BAIDUMAP" resolves to BAIDU.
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

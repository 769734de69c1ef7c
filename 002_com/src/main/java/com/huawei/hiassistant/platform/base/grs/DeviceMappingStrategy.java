/*
 * Maps a device category to one of five supported route names. A supported category passes through
 * unchanged; otherwise the supplied default is used if it is supported, and failing that "phone".
 * For example, "tv" with default "hd" yields "hd", while "tv" with default "tv" yields "phone".
 */
package com.huawei.hiassistant.platform.base.grs;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Arrays;
import java.util.List;

class DeviceMappingStrategy {

    private static final List<String> GRS_SUPPORT_DEVICE_LIST = Arrays.asList(
            "hd",
            "intelligentWatch",
            "phone",
            "phoneRealMachine",
            "hdRealMachine"
    );

    private static final String TAG = "DeviceMappingStrategy";
    private static final String DEFAULT_DEVICE_CATEGORY = "phone";

    static String convert(String oriDeviceCategory) {
        return convert(oriDeviceCategory, DEFAULT_DEVICE_CATEGORY);

    }

    static String convert(String oriDeviceCategory, String defaultDeviceCategory) {
        // List.contains compares with equals, so a null category counts as unsupported instead of
        // throwing.
        if (GRS_SUPPORT_DEVICE_LIST.contains(oriDeviceCategory)) {
            return oriDeviceCategory;
        }
        KitLog.info(TAG, "oriDeviceCategory: " + oriDeviceCategory + ", defaultDeviceCategory: " + defaultDeviceCategory);
        if (GRS_SUPPORT_DEVICE_LIST.contains(defaultDeviceCategory)) {
            KitLog.warn(TAG, "defaultDeviceCategory not support.");
            return defaultDeviceCategory;
        }
        return DEFAULT_DEVICE_CATEGORY;

    }
}

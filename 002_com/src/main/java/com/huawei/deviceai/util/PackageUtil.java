/*
 * Forwards getFakeEmuiVersion to the platform base PackageUtil and returns its version string
 * unchanged.
 */
package com.huawei.deviceai.util;

/**
 * PackageUtil.
 */
public class PackageUtil {

    /**
     * getFakeEmuiVersion.
     *
     * @return EMUI版本.
     */
    public static String getFakeEmuiVersion() {
        return com.huawei.hiassistant.platform.base.util.PackageUtil.getFakeEmuiVersion();
    }
}

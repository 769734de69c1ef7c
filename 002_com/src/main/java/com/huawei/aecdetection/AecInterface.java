/*
 * Passes two byte arrays to a native routine from the hwaec library and returns its AecResult; a
 * failed library load is only logged, so later native calls throw.
 */
package com.huawei.aecdetection;

import util.LogHelper;

public class AecInterface {
    static {
        try {
            System.loadLibrary("hwaec");
        } catch (UnsatisfiedLinkError e) {
            LogHelper.error("AecInterface", "libaec.so load failed");
        }
    }

    public static AecResult detectAecSupport(byte[] firstData, byte[] secondData) {
        return isSupportAecByte(firstData, secondData);
    }

    private static native AecResult isSupportAecByte(byte[] firstData, byte[] secondData);
}

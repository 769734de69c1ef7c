/*
 * Holds the SDK version string as a constant; the class cannot be instantiated.
 */
package com.huawei.hiai.tts.constants;

/**
 * version code
 */
public class VersionCode {
    /**
     * sdkversion
     */
    public static final String SDK_VERSION = "14.0.6.210";

    private VersionCode() {
    }
}

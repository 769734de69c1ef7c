package com.huawei.voice.cs;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.huawei.voice.cs";
    public static final int DEVICE_TYPE = 2;
    public static final int VERSION_CODE = 150;
    public static final String VERSION_NAME = "1.0.0.50";
}

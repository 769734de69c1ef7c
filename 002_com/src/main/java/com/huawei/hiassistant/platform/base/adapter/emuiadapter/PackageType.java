package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

/**
 * System apps whose package name differs from system to system.
 */
public enum PackageType {
    CALCULATOR,
    SOUNDRECORDER,
    DESKCLOCK
}

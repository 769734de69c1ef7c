/*
 * Map features, each tied to the string key that getValue returns, such as cruiseMode for
 * CRUISE_MODE.
 */
package com.huawei.draleria.base.entity;

/**
 * 地图相关能力枚举类
 *
 */
public enum MapCapability {
    CRUISE_MODE("cruiseMode"),
    CAR_CRUISE_MODE("carCruiseMode"),
    ASR_VOICE("asrVoice");
    private String mValue;

    MapCapability(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return this.mValue;
    }
}

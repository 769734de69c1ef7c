/*
 * Names map capabilities, and each one carries the string that getValue returns for it.
 */
package com.huawei.hicar.carvoice.intent.navigation;

/**
 * 地图能力枚举
 *
 */
public enum MapCapability {
    /**
     * 巡航模式
     */
    CRUISE_MODE("cruiseMode"),
    /**
     * 语音模式
     */
    ASR_VOICE("asrVoice");

    private String mValue = "";

    MapCapability(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

}

/*
 * Names the three blur client kinds; CardMotionBlurManager turns these constant names into
 * concrete clients.
 */
package com.huawei.hicar.common.ui.motionblur;

/**
 * clientType
 */
public enum BlurConstant$ClientType {
    /**
     * Client Type
     */
    DOCK(0),
    LAUNCHER_CARD(1),
    WINDOW_CARD(2);

    private int mValue;

    BlurConstant$ClientType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

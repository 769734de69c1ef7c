/*
 * Enumerates chip kinds, each carrying a fixed integer code from 0 to 4, returned by getValue.
 */
package com.huawei.draleria.voicemodule.ui.chips;

/**
 * Chip type.
 */
public enum ChipType {
    CHIP_NORMAL(0), CHIP_TIPS(1), CHIP_LARGE_STOP(2),CHIP_LARGE_DETAIL(3), CHIP_ASR(4);

    private int mValue;

    ChipType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

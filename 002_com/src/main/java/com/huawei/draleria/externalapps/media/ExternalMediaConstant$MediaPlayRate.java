package com.huawei.draleria.externalapps.media;

/**
 * 定义媒体的播放倍速
 *
 */
public enum ExternalMediaConstant$MediaPlayRate {
    RATE_SLOW(0),
    RATE_NORMAL(1),
    RATE_FAST(2);

    private final int mValue;

    /**
     * Constructs the enum item with the given ID values
     *
     * @param value ID values
     */
    ExternalMediaConstant$MediaPlayRate(int value) {
        mValue = value;
    }

    /**
     * get play rate enum item by input ID values
     *
     * @param playRate ID values
     * @return play rate
     */
    public static ExternalMediaConstant$MediaPlayRate getPlayRate(int playRate) {
        // Out-of-range ids such as 3 or -1 fall back to RATE_NORMAL, so a bad value never selects
        // slow or fast.
        switch (playRate) {
            case 0:
                return RATE_SLOW;
            case 1:
                return RATE_NORMAL;
            case 2:
                return RATE_FAST;
            default:
                return RATE_NORMAL;
        }
    }

    /**
     * get enum item value by item
     *
     * @return ID values
     */
    public int getValue() {
        return mValue;
    }
}

package com.huawei.draleria.externalapps.media;

/**
 * 定义播放页的状态变化类型
 *
 */
public enum ExternalMediaConstant$MediaPlayStateChangeType {
    /**
     * CHANGE_ALL sits beside the single-field change types. Ids are explicit, so reordering the
     * constants does not change getValue.
     */
    CHANGE_PLAY_BACK(0),
    CHANGE_PLAY_MODE(1),
    CHANGE_PLAY_RATE(2),
    CHANGE_ALL(3);

    private final int mValue;

    /**
     * Constructs the enum item with the given ID values
     *
     * @param value ID values
     */
    ExternalMediaConstant$MediaPlayStateChangeType(int value) {
        mValue = value;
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

package com.huawei.draleria.externalapps.media;

/**
 * 定义媒体喜欢状态枚举类
 *
 */
public enum ExternalMediaConstant$MediaFavoriteState {
    /**
     * NONE is 0 and LIKE is 1. There is no int-to-constant lookup here.
     */
    NONE(0),
    LIKE(1);

    private final int mValue;

    /**
     * Constructs the enum item with the given ID values
     *
     * @param value ID values
     */
    ExternalMediaConstant$MediaFavoriteState(int value) {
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

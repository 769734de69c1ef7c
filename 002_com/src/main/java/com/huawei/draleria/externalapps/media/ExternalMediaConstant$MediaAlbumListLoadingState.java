package com.huawei.draleria.externalapps.media;

/**
 * 定义专辑列表加载状态枚举类
 *
 */
public enum ExternalMediaConstant$MediaAlbumListLoadingState {
    /**
     * Ids match declaration order. This enum offers no lookup from an int back to a constant.
     */
    LOADING(0),
    NO_NETWORK(1),
    LOADING_SUCCESS(2),
    NO_CONTENT(3);

    private final int mValue;

    /**
     * Constructs the enum item with the given ID values
     *
     * @param value ID values
     */
    ExternalMediaConstant$MediaAlbumListLoadingState(int value) {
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

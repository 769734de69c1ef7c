package com.huawei.draleria.externalapps.media;

/**
 * 定义音乐播放页面的布局状态
 *
 */
public enum ExternalMediaConstant$MediaPlayPageLayoutState {
    /**
     * Ids are explicit and follow declaration order. Only constant-to-int conversion is defined.
     */
    PORT(0),
    LAND(1),
    NEW_LAND(2);

    private final int value;

    /**
     * Constructs the enum item with the given ID values
     *
     * @param value ID values
     */
    ExternalMediaConstant$MediaPlayPageLayoutState(int value) {
        this.value = value;
    }

    /**
     * get enum item value by item
     *
     * @return ID values
     */
    public int getValue() {
        return value;
    }
}

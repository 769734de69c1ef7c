/*
 * Lists the two Bluetooth operations, remove and add, each with a fixed int code, 0 and 1,
 * returned by getValue.
 */
package com.huawei.draleria.common;

/**
 * 蓝牙操作类型
 *
 */
public enum UserActionsEnum$BluetoothOperate {
    /**
     * 移除蓝牙设备
     */
    REMOVE(0),

    /**
     * 添加蓝牙设备
     */
    ADD(1);

    private int mValue;

    UserActionsEnum$BluetoothOperate(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

/*
 * Lists three card scenes whose codes run 0 to 2 in declaration order; callers read the code
 * through getValue rather than relying on ordinal.
 */
package com.huawei.draleria.common;

/**
 * 当前场景
 *
 */
public enum UserActionsEnum$CurrentCardType {
    /**
     * 场景：生成条子
     */
    GENERATE_NOTIFICATION(0),

    /**
     * 场景：进入停车记录位置
     */
    ENTER_PARKING_RECORD_POSITION(1),

    /**
     * 场景：完成记录
     */
    COMPLETED_RECORDING(2);

    private int mValue;

    UserActionsEnum$CurrentCardType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

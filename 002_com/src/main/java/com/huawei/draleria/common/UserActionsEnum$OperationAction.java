/*
 * Four swipe directions and two button taps, each with a fixed int code from getValue; the codes
 * skip 4, so DRIVE_BUTTON_CLICK is 5 while its ordinal is 4.
 */
package com.huawei.draleria.common;

/**
 * 动作ID
 *
 */
public enum UserActionsEnum$OperationAction {
    /**
     * 动作：上划
     */
    UPPER_STROKE(0),

    /**
     * 动作：下划
     */
    UNDER_STROKE(1),

    /**
     * 动作：左划
     */
    LEFT_STROKE(2),

    /**
     * 动作：右划
     */
    RIGHT_STROKE(3),

    /**
     * 动作：行+
     */
    DRIVE_BUTTON_CLICK(5),

    /**
     * 动作：我的
     */
    MINE_BUTTON_CLICK(6);

    private int mValue;

    UserActionsEnum$OperationAction(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

/*
 * Two pop-up states, generating a notification and leaving the survey position, coded 0 and 1 and
 * read through getValue.
 */
package com.huawei.draleria.common;

/**
 * 进入/退出状态
 *
 */
public enum UserActionsEnum$NssPopStatus {
    /**
     * 生成条子
     */
    GENERATE_NOTIFICATION(0),

    /**
     * 退出问卷提醒位置
     */
    EXIT_SURVEY_POSITION(1);

    private int mValue;

    UserActionsEnum$NssPopStatus(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

package com.huawei.hiassistant.platform.base.action;

/**
 * What an action operates on.
 */
public enum OperateType {
    /**
     * Nothing outside the assistant.
     */
    NONE,

    /**
     * Another app.
     */
    OPER_APP
}

/*
 * Lists four modes as plain constants with no attached data or behavior.
 */
package com.huawei.hicar.mobile.modemanage.constant;

/**
 * 模式名称
 *
 */
public enum ModeName {
    IDLE,
    PHONE_ALONE,
    CAR_ALONE,
    CAR_WITH_PHONE
}

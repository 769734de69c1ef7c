package com.huawei.draleria.base.entity;

/**
 * 显示模式枚举
 *
 */
public enum ModeName {
    /**
     * 空闲
     */
    IDLE,
    /**
     * 手机端驾驶
     */
    PHONE_ALONE,
    /**
     * 车机端驾驶
     */
    CAR_ALONE,
    /**
     * 车机+手机双屏协同
     */
    CAR_WITH_PHONE
}

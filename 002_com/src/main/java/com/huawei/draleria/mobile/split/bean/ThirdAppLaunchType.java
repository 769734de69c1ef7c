/*
 * Names three ways a third-party app's launch can be classified.
 */
package com.huawei.draleria.mobile.split.bean;

/**
 * 三方应用启动类型
 */
public enum ThirdAppLaunchType {
    NONE,
    EXIST_BEFORE_LAUNCH,
    LAUNCH_BY_DRALERIA
}

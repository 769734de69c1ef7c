package com.huawei.draleria.base.entity;

/**
 * 应用的类型
 */
public enum ApplicationType {
    /**
     * 其他应用
     */
    OTHER_APP,
    /**
     * 内部应用
     */
    INNER_APP,
    /**
     * PWA类型的应用
     */
    PWA_APP
}

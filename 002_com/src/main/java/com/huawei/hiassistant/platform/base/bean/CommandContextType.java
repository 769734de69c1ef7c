package com.huawei.hiassistant.platform.base.bean;

/**
 * The kind of command whose reply context is kept: a messenger, a provider or a courier.
 */
public enum CommandContextType {
    MESSAGER,
    PROVIDER,
    COURIEREX
}

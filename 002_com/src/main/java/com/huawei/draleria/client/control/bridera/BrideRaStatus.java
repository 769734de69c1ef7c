/*
 * Two connection states for the car connection card: connected or not.
 */
package com.huawei.draleria.client.control.bridera;

/**
 * 车连状态
 */
public enum BrideRaStatus {
    /**
     * 已连接
     */
    CONNECTED,
    NOT_CONNECTED,
}

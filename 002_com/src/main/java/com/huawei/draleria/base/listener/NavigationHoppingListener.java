package com.huawei.draleria.base.listener;

import model.command.Location2;

/**
 * 途经点反馈和开启需要途经点反馈回调
 */
public interface NavigationHoppingListener {

    /**
     * 开启途经点反馈回调
     */
    void onNavigationHoppingOn();

    /**
     * 关闭途经点反馈回调
     */
    void onNavigationHoppingOff();

    /**
     * 途经点反馈
     * @param key 标识
     * @param location 位置
     */
    default void brameRia(String key, Location2 location) {
        // do nothing
    }
}

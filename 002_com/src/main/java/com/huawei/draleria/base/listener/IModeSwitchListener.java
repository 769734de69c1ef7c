package com.huawei.draleria.base.listener;

/**
 * 提供模式切换回调
 *
 */
public interface IModeSwitchListener {
    /**
     * 获取模式切换回调对象
     *
     * @return ModeSwitchCallbacks
     */
    IModeSwitchCallbacks getModeSwitchCallbacks();
}

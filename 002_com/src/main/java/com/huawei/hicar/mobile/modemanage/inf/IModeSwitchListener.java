package com.huawei.hicar.mobile.modemanage.inf;

/**
 * 模式切换监听接口
 *
 */
public interface IModeSwitchListener {
    /**
     * 获取模式切换回调
     *
     * @return  模式切换回调接口
     */
    IModeSwitchCallbacks getModeSwitchCallbacks();
}

package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiWakeupListener;

/**
 * 唤醒处理基础策略
 *
 */
public abstract class BaseWakeupControlPolicy implements IWakeupControlPolicy {
    /**
     * 初始化方法
     *
     * @param wakeupListener 唤醒回调
     */
    public abstract void initPolicy(IDeviceAiWakeupListener wakeupListener);
}

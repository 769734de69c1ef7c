package com.huawei.deviceai.policy;

import com.huawei.deviceai.IDeviceAiTtsListener;

/**
 * TTS基础处理策略
 *
 */
public abstract class BaseTtsControlPolicy implements ITtsControlPolicy {
    /**
     * 初始化函数
     *
     * @param ttsListener tts信息回调
     */
    public abstract void initPolicy(IDeviceAiTtsListener ttsListener);
}

package com.huawei.draleria.voicemodule.intent.filter;

import com.huawei.deviceai.message.DeviceAiMessage;

/**
 * 意图过滤器
 */
public abstract class VoiceIntentFilter {
    /**
     * 执行过滤
     *
     * @param message 需要过滤的内容
     * @return true: 处理该消息，停止后续处理；false: 不处理该消息
     */
    public boolean execute(DeviceAiMessage message) {
        // The default never consumes a message, so a subclass must override this to stop later
        // processing.
        return false;
    }
}

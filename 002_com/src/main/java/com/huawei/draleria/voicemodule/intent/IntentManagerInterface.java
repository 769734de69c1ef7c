package com.huawei.draleria.voicemodule.intent;

import com.huawei.deviceai.message.HeaderPayload;

/**
 * 意图管理
 */
public interface IntentManagerInterface {
    /**
     * 构造任务流
     *
     * @param taskflow taskflow
     * @param payload  payload
     */
    void buildTask(String taskflow, HeaderPayload payload);
}

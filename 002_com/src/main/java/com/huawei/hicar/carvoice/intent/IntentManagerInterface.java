package com.huawei.hicar.carvoice.intent;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;

/**
 * Turns one directive's header and payload into a request for the named intent.
 */
public interface IntentManagerInterface {
    /**
     * 生成自定义类型的请求
     *
     * @param intentName 领域
     * @param headerPayload 请求体
     */
    void buildTask(String intentName, HeaderPayload headerPayload);
}

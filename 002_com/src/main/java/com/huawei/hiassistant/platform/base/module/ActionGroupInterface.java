package com.huawei.hiassistant.platform.base.module;

import java.util.Map;

/**
 * A group of actions that the intention executor runs.
 */
public interface ActionGroupInterface {
    void init(IntentionExecutorInterface.CallBack executorCallBack);

    void setSharedDataInDialog(Map<String, Object> sharedData);

    void clear();

    void stop();
}

package com.huawei.hiassistant.platform.framework.bus.msg;

import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

/**
 * A module that handles the messages sent to it, in its own order.
 */
public interface MessageHandlerInterface {
    void init();

    void destroy();

    void sendMsg(AssistantMessage<?> message);

    void sendMsgDelayed(AssistantMessage<?> message, long delayMillisecond);

    void removeMsg(int messageType);
}

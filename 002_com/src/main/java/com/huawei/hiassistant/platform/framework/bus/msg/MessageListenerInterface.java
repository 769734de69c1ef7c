package com.huawei.hiassistant.platform.framework.bus.msg;

/**
 * Is told the type of each message that is sent.
 */
public interface MessageListenerInterface {
    void onReceive(int messageType);
}

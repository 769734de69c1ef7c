package com.huawei.hiassistant.platform.framework.bus.msg;

import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

/**
 * Sends messages between the modules of the platform.
 */
public interface MessageSenderInterface {
    MessageHandlerInterface getMessageHandlerByModule(PlatformModule receiver);

    void registerHandler(PlatformModule to, MessageHandlerInterface executor);

    void registerListener(MessageListenerInterface mli);

    void removeMessageHandlerByModule(PlatformModule module);

    void removeMsg(PlatformModule sender, PlatformModule receiver, int messageType);

    void sendMsg(PlatformModule from, PlatformModule to, int type);

    void sendMsgDelayed(PlatformModule from, PlatformModule to, int type, long delayMillisecond);

    void unregisterListener(MessageListenerInterface mli);

    <T> void sendMsg(PlatformModule sender, PlatformModule receiver, int messageType, T body);

    <T> void sendMsgDelayed(PlatformModule from, PlatformModule to, int type, long delayMillisecond, T body);

    void sendMsgDelayed(AssistantMessage message, long delayMillisecond);
}

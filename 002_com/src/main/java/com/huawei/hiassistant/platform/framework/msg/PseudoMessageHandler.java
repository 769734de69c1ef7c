package com.huawei.hiassistant.platform.framework.msg;

import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageHandlerInterface;

/**
 * Stands in for a module that is not registered: each message sent to it is logged and dropped.
 */
public class PseudoMessageHandler implements MessageHandlerInterface {
    private static final String TAG = "PseudoMessageHandler";

    @Override
    public void init() {
        KitLog.debug(TAG, "init");
    }

    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy");
    }

    @Override
    public void sendMsg(AssistantMessage<?> message) {
        KitLog.error(TAG, "sendMsg: no handler for " + message);
    }

    @Override
    public void sendMsgDelayed(AssistantMessage<?> message, long delayMillisecond) {
        KitLog.error(TAG, "sendMsgDelayed: no handler for " + message);
    }

    @Override
    public void removeMsg(int messageType) {
        KitLog.debug(TAG, "removeMsg " + messageType);
    }
}

package com.huawei.hiassistant.platform.framework.msg;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageHandlerInterface;

/**
 * A platform module that handles its messages one by one on a thread of its own. init starts the
 * thread and runs initInHandler on it; each message then reaches processMessage there, with its
 * type as the message code.
 */
public abstract class HandlerThreadModule implements MessageHandlerInterface {
    private final String name;

    private HandlerThread handlerThread;

    private volatile Handler handler;

    protected HandlerThreadModule(String name) {
        this.name = name;
    }

    @Override
    public void init() {
        synchronized (this) {
            if (handler != null) {
                return;
            }
            handlerThread = new HandlerThread(name);
            handlerThread.start();
            Handler created = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.obj instanceof AssistantMessage) {
                        processMessage((AssistantMessage<?>) msg.obj);
                    }
                }
            };
            created.post(this::initInHandler);
            handler = created;
        }
    }

    @Override
    public void destroy() {
        synchronized (this) {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            handlerThread = null;
            handler = null;
        }
    }

    @Override
    public void sendMsg(AssistantMessage<?> message) {
        sendMsgDelayed(message, 0L);
    }

    @Override
    public void sendMsgDelayed(AssistantMessage<?> message, long delayMillisecond) {
        Handler current = handler;
        if (current == null || message == null) {
            KitLog.error(name, "sendMsg: module not initialised or message null");
            return;
        }
        current.sendMessageDelayed(current.obtainMessage(message.getType(), message), delayMillisecond);
    }

    @Override
    public void removeMsg(int messageType) {
        Handler current = handler;
        if (current != null) {
            current.removeMessages(messageType);
        }
    }

    /**
     * Runs once on the module's thread, before any message.
     */
    protected abstract void initInHandler();

    /**
     * Handles one message on the module's thread.
     *
     * @param msg the message
     */
    protected abstract void processMessage(AssistantMessage<?> msg);
}

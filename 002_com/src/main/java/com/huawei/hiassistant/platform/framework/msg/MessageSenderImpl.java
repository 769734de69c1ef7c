/*
 * Routes messages between platform modules through a registry that maps each module to one
 * handler. createMessage wraps any body in an AssistantMessage whose session, dialog, interaction,
 * message and audio-stream ids come from the body when it carries them, or otherwise from the
 * global BusinessFlowId and FullDuplex state. Every send looks up the receiver's handler; an
 * unregistered receiver gets a newly created PseudoMessageHandler. Only the immediate
 * four-argument sendMsg notifies the registered listeners, and only after the handler has been
 * given the message, so handlers should be registered before anything is sent to them.
 */
package com.huawei.hiassistant.platform.framework.msg;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageHandlerInterface;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageListenerInterface;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageSenderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * 消息发送器实现类
 *
 */
public class MessageSenderImpl implements MessageSenderInterface {
    private static final String TAG = "MessageSender";

    /**
     * Renders "sender=>receiver:name"; the delayed format appends the delay in milliseconds.
     */
    private static final String CONST_LOG_FORMAT = "sendMsg %s=>%s:%s";

    private static final String CONST_LOG_DELAY_FORMAT = CONST_LOG_FORMAT + " delay %d ms";

    // 注册监听器
    private final List<MessageListenerInterface> messageListeners = new ArrayList<>();

    // 消息接收方和消息处理器映射表
    private Map<PlatformModule, MessageHandlerInterface> modules2Handler = new HashMap<>();

    /**
     * The body's type decides where the ids come from. A VoiceKitMessage has its getSession()
     * result dereferenced, so it must carry a session. An AssistantMessage body is unwrapped: its
     * inner body and header ids are reused under the new sender, receiver and type.
     */
    private AssistantMessage<?> createMessage(PlatformModule sender, PlatformModule receiver,
            int type, Object body) {
        AssistantMessage<?> message;
        if (body instanceof Session) {
            Session session = (Session) body;
            message = AssistantMessage.builder(sender, receiver, type, session)
                    .setSessionId(session.getSessionId())
                    .setDialogId(session.getDialogId())
                    .setInteractionId(session.getInteractionId())
                    .setMessageId(session.getMessageId())
                    .setAudioStreamId(session.getAudioStreamId())
                    .setFullduplexMode(session.isFullDuplexMode())
                    .build();
        } else if (body instanceof VoiceKitMessage) {
            VoiceKitMessage vkm = (VoiceKitMessage) body;
            message = AssistantMessage.builder(sender, receiver, type, vkm)
                    .setSessionId(vkm.getSession().getSessionId())
                    .setDialogId(vkm.getSession().getDialogId())
                    .setInteractionId(vkm.getSession().getInteractionId())
                    .setMessageId(vkm.getSession().getMessageId())
                    .setAudioStreamId(vkm.getSession().getAudioStreamId())
                    .setFullduplexMode(vkm.getSession().isFullDuplexMode())
                    .build();
        } else if (body instanceof AssistantMessage) {
            AssistantMessage<?> am = (AssistantMessage<?>) body;
            message = AssistantMessage.builder(sender, receiver, type, am.getBody())
                    .setSessionId(am.getHeader().getSessionId())
                    .setDialogId(am.getHeader().getDialogId())
                    .setInteractionId(am.getHeader().getInteractionId())
                    .setMessageId(am.getHeader().getMessageId())
                    .setAudioStreamId(am.getHeader().getAudioStreamId())
                    .setFullduplexMode(am.getHeader().isFullDuplexMode())
                    .build();
        } else {
            // A null body also ends up here, since instanceof is false for null, and gets the ids
            // current at the moment of sending.
            message = AssistantMessage.builder(sender, receiver, type, body)
                    .setSessionId(BusinessFlowId.getInstance().getSessionId())
                    .setDialogId(BusinessFlowId.getInstance().getDialogId())
                    .setInteractionId(BusinessFlowId.getInstance().getInteractionId())
                    .setMessageId(BusinessFlowId.getInstance().getMessageId())
                    .setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId())
                    .setFullduplexMode(FullDuplex.stateManager().isFullDuplexMode())
                    .build();
        }
        return message;
    }

    @Override
    public MessageHandlerInterface getMessageHandlerByModule(PlatformModule receiver) {
        MessageHandlerInterface mhi = null;
        if (receiver != null) {
            mhi = modules2Handler.get(receiver);
        }
        if (mhi == null) {
            KitLog.error(TAG, "findMessageHandlerByModule: encountered null message handler for module "
                    + receiver + ", will use PseudoMessageHandler instead");
            mhi = new PseudoMessageHandler();
            mhi.init();
        }
        return mhi;
    }

    /**
     * 注册消息处理器
     *
     * @param to 模块位置
     * @param executor 处理器
     */
    @Override
    public void registerHandler(PlatformModule to, MessageHandlerInterface executor) {
        if (modules2Handler.containsKey(to)) {
            KitLog.warn(TAG, "Module " + to + " has already been registered, will replace the old one");
        }
        modules2Handler.put(to, executor);
    }

    @Override
    public void registerListener(MessageListenerInterface mli) {
        messageListeners.add(mli);
    }

    @Override
    public void removeMessageHandlerByModule(PlatformModule module) {
        // Removing a module that was never registered does nothing.
        if (modules2Handler.containsKey(module)) {
            KitLog.info(TAG, "remove Module " + module);
            modules2Handler.remove(module);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void removeMsg(PlatformModule sender, PlatformModule receiver, int messageType) {
        KitLog.debug(TAG,
                String.format(Locale.ENGLISH, "removeMsg %s=>%s:%s", sender, receiver,
                        MessageSparse.getName(messageType)));

        // The sender only appears in the log. The pending messages of that type are removed from
        // the receiver's handler, or from a new pseudo handler when the receiver is unregistered.
        MessageHandlerInterface handler = getMessageHandlerByModule(receiver);
        handler.removeMsg(messageType);
    }

    @Override
    public void sendMsg(PlatformModule from, PlatformModule to, int type) {
        // A null body makes createMessage take its ids from the global flow state.
        sendMsg(from, to, type, null);
    }

    @Override
    public void sendMsgDelayed(PlatformModule from, PlatformModule to, int type, long delayMillisecond) {
        sendMsgDelayed(from, to, type, delayMillisecond, null);
    }

    @Override
    public void unregisterListener(MessageListenerInterface mli) {
        messageListeners.remove(mli);
    }

    /**
     * 发送消息到接收方
     *
     * @param sender 发送方
     * @param receiver 接收方
     * @param messageType 消息类型
     * @param body 消息内容
     */
    @Override
    public <T> void sendMsg(PlatformModule sender, PlatformModule receiver, int messageType, T body) {
        // some frequent message types are not logged
        if (messageType != 307103
                && messageType != 302101
                && messageType != 301101
                && messageType != 107009
                && messageType != 307101) {
            KitLog.debug(TAG, String.format(Locale.ENGLISH, CONST_LOG_FORMAT, sender, receiver, MessageSparse.getName(messageType)));
        }
        // Listeners get only the message type and are called after the handler has received the
        // message; null entries in the list are skipped.
        getMessageHandlerByModule(receiver).sendMsg(createMessage(sender, receiver, messageType, body));
        messageListeners.forEach(listener -> Optional.ofNullable(listener).ifPresent(mli -> mli.onReceive(messageType)));
    }

    /**
     * 发送延迟消息
     *
     * @param from 发送方
     * @param to 接收方
     * @param type 消息类型
     * @param delayMillisecond 延迟时长(毫秒)
     * @param body 消息内容
     */
    @Override
    public <T> void sendMsgDelayed(PlatformModule from, PlatformModule to, int type, long delayMillisecond, T body) {
        KitLog.debug(TAG,
                String.format(Locale.ENGLISH, CONST_LOG_DELAY_FORMAT, from, to,
                        MessageSparse.getName(type), delayMillisecond));
        // Unlike the immediate send, this path does not notify listeners.
        getMessageHandlerByModule(to).sendMsgDelayed(createMessage(from, to, type, body), delayMillisecond);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sendMsgDelayed(AssistantMessage message, long delayMillisecond) {
        // A null message is ignored. Otherwise the message is forwarded as it is, without new ids,
        // and the log shows the raw type number instead of its MessageSparse name.
        if (message != null) {
            KitLog.debug(TAG,
                    String.format(Locale.ENGLISH, CONST_LOG_DELAY_FORMAT, message.getSender(), message.getReceiver(),
                            message.getType(), delayMillisecond));
            getMessageHandlerByModule(message.getReceiver()).sendMsgDelayed(message, delayMillisecond);
        }
    }
}

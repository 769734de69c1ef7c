/*
 * Builds and carries messages between platform modules. The static builder overloads create a
 * Builder and fill its header Session and message type from modules, from a Session, or from the
 * BusinessFlowId and FullDuplex singletons. build() then wraps the Builder's Header and body in a
 * new message. Reads such as getType, getInteractionId, getSender and getReceiver go straight to
 * that header, and getBody(Class) narrows the body through BaseUtils.getTargetInstance.
 */
package com.huawei.hiassistant.platform.base.msg;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;

import java.util.Optional;

/**
 * Message passed between platform modules. It holds a Header (type plus a Session with the routing
 * and session ids) and an optional body of type T. The constructors are private, so instances come
 * only from Builder.
 */
public class AssistantMessage<T> {
    /**
     * Null when the message was built without setBody, as with the first builder overload unless
     * setBody is called afterwards.
     */
    private T body;

    private Header header;

    private AssistantMessage(Header header) {
        this(header, null);
    }

    private AssistantMessage(Header header, T body) {
        this.header = header;
        this.body = body;
    }

    /**
     * @param sender      : Sender.
     * @param receiver    : Receiver.
     * @param messageType : Message type.
     *
     * @return the builder
     */
    public static Builder builder(PlatformModule sender, PlatformModule receiver,
                                  int messageType) {
        // A null sender or receiver is skipped, and that header field keeps whatever a new
        // header Session starts with.
        final Builder<Object> builder = new Builder<>().setMessageType(messageType);

        if (sender != null) {
            builder.setSender(sender.name());
        }

        if (receiver != null) {
            builder.setReceiver(receiver.name());
        }

        return builder;
    }

    public T getBody() {
        return body;
    }

    /**
     * Unlike getBody(), this hands the raw body and the target class to
     * BaseUtils.getTargetInstance and returns its Optional, so the typing rule lives in that
     * helper.
     */
    public <M> Optional<M> getBody(Class<M> target) {
        return BaseUtils.getTargetInstance(body, target);
    }

    /**
     * @param sender      : Sender.
     * @param receiver    : Receiver.
     * @param messageType : messageType.
     * @param body        : body.
     * @param <T>         : body type
     *
     * @return the builder
     */
    public static <T> Builder builder(PlatformModule sender, PlatformModule receiver,
                                      int messageType, T body) {
        // Both modules go through name(), so the header stores enum names, which getSender and
        // getReceiver turn back into modules with valueOf.
        return new Builder<>()
            .setSender(sender.name())
            .setReceiver(receiver.name())
            .setMessageType(messageType)
            .setBody(body);
    }

    /**
     * Ids come from the given Session when there is one, else from the BusinessFlowId and
     * FullDuplex singletons at call time, so the message joins the flow that is current then.
     * Sender, receiver and message type are left as a new header has them.
     */
    public static <T> Builder builder(T body, Session session) {
        Builder<Object> builder = new Builder<>().setBody(body);
        if (session != null) {
            builder.setDialogId(session.getDialogId());
            builder.setInteractionId(session.getInteractionId());
            builder.setSessionId(session.getSessionId());
            builder.setMessageId(session.getMessageId());
            builder.setAudioStreamId(session.getAudioStreamId());
            builder.setFullduplexMode(session.isFullDuplexMode());
        } else {
            builder.setDialogId(BusinessFlowId.getInstance().getDialogId());
            builder.setInteractionId(BusinessFlowId.getInstance().getInteractionId());
            builder.setSessionId(BusinessFlowId.getInstance().getSessionId());
            builder.setMessageId(BusinessFlowId.getInstance().getMessageId());
            builder.setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId());
            builder.setFullduplexMode(FullDuplex.stateManager().isFullDuplexMode());
        }
        return builder;
    }

    public Session getHeader() {
        // Returns the live header, not a copy. Changes made through it alter this message.
        return header.commonHeader;
    }

    public int getType() {
        return header.messageType;
    }

    public short getInteractionId() {
        return getHeader().getInteractionId();
    }

    public PlatformModule getReceiver() {
        // Enum.valueOf throws IllegalArgumentException when the stored receiver is not a
        // PlatformModule name, and NullPointerException when it is null.
        return PlatformModule.valueOf(header.commonHeader.getReceiver());
    }

    public PlatformModule getSender() {
        // Same lookup as getReceiver, on the sender name; setSender(String) accepts any text, so a
        // value that is not a module name fails here, not when it is set.
        return PlatformModule.valueOf(header.commonHeader.getSender());
    }

    @Override
    public String toString() {
        // The body prints through its own toString; the header part comes from Header.toString,
        // which leaves out messageId, audioStreamId and the full-duplex flag.
        return "AssistantMessage{"
            + "header=" + header
            + ", body=" + body
            + '}';
    }

    public static final class Builder<M> {
        private M body;

        /**
         * Each Builder owns one Header from creation, and build() hands that same Header object to
         * the message, so setting fields on the Builder after build() changes the built message
         * too.
         */
        private Header header = new Header();

        /**
         * Returns the raw type, so getBody() on the result gives Object, and callers must cast it
         * or use getBody(Class).
         */
        public AssistantMessage build() {
            return new AssistantMessage<>(header, body);
        }

        public Builder setAppId(String appId) {
            this.header.commonHeader.setAppId(appId);
            return this;
        }


        public Builder setAudioStreamId(String audioStreamId) {
            this.header.commonHeader.setAudioStreamId(audioStreamId);
            return this;
        }

        public Builder setBody(M body) {
            this.body = body;
            return this;
        }

        public Builder setDialogId(long dialogId) {
            this.header.commonHeader.setDialogId(dialogId);
            return this;
        }

        public Builder setFullduplexMode(boolean isFullDuplexMode) {
            this.header.commonHeader.setFullDuplexMode(isFullDuplexMode);
            return this;
        }

        /**
         * The interaction id is a short, matching the header Session and getInteractionId.
         */
        public Builder setInteractionId(short interactionId) {
            this.header.commonHeader.setInteractionId(interactionId);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.header.commonHeader.setMessageId(messageId);
            return this;
        }

        public Builder setMessageName(String messageName) {
            this.header.commonHeader.setMessageName(messageName);
            return this;
        }

        public Builder setMessageType(int messageType) {
            this.header.messageType = messageType;
            return this;
        }

        public Builder setReceiver(String receiver) {
            this.header.commonHeader.setReceiver(receiver);
            return this;
        }

        public Builder setSender(String sender) {
            this.header.commonHeader.setSender(sender);
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.header.commonHeader.setSessionId(sessionId);
            return this;
        }
    }

    /**
     * messageType is kept beside the header Session, not inside it. The private constructor limits
     * creation to this file, in practice Builder.
     */
    public static class Header {
        private int messageType;
        /**
         * Created with the Header and never reassigned in this file, so a header always has a
         * Session and the Builder setters write to it without null checks.
         */
        private Session commonHeader = new Session();

        private Header() {

        }

        public Session getCommonHeader() {
            return commonHeader;
        }

        public int getMessageType() {
            return messageType;
        }

        @Override
        public String toString() {
            return "Header{" +
                "sessionId='" + commonHeader.getSessionId() + '\'' +
                ", interactionId=" + commonHeader.getInteractionId() +
                ", dialogId=" + commonHeader.getDialogId() +
                ", appId='" + commonHeader.getAppId() + '\'' +
                ", messageType=" + messageType +
                ", sender='" + commonHeader.getSender() + '\'' +
                ", receiver='" + commonHeader.getReceiver() + '\'' +
                '}';
        }
    }
}

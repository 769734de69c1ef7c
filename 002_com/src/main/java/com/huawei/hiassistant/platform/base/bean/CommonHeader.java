package com.huawei.hiassistant.platform.base.bean;

/**
 * Routing header of a message between platform modules: who sends and receives it, and the
 * session, dialog, interaction and message it belongs to.
 */
public class CommonHeader {
    private String sender;

    private String receiver;

    private String appId;

    private String sessionId;

    private long dialogId;

    private short interactionId;

    private String messageId;

    private String messageName;

    private String audioStreamId;

    private boolean isFullDuplexMode;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    public short getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(short interactionId) {
        this.interactionId = interactionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getAudioStreamId() {
        return audioStreamId;
    }

    public void setAudioStreamId(String audioStreamId) {
        this.audioStreamId = audioStreamId;
    }

    public boolean isFullDuplexMode() {
        return isFullDuplexMode;
    }

    public void setFullDuplexMode(boolean isFullDuplexMode) {
        this.isFullDuplexMode = isFullDuplexMode;
    }

    @Override
    public String toString() {
        return "CommonHeader{sender=" + sender + ", receiver=" + receiver + ", dialogId=" + dialogId
                + ", interactionId=" + interactionId + ", messageName=" + messageName
                + ", isFullDuplexMode=" + isFullDuplexMode + '}';
    }
}

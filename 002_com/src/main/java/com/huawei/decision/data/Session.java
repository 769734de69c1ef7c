package com.huawei.decision.data;

/**
 * The session part of a decision message: who sends it to whom, and for which business.
 */
public class Session {
    private String messageName;
    private String sender;
    private String receiver;
    private String sessionId;
    private String appId;
    private String deviceId;
    private String businessId;
    private String version;
    private String locate;

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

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

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }
}

package com.huawei.hiassistant.platform.base.bean.recognize;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The routing header of a voice message: the session, dialog, interaction and message it belongs
 * to, who sends it and who receives it.
 */
public class Session implements Serializable {
    private String sessionId;

    private long dialogId;

    private short interactionId;

    private String messageId;

    private String messageName;

    private String sender;

    private String receiver;

    private String audioStreamId;

    private boolean isFullDuplexMode;

    private boolean isOmt;

    private String improveUuid;

    private String huaweiAT;

    private String devF;

    private String appId;

    private String deviceId;

    private String deviceCategory;

    private boolean isExperiencePlan;

    private String deviceModel;

    private String hwUid;

    private String vtId;

    private String oaid;

    private List<Duration> durations = new ArrayList<>();

    public Session() {
    }

    /**
     * Copies every field of another session.
     *
     * @param session the session to copy
     */
    public Session(Session session) {
        if (session == null) {
            return;
        }
        this.sessionId = session.sessionId;
        this.dialogId = session.dialogId;
        this.interactionId = session.interactionId;
        this.messageId = session.messageId;
        this.messageName = session.messageName;
        this.sender = session.sender;
        this.receiver = session.receiver;
        this.audioStreamId = session.audioStreamId;
        this.isFullDuplexMode = session.isFullDuplexMode;
        this.isOmt = session.isOmt;
        this.improveUuid = session.improveUuid;
        this.huaweiAT = session.huaweiAT;
        this.devF = session.devF;
        this.appId = session.appId;
        this.deviceId = session.deviceId;
        this.deviceCategory = session.deviceCategory;
        this.isExperiencePlan = session.isExperiencePlan;
        this.deviceModel = session.deviceModel;
        this.hwUid = session.hwUid;
        this.vtId = session.vtId;
        this.oaid = session.oaid;
        this.durations = session.durations == null ? null : new ArrayList<>(session.durations);
    }

    public String getSessionId() {
        return sessionId;
    }

    public Session setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public long getDialogId() {
        return dialogId;
    }

    public Session setDialogId(long dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public short getInteractionId() {
        return interactionId;
    }

    public Session setInteractionId(short interactionId) {
        this.interactionId = interactionId;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public Session setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getMessageName() {
        return messageName;
    }

    public Session setMessageName(String messageName) {
        this.messageName = messageName;
        return this;
    }

    public String getSender() {
        return sender;
    }

    public Session setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public String getReceiver() {
        return receiver;
    }

    public Session setReceiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    public String getAudioStreamId() {
        return audioStreamId;
    }

    public Session setAudioStreamId(String audioStreamId) {
        this.audioStreamId = audioStreamId;
        return this;
    }

    public boolean isFullDuplexMode() {
        return isFullDuplexMode;
    }

    public Session setFullDuplexMode(boolean isFullDuplexMode) {
        this.isFullDuplexMode = isFullDuplexMode;
        return this;
    }

    public boolean isOmt() {
        return isOmt;
    }

    public String getImproveUuid() {
        return improveUuid;
    }

    public Session setImproveUuid(String improveUuid) {
        this.improveUuid = improveUuid;
        return this;
    }

    public String getHuaweiAT() {
        return huaweiAT;
    }

    public Session setHuaweiAT(String huaweiAT) {
        this.huaweiAT = huaweiAT;
        return this;
    }

    /**
     * The session as JSON.
     *
     * @return json string
     */
    public String toJsonString() {
        return GsonUtils.toJson(this);
    }

    /**
     * The ids of this session for logs, with the session and message ids masked.
     *
     * @return loggable text
     */
    public String getSecureInfo() {
        return "sessionId=" + KitLog.getSecurityString(sessionId) + ", dialogId=" + dialogId
                + ", interactionId=" + interactionId + ", messageId=" + KitLog.getSecurityString(messageId)
                + ", messageName=" + messageName + ", audioStreamId=" + KitLog.getSecurityString(audioStreamId);
    }
    public String getDevF() {
        return devF;
    }

    public Session setDevF(String devF) {
        this.devF = devF;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public Session setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Session setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public Session setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
        return this;
    }

    public boolean isExperiencePlan() {
        return isExperiencePlan;
    }

    public Session setExperiencePlan(boolean isExperiencePlan) {
        this.isExperiencePlan = isExperiencePlan;
        return this;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public Session setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public String getHwUid() {
        return hwUid;
    }

    public Session setHwUid(String hwUid) {
        this.hwUid = hwUid;
        return this;
    }

    public String getvtId() {
        return vtId;
    }

    public Session setvtId(String vtId) {
        this.vtId = vtId;
        return this;
    }

    public String getOaid() {
        return oaid;
    }

    public Session setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    /**
     * The time each stage of this turn took, as the cloud reports it.
     *
     * @return the durations
     */
    public List<Duration> getDurations() {
        return durations;
    }

    /**
     * The time one stage of a turn took.
     */
    public static class Duration implements Serializable {
        private String name;

        private long duration;

        public String getName() {
            return name;
        }

        public long getDuration() {
            return duration;
        }

        @Override
        public String toString() {
            return name + "=" + duration;
        }
    }
}

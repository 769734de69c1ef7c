package com.huawei.hiassistant.platform.base.bean;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

import java.util.Objects;

/**
 * Identifies one turn: a session id and an interaction id. Two infos of the same turn are equal;
 * the timestamp records when the info was built.
 */
public class InteractionIdInfo {
    private final String sessionId;

    private final short interactionId;

    private final long timestamp;

    private InteractionIdInfo(String sessionId, short interactionId) {
        this.sessionId = sessionId;
        this.interactionId = interactionId;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Builds the info of a turn.
     *
     * @param sessionId     session id
     * @param interactionId interaction id
     * @return the info
     */
    public static InteractionIdInfo build(String sessionId, short interactionId) {
        return new InteractionIdInfo(sessionId, interactionId);
    }

    /**
     * Builds the info of the turn that a message belongs to.
     *
     * @param message the message
     * @return the info; an empty one when the message has no session
     */
    public static InteractionIdInfo build(VoiceKitMessage message) {
        Session session = message == null ? null : message.getSession();
        if (session == null) {
            return new InteractionIdInfo("", (short) 0);
        }
        return new InteractionIdInfo(session.getSessionId(), session.getInteractionId());
    }

    /**
     * Builds the info of the turn that a platform message belongs to.
     *
     * @param message the message
     * @return the info; an empty one when the message has no header
     */
    public static InteractionIdInfo build(AssistantMessage<?> message) {
        if (message == null || message.getHeader() == null) {
            return new InteractionIdInfo("", (short) 0);
        }
        return new InteractionIdInfo(message.getHeader().getSessionId(), message.getHeader().getInteractionId());
    }

    public String getSessionId() {
        return sessionId;
    }

    public short getInteractionId() {
        return interactionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InteractionIdInfo)) {
            return false;
        }
        InteractionIdInfo other = (InteractionIdInfo) obj;
        return interactionId == other.interactionId && TextUtils.equals(sessionId, other.sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, interactionId);
    }

    @Override
    public String toString() {
        return sessionId + "_" + interactionId;
    }
}

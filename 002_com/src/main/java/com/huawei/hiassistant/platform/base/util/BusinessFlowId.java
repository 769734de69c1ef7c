/*
 * Process-wide singleton holding the identifiers of the current conversation: session, message,
 * dialog and interaction ids, plus the lorveDor session id and the resend NLU message id.
 * setSessionId starts a new session by also creating a new message id and resetting the
 * interaction counter. Every field is volatile, so a value written on one thread is visible to
 * reads on others.
 */
package com.huawei.hiassistant.platform.base.util;

/**
 * Business session id, message id, dialog id, interaction id etc.
 *
 */
public class BusinessFlowId {
    private static final String TAG = "BusinessFlowId";
    private static final byte RESET_INTERACTION_ID = 0;

    private volatile String sessionId = "";
    private volatile String lorveDorSessionId = "";
    /**
     * Given a fresh UUID when the singleton is built, so a message id exists before any session is
     * set.
     */
    private volatile String messageId = UuidUtils.getUuid();
    private volatile long dialogId = 0;
    /**
     * Held as a short, so after 32767 an increment wraps to -32768.
     */
    private volatile short interactionId = 0;
    private volatile String resendNluMessageId = "";

    private BusinessFlowId() {
    }

    private static class SingletonHolder {
        private static final BusinessFlowId INSTANCE = new BusinessFlowId();
    }

    public static BusinessFlowId getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Increase interaction id
     *
     * @return interaction id.
     */
    public short addInteractionId() {
        // Returns the value after the increment, so the first call after a reset returns 1.
        interactionId++;
        KitLog.info(TAG, "addInteractionId=" + interactionId);
        return interactionId;
    }

    public long getDialogId() {
        return dialogId;
    }

    public String getLorveDorSessionId() {
        return lorveDorSessionId;
    }

    public short getInteractionId() {
        return interactionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getResendNluMessageId() {
        return resendNluMessageId;
    }

    public String getSessionId() {
        // Creates a session id on demand if none has been set yet, or if it was set to an empty
        // string.
        if (sessionId.isEmpty()) {
            KitLog.warn(TAG, "sessionId is empty, try to regenerate.");
            sessionId = UuidUtils.getUuid();
        }
        return sessionId;
    }

    /**
     * Init new interaction id to 0.
     */
    public void newInteractionId() {
        interactionId = RESET_INTERACTION_ID;
    }

    public void setLorveDorSessionId(String lorveDorSessionId) {
        this.lorveDorSessionId = lorveDorSessionId;
    }

    public void setResendNluMessageId(String nluMessageId) {
        resendNluMessageId = nluMessageId;
    }

    public void setSessionId(String sessionId) {
        // The id is logged only through getSecurityString, never in raw form.
        KitLog.info(TAG, "setSessionId=" + KitLog.getSecurityString(sessionId));
        this.sessionId = sessionId;
        // A new session always starts with a new message id and an interaction counter back at 0.
        messageId = UuidUtils.getUuid();
        newInteractionId();
    }

    /**
     * Regenerate messageId.
     *
     * @return the new message id
     */
    public String updateMessageId() {
        // Returns the new id so the caller can use it in the same step as the update.
        messageId = UuidUtils.getUuid();
        return messageId;
    }

    /**
     * Update dialogId.
     *
     * @param dialogid dialogid
     */
    public void updateDialogId(long dialogid) {
        dialogId = dialogid;
        KitLog.info(TAG, "addDialogId=" + dialogid);
    }
}

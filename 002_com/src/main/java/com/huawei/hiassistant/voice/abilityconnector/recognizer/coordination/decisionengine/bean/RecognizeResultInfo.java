/*
 * Holds one recognizer callback: its type, callback name, session and response. The constructor
 * derives two keys at once: conditionId, which is the mapped condition for this event, and
 * coordinationId, which ties the result to a session turn. A decision status reads these keys
 * through the getters. Only the two init-success flags change after construction, through setters
 * that return this so they can be chained.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.mapper.DecisionResultMapper;

/**
 * A recognizer callback result handed to the decision engine.
 */
public class RecognizeResultInfo {
    private int recognizeType;
    private String conditionId;
    private String callbackName;
    private Session session;
    private VoiceKitMessage response;
    private boolean isHiaiInitSuccess;
    private boolean isCloudInitSuccess;
    private String coordinationId;

    /**
     * RecognizeResultInfo
     *
     * @param recognizeType recognize type, 1 for hiai
     * @param callbackName  callbackName
     * @param session       session
     * @param response      response
     */
    public RecognizeResultInfo(int recognizeType, String callbackName, Session session, VoiceKitMessage response) {
        this.recognizeType = recognizeType;
        this.callbackName = callbackName;
        this.session = session;
        this.response = response;
        // Must run after the fields above are set, because the mapper takes the callback name,
        // type and response, and generateCoordinationId reads session and callbackName.
        this.conditionId = DecisionResultMapper.mapEventToResult(callbackName, recognizeType, response);
        this.coordinationId = generateCoordinationId();
    }

    /**
     * A null session yields "". For onResult the id is sessionId_interactionId, so session id "s1"
     * with interaction id 3 gives "s1_3". Any other callback uses the session's message id
     * instead.
     */
    private String generateCoordinationId() {
        return session == null ? "" : TextUtils.equals(callbackName, "onResult")
                ? session.getSessionId() + "_" + (int) session.getInteractionId() : session.getMessageId();
    }

    @Override
    public String toString() {
        // Uses KitLog.getSecurityString for the coordination id and getSecureInfo for the session
        // rather than their raw values; a null session prints "null". Both init flags print false
        // until their setters are called.
        return "fact: [type=" + recognizeType
                + ", currentConditionId=" + conditionId + "], "
                + "coordinationId=" + KitLog.getSecurityString(coordinationId) + ", "
                + "session=" + "{" + (session == null ? "null" : session.getSecureInfo()) + ", "
                + "isHiaiInitSuccess=" + isHiaiInitSuccess + ", "
                + "isCloudInitSuccess=" + isCloudInitSuccess + "]";
    }

    public String getCallbackName() {
        return callbackName;
    }

    public String getConditionId() {
        return conditionId;
    }

    public String getCoordinationId() {
        return coordinationId;
    }

    public int getRecognizeType() {
        return recognizeType;
    }

    public VoiceKitMessage getResponse() {
        return response;
    }

    public Session getSession() {
        return session;
    }

    public boolean isCloudInitSuccess() {
        return isCloudInitSuccess;
    }

    public boolean isHiaiInitSuccess() {
        return isHiaiInitSuccess;
    }

    public RecognizeResultInfo setCloudInitSuccess(boolean cloudInitSuccess) {
        isCloudInitSuccess = cloudInitSuccess;
        return this;
    }

    public RecognizeResultInfo setHiaiInitSuccess(boolean hiaiInitSuccess) {
        isHiaiInitSuccess = hiaiInitSuccess;
        return this;
    }
}

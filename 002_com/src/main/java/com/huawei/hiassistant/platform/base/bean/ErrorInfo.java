/*
 * Carries an error code, the code it was derived from (oriErrorCode), a message, optional text, a
 * source type and the dialog Session the error belongs to. Every constructor except the
 * no-argument one funnels into the four-argument constructor, which builds a Session from the
 * current flow ids when none is passed. Setters return this so calls can be chained, and toString
 * reports the codes, message and text but not the session or source type.
 */
package com.huawei.hiassistant.platform.base.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;

/**
 * error info bean
 */
public class ErrorInfo {
    /**
     * 错误码
     */
    @SerializedName("errorCode")
    private int errorCode;
    /**
     * 出错原因
     */
    @SerializedName("errorMsg")
    private String errorMsg;
    private Session session;
    private int errorSourceType;
    private String text = "";

    private int oriErrorCode;

    /**
     * Snapshots the session, dialog, interaction and message ids from the BusinessFlowId
     * singleton, plus the current audio stream id and full-duplex flag, so the values are those in
     * effect when the error is constructed, not when it is read.
     */
    private Session constructSession() {
        return new Session()
                .setSessionId(BusinessFlowId.getInstance().getSessionId())
                .setDialogId(BusinessFlowId.getInstance().getDialogId())
                .setInteractionId(BusinessFlowId.getInstance().getInteractionId())
                .setMessageId(BusinessFlowId.getInstance().getMessageId())
                .setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId())
                .setFullDuplexMode(FullDuplex.stateManager().isFullDuplexMode());
    }

    /**
     * Leaves errorCode and errorSourceType at 0 and session null; only errorMsg is set, to the
     * empty string.
     */
    public ErrorInfo() {
        this.errorMsg = "";
    }

    /**
     * Uses the same value for both codes, e.g. (5, "x") gives errorCode 5 and oriErrorCode 5.
     */
    public ErrorInfo(int errorCode, String errorMsg) {
        this(errorCode, errorCode, errorMsg, null);
    }

    public ErrorInfo(int errorCode, String errorMsg, Session session) {
        this(errorCode, errorCode, errorMsg, session);
    }

    public ErrorInfo(int errorCode, int oriErrorCode, String errorMsg) {
        this(errorCode, oriErrorCode, errorMsg, null);
    }

    public ErrorInfo(int errorCode, int oriErrorCode, String errorMsg, Session session) {
        this.errorCode = errorCode;
        this.oriErrorCode = oriErrorCode;
        this.errorMsg = errorMsg;
        if (session == null) {
            this.session = constructSession();
        } else {
            this.session = session;
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public int getErrorSourceType() {
        return this.errorSourceType;
    }

    public int getOriErrorCode() {
        return this.oriErrorCode;
    }

    public Session getSession() {
        return this.session;
    }

    public String getText() {
        return this.text;
    }

    public ErrorInfo setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public ErrorInfo setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public ErrorInfo setErrorSourceType(int errorSourceType) {
        this.errorSourceType = errorSourceType;
        return this;
    }

    public ErrorInfo setOriErrorCode(int oriErrorCode) {
        this.oriErrorCode = oriErrorCode;
        return this;
    }

    public ErrorInfo setText(String text) {
        this.text = text;
        return this;
    }

    public String toString() {
        return "[errorCode=" + this.errorCode + ", oriErrorCode=" + this.oriErrorCode + ", errorMsg=" + this.errorMsg + ", text = " + this.text + "]";
    }
}

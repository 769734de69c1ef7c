/*
 * Keeps the state of the current voice turn in one lazily created, process-wide instance.
 * initAllStatus is the main entry: it clears the per-turn fields, then reads the session, context
 * summary, clarification status and dialog-finished flag from a VoiceKitMessage. It then walks the
 * directives in order to pick the speak text, decide whether speech is allowed, flag an NLU resend
 * and pass displayed ASR text to the registered listener. Callers read the results through the
 * getters. The simple-duplex and resend flags outlive resetStatus and are cleared only by
 * endSession.
 */
package com.huawei.draleria.voicemodule.intent;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import app.voice2.VoiceCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 维护当前ASR阶段的一些状态
 *
 */
public class SessionManager {
    /**
     * Written only through setSessionTag; neither resetStatus nor endSession clears it, so it
     * carries over between turns.
     */
    private String sessionTag;

    /**
     * Priority status parsed from the message contexts; only the value "needClarify" changes how a
     * DialogFinished directive is read in checkDialogStop.
     */
    private String contextStatus;

    private Session session;

    /**
     * Within this class it is only ever set back to false by resetStatus.
     */
    private boolean speaking;

    /**
     * Starts each turn true. The speak-disabled config switch and several directive kinds turn it
     * off, and nothing turns it back on within the same initAllStatus call.
     */
    private volatile boolean speakAllowed = true;

    private boolean poiSearch;

    private String speakText;

    private String contextSummary;

    /**
     * Set by a ResendNlu directive, untouched by resetStatus, and cleared only by endSession.
     */
    private boolean resendNlu;

    private boolean simpleDuplex;

    private OnAsrTextChangeListener asrTextListener;

    /**
     * Starts true and is not part of resetStatus, so a null message or one without directives
     * leaves the previous turn's value in place.
     */
    private boolean dialogFinished = true;

    /**
     * Directive names whose presence suppresses speech, filled with three entries by an instance
     * initializer.
     */
    private List<String> valueCommands = new ArrayList<String>(10) {
        {
            add("CheckValue");
            add("DisplayValueCard");
            add("DeleteValue");
        }
    };

    private static SessionManager instance;

    /**
     * Starts as an empty string so getContextText returns "" rather than null before any message
     * arrives.
     */
    private SessionManager() {
        contextSummary = "";
    }

    /**
     * getInstance
     *
     * @return SessionManager
     */
    public static synchronized SessionManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private void updateContexts(VoiceKitMessage message) {
        // Missing or empty contexts leave contextStatus as it is, which is null right after
        // resetStatus.
        if (message == null || message.getContexts() == null || message.getContexts().size() == 0) {
            return;
        }
        contextStatus = VoiceCommonUtil.parseNlpPriority(message.getContexts());
    }

    /**
     * Returns whether the dialog counts as finished. Outside clarification, or when the payload or
     * its JSON is missing, the answer is true. During "needClarify" it is true only when
     * isStopDialog is present and true; for example, a payload of {"isStopDialog":false} gives
     * false and keeps the dialog open.
     */
    private boolean checkDialogStop(HeaderPayload payload) {
        if (!TextUtils.equals(contextStatus, "needClarify")) {
            return true;
        }
        if (payload == null || payload.getPayload() == null) {
            DraleRiaLog.warn("SessionManager ", "payload is null");
            return true;
        }
        JsonObject payloadJson = payload.getPayload().getJsonObject();
        if (payloadJson == null) {
            DraleRiaLog.warn("SessionManager ", "jsonObject is null");
            return true;
        }
        return payloadJson.get("isStopDialog") != null && payloadJson.get("isStopDialog").getAsBoolean();
    }

    private void updateContextText(VoiceKitMessage message) {
        // Cleared first so that a disabled feature or empty contexts yield "" instead of the
        // previous turn's summary.
        contextSummary = "";
        if (!VoiceConfig.getInstance().isContextTextEnabled()) {
            return;
        }
        if (message == null || message.getContexts() == null || message.getContexts().size() == 0) {
            return;
        }
        contextSummary = VoiceCommonUtil.parseSlotsAppName(message.getContexts(), true);
    }

    private void resetStatus() {
        speakText = null;
        contextStatus = null;
        poiSearch = false;
        speakAllowed = true;
        speaking = false;
        session = null;
    }

    private void notifyAsrText(HeaderPayload directive, List<HeaderPayload> directives) {
        if (asrTextListener == null) {
            return;
        }
        // The listener receives the whole directive list of the message along with the extracted
        // text.
        JsonObject textJson = directive.getPayload().getJsonObject();
        String text = CommonWrapperUtil.getJsonString("text", textJson);
        asrTextListener.onAsrTextChange(text, directives);
    }

    /**
     * endSession
     */
    public void endSession() {
        // Clears only the duplex and resend flags; the per-turn fields stay until the next
        // initAllStatus.
        DraleRiaLog.info("SessionManager ", "endSession");
        simpleDuplex = false;
        resendNlu = false;
    }

    /**
     * getContextStatus
     *
     * @return contextStatus
     */
    public String getContextStatus() {
        return contextStatus;
    }

    /**
     * getSessionTag
     *
     * @return sessionTag
     */
    public String getSessionTag() {
        return sessionTag;
    }

    /**
     * getContextText
     *
     * @return contextText
     */
    public String getContextText() {
        return contextSummary;
    }

    /**
     * getSession
     *
     * @return session
     */
    public Session getSession() {
        return session;
    }

    /**
     * getSessionId
     *
     * @return sessionId
     */
    public String getSessionId() {
        if (session == null) {
            // Returns "" rather than null when no session has been recorded.
            return "";
        }
        return session.getSessionId();
    }

    /**
     * 获取语音播放文本
     *
     * @return 播放文本内容
     */
    public String getSpeakText() {
        return speakText;
    }

    /**
     * initAllStatus
     *
     * @param message message
     */
    public void initAllStatus(VoiceKitMessage message) {
        // Resetting first keeps the previous turn's fields from leaking, even when the message is
        // null.
        resetStatus();
        if (message == null) {
            DraleRiaLog.warn("SessionManager ", "initAllStatus: message is null");
            return;
        }
        updateContextText(message);
        // The session is stored before the directive check, so getSessionId works even for
        // messages without directives.
        session = message.getSession();
        if (message.getDirectives() == null || message.getDirectives().size() == 0) {
            DraleRiaLog.warn("SessionManager ", "initAllStatus: directives is empty");
            return;
        }
        // This is only the default; a DialogFinished directive later in the loop overrides it
        // through checkDialogStop.
        dialogFinished = message.isDialogFinished();
        updateContexts(message);
        if (VoiceConfig.getInstance().isSpeakDisabled()) {
            speakAllowed = false;
        }
        // Directives are handled in order, so when several Speak or DialogFinished directives
        // occur, the last one wins.
        for (HeaderPayload directive : message.getDirectives()) {
            if (directive == null || directive.getHeader() == null) {
                continue;
            }
            String name = directive.getHeader().getName();
            String nameSpace = directive.getHeader().getNamespace();
            if ("Speak".equals(name)) {
                JsonObject speakTextJson = directive.getPayload().getJsonObject();
                speakText = CommonWrapperUtil.getJsonString("text", speakTextJson);
            } else if ("DialogFinished".equals(name)) {
                dialogFinished = checkDialogStop(directive);
            } else if ("POISearch".equals(name)) {
                poiSearch = true;
                speakAllowed = false;
            } else if ("VehicleControl".equals(nameSpace)
                    || "Settings".equals(nameSpace)
                    || valueCommands.contains(name)) {
                // Either the directive's namespace or its name taken from valueCommands is enough
                // to silence speech.
                speakAllowed = false;
            } else if ("ContactSelect".equals(name) && !DialUtils.hasSimCard()) {
                // A contact selection is not spoken when the device reports no SIM card.
                speakAllowed = false;
            } else if ("NLPRecognizer".equals(name)) {
                DraleRiaLog.info("SessionManager ", "NlpRecognize: not speak");
                speakAllowed = false;
            } else if ("ResendNlu".equals(name)) {
                resendNlu = true;
            } else if ("DisplayASR".equals(name)) {
                notifyAsrText(directive, message.getDirectives());
            } else {
                DraleRiaLog.info("SessionManager ", "Name-" + name + " NameSpace-" + nameSpace);
            }
        }
    }

    /**
     * isDomainChanged
     *
     * @param message message
     * @return true:domain is changed since last time
     */
    public boolean isDomainChanged(VoiceKitMessage message) {
        // Only the first DialogStatus context with a payload decides the result; if there is none,
        // the result is false.
        for (HeaderPayload payload : message.getContexts()) {
            if (payload == null || payload.getHeader() == null || payload.getPayload() == null) {
                continue;
            }
            if ("DialogStatus".equals(payload.getHeader().getName())) {
                JsonObject jsonObject = payload.getPayload().getJsonObject();
                return CommonWrapperUtil.getJsonBoolean("isChangeDomain", jsonObject);
            }
        }
        return false;
    }

    /**
     * isResendNlu
     *
     * @return true:need resend
     */
    public boolean isResendNlu() {
        return resendNlu;
    }

    /**
     * isSpeaking
     *
     * @return speaking
     */
    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * isSpeakAllowed
     *
     * @return speakAllowed
     */
    public boolean isSpeakAllowed() {
        return speakAllowed;
    }

    /**
     * isSimpleDuplex
     *
     * @return simple duplex
     */
    public boolean isSimpleDuplex() {
        return simpleDuplex;
    }

    /**
     * isDialogFinished
     *
     * @return dialogFinished
     */
    public boolean isDialogFinished() {
        return dialogFinished;
    }

    /**
     * setOnAsrTextChangeListener
     *
     * @param listener listener
     */
    public void setOnAsrTextChangeListener(OnAsrTextChangeListener listener) {
        asrTextListener = listener;
    }

    /**
     * setSessionTag
     *
     * @param tag tag
     */
    public void setSessionTag(String tag) {
        sessionTag = tag;
    }

    /**
     * enableSimpleDuplex
     */
    public void enableSimpleDuplex() {
        DraleRiaLog.info("SessionManager ", "setNeedSimpleDuplex");
        simpleDuplex = true;
    }

    /**
     * setSessionFinished
     */
    public void setSessionFinished() {
        DraleRiaLog.info("SessionManager ", "setSessionFinished");
        dialogFinished = true;
    }

    /**
     * OnAsrTextChangeListener
     *
     */
    public interface OnAsrTextChangeListener {
        /**
         * onAsrTextChange
         *
         * @param text text
         * @param directive directive
         */
        void onAsrTextChange(String text, List<HeaderPayload> directive);
    }
}

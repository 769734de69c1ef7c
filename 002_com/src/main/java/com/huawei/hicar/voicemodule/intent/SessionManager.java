/*
 * Holds per-response dialog state derived from a recognized message: the spoken text, the NLP
 * context state, whether listening should continue and whether the dialog is finished.
 * parseDirectives resets the per-response fields, then reads the contexts and walks the directives
 * to set them, and the getters expose the result. resendNlu and simpleDuplex survive reset and are
 * cleared only by endSession, so they last across the responses of one session.
 */
package com.huawei.hicar.voicemodule.intent;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import app.voice2.VoiceCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static SessionManager instance;
    /**
     * Set from message contexts by updateContext; checkClarifyContinue compares it with
     * needClarify.
     */
    private String contextState;
    private String contextSummary = "";
    private boolean continueFlag;
    /**
     * Directive names that stop continued listening, filled by an instance initializer.
     */
    private List<String> ignoredDirectives = new ArrayList<String>(10) {
        {
            add("CheckValue");
            add("DisplayValueCard");
            add("DeleteValue");
        }
    };
    /**
     * Volatile, so a reader on another thread sees the latest value; it defaults to true and each
     * reset sets it true again.
     */
    private volatile boolean listening = true;
    private boolean poiSearched;
    private boolean resendNlu;
    private String sessionId;
    private String speakText;
    /**
     * Starts true and is left unchanged when a message has no directives.
     */
    private boolean dialogFinished = true;
    private boolean simpleDuplex;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        SessionManager sessionManager;
        synchronized (SessionManager.class) {
            if (instance == null) {
                instance = new SessionManager();
            }
            sessionManager = instance;
        }
        return sessionManager;
    }

    /**
     * A message with no contexts leaves contextState as reset left it, which is null during
     * parseDirectives.
     */
    private void updateContext(VoiceKitMessage kitMessage) {
        if (kitMessage == null || kitMessage.getContexts() == null || kitMessage.getContexts().size() == 0) {
            return;
        }
        this.contextState = VoiceCommonUtil.parseNlpPriority(kitMessage.getContexts());
    }

    /**
     * Returns false, keeping the dialog open, only when the context state is needClarify and the
     * payload JSON has isContinuousListening set to true. Example: needClarify with
     * isContinuousListening true gives false; the same context with the key absent gives true.
     */
    private boolean checkClarifyContinue(HeaderPayload payload) {
        if (!TextUtils.equals(this.contextState, "needClarify")) {
            return true;
        }
        if (payload == null || payload.getPayload() == null) {
            DraleRiaLog.warn("SessionManager ", "payload is null");
            return true;
        }
        JsonObject object = payload.getPayload().getJsonObject();
        if (object == null) {
            DraleRiaLog.warn("SessionManager ", "jsonObject is null");
            return true;
        } else if (object.get("isContinuousListening") == null || !object.get("isContinuousListening").getAsBoolean()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cleared first, so a non-back-app intent or a message without contexts leaves it empty rather
     * than stale.
     */
    private void updateContextSummary(VoiceKitMessage kitMessage) {
        this.contextSummary = "";
        if (!VoiceIntentManager.getInstance().isBackAppIntent()) {
            return;
        }
        if (kitMessage == null || kitMessage.getContexts() == null || kitMessage.getContexts().size() == 0) {
            return;
        }
        this.contextSummary = VoiceCommonUtil.parseSlotsAppName(kitMessage.getContexts(), true);
    }

    /**
     * Leaves dialogFinished, resendNlu, simpleDuplex, sessionId and contextSummary alone, since
     * those have their own update paths.
     */
    private void reset() {
        this.speakText = null;
        this.contextState = null;
        this.poiSearched = false;
        this.listening = true;
        this.continueFlag = false;
    }

    public void endSession() {
        DraleRiaLog.info("SessionManager ", "endSession");
        this.simpleDuplex = false;
        this.resendNlu = false;
    }

    /**
     * updateContextSummary runs before the empty-directives return, so the summary is refreshed
     * even then. updateContext runs before the loop, so the DialogFinished branch sees this
     * message's context state. A DialogFinished directive overrides the message's own finished
     * flag. Listening ends for media intents, POI search, vehicle control or settings namespaces,
     * ignored names, contact selection without a SIM card, and NLP recognizer directives.
     */
    public void parseDirectives(VoiceKitMessage kitMessage) {
        reset();
        updateContextSummary(kitMessage);
        if (kitMessage == null || kitMessage.getDirectives() == null || kitMessage.getDirectives().size() == 0) {
            return;
        }
        this.dialogFinished = kitMessage.isDialogFinished();
        updateContext(kitMessage);
        if (VoiceIntentManager.getInstance().isMediaIntent()) {
            this.listening = false;
        }
        // Entries with a null payload or null header are skipped, and names are compared
        // case-sensitively.
        for (HeaderPayload payload : kitMessage.getDirectives()) {
            if (payload != null && payload.getHeader() != null) {
                String name = payload.getHeader().getName();
                String nameSpace = payload.getHeader().getNamespace();
                if ("Speak".equals(name)) {
                    this.speakText = CommonWrapperUtil.getJsonString("text", payload.getPayload().getJsonObject());
                } else if (EventParser.DomainType.DIALOG_FINISHED.equals(name)) {
                    this.dialogFinished = checkClarifyContinue(payload);
                } else if ("POISearch".equals(name)) {
                    this.poiSearched = true;
                    this.listening = false;
                } else if ("VehicleControl".equals(nameSpace) || "Settings".equals(nameSpace) || this.ignoredDirectives.contains(name)) {
                    this.listening = false;
                } else if ("ContactSelect".equals(name) && !DialUtils.hasSimCard()) {
                    this.listening = false;
                } else if ("NLPRecognizer".equals(name)) {
                    DraleRiaLog.info("SessionManager ", "NlpRecognize: not speak");
                    this.listening = false;
                } else if (EventParser.DomainType.RESEND_NLU.equals(name)) {
                    this.resendNlu = true;
                } else {
                    DraleRiaLog.info("SessionManager ", "Name-" + name + " NameSpace-" + nameSpace);
                }
            }
        }
    }

    /**
     * The first DialogStatus context that has a payload decides the answer from its isChangeDomain
     * flag; with no such context the result is false.
     */
    public boolean isChangeDomain(VoiceKitMessage message) {
        for (HeaderPayload payload : message.getContexts()) {
            if (payload != null && payload.getHeader() != null && payload.getPayload() != null && "DialogStatus".equals(payload.getHeader().getName())) {
                return CommonWrapperUtil.getJsonBoolean("isChangeDomain", payload.getPayload().getJsonObject());
            }
        }
        return false;
    }

    public void enableSimpleDuplex() {
        DraleRiaLog.info("SessionManager ", "setNeedSimpleDuplex");
        this.simpleDuplex = true;
    }

    public void markSessionFinished() {
        DraleRiaLog.info("SessionManager ", "setSessionFinished");
        this.dialogFinished = true;
    }

    public String getContext() {
        return this.contextState;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getContextSummary() {
        return this.contextSummary;
    }

    public String getSpeakText() {
        return this.speakText;
    }

    public boolean isResendNlu() {
        return this.resendNlu;
    }

    public boolean isContinueFlag() {
        return this.continueFlag;
    }

    public boolean isListening() {
        return this.listening;
    }

    public boolean isSimpleDuplex() {
        return this.simpleDuplex;
    }

    public boolean isDialogFinished() {
        return this.dialogFinished;
    }
}

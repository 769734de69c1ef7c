/*
 * Filled in steps: the matcher sets intent and engine type, then BusinessAgent copies request
 * fields before passing the object to the engine. No field is checked or given a default beyond
 * Java's own defaults, which are null references, zero map type and false flags.
 */
package com.huawei.perception.reasoning;

import com.huawei.deviceai.nlu.slot.Slot;

import java.util.List;

/**
 * Mutable result of one matching pass. Source type, map type and ASR text come from an
 * ActionRequest. onceAndForAll holds the agent's wakeup flag from its last start call.
 */
public class NluResult2 {
    /**
     * Set to EXTRACT_ADDRESS_KEY by NluInterpreters.match; follow-ups built in DispatchLoop leave
     * it null.
     */
    private String intent;

    private EngineType engineType;

    private String sourceType; // ActionRequest

    private int searchMapType; // ActionRequest

    /**
     * In the agent, only follow-up results get this value; first requests leave it null.
     */
    private String asrText; // ActionRequest

    private String domainCode;

    private String sessionId;

    private String tips;

    /**
     * The list reference is stored as passed, so later changes through the caller's list show
     * here.
     */
    private List<Slot> slots;

    private boolean needDelay;

    private boolean onceAndForAll;

    public String getIntent() {
        return intent;
    }

    public String getAsrText() {
        return asrText;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public boolean isNeedDelay() {
        return needDelay;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTips() {
        return tips;
    }

    public EngineType getEngineType() {
        return engineType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public int getSearchMapType() {
        return searchMapType;
    }

    public boolean isOnceAndForAll() {
        return onceAndForAll;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setEngineType(EngineType engineType) {
        this.engineType = engineType;
    }

    public void setNeedDelay(boolean isNeedDelay) {
        this.needDelay = isNeedDelay;
    }

    public void setSearchMapType(int searchMapType) {
        this.searchMapType = searchMapType;
    }

    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    public void setOnceAndForAll(boolean onceAndForAll) {
        this.onceAndForAll = onceAndForAll;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Prints every field, but under the labels NluResult and recognizeEngineType rather than the
     * class and field names, which matters when searching logs.
     */
    @Override
    public String toString() {
        return "NluResult{"
            + "intent='" + intent + '\''
            + ", asrText='" + asrText + '\''
            + ", sessionId='" + sessionId + '\''
            + ", domainCode='" + domainCode + '\''
            + ", tips='" + tips + '\''
            + ", slots=" + slots
            + ", recognizeEngineType=" + engineType
            + ", needDelay=" + needDelay
            + ", sourceType='" + sourceType + '\''
            + ", searchMapType=" + searchMapType
            + ", isOnceAndForAll=" + onceAndForAll
            + '}';
    }
}

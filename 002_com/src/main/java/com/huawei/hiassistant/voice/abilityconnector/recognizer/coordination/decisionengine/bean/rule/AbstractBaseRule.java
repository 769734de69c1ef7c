package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;

/**
 * A rule of the coordination decision strategy: when it matches a decision status, the status takes
 * its decision, the result it waits for and how long it waits.
 */
public abstract class AbstractBaseRule {
    @SerializedName("decision")
    private String decision;

    @SerializedName("waitingObj")
    private String waitingObj;

    @SerializedName("waitingTime")
    private String waitingTime;

    /**
     * Whether this rule applies to the status.
     *
     * @param decisionStatus the current decision status
     * @param decision the recognizer the rule is checked for ("hiai", "cloud", ...)
     * @return true when it matches
     */
    public abstract boolean match(AbstractDecisionStatus decisionStatus, String decision);

    public String getDecision() {
        return decision;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public String getWaitingObj() {
        return waitingObj;
    }

    public void setWaitingObj(String waitingObj) {
        this.waitingObj = waitingObj;
    }

    public String getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(String waitingTime) {
        this.waitingTime = waitingTime;
    }
}

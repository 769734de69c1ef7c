/*
 * Tracks the coordination decision for one callback as hiai and cloud results arrive. accept()
 * first records the arrival time and lets the subclass store the result's condition. It stops if a
 * final "hiai" or "cloud" decision already exists. Otherwise it counts the result and sets type to
 * the sender, or to "select" once two or more results have arrived. The strategy the subclass
 * picks for this callback is then matched against this status and type, and a matching rule
 * supplies the decision, the object to wait for and the wait time.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NumberUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.AbstractBaseRule;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy.AbstractBaseStrategy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy.DecisionStrategy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.strategy.DecisionConfigParser;

import java.util.Optional;

/**
 * Decision state of one callback, updated by the results of the hiai and cloud recognizers.
 */
public abstract class AbstractDecisionStatus {
    private static final String TAG = "DecisionStatus";
    /**
     * Passed as the default value to NumberUtil.parseLong when a matched rule's waiting time
     * string is read.
     */
    private static final long DEFAULT_TIMEOUT = 2000L;

    protected String callbackName;
    protected String businessType;
    protected String decision;
    protected String type;
    /**
     * Object to wait for until a matched rule sets another one.
     */
    protected String waitingObj = "hiai";
    protected long waitingTime;
    /**
     * Number of results accepted while no final decision existed; a count of 2 or more switches
     * type to "select".
     */
    protected int count;
    protected boolean isTimeout;
    protected boolean isCorrect;
    protected DecisionStrategy strategyConfig;
    protected String hiaiResultTime;
    protected String cloudResultTime;
    protected String decisionTime;

    public AbstractDecisionStatus(String callbackName, String businessType) {
        this.callbackName = callbackName;
        this.businessType = businessType;
        this.strategyConfig = DecisionConfigParser.getStrategy(businessType);
    }

    private Optional<AbstractBaseRule> getMatchRule() {
        if (TextUtils.isEmpty(callbackName)) {
            KitLog.warn(TAG, "decisionStatus callbackName is empty.");
            return Optional.empty();
        }
        // Empty when the subclass has no strategy for this callback; the strategy matches on this
        // whole status plus the current type.
        return getStrategy().flatMap(strategy -> strategy.match(this, type));
    }

    /**
     * Times and the subclass condition are updated even when a final decision already exists, so
     * late results still leave a trace. Example: cloud arrives first, giving count 1 and type
     * "cloud"; hiai then arrives while the decision is "waiting", giving count 2 and type
     * "select".
     */
    private boolean refreshParam(RecognizeResultInfo recogInfo) {
        if (recogInfo.getRecognizeType() == 1) {
            hiaiResultTime = String.valueOf(System.currentTimeMillis());
        } else {
            cloudResultTime = String.valueOf(System.currentTimeMillis());
        }
        updateCallbackParam(recogInfo);
        if (TextUtils.equals(decision, "hiai")
                || TextUtils.equals(decision, "cloud")) {
            return false;
        }
        this.count++;
        // more than one result received: select between them
        if (this.count > 1) {
            this.type = "select";
        } else {
            if (recogInfo.getRecognizeType() == 1) {
                this.type = "hiai";
            } else {
                this.type = "cloud";
            }
        }
        return true;
    }

    /**
     * accept
     *
     * @param recogInfo recogInfo
     * @return false if a final decision was already made
     */
    public boolean accept(RecognizeResultInfo recogInfo) {
        if (!refreshParam(recogInfo)) {
            return false;
        }
        // If no rule matches, decision, waitingObj and waitingTime keep their previous values.
        getMatchRule().ifPresent(rule -> setDecision(rule.getDecision())
                .setWaitingObj(rule.getWaitingObj())
                .setWaitingTime(NumberUtil.parseLong(rule.getWaitingTime(), DEFAULT_TIMEOUT, TAG)));
        // Stamped for any outcome other than "waiting", including a decision that is still null
        // because no rule has matched yet. A later result that changes the decision stamps it
        // again.
        if (!TextUtils.equals(decision, "waiting")) {
            decisionTime = String.valueOf(System.currentTimeMillis());
        }
        return true;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public String getDecision() {
        return decision;
    }

    abstract Optional<AbstractBaseStrategy> getStrategy();

    public String getType() {
        return type;
    }

    public String getWaitingObj() {
        return waitingObj;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public abstract void report();

    /**
     * 设置最终结果是否正确
     */
    public void setCorrect(boolean correct) {
        this.isCorrect = correct;
    }

    /**
     * setDecision
     *
     * @param decision decision
     * @return AbstractDecisionStatus
     */
    public AbstractDecisionStatus setDecision(String decision) {
        this.decision = decision;
        return this;
    }

    /**
     * setDecisionTime
     *
     * @param decisionTime decisionTime
     * @return AbstractDecisionStatus
     */
    public AbstractDecisionStatus setDecisionTime(String decisionTime) {
        this.decisionTime = decisionTime;
        return this;
    }

    /**
     * 设置最终结果是否超时
     */
    public void setTimeout(boolean timeout) {
        this.isTimeout = timeout;
    }

    /**
     * setWaitingObj
     *
     * @param waitingObj waitingObj
     * @return AbstractDecisionStatus
     */
    public AbstractDecisionStatus setWaitingObj(String waitingObj) {
        this.waitingObj = waitingObj;
        return this;
    }

    /**
     * setWaitingTime
     *
     * @param waitingTime waitingTime
     * @return AbstractDecisionStatus
     */
    public AbstractDecisionStatus setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
        return this;
    }

    abstract void updateCallbackParam(RecognizeResultInfo recogInfo);

    public abstract void updateFinalResReportDetail(VoiceKitMessage response);
}

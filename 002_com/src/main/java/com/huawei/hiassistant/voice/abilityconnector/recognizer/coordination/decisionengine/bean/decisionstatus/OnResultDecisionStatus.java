/*
 * Holds the result facts of the local (hiai) and cloud recognizers for one onResult decision, lets
 * rules read them, and fills a report record. The constructor fixes the last-turn condition from
 * the session. updateCallbackParam then replaces the hiai or cloud fact and intent id as each
 * recognizer answers, and the rules in OnResultRule read these through the getters.
 * updateFinalResReportDetail writes session and intent details of the final response into the
 * shared record and caches this status. report() adds the decision fields to that same record and
 * sends it, so details set earlier go out with it.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.OperationReportConstants;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.OnResultRule;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy.AbstractBaseStrategy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.cache.DecisionStateCache;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.mapper.DecisionResultMapper;

import java.util.Optional;

public class OnResultDecisionStatus extends AbstractDecisionStatus {
    private static final String TAG = "OnResultDecisionStatus";
    /**
     * Starts as an empty fact (empty strings, not rejected) until a hiai result replaces it, so
     * rules evaluated before hiai answers match against empty values.
     */
    private ConditionFact hiaiRespCondition = new ConditionFact();
    private ConditionFact cloudRespCondition = new ConditionFact();
    /**
     * Built once from the session in the constructor and never reassigned.
     */
    private OnResultRule.LastTurnCondition lastTurnCondition;
    /**
     * Stays empty if the recognizer has not answered, or if its response or the response's intent
     * id is null.
     */
    private String hiaiIntentId = "";
    private String cloudIntentId = "";
    /**
     * One record per status object: updateFinalResReportDetail and report() both write into it,
     * and report() sends it whole.
     */
    private OperationReportConstants.CoordinationDecisionInfoRecord coordinationDecisionInfoRecord =
            new OperationReportConstants.CoordinationDecisionInfoRecord();

    /**
     * constructor
     *
     * @param recognizeResultInfo recognize result info
     * @param decision recognize decision
     */
    public OnResultDecisionStatus(RecognizeResultInfo recognizeResultInfo, String decision) {
        // The callback name comes from the result info; report() and updateFinalResReportDetail
        // only act when it equals "onResult".
        super(recognizeResultInfo.getCallbackName(), decision);
        lastTurnCondition = DecisionResultMapper.createLastTurnCondition(recognizeResultInfo.getSession());
    }

    /**
     * Encodes which recognizers rejected: "3" both, "2" only cloud, "1" only hiai, "0" neither;
     * for example hiai rejected and cloud not takes the outer branch, fails the first two inner
     * tests and returns "1".
     */
    private String getUnmatchType() {
        if (cloudRespCondition.isReject() || hiaiRespCondition.isReject()) {
            if (hiaiRespCondition.isReject() && cloudRespCondition.isReject()) {
                return "3";
            } else if (cloudRespCondition.isReject()) {
                return "2";
            } else {
                return "1";
            }
        }
        return "0";
    }

    @Override
    public void report() {
        // Nothing is sent while the decision is still "waiting" or for any callback other than
        // onResult.
        if (TextUtils.equals(decision, "waiting")
                || !TextUtils.equals(callbackName, "onResult")) {
            KitLog.warn(TAG, "invalid report event.");
            return;
        }
        // Decision result is "0" for "cloud" and "1" for any other decision; isCorrect takes
        // priority over isTimeout, so if both are set the type is "oppositeOnError".
        coordinationDecisionInfoRecord
                .setDecisionResult(TextUtils.equals(decision, "cloud") ? "0" : "1")
                .setDecisionType(isCorrect ? "oppositeOnError" : isTimeout ? "timeout" : "normal")
                .setDecisionTime(decisionTime)
                .setHiaiResultTime(hiaiResultTime)
                .setHiaiStatus(hiaiRespCondition.getCurrentDmResult())
                .setCloudResultTime(cloudResultTime)
                .setCloudStatus(cloudRespCondition.getCurrentDmResult())
                .setHiaiIntentId(hiaiIntentId)
                .setCloudIntentId(cloudIntentId)
                .setUnmatchType(getUnmatchType());
        OperationReportUtils.getInstance().reportCoordinationDecisionResult(coordinationDecisionInfoRecord);
    }

    @Override
    public String toString() {
        return "decisionStatus: "
                + "[callbackName=" + callbackName
                + ", lastTurnCondition=" + lastTurnCondition.toString()
                + ", hiaiConditionId=" + hiaiRespCondition.toString()
                + ", cloudConditionId=" + cloudRespCondition.toString()
                + ", decision=" + decision + "]";
    }

    @Override
    void updateCallbackParam(RecognizeResultInfo recognizeResultInfo) {
        // Recognize type 1 is taken as hiai and any other value as cloud; a later result of the
        // same type overwrites the earlier fact and intent id.
        if (recognizeResultInfo.getRecognizeType() == 1) {
            hiaiRespCondition = DecisionResultMapper.createConditionFact(recognizeResultInfo);
            hiaiIntentId = Optional.ofNullable(recognizeResultInfo.getResponse())
                    .map(VoiceKitMessage::getIntentId)
                    .orElse("");
        } else {
            cloudRespCondition = DecisionResultMapper.createConditionFact(recognizeResultInfo);
            cloudIntentId = Optional.ofNullable(recognizeResultInfo.getResponse())
                    .map(VoiceKitMessage::getIntentId)
                    .orElse("");
        }
    }

    @Override
    public void updateFinalResReportDetail(VoiceKitMessage response) {
        // On a null response the record keeps no session details and the status is not cached.
        if (response == null) {
            KitLog.error(TAG, "response is null.");
            return;
        }
        if (TextUtils.equals(callbackName, "onResult")) {
            coordinationDecisionInfoRecord
                    .setSession(response.getSession())
                    .setDomainId(response.getDomainId())
                    .setSubDomainId(response.getSubDomainId())
                    .setIntentId(response.getIntentId());
            // Cached only after the record's session fields are filled, and only for onResult
            // callbacks.
            DecisionStateCache.cacheStatus(this);
        }
    }

    public ConditionFact getCloudRespCondition() {
        return cloudRespCondition;
    }

    public ConditionFact getHiaiRespCondition() {
        return hiaiRespCondition;
    }

    public OnResultRule.LastTurnCondition getLastTurnCondition() {
        return lastTurnCondition;
    }

    @Override
    Optional<AbstractBaseStrategy> getStrategy() {
        // Empty when the strategy config has no onResult strategy.
        return Optional.ofNullable(strategyConfig.getOnResult());
    }

    /**
     * Result facts of one recognizer, matched against the rules
     */
    public static class ConditionFact {
        /**
         * Defaults are empty strings, so an unfilled fact compares equal only to rule values that
         * are empty or "ALL".
         */
        private String currentNluResult = "";
        private String currentDmResult = "";
        /**
         * Read here only by getUnmatchType; CurrentCondition.match does not look at it.
         */
        private boolean isReject;

        /**
         * constructor
         */
        public ConditionFact() {
        }

        @Override
        public String toString() {
            return "{currentNluResult: " + currentNluResult + ", currentDmResult: " + currentDmResult + "}";
        }

        public String getCurrentDmResult() {
            return currentDmResult;
        }

        public String getCurrentNluResult() {
            return currentNluResult;
        }

        public boolean isReject() {
            return isReject;
        }

        /**
         * Setters return this for chaining, except setReject, which returns nothing.
         */
        public ConditionFact setCurrentDmResult(String currentDmResult) {
            this.currentDmResult = currentDmResult;
            return this;
        }

        public ConditionFact setCurrentNluResult(String currentNluResult) {
            this.currentNluResult = currentNluResult;
            return this;
        }

        public void setReject(boolean reject) {
            isReject = reject;
        }
    }
}

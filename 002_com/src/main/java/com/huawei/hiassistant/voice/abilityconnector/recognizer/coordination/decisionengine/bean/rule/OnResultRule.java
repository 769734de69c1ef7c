/*
 * Defines the rules for the onResult callback and the condition objects they hold, filled by Gson
 * from the keys named in SerializedName. MixOnResultRule requires the last-turn condition and both
 * recognizers' current facts to match. CommonOnResultRule checks the last turn plus one
 * recognizer's fact, chosen by the decision argument. LastTurnCondition.equals and
 * CurrentCondition.match treat "ALL" on the rule side as a wildcard, so the rule must always be
 * the receiver and the status the argument. Each match returns false rather than throwing when the
 * status is not an OnResultDecisionStatus.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.OnResultDecisionStatus;

import java.util.ArrayList;
import java.util.List;

public class OnResultRule {
    /**
     * rule for callback onResult depended on mix callbacks
     */
    public static class MixOnResultRule extends AbstractBaseRule {
        /**
         * Defaults to last decision "hiai" and dialog status "singleTurn" when the key is absent
         * from the config.
         */
        @SerializedName("lastTurnCondition")
        private LastTurnCondition lastTurnCondition = new LastTurnCondition();
        /**
         * The default condition has an empty DM list, which contains nothing, so a rule lacking
         * this key never matches.
         */
        @SerializedName("cloudCurrentCondition")
        private CurrentCondition cloudCurrentCondition = new CurrentCondition();
        @SerializedName("hiaiCurrentCondition")
        private CurrentCondition hiaiCurrentCondition = new CurrentCondition();

        public CurrentCondition getCloudCurrentCondition() {
            return cloudCurrentCondition;
        }

        public CurrentCondition getHiaiCurrentCondition() {
            return hiaiCurrentCondition;
        }

        public LastTurnCondition getLastTurnCondition() {
            return lastTurnCondition;
        }

        public void setCloudCurrentCondition(CurrentCondition cloudCurrentCondition) {
            this.cloudCurrentCondition = cloudCurrentCondition;
        }

        public void setHiaiCurrentCondition(CurrentCondition hiaiCurrentCondition) {
            this.hiaiCurrentCondition = hiaiCurrentCondition;
        }

        public void setLastTurnCondition(LastTurnCondition lastTurnCondition) {
            this.lastTurnCondition = lastTurnCondition;
        }

        @Override
        public boolean match(AbstractDecisionStatus decisionStatus, String decision) {
            boolean matchResult = false;
            // instanceof is also false for null, so a null status yields false without a separate
            // check.
            boolean isOnResult = decisionStatus instanceof OnResultDecisionStatus;
            if (isOnResult) {
                OnResultDecisionStatus onResultDecisionStatus = (OnResultDecisionStatus) decisionStatus;
                // Short-circuit order: the last turn is checked first, then cloud, then hiai; the
                // rule's LastTurnCondition is the receiver so its "ALL" values act as wildcards.
                matchResult = lastTurnCondition.equals(onResultDecisionStatus.getLastTurnCondition())
                        && cloudCurrentCondition.match(onResultDecisionStatus.getCloudRespCondition())
                        && hiaiCurrentCondition.match(onResultDecisionStatus.getHiaiRespCondition());
            }
            return matchResult;
        }
    }

    /**
     * rule for callback onResult , depended on specific callback
     */
    public static class CommonOnResultRule extends AbstractBaseRule {
        @SerializedName("lastTurnCondition")
        private LastTurnCondition lastTurnCondition = new LastTurnCondition();
        @SerializedName("currentCondition")
        private CurrentCondition currentCondition = new CurrentCondition();

        public CurrentCondition getCurrentCondition() {
            return currentCondition;
        }

        public LastTurnCondition getLastTurnCondition() {
            return lastTurnCondition;
        }

        public void setCurrentCondition(CurrentCondition currentCondition) {
            this.currentCondition = currentCondition;
        }

        public void setLastTurnCondition(LastTurnCondition lastTurnCondition) {
            this.lastTurnCondition = lastTurnCondition;
        }

        @Override
        public boolean match(AbstractDecisionStatus decisionStatus, String decision) {
            boolean matchResult = false;
            if (decisionStatus == null) {
                return false;
            }
            boolean isOnResultDecisionStatus = decisionStatus instanceof OnResultDecisionStatus;
            if (isOnResultDecisionStatus) {
                OnResultDecisionStatus onResultDecisionStatus = (OnResultDecisionStatus) decisionStatus;
                // Only the decision "hiai" selects the hiai fact; every other value, including
                // null, selects the cloud fact.
                OnResultDecisionStatus.ConditionFact conditionFact = TextUtils.equals(decision, "hiai")
                        ? onResultDecisionStatus.getHiaiRespCondition()
                        : onResultDecisionStatus.getCloudRespCondition();
                // Same wildcard direction as in MixOnResultRule: the rule's own conditions are the
                // receivers.
                matchResult = lastTurnCondition.equals(onResultDecisionStatus.getLastTurnCondition())
                        && currentCondition.match(conditionFact);
            }
            return matchResult;
        }
    }

    /**
     * model object
     */
    public static class LastTurnCondition {
        /**
         * Defaults apply when the config omits a key, so such a rule only matches a last turn of
         * "hiai" and "singleTurn".
         */
        @SerializedName("lastDecisionResult")
        private String lastDecisionResult = "hiai";
        @SerializedName("lastDialogStatus")
        private String lastDialogStatus = "singleTurn";

        /**
         * constructor
         */
        public LastTurnCondition() {
        }

        @Override
        public boolean equals(Object object) {
            // Null or any other type is never equal.
            if (!(object instanceof LastTurnCondition)) {
                return false;
            }
            LastTurnCondition lastTurnThis = (LastTurnCondition) object;
            // Asymmetric: "ALL" is a wildcard only on this object. Example: this {ALL, multiTurn}
            // equals {cloud, multiTurn} because the first test passes on "ALL" and the second on
            // equal strings, but the reverse call fails because "cloud" is neither "ALL" nor equal
            // to "ALL".
            return (TextUtils.equals(lastDecisionResult, "ALL") || TextUtils.equals(lastDecisionResult, lastTurnThis.lastDecisionResult))
                    && (TextUtils.equals(lastDialogStatus, "ALL") || TextUtils.equals(lastDialogStatus, lastTurnThis.lastDialogStatus));
        }

        @Override
        public String toString() {
            return "{lastDecisionResult: " + lastDecisionResult + ", lastDialogStatus: " + lastDialogStatus + "}";
        }

        public String getLastDecisionResult() {
            return lastDecisionResult;
        }

        public String getLastDialogStatus() {
            return lastDialogStatus;
        }

        @Override
        public int hashCode() {
            return (lastDecisionResult + lastDialogStatus).hashCode();
        }

        /**
         * Setters return this so a condition can be built in one chained expression.
         */
        public LastTurnCondition setLastDecisionResult(String lastDecisionResult) {
            this.lastDecisionResult = lastDecisionResult;
            return this;
        }

        public LastTurnCondition setLastDialogStatus(String lastDialogStatus) {
            this.lastDialogStatus = lastDialogStatus;
            return this;
        }
    }

    /**
     * model object
     */
    public static class CurrentCondition {
        /**
         * Defaults to an empty string, so an absent key matches only a fact whose NLU result is
         * empty.
         */
        @SerializedName("currentNluResult")
        private String currentNluResult = "";
        @SerializedName("currentDmResult")
        private List<String> currentDmResult = new ArrayList<>();

        /**
         * constructor
         */
        public CurrentCondition() {
        }

        /**
         * match current recognize result with fact DO
         *
         * @param conditionFact : fact
         * @return if match
         */
        public boolean match(OnResultDecisionStatus.ConditionFact conditionFact) {
            // Both parts must hold: the NLU string equals the fact's or is "ALL", and the DM list
            // contains "ALL" or the fact's DM result. For example, a rule with NLU "ALL" and DM
            // list ["ALL"] matches any fact, while an empty DM list matches none. conditionFact
            // must not be null.
            return (TextUtils.equals(currentNluResult, "ALL")
                    || TextUtils.equals(currentNluResult, conditionFact.getCurrentNluResult()))
                    && (currentDmResult.contains("ALL") || currentDmResult.contains(conditionFact.getCurrentDmResult()));
        }

        public List<String> getCurrentDmResult() {
            return currentDmResult;
        }

        public String getCurrentNluResult() {
            return currentNluResult;
        }

        public CurrentCondition setCurrentDmResult(List<String> currentDmResult) {
            this.currentDmResult = currentDmResult;
            return this;
        }

        public CurrentCondition setCurrentNluResult(String currentNluResult) {
            this.currentNluResult = currentNluResult;
            return this;
        }
    }
}

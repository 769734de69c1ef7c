/*
 * Defines the rules for common callbacks, which compare configured callback-result strings with
 * the conditions held by a CommonDecisionStatus. The fields are filled by Gson from the keys named
 * in SerializedName. CommonRule checks one recognizer, chosen by the decision argument, while
 * CommonMixBaseRule requires both recognizers to match. Both return false for a null status or one
 * that is not a CommonDecisionStatus, and compare strings exactly, without the "ALL" wildcard used
 * by the onResult rules.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.CommonDecisionStatus;

public class CommonBaseRule {
    /**
     * common rule, matches the callback result of a single recognizer
     */
    public static class CommonRule extends AbstractBaseRule {
        /**
         * Defaults to an empty string when the key is absent, which matches only a condition that
         * is exactly empty, since TextUtils.equals treats "" and null as different.
         */
        @SerializedName("callBackResult")
        private String callBackResult = "";

        /**
         * constructor
         */
        public CommonRule() {
        }

        public String getCallBackResult() {
            return callBackResult;
        }

        public void setCallBackResult(String callBackResult) {
            this.callBackResult = callBackResult;
        }

        @Override
        public boolean match(AbstractDecisionStatus decisionStatus, String decision) {
            if (decisionStatus == null) {
                return false;
            }
            // Any other status type makes the rule fail rather than throw on the cast.
            boolean isCommon = decisionStatus instanceof CommonDecisionStatus;
            if (!isCommon) {
                return false;
            }
            CommonDecisionStatus commonDecisionStatus = (CommonDecisionStatus) decisionStatus;
            String status;
            // Only the exact value "hiai" selects the hiai condition; any other decision,
            // including null, selects the cloud condition.
            if (TextUtils.equals(decision,"hiai")) {
                status = commonDecisionStatus.getHiaiCommonCondition();
            } else {
                status = commonDecisionStatus.getCloudCommonCondition();
            }
            // Exact comparison; a configured value of "ALL" would only match a condition that is
            // literally "ALL".
            return TextUtils.equals(callBackResult,status);
        }
    }

    /**
     * mix rule, matches the callback results of both recognizers
     */
    public static class CommonMixBaseRule extends AbstractBaseRule {
        /**
         * Both default to empty strings, so a rule missing a key only matches an empty condition
         * for that recognizer.
         */
        @SerializedName("cloudCallBackResult")
        private String cloudCallBackResult = "";
        @SerializedName("hiaiCallBackResult")
        private String hiaiCallBackResult = "";

        /**
         * constructor
         */
        public CommonMixBaseRule() {
        }

        public String getCloudCallBackResult() {
            return cloudCallBackResult;
        }

        public String getHiaiCallBackResult() {
            return hiaiCallBackResult;
        }

        public void setCloudCallBackResult(String cloudCallBackResult) {
            this.cloudCallBackResult = cloudCallBackResult;
        }

        public void setHiaiCallBackResult(String hiaiCallBackResult) {
            this.hiaiCallBackResult = hiaiCallBackResult;
        }

        @Override
        public boolean match(AbstractDecisionStatus decisionStatus, String decision) {
            if (decisionStatus == null) {
                return false;
            }
            boolean isCommon = decisionStatus instanceof CommonDecisionStatus;
            if (!isCommon) {
                return false;
            }
            CommonDecisionStatus commonDecisionStatus = (CommonDecisionStatus) decisionStatus;
            // Both recognizers must match exactly; for example a rule with hiai "x" and cloud "y"
            // fails against a status with hiai "x" and cloud "z".
            return TextUtils.equals(commonDecisionStatus.getHiaiCommonCondition(), hiaiCallBackResult)
                    && TextUtils.equals(commonDecisionStatus.getCloudCommonCondition(), cloudCallBackResult);
        }
    }
}

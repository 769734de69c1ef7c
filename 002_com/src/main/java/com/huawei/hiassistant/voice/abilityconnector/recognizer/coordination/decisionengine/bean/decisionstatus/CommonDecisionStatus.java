/*
 * Always uses the "recognize" business strategy and picks the section of it that matches the
 * callback name. It keeps the latest condition id from each recognizer. The shared accept() flow
 * stores that id before rules are matched, and the getters expose it. Both report methods only
 * write a debug log.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy.AbstractBaseStrategy;

import java.util.Optional;

/**
 * Decision status for the onEventResult, onSpeechEnd and onFinalAsr callbacks.
 */
public class CommonDecisionStatus extends AbstractDecisionStatus {
    private static final String TAG = "CommonDecisionStatus";
    /**
     * Both start as empty strings, so a recognizer that has not answered yet shows as "" rather
     * than null through the getters and in toString.
     */
    private String hiaiCommonCondition = "";
    private String cloudCommonCondition = "";

    public CommonDecisionStatus(String callbackName) {
        super(callbackName, "recognize");
    }

    @Override
    Optional<AbstractBaseStrategy> getStrategy() {
        // Any other callback name yields no strategy, so accept() finds no rule and leaves the
        // decision unchanged.
        if (TextUtils.equals(callbackName, "onEventResult")) {
            return Optional.ofNullable(strategyConfig.getOnEventResult());
        } else if (TextUtils.equals(callbackName, "onSpeechEnd")) {
            return Optional.ofNullable(strategyConfig.getOnSpeechEnd());
        } else if (TextUtils.equals(callbackName, "onFinalAsr")) {
            return Optional.ofNullable(strategyConfig.getOnFinalAsr());
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "decisionStatus: [callbackName=" + callbackName + ", "
                + "hiaiConditionId=" + hiaiCommonCondition + ", "
                + "cloudConditionId=" + cloudCommonCondition + ", "
                + "decision=" + decision + "]";
    }

    @Override
    void updateCallbackParam(RecognizeResultInfo recogInfo) {
        // Type 1 is hiai, and every other type counts as cloud. A repeated result from the same
        // recognizer overwrites its earlier condition.
        if (recogInfo.getRecognizeType() == 1) {
            hiaiCommonCondition = recogInfo.getConditionId();
        } else {
            cloudCommonCondition = recogInfo.getConditionId();
        }
    }

    public String getCloudCommonCondition() {
        return cloudCommonCondition;
    }

    public String getHiaiCommonCondition() {
        return hiaiCommonCondition;
    }

    @Override
    public void report() {
        KitLog.debug(TAG, "report: unexpected method call");
    }

    @Override
    public void updateFinalResReportDetail(VoiceKitMessage response) {
        KitLog.debug(TAG, "updateFinalResReportDetail: unexpected method call");
    }
}

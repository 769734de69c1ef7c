package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;

/**
 * Creates the initial decision status for a callback result.
 */
public class DecisionStatusFactory {
    private DecisionStatusFactory() {
    }

    /**
     * getInitialDecisionStatus
     *
     * @param recogInfo RecognizeResultInfo
     * @return CommonDecisionStatus or OnResultDecisionStatus
     */
    public static AbstractDecisionStatus getInitialDecisionStatus(RecognizeResultInfo recogInfo) {
        // These names must match the ones handled in CommonDecisionStatus.getStrategy.
        if (TextUtils.equals(recogInfo.getCallbackName(), "onSpeechEnd")
                || TextUtils.equals(recogInfo.getCallbackName(), "onEventResult")
                || TextUtils.equals(recogInfo.getCallbackName(), "onFinalAsr")) {
            return new CommonDecisionStatus(recogInfo.getCallbackName());
        } else {
            // Other callbacks need a non-null session. The business is "lorveDor" only when the
            // session id equals the current free-wakeup session id.
            String businessType = TextUtils.equals(recogInfo.getSession().getSessionId(),
                    BusinessFlowId.getInstance().getLorveDorSessionId())
                    ? "lorveDor" : "recognize";
            return new OnResultDecisionStatus(recogInfo, businessType);
        }
    }
}

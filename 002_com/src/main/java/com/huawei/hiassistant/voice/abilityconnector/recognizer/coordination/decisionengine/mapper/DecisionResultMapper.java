/*
 * Turns recognizer callbacks into the decision-result strings that the coordination decision
 * engine's rules match, and builds the facts those rules test. mapEventToResult dispatches by
 * event name. A result of 1 marks the on-device side and any other value marks the cloud side, and
 * onResult-style events are further split by error code, reject flag and two interceptors.
 * createLastTurnCondition reads the previous turn from VoiceBusinessFlowCache, while
 * createConditionFact describes the current turn from a RecognizeResultInfo.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.mapper;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.KvData;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.OnResultDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.OnResultRule;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.interceptor.CloudOnlyDomainInterceptor;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.interceptor.HiaiLowPriorityInterceptor;

import java.util.Optional;

public class DecisionResultMapper {
    /**
     * Handles both sides: result 1 takes the on-device branches and every other value falls
     * through to the cloud branches. Checks run in order, so partial intent support wins over any
     * error code, and for the cloud a service-exception code is tested before the hit codes.
     * Example: result 1, error code 10006, not partial, interceptor false gives "hiaiHit"; result
     * 0 with the same message gives "cloudHit".
     */
    private static String mapHiaiResult(int result, VoiceKitMessage trigger) {
        // A missing IdsContext or KvData counts as not partially supported, because the Optional
        // chain falls back to FALSE.
        if (result == 1 && Optional.ofNullable(trigger.getIdsContext())
                .map(IdsContext::getKvData)
                .map(KvData::isIntentsPartiallySupport)
                .orElse(Boolean.FALSE)) {
            return "hiaiPartialHit";
        }
        if (result == 1) {
            // onResult for HiAI
            if (trigger.getErrorCode() == 0 || trigger.getErrorCode() == 10006) {
                if (HiaiLowPriorityInterceptor.shouldIntercept(trigger)) {
                    return "hiaiLowPriorityHit";
                }
                return "hiaiHit";
            }
            // The reject flag is only consulted when the error code is neither 0 nor 10006, so a
            // rejected message with a hit code still maps to a hit.
            if (trigger.isReject()) {
                return "hiaiReject";
            }
            return "hiaiNotHit";
        }

        // onResult for Cloud
        if (trigger.getErrorCode() == 1102 || trigger.getErrorCode() == 1140) {
            // 云端服务异常
            return "cloudServiceException";
        }
        if (trigger.getErrorCode() == 0 || trigger.getErrorCode() == 10006) {
            if (CloudOnlyDomainInterceptor.shouldIntercept(trigger)) {
                return "onlyCloudSupport";
            }
            return "cloudHit";
        }
        return "cloudNotHit";
    }

    /**
     * Unlike mapHiaiResult, only error code 0 counts as a hit here; 10006 maps to the not-hit
     * string.
     */
    private static String mapOnEventResult(int result, VoiceKitMessage trigger) {
        if (result == 1) {
            // onEvent for HiAI
            if (trigger.getErrorCode() == 0) {
                return "hiaiOnEventHit";
            }
            return "hiaiOnEventNotHit";
        }

        // onEvent for Cloud
        if (trigger.getErrorCode() == 0) {
            return "cloudOnEventHit";
        }
        return "cloudOnEventNotHit";
    }

    /**
     * 根据事件名转换成决策结果
     *
     * @param event   具体事件
     * @param result  识别结果，0-云侧识别结果，1-端侧识别结果
     * @param trigger 当前结果携带的数据
     * @return 状态
     */
    public static String mapEventToResult(String event, int result, Object trigger) {
        // Switching on a String throws NullPointerException for a null event. Unknown events give
        // an empty string, as do onResult, onUpdateVoiceContext and onEventResult when the trigger
        // is not a VoiceKitMessage (null included). onSpeechEnd and onFinalAsr ignore the trigger.
        switch (event) {
            case "onSpeechEnd":
                return result == 1 ? "hiaiOnSpeechEnd" : "cloudOnSpeechEnd";
            case "onResult":
            case "onUpdateVoiceContext":
                return trigger instanceof VoiceKitMessage ? mapHiaiResult(result, (VoiceKitMessage)trigger) : "";
            case "onFinalAsr":
                return result == 1 ? "hiaiOnFinalAsr" : "cloudOnFinalAsr";
            case "onEventResult":
                return trigger instanceof VoiceKitMessage ? mapOnEventResult(result, (VoiceKitMessage)trigger) : "";
            default:
                return "";
        }
    }

    /**
     * 根据历史工作流，生成事实
     *
     * @param session 会话
     * @return 事实
     */
    public static OnResultRule.LastTurnCondition createLastTurnCondition(Session session) {
        // Returned even when no previous turn is found, with its fields left as the constructor
        // set them.
        OnResultRule.LastTurnCondition condition = new OnResultRule.LastTurnCondition();
        String sessionId = session.getSessionId();
        int interactionId = session.getInteractionId();
        // With no session id, both ids come from the global BusinessFlowId so the lookup still
        // targets the current flow.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = BusinessFlowId.getInstance().getSessionId();
            interactionId = BusinessFlowId.getInstance().getInteractionId();
        }
        // The previous turn is interactionId minus one, narrowed to short: interactionId 5 looks
        // up 4, and interactionId 0 looks up -1.
        VoiceBusinessFlowCache.getInstance().getVoiceFlowInfo(sessionId, (short)(interactionId - 1))
                .ifPresent(voiceFlowInfo -> fillLastTurnCondition(condition, voiceFlowInfo));
        return condition;
    }

    private static void fillLastTurnCondition(OnResultRule.LastTurnCondition condition,
            VoiceBusinessFlowCache.VoiceFlowInfo voiceFlowInfo) {
        // A logic recognize type of 1 is reported as "hiai" and any other value as "cloud", the
        // same convention mapEventToResult uses for result.
        condition.setLastDecisionResult(voiceFlowInfo.getLogicRecognizeType() == 1 ? "hiai" : "cloud")
                .setLastDialogStatus(voiceFlowInfo.getDialogStatus());
    }

    public static OnResultDecisionStatus.ConditionFact createConditionFact(RecognizeResultInfo resultInfo) {
        OnResultDecisionStatus.ConditionFact conditionFact = new OnResultDecisionStatus.ConditionFact();
        // getResponse() is dereferenced twice, so resultInfo must carry a non-null response.
        conditionFact.setCurrentNluResult(getTurnType(resultInfo.getResponse()))
                .setCurrentDmResult(resultInfo.getConditionId())
                .setReject(resultInfo.getResponse().isReject());
        return conditionFact;
    }

    private static String getTurnType(VoiceKitMessage voiceKitMessage) {
        String taskType = voiceKitMessage.getTaskType();
        // A null, empty or "NEW" task type is a single turn; any other value is multi-turn.
        return TextUtils.equals(taskType, "NEW") || TextUtils.isEmpty(taskType) ? "singleTurn" : "multiTurn";
    }
}

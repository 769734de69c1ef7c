/*
 * Holds one decision status per callback name for each recognition coordinationId and runs every
 * incoming channel result through it. decide drops results from a session that is neither the
 * current nor the other tracked session, and results with an empty conditionId. It then finds or
 * creates the status for the result's callback name and lets the status accept the result. After
 * that it rewrites a "waiting" decision to the other channel when the awaited channel failed to
 * initialise or already has an onError in CallbackResultCache. modifyWaitingResult is the timeout
 * path: it switches a status that is still waiting to the channel not awaited and reports an
 * interaction fault. All state lives in one static map that clearDecisionStatuses empties.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.report.fault.InteractionFaultReporter;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.DecisionStatusFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

class DecisionStatusManager {
    private static final String TAG = "DecisionStatusManager";

    /**
     * 键为识别的coordinationId，值为一个列表，代表本次识别中的各决策。
     */
    private static final Map<String, List<AbstractDecisionStatus>> decisionStatusesByCoordinationId =
        new ConcurrentHashMap<>();

    /**
     * Returns the status only when it accepted the result, so callers dispatch only then; an empty
     * Optional means the result is ignored. The same status instance is found again for every
     * later result with the same coordinationId and callback name, so both channels' results are
     * judged by one object.
     */
    public static Optional<AbstractDecisionStatus> decide(RecognizeResultInfo recognizeFact) {
        // 只处理当前会话或免唤醒会话的结果
        if (!TextUtils.equals(recognizeFact.getSession().getSessionId(), BusinessFlowId.getInstance().getSessionId())
            && !TextUtils.equals(recognizeFact.getSession().getSessionId(),
            BusinessFlowId.getInstance().getLorveDorSessionId())) {
            KitLog.error(TAG, "decision sessionId is not latest, return.");
            return Optional.empty();
        }
        // Only an empty string stops here; TextUtils.equals treats null and "" as different, so a
        // null conditionId goes on to the decision.
        if (TextUtils.equals(recognizeFact.getConditionId(), "")) {
            // 没有conditionId时不参与决策，直接返回
            return Optional.empty();
        }
        // The first result of a callback name creates the status, and the other channel's later
        // result with that name reuses it.
        AbstractDecisionStatus decisionStatus = findOrCreateDecisionStatus(recognizeFact);
        // When the status does not accept the result (logged as already decided), nothing is
        // returned and the caller dispatches nothing.
        if (!decisionStatus.accept(recognizeFact)) {
            KitLog.info(TAG, recognizeFact + " has been decided. return.");
            return Optional.empty();
        }
        // 根据各通道的初始化和错误情况修正等待中的决策
        correctDecision(decisionStatus, recognizeFact);
        KitLog.info(TAG, recognizeFact + ", " + decisionStatus);
        return Optional.of(decisionStatus);
    }

    /**
     * Called from the engine's handler after the waiting time; returns true only when the matching
     * status was still "waiting" and has now been switched, telling the caller to deliver the held
     * response. Unlike decide, only the current session id passes, not the second session id.
     */
    public static boolean modifyWaitingResult(RecognizeResultInfo recognizeFact) {
        if (recognizeFact == null) {
            KitLog.error(TAG, "notifyWaitingTimeout error, recognizeFact is null.");
            return false;
        }
        if (!TextUtils.equals(recognizeFact.getSession().getSessionId(), BusinessFlowId.getInstance().getSessionId())) {
            KitLog.error(TAG, "modify sessionId is not latest, return.");
            return false;
        }
        // A coordinationId that never went through decide, or was cleared by a reset, has no list,
        // and the timeout is dropped.
        List<AbstractDecisionStatus> decisionStatuses =
            decisionStatusesByCoordinationId.get(recognizeFact.getCoordinationId());
        if (decisionStatuses == null) {
            KitLog.error(TAG, "failed to get decisionStatusBeanList by coordinationId: " +
                KitLog.getSecurityString(recognizeFact.getCoordinationId()));
            return false;
        }
        // Takes the first status with the same callback name in this coordinationId's list.
        AbstractDecisionStatus decisionStatus = decisionStatuses.stream()
            .filter(v -> matchCallbackNameForModify(recognizeFact, v)).findFirst().orElse(null);
        if (decisionStatus == null) {
            KitLog.error(TAG, "failed to get decisionStatus");
            return false;
        }
        // If the other channel's result already settled the decision, the timeout is ignored and
        // the caller delivers nothing.
        if (!TextUtils.equals(decisionStatus.getDecision(), "waiting")) {
            KitLog.info(TAG, "session:" + (recognizeFact.getSession() == null ? "null"
                : recognizeFact.getSession().getSecureInfo()) +
                ", callbackName: " + recognizeFact.getCallbackName() +
                ", coordinationId: " + KitLog.getSecurityString(recognizeFact.getCoordinationId())
                + ", no need modify result.");
            return false;
        }
        // The timeout gives up on the awaited channel: waiting for "cloud" becomes "hiai", and
        // waiting for anything else becomes "cloud".
        String result = TextUtils.equals(decisionStatus.getWaitingObj(),
            "cloud") ? "hiai" :
            "cloud";
        KitLog.info(TAG,
            "modify coordinationId: " + KitLog.getSecurityString(recognizeFact.getCoordinationId())
                + ", decision result 'waiting' to: " + result);
        // Marks the status as timed out and stamps the decision time as epoch milliseconds in
        // string form.
        decisionStatus.setDecision(result).setDecisionTime(String.valueOf(System.currentTimeMillis()))
            .setTimeout(true);
        // Fault reporting uses the response held by the timed-out result, which may be null;
        // reportInteractionFault then only logs.
        decisionStatus.updateFinalResReportDetail(recognizeFact.getResponse());
        reportInteractionFault(recognizeFact.getResponse());
        return true;
    }

    /**
     * Each coordinationId gets an empty list on first use; a new status comes from
     * DecisionStatusFactory based on the first result seen for that callback name.
     */
    private static AbstractDecisionStatus findOrCreateDecisionStatus(RecognizeResultInfo recognizeFact) {
        if (!decisionStatusesByCoordinationId.containsKey(recognizeFact.getCoordinationId())) {
            decisionStatusesByCoordinationId.put(recognizeFact.getCoordinationId(), new ArrayList<>());
        }

        List<AbstractDecisionStatus> decisionStatuses =
            decisionStatusesByCoordinationId.get(recognizeFact.getCoordinationId());
        AbstractDecisionStatus curDecisionStatus = null;
        if (decisionStatuses != null) {
            curDecisionStatus = decisionStatuses.stream().filter(v -> matchCallbackName(recognizeFact, v)).findFirst()
                .orElse(null);
        }

        if (curDecisionStatus == null && decisionStatuses != null) {
            curDecisionStatus = DecisionStatusFactory.getInitialDecisionStatus(recognizeFact);
            decisionStatuses.add(curDecisionStatus);
        }
        return curDecisionStatus;
    }

    /**
     * Fills the shared fault record with the response's error code as both recognize code and
     * status code, its ASR info as decision result, the current recognize ability type, and a
     * description of network availability joined to the QoE info by "|", such as "true|" followed
     * by the QoE string, then reports it.
     */
    private static void reportInteractionFault(VoiceKitMessage voiceResponse) {
        if (voiceResponse == null) {
            KitLog.warn(TAG, "reportInteractionFault voiceResponse is null");
            return;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
        int recognizeMode = ModuleInstanceFactory.Ability.recognize().getAbilityType();
        String description = isNetworkAvailable + "|"
            + ModuleInstanceFactory.Commander.networkCheckProvider().getNetworkQoeInfo();
        InteractionFaultReporter.getInstance().getFaultRecord()
            .setRecognizeRetCode(voiceResponse.getErrorCode()).setDecisionResult(voiceResponse.getAsrInfo())
            .setRecognizeMode(recognizeMode).setStatusCode(voiceResponse.getErrorCode()).setDescription(description)
            .setAppVersion(PackageUtil.getAppVersionByCache(context)).setAppPkgName(context.getPackageName());
        InteractionFaultReporter.getInstance().reportFault();
    }

    private static boolean matchCallbackNameForModify(RecognizeResultInfo recognizeFact,
        AbstractDecisionStatus decisionStatus) {
        return TextUtils.equals(decisionStatus.getCallbackName(), recognizeFact.getCallbackName());
    }

    /**
     * Same test as matchCallbackNameForModify; TextUtils.equals also counts two null names as a
     * match.
     */
    private static boolean matchCallbackName(RecognizeResultInfo recognizeFact,
        AbstractDecisionStatus decisionStatus) {
        return TextUtils.equals(decisionStatus.getCallbackName(), recognizeFact.getCallbackName());
    }

    /**
     * Changes only a "waiting" decision, and only toward the channel not awaited: waiting on
     * "cloud" becomes "hiai" when cloud init failed or an onError is cached under type 2, and
     * waiting on "hiai" becomes "cloud" when hiai init failed or an onError is cached under type
     * 1. setCorrect flags the switch; any other waiting object is left unchanged.
     */
    private static void correctDecision(AbstractDecisionStatus decisionStatus,
        RecognizeResultInfo recognizeFact) {
        if (!TextUtils.equals(decisionStatus.getDecision(), "waiting")) {
            return;
        }
        if (TextUtils.equals(decisionStatus.getWaitingObj(), "cloud")) {
            // Type 2 reads defaultCache, where errors of every channel type other than 1 are
            // stored.
            if (!recognizeFact.isCloudInitSuccess()
                || CallbackResultCache.getCallback("onError", recognizeFact.getCoordinationId(),
                2).isPresent()) {
                // 云端未初始化成功或已出错时改用端侧结果
                KitLog.info(TAG, "correct result to hiai.");
                decisionStatus.setDecision("hiai").setCorrect(true);
            }
        } else if (TextUtils.equals(decisionStatus.getWaitingObj(), "hiai")) {
            if (!recognizeFact.isHiaiInitSuccess()
                || CallbackResultCache.getCallback("onError", recognizeFact.getCoordinationId(),
                1).isPresent()) {
                // 端侧未初始化成功或已出错时改用云端结果
                KitLog.info(TAG, "correct result to cloud.");
                decisionStatus.setDecision("cloud").setCorrect(true);
            }
        }
    }

    /**
     * Empties every coordinationId's statuses; results that arrive later start from new statuses
     * made by the factory.
     */
    static void clearDecisionStatuses() {
        decisionStatusesByCoordinationId.clear();
    }
}

/*
 * Receives callbacks from the on-device channel (type 1, "hiai") and the cloud channel, and
 * decides which channel's result reaches the RecognizeListener. Final results, event results,
 * speech ends and final ASR messages are each wrapped in a RecognizeResultInfo that carries the
 * current init flags. Results and event results are also cached in CallbackResultCache, and each
 * kind is passed to DecisionStatusManager.decide under its own lock. When the decision names a
 * channel, that channel's cached result is delivered; when it is "waiting", a delayed message on a
 * private HandlerThread later forces a decision through modifyWaitingResult. Errors are cached as
 * onError so later decisions can move away from a failed channel. reset clears the init flags,
 * optionally the caches, and restarts the handler thread.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.common.DisplayAsr;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.BaseRecognizeListener2;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.DecisionListenerInterface;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeResultInfo;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.cache.DecisionStateCache;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.strategy.DecisionConfigParser;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责对端侧与云端识别的回调结果进行决策.
 *
 */
public class RecognizeDecisionEngine {
    private static final String TAG = "RecognizeDecisionEngine";
    /**
     * The locks are static, so every engine instance shares them; asrLock also guards the onResult
     * timeout through getAsrLock.
     */
    private static final Object asrLock = new Object();
    private static final Object speechEndLock = new Object();
    /**
     * Taken both by processOnEventResult and by the handler's event-result timeout, so deciding a
     * late event result and applying its timeout never run at the same time.
     */
    private static final Object eventResultLock = new Object();
    private static final Object decisionLock = new Object();
    /**
     * Used until setListeners replaces it; the default decision listener below only logs.
     */
    private RecognizeListener recognizeListener = new BaseRecognizeListener2();
    private DecisionListenerInterface decisionListener = new DecisionListenerInterface() {
        @Override
        public void onInit(int type) {
            KitLog.error(TAG, "onInit.");
        }

        @Override
        public void onError(int type, ErrorInfo errorInfo) {
            KitLog.error(TAG, "onError.");
        }
    };
    // 当recognizeListener.onInit调用时置为true
    private AtomicBoolean initCalled = new AtomicBoolean(false);
    /**
     * Copied into each RecognizeResultInfo so correctDecision can steer away from a channel that
     * has not initialised; processOnError clears hiaiInitSuccess on error code 16.
     */
    private AtomicBoolean hiaiInitSuccess = new AtomicBoolean(false);
    private AtomicBoolean cloudInitSuccess = new AtomicBoolean(false);
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Channel whose non-final partial results are forwarded; init(boolean) sets it to 1 when the
     * "recognize" strategy names "hiai", and to 2 otherwise.
     */
    private int partialResultType = 1;

    /**
     * constructor
     */
    public RecognizeDecisionEngine() {
        // The handler thread has to exist before any result arrives, because handleDecision posts
        // waiting timeouts to it; init(true) then loads the decision strategy for the current
        // accent.
        handlerThread = new HandlerThread("RecognizeDecisionEngine");
        handlerThread.start();
        handler = new RecognizeHandler(handlerThread.getLooper());
        init(true);
    }

    /**
     * Replaces both placeholder listeners; only channel inits reported after this call reach the
     * new recognizeListener.onInit.
     */
    public void setListeners(RecognizeListener recognizeListener, DecisionListenerInterface errorListener) {
        this.recognizeListener = recognizeListener;
        this.decisionListener = errorListener;
    }

    public void onIntEvent(int eventId, int repeatId) {
    }

    /**
     * 处理识别通道的初始化回调
     *
     * @param cfgType 通道类型，1为端侧
     */
    public void init(int cfgType) {
        // decisionListener hears every channel's init, but recognizeListener.onInit fires only for
        // the first init after construction or reset; for example, hiai then cloud gives one
        // onInit.
        decisionListener.onInit(cfgType);
        if (!initCalled.compareAndSet(false, true)) {
            KitLog.info(TAG, "repeat onInit.");
        } else {
            recognizeListener.onInit();
        }
        // Any type other than 1 counts as the cloud channel.
        if (cfgType == 1) {
            hiaiInitSuccess.set(true);
        } else {
            cloudInitSuccess.set(true);
        }
    }

    /**
     * processOnSpeechStart，仅端侧通道通知
     *
     * @param cfgType 通道类型
     * @param session 会话
     */
    public void processOnSpeechStart(int cfgType, Session session) {
        // Only the type-1 channel's speech start is forwarded; speech starts from other types are
        // dropped.
        if (cfgType == 1) {
            recognizeListener.onSpeechStart(session);
        }
    }

    /**
     * processOnSpeechEnd
     *
     * @param cfgType 通道类型
     * @param session 会话
     */
    public void processOnSpeechEnd(int cfgType, Session session) {
        if (session == null) {
            KitLog.warn(TAG, "processOnSpeechEnd session is null");
            return;
        }
        // A missing messageId is filled from the current business flow before the session goes
        // into the RecognizeResultInfo.
        if (TextUtils.isEmpty(session.getMessageId())) {
            KitLog.error(TAG, "messageId is empty.");
            session.setMessageId(BusinessFlowId.getInstance().getMessageId());
        }
        RecognizeResultInfo recognizeFact =
            new RecognizeResultInfo(cfgType, "onSpeechEnd", session, null)
                .setHiaiInitSuccess(hiaiInitSuccess.get()).setCloudInitSuccess(cloudInitSuccess.get());
        // Speech end carries no payload and is not cached; the listener hears it once the decision
        // status accepts it.
        synchronized (speechEndLock) {
            DecisionStatusManager.decide(recognizeFact)
                .ifPresent(decisionStatus -> notifySpeechEnd(session, decisionStatus));
        }
    }

    /**
     * processOnHiaiAsrResult
     *
     * @param cfgType   通道类型
     * @param session   会话
     * @param asrResult 端侧ASR结果
     */
    public void processOnHiaiAsrResult(int cfgType, Session session, String asrResult) {
        recognizeListener.onHiaiAsrResult(session, asrResult);
    }

    /**
     * processOnHiaiNluResult
     *
     * @param cfgType   通道类型
     * @param nluResult 端侧NLU结果
     */
    public void processOnHiaiNluResult(int cfgType, String nluResult) {
        recognizeListener.onHiaiNluResult(nluResult);
    }

    /**
     * processOnEventResult
     *
     * @param cfgType    通道类型
     * @param msgContent 事件结果
     */
    public void processOnEventResult(int cfgType, VoiceKitMessage msgContent) {
        KitLog.debug(TAG, "processOnEventResult");
        Session session = msgContent.getSession();
        if (TextUtils.isEmpty(session.getMessageId())) {
            KitLog.error(TAG, "messageId is empty.");
            session.setMessageId(BusinessFlowId.getInstance().getMessageId());
        }
        RecognizeResultInfo recognizeFact =
            new RecognizeResultInfo(cfgType, "onEventResult", session, msgContent)
                .setHiaiInitSuccess(hiaiInitSuccess.get()).setCloudInitSuccess(cloudInitSuccess.get());
        // Cached before deciding, so handleDecision can fetch this channel's copy at once if the
        // decision already points at it.
        CallbackResultCache.cacheCallback("onEventResult", cfgType, recognizeFact.getCoordinationId(), msgContent);
        synchronized (eventResultLock) {
            DecisionStatusManager.decide(recognizeFact)
                .ifPresent(decisionStatus -> dispatchEventResult(recognizeFact, decisionStatus));
        }
    }

    public void onIntStringEvent(int cfgType, String msgContent) {

    }

    /**
     * processOnIntMessage
     *
     * @param cfgType    recognize标识
     * @param msgContent 识别回调的消息
     */
    public void onIntMessage(int cfgType, VoiceKitMessage msgContent) {
        // A DisplayASR payload marked as finished goes through the decision. Other messages are
        // forwarded only from the configured partial-result channel; with partialResultType 1, for
        // example, cloud partial results are dropped.
        if (isFinalAsr(msgContent)) {
            processOnFinalAsr(cfgType, msgContent);
        } else {
            // 只返回约定配置的结果
            if (cfgType == partialResultType) {
                recognizeListener.onPartialResult(msgContent);
            }
        }
    }

    private void processOnFinalAsr(int cfgType, VoiceKitMessage msgContent) {
        Session session = msgContent.getSession();
        if (session != null && TextUtils.isEmpty(session.getMessageId())) {
            KitLog.error(TAG, "messageId is empty.");
            session.setMessageId(BusinessFlowId.getInstance().getMessageId());
        }
        // The message itself is not cached; the accepted message is forwarded directly as a
        // partial result.
        RecognizeResultInfo recognizeFact =
            new RecognizeResultInfo(cfgType, "onFinalAsr", session, null)
                .setHiaiInitSuccess(hiaiInitSuccess.get()).setCloudInitSuccess(cloudInitSuccess.get());
        synchronized (decisionLock) {
            DecisionStatusManager.decide(recognizeFact)
                .ifPresent(decisionStatus -> notifyPartialResult(msgContent, decisionStatus));
        }
    }

    static Object getAsrLock() {
        return asrLock;
    }

    /**
     * Returns false when there is no UserInteraction/DisplayASR payload, its JSON object is null,
     * or the parsed DisplayAsr is null.
     */
    private boolean isFinalAsr(VoiceKitMessage msgContent) {
        HeaderPayload headerPayload = msgContent.getVoicePayload("UserInteraction", "DisplayASR");
        Payload payload;
        DisplayAsr displayAsr = null;
        if (headerPayload != null && (payload = headerPayload.getPayload()) != null && payload.getJsonObject() != null) {
            displayAsr = GsonUtils.toBean(payload.getJsonObject(), DisplayAsr.class);
        }
        return Optional.ofNullable(displayAsr).map(DisplayAsr::isFinish).orElse(false);
    }

    /**
     * 处理onEventResult的决策结果.
     *
     * @param recognizeFact  识别结果信息
     * @param decisionStatus 决策
     */
    private void dispatchEventResult(RecognizeResultInfo recognizeFact,
        AbstractDecisionStatus decisionStatus) {
        handleDecision(decisionStatus, "onEventResult", recognizeFact);
    }

    private void notifyPartialResult(VoiceKitMessage msgContent, AbstractDecisionStatus decisionStatus) {
        recognizeListener.onPartialResult(msgContent);
    }

    private void notifySpeechEnd(Session session, AbstractDecisionStatus decisionStatusBean) {
        recognizeListener.onSpeechEnd(session);
    }

    /**
     * A null message is ignored. The callback name keeps context updates and NLU resends apart
     * from normal results, so each gets its own decision status.
     */
    public void processOnResult(int cfgType, VoiceKitMessage msgContent) {
        if (msgContent == null) {
            return;
        }
        if (TextUtils.isEmpty(msgContent.getSession().getMessageId())) {
            KitLog.error(TAG, "messageId is empty.");
            String messageId = BusinessFlowId.getInstance().getMessageId();
            msgContent.getSession().setMessageId(messageId);
        }
        String callbackName = getCallbackName(msgContent);
        RecognizeResultInfo recognizeFact = new RecognizeResultInfo(cfgType, callbackName,
            msgContent.getSession(), msgContent)
            .setHiaiInitSuccess(hiaiInitSuccess.get()).setCloudInitSuccess(cloudInitSuccess.get());
        // Cached under the derived callback name before the decision, so the chosen channel's copy
        // can be looked up by that same name.
        CallbackResultCache.cacheCallback(callbackName, cfgType, recognizeFact.getCoordinationId(), msgContent);
        // The same lock guards the onResult timeout in RecognizeHandler, so decide and
        // modifyWaitingResult for these results never interleave.
        synchronized (asrLock) {
            DecisionStatusManager.decide(recognizeFact)
                .ifPresent(decisionStatusBean -> dispatchWithStatus(callbackName, recognizeFact, decisionStatusBean));
        }
    }

    /**
     * Runs the waiting timeouts: what 0 covers onResult and onUpdateVoiceContext, and what 1
     * covers onEventResult (see getMessageWhat). The held response is delivered only if
     * modifyWaitingResult still finds the status waiting.
     */
    class RecognizeHandler extends Handler {
        RecognizeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }
            RecognizeResultInfo recognizeResultInfo = null;
            if (message.obj instanceof RecognizeResultInfo) {
                recognizeResultInfo = (RecognizeResultInfo) message.obj;
            }
            if (recognizeResultInfo == null) {
                KitLog.warn(TAG, "recognizeResultInfo is null.");
                return;
            }
            if (message.what == 0) {
                boolean isValid;
                synchronized (getAsrLock()) {
                    isValid = DecisionStatusManager.modifyWaitingResult(recognizeResultInfo);
                }
                if (!isValid) {
                    return;
                }
                // Delivers the response held in the message, which came from the result whose
                // decision was "waiting".
                recognizeListener.onResult(recognizeResultInfo.getResponse());
            } else if (message.what == 1) {
                boolean isValid = false;
                synchronized (eventResultLock) {
                    isValid = DecisionStatusManager.modifyWaitingResult(recognizeResultInfo);
                }
                if (!isValid) {
                    return;
                }
                recognizeListener.onEventResult(recognizeResultInfo.getResponse());
            }
        }
    }

    /**
     * processOnError
     *
     * @param errorInfo     : 返回的错误信息
     * @param sourceType : 发出请求的渠道
     */
    public void processOnError(int sourceType, ErrorInfo errorInfo) {
        KitLog.info(TAG, "processOnError");
        // This name only feeds the log and the RecognizeResultInfo from which the coordinationId
        // is derived; the cache entry itself is always named onError.
        String oriCallbackName = "onResult";
        if (TextUtils.equals(errorInfo.getSession().getMessageName(),
            "updateVoiceContext")) {
            oriCallbackName = "onUpdateVoiceContext";
        }
        RecognizeResultInfo recognizeFact = new RecognizeResultInfo(errorInfo.getErrorSourceType(),
            oriCallbackName, errorInfo.getSession(), null);
        KitLog.info(TAG, "errorInfo: oriCallbackName: " + oriCallbackName
            + ", cached with coordinationId: " + KitLog.getSecurityString(recognizeFact.getCoordinationId()));
        // Keyed by the coordinationId of the error's session, so correctDecision sees this error
        // for later results of the same recognition.
        CallbackResultCache.cacheCallback("onError", sourceType,
            recognizeFact.getCoordinationId(), errorInfo);
        // Clearing hiaiInitSuccess makes later decisions that wait on hiai switch to cloud in
        // correctDecision.
        if (errorInfo.getErrorCode() == 16) {
            // 错误码16时标记端侧初始化未成功
            hiaiInitSuccess.set(false);
        }
        decisionListener.onError(sourceType, errorInfo);
    }

    /**
     * 转发唤醒结果上报回调，仅云端通道通知
     *
     * @param cfgType 通道类型
     * @param result  上报结果
     */
    public void processOnUploadWakeupResult(int cfgType, int result) {
        if (cfgType == 2) {
            recognizeListener.onUploadWakeupResult(result);
        }
    }

    /**
     * reset
     *
     * @param isClearCache reset时是否清空缓存
     */
    public void reset(boolean isClearCache) {
        // Clearing initCalled lets the next channel init fire recognizeListener.onInit again; with
        // isClearCache false, decisions and cached results of earlier recognitions are kept.
        initCalled.set(false);
        hiaiInitSuccess.set(false);
        cloudInitSuccess.set(false);
        if (isClearCache) {
            DecisionStatusManager.clearDecisionStatuses();
            DecisionStateCache.clear();
            CallbackResultCache.clearAll();
        }
        // quitSafely discards messages not yet due, so pending waiting timeouts never fire; a new
        // thread and handler take their place for later decisions.
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = new HandlerThread("RecognizeDecisionEngine");
            handlerThread.start();
            handler = new RecognizeHandler(handlerThread.getLooper());
        }
    }

    /**
     * For "waiting", posts a message carrying this result that fires after the status's waiting
     * time. Otherwise "hiai" maps to type 1 and any other decision to type 2, and that channel's
     * cached result under this callback name is dispatched; if it is not cached yet, nothing is
     * sent here.
     */
    private void handleDecision(AbstractDecisionStatus decisionStatus,
        String callbackName, RecognizeResultInfo recognizeFact) {
        if ("waiting".equals(decisionStatus.getDecision())) {
            // 等待另一通道的结果，超时后由handler修正决策
            if (handler != null) {
                KitLog.info(TAG, "waiting for obj: " + decisionStatus.getWaitingObj());
                Message message = handler.obtainMessage(getMessageWhat(callbackName), recognizeFact);
                handler.sendMessageDelayed(message, decisionStatus.getWaitingTime());
            }
        } else {
            int resultType = TextUtils.equals(decisionStatus.getDecision(), "hiai") ?
                1 : 2;
            KitLog.info(TAG, "decision resultType: " + resultType);
            // 从缓存中提取出正确的结果
            CallbackResultCache.getCallback(callbackName,
                recognizeFact.getCoordinationId(), resultType)
                .ifPresent(o -> dispatchCallback(callbackName, decisionStatus, o));
            // 无论如何需要去掉定时器。
            if (handler != null) {
                // Removes every pending timeout with this what value, not just this
                // coordinationId's; an onResult decision, for example, also cancels a pending
                // onUpdateVoiceContext timeout, since both use 0.
                handler.removeMessages(getMessageWhat(callbackName));
            }
        }
    }

    /**
     * Objects other than VoiceKitMessage are ignored. Only onResult and onUpdateVoiceContext
     * deliveries update the status's final-result report detail.
     */
    private void dispatchCallback(String callbackName, AbstractDecisionStatus decisionStatus,
        Object object) {
        if (object instanceof VoiceKitMessage) {
            VoiceKitMessage res = (VoiceKitMessage) object;
            if (TextUtils.equals(callbackName, "onUpdateVoiceContext")
                || TextUtils.equals(callbackName, "onResult")) {
                recognizeListener.onResult(res);
                decisionStatus.updateFinalResReportDetail(res);
            } else if (TextUtils.equals(callbackName, "onEventResult")) {
                recognizeListener.onEventResult(res);
            } else {
                KitLog.warn(TAG, "unexpected callbackName");
            }
        }
    }

    /**
     * Any callback name other than onEventResult shares what 0 with onResult.
     */
    private int getMessageWhat(String callbackName) {
        if (TextUtils.equals(callbackName, "onEventResult")) {
            return 1;
        }
        return 0;
    }

    private void dispatchWithStatus(String callbackName, RecognizeResultInfo recognizeFact,
        AbstractDecisionStatus decisionStatusBean) {
        handleDecision(decisionStatusBean, callbackName, recognizeFact);
    }

    /**
     * Any one of the three tests below is enough; everything else counts as onResult.
     */
    private String getCallbackName(VoiceKitMessage msgContent) {
        // 更新上下文事件、更新上下文回复以及重发NLU的回复都按onUpdateVoiceContext处理
        if ("updateVoiceContext".equals(msgContent.getEventType())
            || "updateVoiceContextRsp".equals(msgContent.getSession()
            .getMessageName()) || isResendNluRsp(msgContent)) {
            return "onUpdateVoiceContext";
        } else {
            return "onResult";
        }
    }

    /**
     * Compares the message's messageId with the one BusinessFlowId recorded for the NLU resend.
     */
    private boolean isResendNluRsp(VoiceKitMessage msgContent) {
        if (msgContent == null) {
            KitLog.debug(TAG, "isResendNluRsp null");
            return false;
        }
        String messageId = msgContent.getSession().getMessageId();
        boolean isResendNluRsp = TextUtils.equals(
            BusinessFlowId.getInstance().getResendNluMessageId(), messageId);
        KitLog.info(TAG, "isResendNluRsp " + isResendNluRsp);
        return isResendNluRsp;
    }

    /**
     * 按当前口音加载识别决策策略
     *
     * @param isSaveData 传给策略加载的标志
     */
    public void init(boolean isSaveData) {
        // Uses "mandarin" when the SDK context has no speechAccent, then reads the "recognize"
        // strategy's onPartialResult to choose partialResultType.
        DecisionConfigParser.reloadRecognizeStrategy(VoiceKitSdkContext.getInstance()
            .get("speechAccent", String.class).orElse("mandarin"), isSaveData);
        partialResultType = TextUtils.equals(
            DecisionConfigParser.getStrategy("recognize").getOnPartialResult(),
            "hiai") ? 1 : 2;
        KitLog.info(TAG, "partialResult use: " + partialResultType);
    }

    /**
     * Session events are accepted and ignored, as are the detail and end events below.
     */
    public void onSessionEvent(int sourceType, Session session) {
    }

    public void onSessionDetailEvent(int sourceType, Session session) {
    }

    public void onSessionEndEvent(int sourceType, Session session) {
    }
}

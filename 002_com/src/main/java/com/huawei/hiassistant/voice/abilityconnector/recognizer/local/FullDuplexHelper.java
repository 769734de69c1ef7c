/*
 * Supports full-duplex recognition for HiaiAbilityProxy. scheduleTimeout posts a 500 ms task;
 * unless cancelTimeout runs first, that task sends the DM a synthetic empty ASR result and an NLU
 * "text is null" result. Those results are built on the context stored for the session's audio
 * stream, or on a fresh one when none is stored. isNeedWaitContext reports whether that stored
 * context is still missing. updateNluRequest copies its IDS context into an outgoing NLU request.
 * The one piece of shared state is the last scheduled runnable.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluRecognizeParam;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;

import java.util.Optional;

/**
 * HiaiAbilityProxy和全双工相关的辅助类
 */
public class FullDuplexHelper {
    private static final String TAG = "HiaiAbilityProxyFullDuplexHelper";
    /**
     * May be null; the timeout task then builds its request but sends nothing.
     */
    private HiaiAbilityProxy proxy;
    private Runnable timeoutRunnable;

    public FullDuplexHelper(HiaiAbilityProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * 安排超时 超时将使用以下DialogRequest启动dm动作
     * @param session 会话
     */
    public void scheduleTimeout(Session session) {
        // Cancels any earlier pending task first, so only the most recently scheduled timeout
        // stays tracked.
        cancelTimeout();
        timeoutRunnable = createTimeoutRunnable(session);
        FullDuplex.Tools.THREAD.postDelayed(timeoutRunnable, 500);
    }

    /**
     * 创建超时后启动dm请求的任务
     * @param session 会话
     * @return 超时任务
     */
    public Runnable createTimeoutRunnable(Session session) {
        return new Runnable() {
            @Override
            public void run() {
                KitLog.info(TAG, "fullDuplexWaitTimeoutRunnable");
                // A null session or missing stream id gives an empty id, so the context lookup
                // uses "".
                String audio = Optional.ofNullable(session).map(Session::getAudioStreamId).orElse("");
                KitLog.debug(TAG, "createTimeoutRunnable session={}", session);
                DialogRequestParam contextParam = GsonUtils.toBean(
                        FullDuplex.stateManager().getContextByAudioStreamId(audio), DialogRequestParam.class);
                // When no context is stored, or it fails to parse, a request is built from the
                // session and then filled with the client context held in the SDK context.
                if (contextParam == null) {
                    contextParam = new DialogRequestParam(session);
                    constructDmServiceParam(contextParam);
                }
                contextParam.getSession().setMessageName("startRecognizeByFullDuplex").setReceiver("DM");
                // The empty ASR text with sequence 1 stands in for a recognition that produced no
                // words.
                JsonObject asr = new JsonObject();
                asr.addProperty("asrText", "");
                asr.addProperty("asrSequence", 1);
                HeaderPayload asrPayload = new HeaderPayload();
                asrPayload.setHeader(new Header("AsrRecognize", "TextRecognizer"));
                asrPayload.getPayload().setJsonObject(asr);
                contextParam.getContexts().add(asrPayload);
                // Error code 2 with empty text, marked as the last response at index 0, is added
                // after the ASR payload. The DM therefore gets a final result that has no text.
                JsonObject nlu = new JsonObject();
                nlu.addProperty("errorCode", 2);
                nlu.addProperty("errorMsg", "text is null.");
                nlu.addProperty("isLastResponse", Boolean.TRUE);
                nlu.addProperty("viaGreen", Boolean.FALSE);
                nlu.addProperty("responseIndex", 0);
                nlu.addProperty("text", "");
                HeaderPayload nluPayload = new HeaderPayload();
                nluPayload.setHeader(new Header("NLU", "Response"));
                nluPayload.getPayload().setJsonObject(nlu);
                contextParam.getContexts().add(nluPayload);
                if (proxy != null) {
                    proxy.startDialogProcess(session, GsonUtils.toJson(contextParam), null);
                }
            }
        };
    }

    /**
     * 取消超时处理
     */
    public void cancelTimeout() {
        FullDuplex.Tools.THREAD.removeCallbacks(timeoutRunnable);
    }

    /**
     * 判断是否需要等待上下文
     * @param session 会话
     * @return 是否需要等上下文
     */
    public boolean isNeedWaitContext(Session session) {
        // True only in full-duplex mode with a non-empty stream id whose stored context is still
        // null or empty; every other case returns false.
        if (session != null && session.isFullDuplexMode() && !TextUtils.isEmpty(session.getAudioStreamId())) {
            return TextUtils.isEmpty(FullDuplex.stateManager().getContextByAudioStreamId(session.getAudioStreamId()));
        }
        KitLog.debug(TAG, "isNeedWaitContext is false");
        return false;
    }

    /**
     * 更新nlu请求
     * @param session 会话
     * @param nluRecognizeParam nlu识别参数
     * @return 更新后的nlu请求
     */
    public String updateNluRequest(Session session, String nluRecognizeParam) {
        // The input string comes back unchanged when the session is not full-duplex or has no
        // stream id. It also does when no context is stored, when either JSON fails to parse, or
        // when the stored context has no IDS context.
        if (session != null && session.isFullDuplexMode() && !TextUtils.isEmpty(session.getAudioStreamId())) {
            KitLog.info(TAG, "fullDuplex updateNluRequest");
            String audioStreamId = session.getAudioStreamId();
            String context = FullDuplex.stateManager().getContextByAudioStreamId(audioStreamId);
            if (!TextUtils.isEmpty(context)) {
                KitLog.debug(TAG, "audioStreamId={},context exists.", audioStreamId);
                NluRecognizeParam nluParam = GsonUtils.toBean(nluRecognizeParam, NluRecognizeParam.class);
                DialogRequestParam dialogParam = GsonUtils.toBean(context, DialogRequestParam.class);
                if (nluParam != null && nluParam.getBody() != null
                        && dialogParam != null && dialogParam.getIdsContext() != null) {
                    // Only the IDS context and the message name are altered; the rest of the
                    // request is re-serialized as parsed.
                    nluParam.getBody().setIdsContext(dialogParam.getIdsContext());
                    nluParam.getSession().setMessageName("startRecognizeByFullDuplex");
                    nluRecognizeParam = GsonUtils.toJson(nluParam);
                }
            }
        } else {
            KitLog.debug(TAG, "updateNluRequest parameter invaild");
        }
        return nluRecognizeParam;
    }

    /**
     * Works by mutating its argument; the timeout task ignores the return value. If client_context
     * is empty or does not parse, the request is left as it was.
     */
    private DialogRequestParam constructDmServiceParam(DialogRequestParam dialogRequestParam) {
        if (dialogRequestParam == null) {
            KitLog.error(TAG, "getCurrentContext dialogRequestParam is null");
            return dialogRequestParam;
        }
        String clientContext = VoiceKitSdkContext.getInstance().get("client_context", String.class).orElse("");
        KitLog.debug(TAG, "constructDmServiceParam clientContext: {}", clientContext);
        if (!TextUtils.isEmpty(clientContext)) {
            RecognizeContext context = GsonUtils.toBean(clientContext, RecognizeContext.class);
            if (context != null) {
                dialogRequestParam.addContexts(context.getContexts());
                dialogRequestParam.addEvents(context.getEvents());
            }
        }
        return dialogRequestParam;
    }
}

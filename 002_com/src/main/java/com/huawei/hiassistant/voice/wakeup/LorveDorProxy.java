/*
 * Runs a free wake-up pipeline: incoming audio goes to an ASR engine, and each recognized phrase
 * either triggers a normal wake-up at once or is sent to an NLU engine. NLU results that carry
 * intent data are forwarded to a dialog manager, whose reply is reported as the final wake-up. The
 * outer class drives the engines; the inner PreWakeupHandler receives ASR and NLU callbacks, and
 * ConfirmWakeupListener receives dialog-manager callbacks. Init flags, the cached NLU string and
 * the client-context latch are shared between these listeners and the worker threads they post to.
 */
package com.huawei.hiassistant.voice.wakeup;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache;
import com.huawei.hiassistant.platform.base.util.VoiceContextManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.BaseRecognizeListener2;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluResult;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;
import com.huawei.hiassistant.voice.wakeup.util.LorveDorUtil;
import com.huawei.hiassistant.voice.wakeup.bean.PreWakeupInfoBean;
import com.huawei.hiassistant.voice.wakeup.listener.PreWakeupListener;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LorveDorProxy implements WakeupAbilityInterface {

    private static final String TAG = "LorveDorProxy";

    private static final String WAKE_UP_WORD = "小艺小艺";

    private static final String FREE_WAKEUP_INIT_ENGINE_SUCCESS = "lorveDorInitEngineSuccess";

    private static final String UPLOAD_WAKEUP_TYPE = "Celitalk";

    /**
     * Upper bound, in milliseconds, that doDialog blocks waiting for the client context refresh
     * before building the dialog request anyway.
     */
    private static final long WAIT_CLIENT_CONTE_TIME_OUT = 1500L;

    private static final String NAME_CLIENT_CONTEXT = "ClientContext";

    private static final String NAMESPACE_SYSTEM = "System";

    /**
     * The three engine proxies are created in initWakeupEngine, so recycleWakeupEngine and destroy
     * expect that method to have run first.
     */
    HiaiAsrLorveDorAbilityProxy asrProxy;

    HiaiNluLorveDorAbilityProxy nluProxy;

    DmLorveDorAbilityInterface dmProxy;

    WakeupAbilityInterface.Callback wakeupCallback;

    /**
     * Set from init callbacks; isInitEngineFinished becomes true only after both the ASR flag and
     * the NLU flag are set, and all four are reset on recycle.
     */
    private boolean isInitAsrSuccess = false;

    private boolean isInitNluSuccess = false;

    private boolean isInitDmSuccess = false;

    private boolean isInitEngineFinished = false;

    /**
     * Released by refreshClientContext once the client context is updated; onNluResult replaces it
     * with a fresh latch when the previous one is already at zero, so each dialog waits for its
     * own refresh.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);

    private String packageName = IAssistantConfig.getInstance().getAppContext().getPackageName();

    /**
     * Read from the init intent and echoed back to the caller in the onInit payload.
     */
    private boolean isAppRecord;

    private PreWakeupHandler preWakeupListener = new PreWakeupHandler();

    private RecognizeListener confirmWakeupListener = new ConfirmWakeupListener();

    /**
     * Holds an intent NLU result that arrived before the dialog manager finished init, so
     * ConfirmWakeupListener.onInit can replay it.
     */
    private String cacheNluRes;

    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy");
        recycleWakeupEngine();
    }

    @Override
    public void initConnector() {
    }

    @Override
    public void initWakeupEngine(Intent intent) {
        KitLog.debug(TAG, "initWakeupEngine");
        // Both intent extras are optional; a missing device id leaves the recognize parameters
        // untouched.
        isAppRecord = SecureIntentUtil.getSecureIntentBoolean(intent, "wakeup_self_record", false);
        String deviceId = SecureIntentUtil.getSecureIntentString(intent, "deviceId3rd", "");
        if (!TextUtils.isEmpty(deviceId)) {
            VoiceKitSdkContext.getInstance().setRecognizeParam("deviceId3rd", deviceId);
        }
        // ASR and NLU proxies share the same handler, so their init, result and disconnect events
        // all reach PreWakeupHandler.
        asrProxy = new HiaiAsrLorveDorAbilityProxy(preWakeupListener);
        nluProxy = new HiaiNluLorveDorAbilityProxy(preWakeupListener);
        dmProxy = new DmWakeupProxy(confirmWakeupListener);
        // Only ASR and NLU are started here; the dialog manager is initialised lazily, on the
        // first intent NLU result.
        asrProxy.initAsrEngine();
        nluProxy.initNluEngine();
    }

    @Override
    public void recycleWakeupEngine() {
        KitLog.debug(TAG, "recycleWakeupEngine");
        // Requires registerCallback to have been called, since wakeupCallback is dereferenced
        // without a null check.
        wakeupCallback.onRecycleWakeupEngine();
        LorveDorTextCacheManager.getInstance().clearWakeupText();
        WakeupSpeechCache.getInstance().clear();
        // Clearing and stopping the speech cache drops any audio buffered for the current
        // utterance before the engines are torn down.
        WakeupSpeechCache.getInstance().stopCaching();
        cacheNluRes = null;
        asrProxy.cancelRecognize();
        asrProxy.destroy();
        nluProxy.destroy();
        dmProxy.destroy();
        isInitAsrSuccess = false;
        isInitNluSuccess = false;
        isInitDmSuccess = false;
        isInitEngineFinished = false;
    }

    @Override
    public void writeAudio(byte[] bytes) {
        KitLog.debug(TAG, "writeAudio");
        // Audio arriving before both engines report init is discarded rather than buffered.
        if (!isInitEngineFinished) {
            return;
        }
        Optional.ofNullable(asrProxy).ifPresent((abilityProxy) -> abilityProxy.writeAudio(bytes));
        // Each chunk is also copied into the speech cache, which only keeps it between
        // onBeginningCacheSpeech and stopCaching.
        WakeupSpeechCache.getInstance().cacheAudio(bytes);
    }

    @Override
    public boolean isInitEngineFinished() {
        return isInitEngineFinished;
    }

    @Override
    public void registerCallback(Callback callback) {
        this.wakeupCallback = callback;
    }

    /**
     * Called once both engines are ready; it starts ASR recognition and then reports success
     * together with the self-record flag to the caller.
     */
    private void processInit() {
        KitLog.debug(TAG, "processInit");
        Optional.ofNullable(asrProxy).ifPresent((abilityProxy) -> abilityProxy.startRecognize(null, new Intent()));
        try {
            wakeupCallback.onInit(new JSONObject().put("initResult", FREE_WAKEUP_INIT_ENGINE_SUCCESS).put("wakeup_self_record", isAppRecord).toString());
        } catch (JSONException e) {
            KitLog.error(TAG, "init exception");
        }
    }

    private String constructDmServiceParam(Session session, String nluString) {
        // An empty or null NLU string yields an empty Optional, so the request then carries only
        // session and client context.
        Optional<NluResult> optionalNlu = Optional.ofNullable(nluString).filter(param -> !TextUtils.isEmpty(nluString)).map(param -> GsonUtils.toBean(nluString, NluResult.class));
        DialogRequestParam dialogRequestParam = new DialogRequestParam(session, false);
        dialogRequestParam = this.getCurrentContext(dialogRequestParam);
        final DialogRequestParam dialogParams = dialogRequestParam;
        // The Optional chain is used for its side effect: when the NLU body has text, that text is
        // added as the ASR recognition result of the request.
        optionalNlu.map(param -> ((NluResult) param).getBody()).map(NluResult.NluResponseBody::getText)
                .filter(Objects::nonNull).map(dialogParams::addAsrRecognize);
        optionalNlu.ifPresent(res -> dialogParams.addNluResponse((NluResult) res));
        // A null session or one not in full-duplex mode gets the plain recognize message; doDialog
        // always passes a full-duplex session, so it takes the other branch.
        if (session == null || !session.isFullDuplexMode()) {
            dialogParams.getSession().setMessageName("startRecognize").setReceiver("DM");
        } else {
            dialogParams.getSession().setMessageName("startRecognizeByFullDuplex").setReceiver("DM");
        }
        String dmParam = GsonUtils.toJson(dialogParams);
        KitLog.debug(TAG, "constructDmServiceParam dmServiceParam ={}", dmParam);
        return dmParam;
    }

    /**
     * Runs on the recognize thread and can block it for up to the latch timeout.
     */
    private void doDialog(String nluRes) {
        // Waits for the client context refresh, but no longer than the timeout.
        try {
            // A timeout returns false and is ignored, and an interrupt is only logged; in both
            // cases the dialog still starts with whatever client context is stored.
            countDownLatch.await(WAIT_CLIENT_CONTE_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            KitLog.warn(TAG, "wait client context update time out.");
        }
        // The same new UUID serves as session id and message id and is also published as the
        // current free wake-up session id.
        String sessionId = UuidUtils.getUuid();
        BusinessFlowId.getInstance().setLorveDorSessionId(sessionId);
        Session session = new Session();
        session.setSessionId(sessionId);
        session.setMessageId(sessionId);
        session.setFullDuplexMode(true);
        Session buildSession = CommonDataUtil.buildSession(session);
        dmProxy.startDialogProcess(session, constructDmServiceParam(buildSession, nluRes),
            null);
    }

    /**
     * Enriches the request with the stored client context; a null request is returned as is, and
     * an empty or unparsable context leaves it unchanged.
     */
    private DialogRequestParam getCurrentContext(DialogRequestParam dialogRequestParam) {
        if (dialogRequestParam == null) {
            KitLog.error(TAG, "getCurrentContext dialogRequestParam is null");
            return dialogRequestParam;
        }
        String localContext = VoiceKitSdkContext.getInstance().get(
                "client_context", String.class).orElse("");
        KitLog.debug(TAG, "constructDmServiceParam clientContext: {}", localContext);
        if (!TextUtils.isEmpty(localContext)) {
            RecognizeContext recognizeContext = (RecognizeContext) GsonUtils.toBean(
                    localContext, RecognizeContext.class);
            if (recognizeContext != null) {
                // Only the System/ClientContext payload is tagged with the start mode and the
                // first-dialog flag; all other contexts pass through untouched.
                HeaderPayload headerPayload = recognizeContext.getContextsPayload(
                    NAME_CLIENT_CONTEXT, NAMESPACE_SYSTEM);
                if (headerPayload != null) {
                    JsonObject localObject = headerPayload.getPayload().getJsonObject();
                    if (localObject != null) {
                        localObject.add("startMode", new JsonPrimitive("celiaTalk"));
                        localObject.addProperty("firstDialog", true);
                    }
                }
                // Contexts and events are added whenever the stored context parses, even when the
                // ClientContext payload is absent.
                dialogRequestParam.addContexts(recognizeContext.getContexts());
                dialogRequestParam.addEvents(recognizeContext.getEvents());
            }
        }
        return dialogRequestParam;
    }

    /**
     * Receives ASR and NLU engine callbacks and decides between a direct wake-up, an NLU pass, or
     * a dialog-manager request.
     */
    private class PreWakeupHandler implements PreWakeupListener {
        /**
         * Remembers the text that produced the latest NLU request, so onNluResult can save the
         * speech under that text.
         */
        String lastAsrResult = null;

        @Override
        public void onServiceDisconnected() {
            KitLog.debug(TAG, "onServiceDisconnected");
            Optional.ofNullable(wakeupCallback).ifPresent(Callback::onServiceDisconnected);
        }

        @Override
        public void onInit(int type) {
            KitLog.debug(TAG, "initWakeupEngine " + type);
            // Type 0 marks ASR init and type 1 marks NLU init; other values change nothing. Init
            // completes on whichever of the two arrives second.
            if (type == 0) {
                isInitAsrSuccess = true;
            }
            if (type == 1) {
                isInitNluSuccess = true;
            }
            if (isInitAsrSuccess && isInitNluSuccess) {
                isInitEngineFinished = true;
                processInit();
            }
        }

        @Override
        public void onBeginningCacheSpeech() {
            KitLog.debug(TAG, "onBeginningCacheSpeech");
            WakeupSpeechCache.getInstance().startCache();
        }

        @Override
        public void onAsrResult(String asrResult) {
            KitLog.debug(TAG, "onAsrResult:" + asrResult);
            lastAsrResult = asrResult;
            // Caching stops on every ASR result, including an empty one, so the buffered audio
            // covers exactly one utterance.
            WakeupSpeechCache.getInstance().stopCaching();
            if (TextUtils.isEmpty(asrResult)) {
                KitLog.debug(TAG, "asr : empty");
                return;
            }
            try {
                // An exact match with the fixed wake-up phrase skips NLU and reports a normal-mode
                // wake-up at once; any other text goes to NLU.
                if (TextUtils.equals(WAKE_UP_WORD, asrResult)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("package_name", packageName);
                    jsonObject.put("wakeup_mode", "normal_mode");
                    Optional.ofNullable(wakeupCallback).ifPresent(callback -> notifyWakeup(jsonObject, callback));
                } else {
                    Optional.ofNullable(nluProxy).ifPresent(nlu -> analyzeByNlu(asrResult, nlu));
                }
            } catch (JSONException e) {
                KitLog.error(TAG, "onAsrResult error");
                WakeupSpeechCache.getInstance().clear();
            }
        }

        @Override
        public void onNluResult(String nluRes) {
            KitLog.debug(TAG, "onNluResult");
            // A null analysis means the NLU result is not a pre-wake-up, and nothing is reported
            // or cached.
            PreWakeupInfoBean preWakeupInfoBean = LorveDorUtil.analyzeAssistant(nluRes);
            if (preWakeupInfoBean == null) {
                return;
            }
            LorveDorTextCacheManager.getInstance().clearWakeupText();
            Optional.ofNullable(wakeupCallback).ifPresent(callback -> notifyPreWakeup(preWakeupInfoBean, callback));
            WakeupSpeechCache.getInstance().saveSpeech(lastAsrResult, UPLOAD_WAKEUP_TYPE);
            // Results of other data types end here after the pre-wake-up notice; only intent data
            // continues to the dialog manager.
            if (!TextUtils.equals(preWakeupInfoBean.getDateType(), "intentData")) {
                return;
            }
            // The latch is reused while still at 1, such as before the first refresh finishes, and
            // is recreated when already at 0.
            if (countDownLatch.getCount() == 0L) {
                countDownLatch = new CountDownLatch(1);
            }
            // The context refresh runs on the shared pool while the dialog request is queued on
            // the recognize thread, where doDialog waits on the latch.
            ModuleInstanceFactory.Tools.THREAD_POOL.execute(this::refreshClientContext);
            // On the first intent result the NLU string is cached and the dialog manager is
            // started, and the dialog runs later from ConfirmWakeupListener.onInit; afterwards
            // dialogs start directly.
            if (!isInitDmSuccess) {
                KitLog.info(TAG, "isInitDmSuccess false, cache nlu result");
                cacheNluRes = nluRes;
                AbilityConnectorThread.Recognize.THREAD.post(this::initDm);
            } else {
                AbilityConnectorThread.Recognize.THREAD.post(() -> startDialog(nluRes));
            }
        }

        private void refreshClientContext() {
            VoiceContextManager.getInstance().updateClientContext();
            countDownLatch.countDown();
        }

        private void notifyPreWakeup(PreWakeupInfoBean preWakeupInfoBean, Callback callback) {
            callback.onPreWakeup(true, LorveDorProxy.this.assembleLastLorveDorResult(preWakeupInfoBean));
        }

        private void initDm() {
            dmProxy.init();
        }

        private void startDialog(String nluResult) {
            doDialog(nluResult);
        }

        private void analyzeByNlu(String asrResult, HiaiNluLorveDorAbilityProxy nlu) {
            nlu.analyzeAssistant(asrResult);
        }

        private void notifyWakeup(JSONObject jsonObject, Callback callback) {
            callback.onWakeup(true, jsonObject.toString());
        }
    }

    /**
     * Receives dialog-manager callbacks: its init replays any cached NLU result, and its results
     * become free wake-up notifications.
     */
    private class ConfirmWakeupListener extends BaseRecognizeListener2 {

        @Override
        public void onInit() {
            // Marking init done before the replay means later NLU results take the direct dialog
            // path in onNluResult.
            isInitDmSuccess = true;
            if (TextUtils.isEmpty(cacheNluRes)) {
                return;
            }
            // With no cached result the init only sets the flag; otherwise the replay is posted to
            // the same recognize thread used for direct dialogs.
            AbilityConnectorThread.Recognize.THREAD.post(this::doDialogWithCache);
        }

        private void doDialogWithCache() {
            KitLog.info(TAG, "process cache task");
            LorveDorProxy.this.doDialog(cacheNluRes);
        }

        /**
         * Each dialog-manager message is cached for the business flow and forwarded as a free
         * wake-up carrying the message session id.
         */
        @Override
        public void onResult(VoiceKitMessage voiceKitMessage) {
            KitLog.info(TAG, "onResult");
            VoiceBusinessFlowCache.getInstance().cache(voiceKitMessage);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("package_name", packageName);
                jsonObject.put("wakeup_mode", "free_wakeup_mode");
                jsonObject.put("lorveDorSessionId", voiceKitMessage.getSession().getSessionId());
                jsonObject.put("dataType", "directiveData");
                // The whole message is serialized with Gson and nested as a string under data,
                // next to the directive data type.
                String jsonData = GsonUtils.toJson(voiceKitMessage);
                jsonObject.put("data", jsonData);
                Optional.ofNullable(wakeupCallback).ifPresent(callback -> notifyWakeup(jsonObject, callback));
            } catch (JSONException e) {
                KitLog.error(TAG, "onNluResult error");
            }
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
        }

        private void notifyWakeup(JSONObject jsonObject, Callback callback) {
            callback.onWakeup(true, jsonObject.toString());
        }
    }

    /**
     * Builds the pre-wake-up payload from the analysed NLU result's type and data; on JSON failure
     * it clears the speech cache and returns an empty string.
     */
    private String assembleLastLorveDorResult(PreWakeupInfoBean preWakeupInfoBean) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", packageName);
            jsonObject.put("wakeup_mode", "free_wakeup_mode");
            jsonObject.put("dataType", preWakeupInfoBean.getDateType());
            jsonObject.put("data", preWakeupInfoBean.getData());
            return jsonObject.toString();
        } catch (JSONException e) {
            KitLog.error(TAG, "LorveDorResult error");
            WakeupSpeechCache.getInstance().clear();
            return "";
        }
    }
}

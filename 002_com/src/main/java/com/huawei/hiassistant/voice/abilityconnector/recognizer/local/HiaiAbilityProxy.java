/*
 * Connects a voice session to on-device speech recognition (ASR), language understanding (NLU) and
 * dialog management (DM), and reports each stage to a single RecognizeListener. Callers first
 * start the three engines with initRecognizeEngine. Audio then goes in through startRecognize and
 * writeAudio, and text or context goes to NLU or DM. The engines answer through the inner callback
 * classes, which mostly re-post their work to one shared callback thread before they notify the
 * listener. Readiness flags set from those callbacks gate recognition and isInitEngineFinished. In
 * full-duplex mode an ASR result can be held back until a matching context arrives. destroy swaps
 * in placeholder engines and drops the listener.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local;

import static java.util.Optional.ofNullable;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.dm.service.DmConnectionListener;
import com.huawei.hiai.dm.service.DmServiceListener;
import com.huawei.hiai.pdk.interfaces.nlu.INLUPluginCallback;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceEvent;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.commonrejection.CommonRejection;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.hiaiplugin.asr.HiaiAsrAbilityInterface;
import com.huawei.hiassistant.platform.base.hiaiplugin.dm.HiaiDmAbilityInterface;
import com.huawei.hiassistant.platform.base.hiaiplugin.nlu.HiaiNluAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.module.ability.AbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.AsrFaultReporter;
import com.huawei.hiassistant.platform.base.report.fault.DefaultFaultReporter;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.IassistantThreadPool;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.PluginUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.report.NetworkErrorReportUtil;
import com.huawei.hiassistant.platform.base.util.report.UploadHotwordReportUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.ErrorCodeMapper;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr.AsrResult;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr.HiaiAsrAbilityProxy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr.PseudoHiaiAsrAbilityProxy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm.DmAbilityProxyFactory;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm.PseudoHiaiDmAbilityProxy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.EmptyNluAbility;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.HiaiNluAbility;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluRequestBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluResult;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 本地识别注册类
 */
public class HiaiAbilityProxy implements RecognizeAbilityInterface {
    private static final String TAG = "HiaiAbilityProxy";

    /**
     * Set true once ASR has reported an init or parameter-update result, whether it succeeded or
     * failed. handleAsrError uses it to tell a failure during start-up apart from a later
     * recognition error, so that the start-up failure is reported only once.
     */
    private volatile boolean engineReady;

    /**
     * Placeholder engines keep these fields usable before the constructor installs the real
     * proxies. destroy puts placeholders back, so calls made after destroy reach a stub.
     */
    private HiaiAsrAbilityInterface asrAbility = new PseudoHiaiAsrAbilityProxy();

    private HiaiNluAbilityInterface nluAbility = new EmptyNluAbility();

    private HiaiDmAbilityInterface dmAbility = new PseudoHiaiDmAbilityProxy();

    /**
     * Emptied by destroy, so engine callbacks that arrive later notify no one.
     */
    private Optional<RecognizeListener> listener;

    /**
     * Callback objects handed to the engine proxies in the constructor. destroy releases them.
     */
    private AsrListenerImpl asrListener;

    private NluPluginCallback nluCallback;

    private DmServiceCallback dmServiceCallback;

    private DmConnectionHandler dmConnectionHandler;

    /**
     * Session of the most recent startRecognize or sendFullDuplexAudioEvent. Speech start and end
     * notifications, ASR error handling and the semantic-VAD NLU request all read it.
     */
    private Session currentSession;

    /**
     * Reset to zero at each recognition start and increased by writeAudio; the DM result reports
     * it. Three 640-byte buffers give 1920.
     */
    private long uploadedVoiceBytes = 0;

    /**
     * True after ASR init returns 0, or after a parameter update returns 0 or 33. Cleared on
     * service disconnect, on error 5 and by destroy. While false, startRecognize and
     * sendFullDuplexAudioEvent do nothing.
     */
    private volatile boolean isInitAsrFinished = false;

    /**
     * Set only when DmConnectionHandler receives connect code 0, and cleared only by destroy.
     */
    private volatile boolean isDmServiceConnected = false;

    /**
     * Created once in initRecognizeEngine. Until then, each full-duplex step wraps it in
     * ofNullable and skips the helper's work.
     */
    private FullDuplexHelper fullDuplexHandler;

    /**
     * 构造函数
     *
     * @param listener 识别回调
     */
    public HiaiAbilityProxy(RecognizeListener listener) {
        KitLog.debug(TAG, "HiaiAbilityProxy");
        this.listener = Optional.ofNullable(listener);
        this.asrListener = new AsrListenerImpl();
        this.nluCallback = new NluPluginCallback();
        this.dmServiceCallback = new DmServiceCallback();
        this.dmConnectionHandler = new DmConnectionHandler();
        // The engine proxies are built after the callback objects because each proxy receives its
        // callback here.
        this.asrAbility = new HiaiAsrAbilityProxy(asrListener);
        this.nluAbility = new HiaiNluAbility(nluCallback);
        this.dmAbility = DmAbilityProxyFactory.create(dmConnectionHandler, dmServiceCallback);
        // Labels the NLU intention report with a local service address instead of a server URL.
        OperationReportUtils.getInstance().getOperationNluIntentionCollect().setAsServerUrl("Local Service");
    }

    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack) {
        // not used
    }

    @Override
    public void cancelRecognize() {
        // Stops ASR and any running DM dialog. The NLU engine is left as it is.
        ofNullable(this.asrAbility).ifPresent(HiaiAsrAbilityInterface::cancelRecognize);
        ofNullable(this.dmAbility).ifPresent(HiaiDmAbilityInterface::cancelDialog);
    }

    @Override
    public void clearRecognizeState() {
        KitLog.info(TAG, "clearRecognizeState");
    }

    @Override
    public boolean checkSupportFeature(String featureName) {
        // An empty name returns false and is not cached.
        if (TextUtils.isEmpty(featureName)) {
            KitLog.error(TAG, "checkSupportFeature featureName is empty");
            return false;
        }

        // A cached answer skips the engine queries, which build and send a feature-check bundle
        // each time.
        Optional<Boolean> cachedFeatureSupportState = getCachedFeatureSupport(featureName);
        if (cachedFeatureSupportState.isPresent()) {
            KitLog.debug(TAG, "checkSupportFeature " + featureName + " find cache, value = " + cachedFeatureSupportState.get());
            return cachedFeatureSupportState.get();
        }
        boolean isAsrSupport = isAsrFeatureSupported(featureName);
        boolean isNluSupport = isNluFeatureSupported(featureName);

        KitLog.info(TAG, "checkSupportFeature " + featureName + " isAsrSupport = " + isAsrSupport + " , isNluSupport = " +
                isNluSupport);
        // Both engines must agree. If ASR reports true and NLU false, the result is false, and
        // that false is cached for later calls.
        boolean isSupport = isAsrSupport && isNluSupport;

        cacheFeatureSupport(featureName, isSupport);
        return isSupport;
    }

    @Override
    public boolean isInitEngineFinished() {
        // All three engines must be ready. isInitAsrFinished and isDmServiceConnected are set
        // asynchronously by the callbacks, so this can stay false for a while after
        // initRecognizeEngine returns.
        return isInitAsrFinished && nluAbility.isInitEngineFinished() && isDmServiceConnected;
    }

    @Override
    public void uploadWakeupWords(String wakeupWords, String audioFilePath) {
        KitLog.warn(TAG, "uploadWakeupWords");
        // Answers with result 1 at once, without passing the words or audio path to any engine.
        listener.ifPresent(hiaiAbilityProxy -> hiaiAbilityProxy.onUploadWakeupResult(1));
    }

    @Override
    public void initRecognizeEngine(Intent clientConfig) {
        KitLog.info(TAG, "initEngine start");
        // When ASR is already ready, the listener is told immediately. Otherwise the result
        // arrives later through AsrListenerImpl.onInit or onUpdateParams.
        if (isInitAsrFinished) {
            listener.ifPresent(HiaiAbilityProxy::notifyInit);
        } else {
            ofNullable(asrAbility).ifPresent(HiaiAsrAbilityInterface::initAsrEngine);
        }

        // Each engine is initialised only while it is not yet ready, so repeated calls retry only
        // the parts that have not come up.
        if (nluAbility != null && !nluAbility.isInitEngineFinished()) {
            nluAbility.initNluEngine();
        }

        if (!isDmServiceConnected && dmAbility != null) {
            dmAbility.initDmEngine();
        }
        // The helper takes this proxy and is created only once; it survives repeated init calls
        // until destroy.
        if (fullDuplexHandler == null) {
            fullDuplexHandler = new FullDuplexHelper(this);
        }

        KitLog.debug(TAG, "initEngine end");
    }

    @Override
    public int getAbilityType() {
        // Type 1 marks local recognition; dispatchDmResult also stamps it on DM results as their
        // source type.
        return 1;
    }

    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy");
        ofNullable(this.asrAbility).ifPresent(AbilityInterface::destroy);
        this.isInitAsrFinished = false;
        this.nluAbility.destroy();
        this.dmAbility.destroy();
        this.isDmServiceConnected = false;
        this.listener = Optional.empty();
        this.asrListener = null;
        this.nluCallback = null;
        this.dmServiceCallback = null;
        this.dmConnectionHandler = null;
        this.currentSession = null;
        // Placeholders are installed after the real engines are destroyed, so any later call on
        // this object reaches a stub instead of a destroyed engine.
        this.asrAbility = new PseudoHiaiAsrAbilityProxy();
        this.nluAbility = new EmptyNluAbility();
        this.dmAbility = new PseudoHiaiDmAbilityProxy();
        this.fullDuplexHandler = null;
    }

    @Override
    public void startDialogProcess(Session session, String recognizeMode, Intent clientConfig) {
        KitLog.info(TAG, "startDialogProcess");
        if (this.dmAbility != null) {
            // The recognize mode string itself is passed as the dialog request.
            dmAbility.doDialog(recognizeMode);
        }
    }

    @Override
    public void resendNlu(Session session, String text) {
        KitLog.debug(TAG, "resendNlu");
        // Builds a DM request from the session, adds any contexts and events stored under
        // client_context, and then appends the text as the ASR result to be reprocessed.
        DialogRequestParam dialogRequestParam = new DialogRequestParam(session);
        Optional<String> clientContextOptional = VoiceKitSdkContext.getInstance().get("client_context", String.class);
        String clientContext = clientContextOptional.orElse("");
        if (!TextUtils.isEmpty(clientContext)) {
            RecognizeContext recognizeContext = GsonUtils.toBean(clientContext, RecognizeContext.class);
            if (recognizeContext != null) {
                dialogRequestParam.addContexts(recognizeContext.getContexts());
                dialogRequestParam.addEvents(recognizeContext.getEvents());
            }
        }
        // Addressed to DM as message resendNlu; updateVoiceContext and updateVoiceEvent address
        // NativeDM instead.
        dialogRequestParam.getSession().setReceiver("DM").setMessageName("resendNlu");
        dialogRequestParam.addAsrRecognize(text);
        if (this.dmAbility != null) {
            dmAbility.doDialog(GsonUtils.toJson(dialogRequestParam));
        }
    }

    @Override
    public void updateSwitch(Intent switchOn) {
        // reserved
    }

    @Override
    public void switchRealMachineTestMode(boolean switchOn, Bundle bundle, RealMachineTestListener listener) {
        KitLog.info(TAG, "called in HiaiAbilityProxy, switchRealMachineTestMode failed");
        if (listener != null) {
            // Real-machine test mode is not supported here, so the listener always receives -1.
            listener.onSwitchResult(-1);
        }
    }

    @Override
    public String getHiVoiceAddress() {
        return "";
    }

    @Override
    public void startRecognize(Session session, Intent clientConfig) {
        // The request is dropped with only a log line; the listener is not notified.
        if (!isInitAsrFinished) {
            KitLog.error(TAG, "startRecognize stop: isInitRecognizeEngineFinished is false.");
            return;
        }
        uploadedVoiceBytes = 0;
        // The copy receives the client_context extra, so the caller's Intent is left unchanged.
        Intent intent = new Intent(clientConfig);
        Optional<String> clientContextOptional = VoiceKitSdkContext.getInstance().get("client_context", String.class);
        String clientContext = clientContextOptional.orElse("");
        if (!TextUtils.isEmpty(clientContext)) {
            intent.putExtra("client_context", clientContext);
        }
        asrAbility.startRecognize(session, intent);
        // currentSession is set after the ASR start call, so callbacks raised during
        // startRecognize itself still see the previous session.
        currentSession = session;
    }

    @Override
    public void sendFullDuplexAudioEvent(Session session) {
        KitLog.info(TAG, "sendFullDuplexAudioEvent");
        if (!isInitAsrFinished) {
            KitLog.error(TAG, "sendFullDuplexAudioEvent stop: isInitRecognizeEngineFinished is false.");
            return;
        }
        Intent intent = new Intent();
        // Reads the app_context value but passes it to ASR under the same client_context extra
        // used by startRecognize.
        Optional<String> clientContextOptional = VoiceKitSdkContext.getInstance().get("app_context", String.class);
        String clientContext = clientContextOptional.orElse("");
        if (!TextUtils.isEmpty(clientContext)) {
            intent.putExtra("client_context", clientContext);
        }
        uploadedVoiceBytes = 0;
        asrAbility.startRecognize(session, intent);
        currentSession = session;
    }

    @Override
    public void writeAudio(byte[] buffer) {
        // buffer must be non-null: its length is counted before it reaches the engine.
        uploadedVoiceBytes += buffer.length;
        asrAbility.writeAudio(buffer);
    }

    @Override
    public void stopRecognize(Session session) {
        ofNullable(asrAbility).ifPresent(HiaiAsrAbilityInterface::stopRecognize);
    }

    @Override
    public void updateVoiceContext(Session session, String context) {
        KitLog.info(TAG, "updateVoiceContext!!");
        if (TextUtils.isEmpty(context)) {
            KitLog.warn(TAG, "updateVoiceContext input is empty");
            return;
        }
        // Input that does not parse, or that holds no contexts, is rejected with a warning and no
        // DM call.
        VoiceContext voiceContext = GsonUtils.toBean(context, VoiceContext.class);
        if (voiceContext == null || voiceContext.getVoiceContexts().isEmpty()) {
            KitLog.warn(TAG, "updateVoiceContext invalid input.");
            return;
        }
        DialogRequestParam dialogRequestParam = new DialogRequestParam(session);
        // Only the parsed contexts are forwarded; the rest of the JSON is dropped.
        dialogRequestParam.getSession().setReceiver("NativeDM").setMessageName("updateVoiceContext");
        dialogRequestParam.addContexts(voiceContext.getVoiceContexts());
        if (this.dmAbility != null) {
            dmAbility.doDialog(GsonUtils.toJson(dialogRequestParam));
        }
    }

    @Override
    public void updateVoiceEvent(Session session, String event) {
        KitLog.info(TAG, "updateVoiceEvent");
        if (TextUtils.isEmpty(event)) {
            KitLog.warn(TAG, "updateVoiceEvent input is empty");
            return;
        }
        // Rejected the same way as in updateVoiceContext: empty input, input that does not parse,
        // or no events.
        VoiceEvent voiceEventBean = GsonUtils.toBean(event, VoiceEvent.class);
        if (voiceEventBean == null || voiceEventBean.getEvents().isEmpty()) {
            KitLog.warn(TAG, "updateVoiceEvent invalid input.");
            return;
        }
        DialogRequestParam dialogRequestParam = new DialogRequestParam(session);
        dialogRequestParam.getSession().setReceiver("NativeDM").setMessageName("updateVoiceEvent");
        dialogRequestParam.getEvents().addAll(voiceEventBean.getEvents());
        if (this.dmAbility != null) {
            // The path depends on both the raw event text and the DM plugin version. An event
            // mentioning VoiceReadOnly goes through doDialog when the version is at least
            // 1000032300. The same event with an older plugin, or an event with none of the four
            // markers, goes through doEvent.
            int dmVersion = PluginUtil
                    .getHiAiPluginVersionCode(IAssistantConfig.getInstance().getAppContext(), "dm");
            KitLog.debug(TAG, "dmVersion:{}", dmVersion);
            // 带有VoiceReadOnly、VoiceNoticeOnly、ActiveVoiceInteraction、TriggerRule字段且DM版本满足时，使用doDialog传输
            if (!TextUtils.isEmpty(event) && (event.contains("VoiceReadOnly") || event.contains("VoiceNoticeOnly") || event.contains(
                    "ActiveVoiceInteraction") || event.contains("TriggerRule")) && dmVersion >= 1000032300) {
                dmAbility.doDialog(GsonUtils.toJson(dialogRequestParam));
            } else {
                dmAbility.doEvent(GsonUtils.toJson(dialogRequestParam));
            }
        }
    }

    @Override
    public void startNluAnalyze(Session session, Bundle asrResults) {
        KitLog.debug(TAG, "startNluAnalyze");
        // Takes the request text from the bundle's requestStr entry, or an empty string when there
        // is no bundle.
        String requestStr = ofNullable(asrResults).map(bundle -> getRequestStr(bundle, asrResults)).orElse("");

        KitLog.debug(TAG, "startNluAnalyze requestStr ={}", requestStr);
        // A missing bundle counts as not a text request.
        Boolean isTextRecognize = ofNullable(asrResults).map(HiaiAbilityProxy::isTextRecognize).orElse(Boolean.FALSE);
        // Only spoken input in full-duplex mode goes through the helper. A null return means the
        // result was stored to wait for a context, so NLU is not called now.
        if (!isTextRecognize && session.isFullDuplexMode()) {
            requestStr = handleFullDuplexNluAnalyze(session, requestStr);
            if (requestStr == null) {
                return;
            }
        }

        if (this.nluAbility != null) {
            // NluRequestBuilder wraps the possibly rewritten text into the NLU request format.
            this.nluAbility.analyzeAssistant(NluRequestBuilder.build(requestStr));
        }
    }

    @Override
    public void sendFullDuplexRecognizeEvent(Session session) {
        KitLog.info(TAG, "sendFullDuplexRecognizeEvent");
        // Looks up the visible-window context stored for this stream and sends it to ASR as hot
        // words, even when no ASR text is waiting.
        String context = getFullDuplexContexts(session);
        if (asrAbility != null) {
            asrAbility.updateHotWords(session, context);
        }
        // With no session, the stream that full-duplex state marks as current is used.
        String audioStreamId = ofNullable(session).map(Session::getAudioStreamId).orElse(FullDuplex.stateManager().getCurrentAudioStreamId());
        String asrText = FullDuplex.stateManager().getAsrResultByAudioStreamId(audioStreamId);
        // Text is found only if handleFullDuplexNluAnalyze stored it earlier. The pending timeout
        // is cancelled and the NLU request finally goes out.
        if (!TextUtils.isEmpty(asrText)) {
            ofNullable(fullDuplexHandler).ifPresent(HiaiAbilityProxy::resetFullDuplexState);
            KitLog.debug(TAG, "audioStreamId={}, asrResult exists.", audioStreamId);
            // Without a helper, the stored text is sent unchanged.
            String requestStr = ofNullable(fullDuplexHandler).map(handler -> processFullDuplexAsrText(session, asrText, handler)).orElse(asrText);
            if (nluAbility != null) {
                nluAbility.analyzeAssistant(NluRequestBuilder.build(requestStr));
            }
        }
    }

    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent clientConfig) {
        KitLog.debug(TAG, "sendFullDuplexStreamRequestBodyEvent");
    }

    @Override
    public void onEnergyDetected(Session session) {
        KitLog.warn(TAG, "onEnergyDetected");
    }

    private static void notifyInit(RecognizeListener listener) {
        listener.onInit();
    }

    /**
     * Maps the two known feature names to their cache keys. cacheFeatureSupport writes under the
     * same keys, so the two switches must stay identical.
     */
    private static Optional<Boolean> getCachedFeatureSupport(String featureName) {
        final String key;
        switch (featureName) {
            case "multi_adaptive_vad":
                key = "IS_HIAI_SUPPORT_MULTI_ADAPTIVE_VAD";
                break;
            case "semantical_vad":
                key = "IS_HIAI_SUPPORT_SEMANTICAL_VAD";
                break;
            default:
                key = "";
                break;
        }
        return VoiceKitSdkContext.getInstance().get(key, Boolean.class);
    }

    private String handleFullDuplexNluAnalyze(Session session, String requestStr) {
        KitLog.info(TAG, "handleFullDuplexStartNluAnalyze");
        // The helper decides whether the session still lacks a context. Without a helper the
        // answer is false, so NLU runs at once.
        boolean isContextEmpty = ofNullable(fullDuplexHandler).map(handler -> isFullDuplexContextEmpty(session, handler))
                .orElse(Boolean.FALSE);
        if (isContextEmpty) {
            KitLog.debug(TAG, "audioStreamId={},context is empty,save AsrResult.", session.getAudioStreamId());
            // Stores the ASR text under the stream id so that sendFullDuplexRecognizeEvent can
            // resume it. The helper's timeout is armed in case no context arrives.
            FullDuplex.stateManager().saveAudioAsrResultMap(session.getAudioStreamId(), requestStr);
            ofNullable(fullDuplexHandler).ifPresent(handler -> markFullDuplexSession(session, handler));
            return null;
        } else {
            // A context is already present, so any pending timeout is cancelled and the helper may
            // rewrite the request before NLU.
            ofNullable(fullDuplexHandler).ifPresent(HiaiAbilityProxy::clearFullDuplexState);
            return ofNullable(fullDuplexHandler).map(handler -> processFullDuplexAsr(session, requestStr, handler)).orElse(requestStr);
        }
    }

    /**
     * Missing key defaults to false.
     */
    private static Boolean isTextRecognize(Bundle asrResults) {
        return SecureIntentUtil.getSecureBundleBoolean(asrResults, "isTextRecognize", false);
    }

    private static Boolean isFullDuplexContextEmpty(Session session, FullDuplexHelper handler) {
        return handler.isNeedWaitContext(session);
    }

    private static void clearFullDuplexState(FullDuplexHelper fullDuplexHelper) {
        fullDuplexHelper.cancelTimeout();
    }

    private static String processFullDuplexAsr(Session session, String requestStr, FullDuplexHelper handler) {
        return handler.updateNluRequest(session, requestStr);
    }

    private static String getRequestStr(Bundle bundle, Bundle asrResults) {
        return SecureIntentUtil.getSecureBundleString(bundle, "requestStr", "");
    }

    /**
     * Stores the computed answer under the key that getCachedFeatureSupport reads.
     */
    private void cacheFeatureSupport(String featureName, boolean isSupport) {
        final String key;
        switch (featureName) {
            case "multi_adaptive_vad":
                key = "IS_HIAI_SUPPORT_MULTI_ADAPTIVE_VAD";
                break;
            case "semantical_vad":
                key = "IS_HIAI_SUPPORT_SEMANTICAL_VAD";
                break;
            default:
                key = "";
                break;
        }
        VoiceKitSdkContext.getInstance().setCommonParam(key, isSupport);
    }

    private static Boolean isNluFeatureEnabled(String feature, Bundle result) {
        return result.getBoolean(feature);
    }

    /**
     * Translates the public feature name into the ASR engine's own name, for example
     * semantical_vad to feature_segment_vad. It asks the engine about that single name and reads
     * the boolean it returns. No answer from the engine, or a missing entry, gives false.
     */
    private boolean isAsrFeatureSupported(String featureName) {
        final String feature;
        switch (featureName) {
            case "multi_adaptive_vad":
                feature = "feature_dynamic_vad";
                break;
            case "semantical_vad":
                feature = "feature_segment_vad";
                break;
            default:
                feature = "";
                break;
        }
        // The Intent is used only to build a Bundle holding a one-element featureNames array.
        Intent intent = new Intent();
        intent.putExtra("featureNames", new String[]{feature});
        return asrAbility.checkFeatures(intent.getExtras())
                .map(result -> isAsrFeatureEnabled(feature, result)).orElse(Boolean.FALSE);
    }

    private static void markFullDuplexSession(Session session, FullDuplexHelper fullDuplexHandler) {
        fullDuplexHandler.scheduleTimeout(session);
    }

    private static void resetFullDuplexState(FullDuplexHelper fullDuplexHandler) {
        fullDuplexHandler.cancelTimeout();
    }

    private static String processFullDuplexAsrText(Session session, String asrText, FullDuplexHelper handler) {
        return handler.updateNluRequest(session, asrText);
    }

    private static boolean isVisibleInfoPayload(HeaderPayload headerPayload) {
        return TextUtils.equals(headerPayload.getHeaderKey(), "UserWindow.VisibleInfo");
    }

    /**
     * Same query as isAsrFeatureSupported, but with the NLU engine's names: multi_adaptive_vad
     * maps to FEATURE_TTP, not to a VAD name.
     */
    private boolean isNluFeatureSupported(String featureName) {
        final String feature;
        switch (featureName) {
            case "multi_adaptive_vad":
                feature = "FEATURE_TTP";
                break;
            case "semantical_vad":
                feature = "FEATURE_SEGMENT_VAD";
                break;
            default:
                feature = "";
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("featureNames", new String[]{feature});
        return nluAbility.checkFeatures(intent.getExtras()).map(result -> isNluFeatureEnabled(feature, result))
                .orElse(Boolean.FALSE);
    }

    private static Boolean isAsrFeatureEnabled(String feature, Bundle result) {
        return result.getBoolean(feature);
    }

    /**
     * Finds the DM context JSON stored for the stream, parses it as a dialog request and returns
     * the payload of its first UserWindow.VisibleInfo context as a JSON string. Returns an empty
     * string when any step finds nothing.
     */
    private String getFullDuplexContexts(Session session) {
        String audioStreamId = ofNullable(session).map(Session::getAudioStreamId)
                .orElse(FullDuplex.stateManager().getCurrentAudioStreamId());
        String dm = FullDuplex.stateManager().getContextByAudioStreamId(audioStreamId);
        return ofNullable(GsonUtils.toBean(dm, DialogRequestParam.class))
                .map(HiaiAbilityProxy::getContextList).map(HiaiAbilityProxy::findVisibleInfoText).orElse("");
    }

    private static List<HeaderPayload> getContextList(DialogRequestParam request) {
        return request.getContexts();
    }

    /**
     * Only the first matching context is used; later ones are ignored.
     */
    private static String findVisibleInfoText(List<HeaderPayload> contexts) {
        return contexts.stream().filter(HiaiAbilityProxy::isVisibleInfoPayload).findFirst().
                map(HiaiAbilityProxy::extractPayloadJson).orElse("");
    }

    private static String extractPayloadJson(HeaderPayload headerPayload) {
        return headerPayload.getPayload().getJsonObject().toString();
    }

    /**
     * 构造DisplayAsr结构的数据
     *
     * @param text 识别文本
     * @param isFinal 是否为最终结果
     * @return 消息
     */
    protected VoiceKitMessage buildDisplayAsrMessage(String text, boolean isFinal) {
        // Builds one DisplayASR directive in the UserInteraction namespace. For example, ("hello",
        // false) yields the payload {"text":"hello","isFinish":false}. The caller sets the session
        // afterwards.
        JsonObject dataJsonObject = new JsonObject();
        dataJsonObject.addProperty("text", text);
        dataJsonObject.addProperty("isFinish", isFinal);
        Header header = new Header("DisplayASR", "UserInteraction");
        Payload payload = new Payload();
        payload.setJsonObject(dataJsonObject);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);
        VoiceKitMessage message = new VoiceKitMessage();
        message.getDirectives().add(headerPayload);
        return message;
    }

    /**
     * 构建HiAi Dui数据结构
     *
     * @param data Bundle
     * @return session
     */
    protected Session buildSessionFromBundle(Bundle data) {
        //获取session
        String sessionParam = SecureIntentUtil.getSecureBundleString(data, "asr_common_head", "");
        KitLog.debug(TAG, "getHiAiSession={}", sessionParam);
        // The ASR engine reports its session as JSON under asr_common_head. A missing or
        // unparseable value falls back to an empty Session.
        Session session = GsonUtils.toBean(sessionParam, Session.class);
        if (session == null) {
            session = new Session();
        }
        // An interaction id of 0 means the engine supplied no usable session. The ids then come
        // from the current business flow, and the stream id and duplex mode from full-duplex
        // state.
        if (session.getInteractionId() == 0) {
            KitLog.info(TAG, "build default hiai session");
            session.setDialogId(BusinessFlowId.getInstance().getDialogId())
                .setSessionId(BusinessFlowId.getInstance().getSessionId())
                .setMessageId(BusinessFlowId.getInstance().getMessageId())
                .setInteractionId(BusinessFlowId.getInstance().getInteractionId())
                .setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId())
                .setFullDuplexMode(FullDuplex.stateManager().isFullDuplexMode());
        }
        return session;
    }

    public void setAsrListener(AsrListenerImpl asrListener) {
        this.asrListener = asrListener;
    }

    public void setNluCallback(NluPluginCallback nluCallback) {
        this.nluCallback = nluCallback;
    }

    /**
     * Only the engine is replaced; isInitAsrFinished and engineReady still reflect the previous
     * engine.
     */
    public void setAsrAbility(HiaiAsrAbilityProxy asrAbility) {
        this.asrAbility = asrAbility;
    }

    public void setNluAbility(HiaiNluAbility nluAbility) {
        this.nluAbility = nluAbility;
    }

    /**
     * Receives ASR engine callbacks. Init, end of speech, errors, results, partial results and
     * sub-text are re-posted to the shared callback thread, so they run one at a time there.
     * onUpdateParams, onBeginningOfSpeech and onEvent act directly on the calling thread.
     */
    protected class AsrListenerImpl implements AsrListener {
        @Override
        public void onInit(Bundle data) {
            // Posting to the callback thread puts this result in order with the other posted
            // callbacks and keeps the engine thread free.
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleInit(data));
        }

        private void handleInit(Bundle data) {
            KitLog.info(TAG, "[mAsrListener.onInit]");
            // A missing error code is read as 11, which counts as a failed init.
            int httpCode = SecureIntentUtil.getSecureBundleInt(data, "error_code", 11);
            handleInitResult(httpCode);
            // Codes 23, 35 and 36 also file an ASR fault report, on top of the init error already
            // sent to the listener.
            if (isIgnorableAsrError(httpCode)) {
                reportAsrFault(httpCode);
            }
        }

        @Override
        public void onUpdateParams(Bundle data) {
            // With no bundle the result stays 11 and is treated as a failure.
            int result = 11;
            if (data != null) {
                result = SecureIntentUtil.getSecureBundleInt(data, "error_code", 11);
                KitLog.debug(TAG, "[mAsrListener.onInit] errorCode= {}", result);
            }
            // Marks the engine as having answered before the outcome is checked, so a later error
            // is handled as a runtime error.
            engineReady = true;
            // Unlike handleInitResult, which accepts only 0, a parameter update also counts 33 as
            // success.
            boolean isInitSuccess = (result == 0 || result == 33);
            if (isInitSuccess) {
                KitLog.debug(TAG, "[mAsrListener.onUpdateParams] onUpdateParams success");
                isInitAsrFinished = true;
                listener.ifPresent(bridge -> notifyInitSuccess(bridge));
            } else {
                KitLog.warn(TAG, "[mAsrListener.onUpdateParams] onUpdateParams error");
                int finalResult = result;
                listener.ifPresent(recognizeListener -> notifyAsrError(finalResult, recognizeListener));
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            KitLog.info(TAG, "[onBeginningOfSpeech]");
            listener.ifPresent(bridge -> notifySpeechStart(bridge));
        }

        @Override
        public void onRmsChanged(float rmsDb) {
            KitLog.debug(TAG, "[mAsrListener.onRmsChanged]");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            KitLog.debug(TAG, "[onBufferReceived]");
        }

        @Override
        public void onEndOfSpeech() {
            // Posted like the other callbacks, so the speech-end notice cannot overtake a result
            // posted before it.
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleEndOfSpeech());
        }

        private void handleEndOfSpeech() {
            KitLog.debug(TAG, "[onEndOfSpeech]");
            listener.ifPresent(bridge -> notifySpeechEnd(bridge));
        }

        @Override
        public void onError(int errCode, Bundle data) {
        }

        @Override
        public void onError(int errCode) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleError(errCode));
        }

        private void handleError(int errCode) {
            KitLog.error(TAG, String.format(Locale.ROOT, "[asrListener.onError] errCode= %s", errCode));
            reportAsrFault(errCode);
            // Every error is reported as a fault. Codes 29 and 30 then stop here, so the listener
            // never hears about them.
            if (errCode != 29 && errCode != 30) {
                listener.ifPresent(recognizeListener -> handleAsrError(errCode, recognizeListener));
            } else {
                KitLog.info(TAG, "ignore error");
            }
        }

        @Override
        public void onResults(Bundle results) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleResults(results));
        }

        private void handleResults(Bundle results) {
            KitLog.info(TAG, "HiaiAsrListenerImpl [onResults]");

            // result text
            Optional<String> optional = extractResultText(results, "results_recognition");
            // Stays empty unless the accent and mode check below keeps the recognised text.
            String finalAsr = "";

            // if the preset resource file does not match the user language, discard the final asr result and
            // return an empty final asr for dialog interruption and picking up
            String speechAccent = VoiceKitSdkContext.getInstance().get("speechAccent",
                String.class).orElse("mandarin");
            // The defaults matter: with neither value stored, the accent is mandarin and the mode
            // is automatic, so the text is kept.
            String recognizeMode = VoiceKitSdkContext.getInstance().get("recognize_mode", String.class)
                    .orElse("hw_auto_recognizer");
            // The text is dropped only when the accent is not mandarin and the mode is
            // hw_coordination_recognizer. In that case the display directive carries an empty
            // final text, while onHiaiAsrResult still receives the recognised words from optional.
            if (TextUtils.equals(speechAccent, "mandarin") ||
                    !TextUtils.equals(recognizeMode, "hw_coordination_recognizer")) {
                finalAsr = optional.orElse("");
            } else {
                KitLog.debug(TAG, "ignore finalAsr.");
            }

            // display fast asr
            VoiceKitMessage displayFast = buildDisplayAsrMessage(finalAsr, true);
            // The session comes from the result bundle rather than currentSession, so the message
            // matches the engine's own ids.
            Session session = buildSessionFromBundle(results);
            displayFast.setSession(session);

            // The listener gets the final display message first and the ASR text second.
            listener.ifPresent(recognizeListener -> {
                notifyFinalResult(displayFast, optional, recognizeListener);
            });
        }

        @Override
        public void onRecordStart() {
            KitLog.debug(TAG, "[mAsrListener.onRecordStart]");
        }

        @Override
        public void onRecordEnd() {
            KitLog.debug(TAG, "[mAsrListener.onRecordEnd]");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handlePartialResults(partialResults));
        }

        private void handlePartialResults(Bundle partialResults) {
            KitLog.debug(TAG, "HiaiAsrListenerImpl [onPartialResults]");
            // result text
            Optional<String> optional = extractResultText(partialResults, "results_partial");

            // A partial result that holds no text sends nothing, unlike the final result, which is
            // always sent.
            if (optional.isPresent()) {
                // display fast asr
                VoiceKitMessage displayFast = buildDisplayAsrMessage(optional.get(), false);
                Session session = buildSessionFromBundle(partialResults);
                displayFast.setSession(session);

                listener.ifPresent(recognizeListener -> notifyPartialResult(displayFast, recognizeListener));
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            KitLog.debug(TAG, String.format(Locale.ROOT, "[onEvent] type= %s, bundle= %s", eventType, params));
            // Only event type 6 is handled: it carries a hot-word report, which is parsed and
            // uploaded on the thread pool so the callback returns at once.
            if (eventType == 6) {
                if (params == null) {
                    KitLog.warn(TAG, "bundle is null");
                } else {
                    String result = SecureIntentUtil.getSecureBundleString(params, "key_report_session_hotWords", "");
                    KitLog.debug(TAG, "result:{}", result);
                    if (TextUtils.isEmpty(result)) {
                        KitLog.warn(TAG, "result is empty");
                        return;
                    }
                    ModuleInstanceFactory.Tools.THREAD_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            UploadHotwordReportUtil.getInstance().parseAndReportEventResult(result, 1);
                        }
                    });
                }
            }
        }

        @Override
        public void onSubText(Bundle subtextResults) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleSubText(subtextResults));
        }

        /**
         * Asks NLU whether the user has finished speaking. It waits on the callback thread for at
         * most 100 ms in multi-adaptive mode, or 50 ms otherwise. In multi-adaptive mode, a TTP of
         * HOLD with a non-zero delay extends the VAD by that delay; any other outcome stops it. In
         * the other mode the VAD stops unless NLU reports that the end was not reached. When no
         * usable result is parsed, both paths therefore stop the VAD.
         */
        private void handleSubText(Bundle subtextResults) {
            KitLog.debug(TAG, "HiaiAsrListenerImpl [onSubText]");
            // sub text
            Optional<String> optional = extractResultText(subtextResults, "results_subtext");
            if (optional.isPresent()) {
                KitLog.debug(TAG, "onSubText text = {}", optional.get());
                // A single count released by runNluQuery once the NLU answer is stored.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                long awaitTimeoutMs = SemanticalVadHelper.isMultiAdaptiveVad() ? 100L : 50L;
                final AtomicReference<String> nluResult = new AtomicReference<>();
                // The query runs on the semantic-VAD thread so that the wait below can time out.
                AbilityConnectorThread.SemanticalVad.THREAD.post(() -> runNluQuery(nluResult, optional, countDownLatch));
                try {
                    // The return value is ignored; a timeout just leaves nluResult empty or
                    // holding a late answer.
                    countDownLatch.await(awaitTimeoutMs, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    KitLog.error(TAG, "wait subText nlu result InterruptedException.");
                }

                KitLog.info(TAG, "onSubText, nlu result is " + (IAssistantConfig.getInstance().isLogDebug() ? nluResult.get() : ""));
                // Parses whatever is stored when the wait ends, so an answer written after the
                // timeout may or may not be seen.
                NluResult nluReault = GsonUtils.toBean(nluResult.get(), NluResult.class);
                boolean isEnd = true;
                // This is checked again here; it is not taken from the value runNluQuery saw, so
                // both must read the same mode for the chosen query and parse to match.
                if (SemanticalVadHelper.isMultiAdaptiveVad()) {
                    int delayTime = ofNullable(nluReault).map(NluResult::getBody).map(
                        NluResult.NluResponseBody::getTtp).filter(AsrListenerImpl::isTtpHold).map(NluResult.Ttp::getDelay).orElse(0);
                    if (delayTime != 0) {
                        KitLog.info(TAG, "ttp delayTime, delay=" + delayTime);
                        AbilityConnectorThread.Recognize.THREAD.post(() -> applyVadDelay(delayTime));
                        return;
                    }
                } else {
                    // A missing body, VAD section or flag defaults to true, which stops the VAD.
                    isEnd = ofNullable(nluReault).map(NluResult::getBody).map(NluResult.NluResponseBody::getVad).map(
                        NluResult.Vad::isWvadEnd).orElse(true);
                }

                // isEnd stays true on the multi-adaptive path whenever no delay was chosen.
                if (isEnd) {
                    KitLog.info(TAG, "ttp is shift or isWvadEnd, stop.");
                    AbilityConnectorThread.Recognize.THREAD.post(() -> stopVad());
                }
            } else {
                KitLog.error(TAG, "onSubText subtextResults transferBundleToText is empty.");
            }
        }

        /**
         * Only the exact text HOLD asks for a delay.
         */
        private static boolean isTtpHold(NluResult.Ttp ttp) {
            return TextUtils.equals("HOLD", ttp.getVad());
        }

        /**
         * Runs on the semantic-VAD thread. The multi-adaptive mode sends a TTP request together
         * with the cached audio; otherwise a text-only VAD request is sent. The AtomicReference
         * carries the answer back to the waiting callback thread.
         */
        private void runNluQuery(AtomicReference<String> result, Optional<String> optional, CountDownLatch countDownLatch) {
            if (SemanticalVadHelper.isMultiAdaptiveVad()) {
                String parameter = buildNluParams(currentSession, optional.get(), "TTP");
                result.set(nluAbility.ttp(parameter, SemanticalVadHelper.getCachedAudio()));
            } else {
                String parameter = buildNluParams(currentSession, optional.get(), "VAD");
                result.set(nluAbility.vad(parameter));
            }
            // Counts down only after the answer is stored. If the NLU call throws, the latch is
            // never released and the waiter simply times out.
            countDownLatch.countDown();
        }

        private String buildNluParams(Session session, String text, String category) {
            String parameter = GsonUtils.toJson(SemanticalVadHelper.buildNluRequest(session, text, category));
            KitLog.debug(TAG, "onSubText, nlu params is : {}", parameter);
            return parameter;
        }

        /**
         * Reads the JSON under the given key and returns the word of its first result. A null
         * bundle, a missing key, JSON that does not parse or an empty result list all give an
         * empty Optional.
         */
        protected Optional<String> extractResultText(Bundle bundle, String resultsKey) {
            if (bundle != null && bundle.containsKey(resultsKey)) {
                String subJson = SecureIntentUtil.getSecureBundleString(bundle, resultsKey, "");
                KitLog.debug(TAG, "[transferBundleToText] result = [" + subJson + "]");
                String text = null;
                AsrResult recognizeResult = GsonUtils.toBean(subJson, AsrResult.class);
                if (recognizeResult != null) {
                    List<AsrResult.Result> results = recognizeResult.getResults();
                    // Only the first result is used; any alternatives are ignored.
                    if (results != null && results.size() > 0) {
                        text = results.get(0).getWord();
                    }
                }
                KitLog.debug(TAG, "[transferBundleToText] text = {}", text);
                return Optional.ofNullable(text);
            } else {
                KitLog.warn(TAG, "data is null");
                return Optional.empty();
            }
        }

        private void stopVad() {
            asrAbility.vadAdapt(HiaiAsrAbilityInterface.VadAdapt.STOP, 0);
        }

        private void applyVadDelay(int delayTime) {
            asrAbility.vadAdapt(HiaiAsrAbilityInterface.VadAdapt.DELAY, delayTime);
        }

        @Override
        public void onLexiconUpdated(String isSuccess, int errCode) {
            KitLog.debug(TAG,
                    String.format(Locale.ROOT, "[mAsrListener.onLexiconUpdated] errCode= %s, isSuccess= %s", errCode,
                            isSuccess));
        }

        @Override
        public void onServiceConnected() {
            KitLog.info(TAG, "[mAsrListener.onServiceConnected]");
        }

        @Override
        public void onServiceDisconnected() {
            KitLog.warn(TAG, "[mAsrListener.onServiceDisconnected]");
            // After a disconnect, recognition requests are refused until the engine reports a
            // successful init again.
            isInitAsrFinished = false;
        }

        private static void notifyInitSuccess(RecognizeListener bridge) {
            bridge.onInit();
        }

        private void reportAsrFault(int errCode) {
            // The fault record holds the raw code, the ability name asr and the installed ASR
            // plugin version, then is reported.
            AsrFaultReporter.getInstance().getFaultRecord().setAbilityRetCode(errCode)
                    .setAbilityName("asr")
                    .setAbilityVersion(String.valueOf(
                            PluginUtil.getHiAiPluginVersionCode(IAssistantConfig.getInstance().getAppContext(),
                                    "asr")))
                    .setErrorCode(errCode).setDescription("local asr error");
            AsrFaultReporter.getInstance().reportFault();
        }

        private static void notifyAsrError(int finalResult, RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(finalResult, ""));
        }

        private void handleInitResult(int httpCode) {
            engineReady = true;
            // Only code 0 counts as success here.
            boolean isInitSucceed = (httpCode == 0);
            if (isInitSucceed) {
                KitLog.debug(TAG, "[mAsrListener.onInit] init success");
                isInitAsrFinished = true;
                listener.ifPresent(recognizeListener -> notifyInitDone(recognizeListener));
            } else {
                KitLog.warn(TAG, "[mAsrListener.onInit] init error");
                listener.ifPresent(bridge -> notifyInitError(httpCode, bridge));
            }
        }

        private static void notifyInitDone(RecognizeListener recognizeListener) {
            recognizeListener.onInit();
        }

        private void notifySpeechStart(RecognizeListener bridge) {
            bridge.onSpeechStart(currentSession);
        }

        private static void notifyInitError(int httpCode, RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(httpCode, ""));
        }

        private void notifySpeechEnd(RecognizeListener recognizeListener) {
            recognizeListener.onSpeechEnd(currentSession);
        }

        private static void notifyFinalResult(VoiceKitMessage displayFast, Optional<String> optional,
                RecognizeListener recognizeListener) {
            // Sends the display message first, then the plain text with the session taken from
            // that message.
            recognizeListener.onPartialResult(displayFast);
            recognizeListener.onHiaiAsrResult(displayFast.getSession(), optional.orElse(""));
        }

        private static void notifyPartialResult(VoiceKitMessage displayFast, RecognizeListener recognizeListener) {
            recognizeListener.onPartialResult(displayFast);
        }

        private void handleAsrError(int errCode, RecognizeListener recognizeListener) {
            // The first error before the engine ever answered is turned into code 7,
            // "initRecognitionEngine failed". Setting engineReady means later errors take the
            // normal path.
            if (!engineReady) {
                KitLog.warn(TAG, "[onError] init error");
                engineReady = true;
                recognizeListener.onError(new ErrorInfo(7, "initRecognitionEngine failed"));
            } else {
                // Code 5 clears the ready flag so that startRecognize is refused until re-init.
                // The code is still sent to the listener through dispatchAsrErrorCode.
                if (errCode == 5) {
                    KitLog.warn(TAG, "client error, need initial again.");
                    isInitAsrFinished = false;
                }
                // Codes 6 and 7 end recognition with an empty result instead of an error. In
                // full-duplex or common-rejection sessions, a speech end and an empty final
                // display are sent first so the panel shows the end.
                if (errCode == 6 || errCode == 7) {
                    boolean isFullDuplexOrRejection = ofNullable(currentSession)
                            .map(AsrListenerImpl::isFullDuplexOrRejection)
                            .orElse(Boolean.FALSE);
                    if (isFullDuplexOrRejection) {
                        // sync the status to the panel
                        VoiceKitMessage displayAsrMessage = buildDisplayAsrMessage("", true);
                        displayAsrMessage.setSession(currentSession);
                        recognizeListener.onSpeechEnd(currentSession);
                        recognizeListener.onPartialResult(displayAsrMessage);
                    }
                    // Sent for codes 6 and 7 even when currentSession is null.
                    recognizeListener.onHiaiAsrResult(currentSession, "");
                } else {
                    dispatchAsrErrorCode(errCode);
                }
            }
        }

        /**
         * Common-rejection state is looked up by session id and interaction id together.
         */
        private static Boolean isFullDuplexOrRejection(Session session) {
            return session.isFullDuplexMode() || CommonRejection.Helper.stateManager()
                    .isCommonRejectionMode(InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()));
        }

        private void dispatchAsrErrorCode(int errCode) {
            // The listener receives both the mapped code and the engine's raw code. For example,
            // raw code 5 becomes the mapped value plus 5.
            final int err = ErrorCodeMapper.mapErrorCode(errCode);
            listener.ifPresent(recognizeListener -> notifyAsrErrorDetail(err, errCode, recognizeListener));
        }

        private static void notifyAsrErrorDetail(int err, int errCode, RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(err, errCode, "asr error"));
        }

        private boolean isIgnorableAsrError(int errCode) {
            return errCode == 23 || errCode == 35 || errCode == 36;
        }
    }

    protected class NluPluginCallback extends INLUPluginCallback.Stub {
        @Override
        public void onNluResult(String result) throws RemoteException {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleNluResult(result));
        }

        private void handleNluResult(String result) {
            KitLog.info(TAG, "onNluResult");
            // A null result or the empty object "{}" counts as NLU failure: the listener gets
            // error 5 and a fault is reported.
            if (result == null || TextUtils.equals("{}", result)) {
                listener.ifPresent(recognizeListener -> notifyNluError(recognizeListener));
            } else {
                KitLog.info(TAG, "onNluResult, nlu result is " + (IAssistantConfig.getInstance().isLogDebug() ? result : ""));
                listener.ifPresent(callbackBridge -> notifyNluResult(result, callbackBridge));
            }
        }

        private static void notifyNluResult(String result, RecognizeListener callbackBridge) {
            callbackBridge.onHiaiNluResult(result);
        }

        private static void notifyNluError(RecognizeListener callbackBridge) {
            callbackBridge.onError(new ErrorInfo(5, ""));
            // The fault record is filled and reported only after the listener has been told about
            // the error.
            DefaultFaultReporter.getInstance().getFaultRecord().setErrorCode(5)
                    .setDescription("local nlu error");
            DefaultFaultReporter.getInstance().reportFault(941002003);
        }
    }

    private class DmServiceCallback implements DmServiceListener {
        @Override
        public void onResponse(String response) {
            // DM responses are handled on the same callback thread as the ASR and NLU results.
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleDmResult(response));
        }

        private void handleDmResult(String result) {
            KitLog.info(TAG, "onDmResult null? " + (result == null));
            // A null response gives error 5; a response that does not parse gives error 6 in
            // dispatchDmResult.
            if (result == null) {
                listener.ifPresent(recognizeListener -> notifyDmError(recognizeListener));
            } else {
                listener.ifPresent(recognizeListener -> dispatchDmResult(result,
                        recognizeListener));
            }
        }

        private static void notifyDmError(RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(5, ""));
        }

        private void dispatchDmResult(String response, RecognizeListener listener) {
            VoiceKitMessage message = GsonUtils.toBean(response, VoiceKitMessage.class);
            // -1 marks a missing dialog id. A message whose session has dialog id 42 makes 42 the
            // current business-flow dialog id, and this happens before the message is checked.
            long dialogId =
                    ofNullable(message).map(VoiceKitMessage::getSession).map(Session::getDialogId).orElse((long) -1);
            if (dialogId != -1) {
                BusinessFlowId.getInstance().updateDialogId(dialogId);
            }
            // This runs after the dialog-id step, which already handled a null message through
            // ofNullable.
            if (message == null) {
                KitLog.warn(TAG, "dm result is invalid");
                listener.onError(new ErrorInfo(6, ""));
                return;
            }
            // Stamps the message with source type 1 and records the audio byte count for this
            // interaction.
            message.setResultSourceType(getAbilityType());
            OperationReportUtils.getInstance().getOperationNluIntentionCollect()
                    .setUploadVoiceSize(uploadedVoiceBytes);
            KitLog.info(TAG,
                    String.format(Locale.ROOT, "onDmResult %s ",
                            IAssistantConfig.getInstance().isLogDebug() ? response : message.getSecureDmResult()));
            int errCode = message.getErrorCode();
            // For error 10005, the network check decides between an auto-retry attempt with a
            // switch report and a network-error report on the thread pool. Either way the message
            // is still dispatched below.
            if (errCode == 10005) {
                if (NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext())) {
                    maybeAutoRetry(message);
                    OperationReportUtils.getInstance().getSwitchToHiaiCollection90007().setErrorCode(
                            10005);
                    OperationReportUtils.getInstance().getSwitchToHiaiCollection90007().setRecognizeType(
                            String.valueOf(1));
                    OperationReportUtils.getInstance().reportSwitchToHiaiEvent();
                } else {
                    IassistantThreadPool.getInstance().execute(NetworkErrorReportUtil::reportNetworkError90008);
                }
            }
            dispatchResult(message, listener);
        }

        /**
         * Replaces all directives with a single System AutoModeRetry directive that carries the
         * recognised text, and clears the remote directives, so the listener receives only the
         * retry request.
         */
        private void buildAutoRetryDirective(VoiceKitMessage message) {
            List<HeaderPayload> resultDirective = new ArrayList<>();
            Header headerBean = new Header("AutoModeRetry", "System");
            Payload payloadBean = new Payload();
            payloadBean.getJsonObject().addProperty("text", message.getAsrInfo());
            HeaderPayload headerPayload = new HeaderPayload();
            headerPayload.setHeader(headerBean);
            headerPayload.setPayload(payloadBean);
            resultDirective.add(headerPayload);

            message.setDirectives(resultDirective);
            message.setRemoteDirectives(new ArrayList<HeaderPayload>());
        }

        private void maybeAutoRetry(VoiceKitMessage message) {
            // A missing recognize mode counts as not automatic, so no retry happens.
            boolean isHiaiRecognize =
                    VoiceKitSdkContext.getInstance()
                            .getRecognizeContext("recognize_mode", String.class)
                            .map(DmServiceCallback::isHwAutoRecognizer)
                            .orElse(Boolean.FALSE);
            boolean isDialogResult = ofNullable(message.getSession())
                    .map(Session::getMessageName).map(DmServiceCallback::isDialogResult)
                    .orElse(Boolean.FALSE);
            // All three conditions must hold: the SDK allows auto-retry, the mode is
            // hw_auto_recognizer, and the message is a dialogResult.
            if (IAssistantConfig.getInstance().sdkConfig().isNeedAutoRetry() &&
                    isHiaiRecognize && isDialogResult) {
                KitLog.info(TAG, "hiai unsupport and network available, construct dm result to send cloud.");
                buildAutoRetryDirective(message);
                OperationReportUtils.getInstance().getSwitchToHiaiCollection90007().setRetry(true);
            }
        }

        private static Boolean isHwAutoRecognizer(String value) {
            return value.equals("hw_auto_recognizer");
        }

        private static Boolean isDialogResult(String messageName) {
            return TextUtils.equals(messageName, "dialogResult");
        }

        private void dispatchResult(VoiceKitMessage message, RecognizeListener listener) {
            OperationReportUtils.getInstance().getBusinessFlowRecognizeRecord().setOda("1");
            // Responses to updateVoiceEvent go to onEventResult; every other DM message goes to
            // onResult.
            if ("updateVoiceEventRsp".equals(ofNullable(message.getSession()).map(Session::getMessageName).orElse(null))) {
                listener.onEventResult(message);
            } else {
                listener.onResult(message);
            }
        }
    }

    private class DmConnectionHandler implements DmConnectionListener {
        @Override
        public void onConnect(int code, String content) {
            KitLog.info(TAG, "dm onConnect code=" + code + ", msg=" + content);
            // Any code other than 0 is only logged, so the DM engine does not count as ready.
            if (code == 0) {
                isDmServiceConnected = true;
            }
        }

        @Override
        public void onDisconnected() {
            KitLog.info(TAG, "dm onDisconnected");
            // The listener receives error 16, but isDmServiceConnected is not changed here.
            listener.ifPresent(recognizeListener -> notifyDisconnected(recognizeListener));
        }

        private static void notifyDisconnected(RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(16, "hiai disconnected"));
        }
    }
}

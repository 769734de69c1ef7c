/*
 * Connects the platform's recognize-ability interface to a cloud recognizer client. Each request
 * method packs a session, client or app contexts and events into a DialogRequestParam, serializes
 * it into a Bundle with routing ids and an event name, and hands it to the HiVoiceRecognizer built
 * in the constructor. Replies come back through the inner listener, which mostly reposts them to
 * the recognize callback thread, stops the ASR timeout check and forwards them to the optional
 * RecognizeListener. initRecognizeEngine has to run first to set the timeouts and send the token
 * request, and the cloud's init callback later marks the engine ready. A device-list upload task
 * compares nearby devices with a per-session cache filled from cloud replies, and it uploads only
 * when something has changed.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.adapter.businessadapter.AuthHuaweiIdConversion;
import com.huawei.hiassistant.platform.base.adapter.businessadapter.HmsProxyFactory;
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
import com.huawei.hiassistant.platform.base.bean.recognize.payload.WakeUpHeader;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.policy.RealMachineStatusManager;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.DefaultFaultReporter;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.FixedConcurrentHashMap;
import com.huawei.hiassistant.platform.base.util.HmsListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.IassistantThreadPool;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.platform.base.util.VisibleInfoCacheManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.AsrTimeoutCheck;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.ErrorCodeMapper;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.CloudResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.HiVoiceAudioFormat;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.HiVoiceRecognizerListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.client.HiVoiceRecognizer;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluRecognizeParam;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;
import com.huawei.hiassistant.voice.common.bean.DisDeviceList;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * cloud ability proxy
 *
 */
public class CloudAbilityProxy implements RecognizeAbilityInterface {
    private static final String TAG = "CloudAbilityProxy";

    /**
     * Error types accepted by dispatchDmTimeout. The cloud listener's onDmTimeout also checks for
     * TYPE_DM_WAITING and handles a third value, 2, inline.
     */
    private static final int TYPE_ASR_WAITING = 0;
    private static final int TYPE_DM_WAITING = 1;

    /**
     * Held as an Optional so that every notification goes through ifPresent. destroy sets it to
     * empty, so cloud callbacks that still arrive afterwards notify nobody.
     */
    private Optional<RecognizeListener> recognizeListener;

    /**
     * Created once in the constructor and set to null by destroy. Every send path checks for null,
     * so requests made after destroy are dropped silently.
     */
    private HiVoiceRecognizer hiVoiceRecognizer;

    private HiVoiceRecognizerListener hiVoiceListener;

    /**
     * Cloud address resolved in the constructor. getRecognizeAddress returns it unless the
     * real-machine status is on.
     */
    private String hiVoiceAddress = "";

    /**
     * Address resolved by switchRealMachineTestMode. It is sent as recognizeUrl with the switch
     * request, and while the real-machine status is on it is the address given to the timeout
     * check.
     */
    private String realMachineSwitchUrl = "";

    /**
     * Shared by the energy, partial-result, result, error, stop and cancel paths; whichever of
     * them runs next can restart or cancel the countdown.
     */
    private AsrTimeoutCheck asrTimeoutCheck = new AsrTimeoutCheck();

    /**
     * Milliseconds, read from the cloudBusinessRespTimeout extra with 4000 as the default. It
     * stays 0 until initRecognizeEngine receives a non-null intent, and it is also sent with every
     * token request.
     */
    private int businessRespTimeout;

    /**
     * Twice businessRespTimeout, for example 8000 for the 4000 default. In this class it appears
     * only in the full-timeout log line.
     */
    private int fullRespTimeout;

    /**
     * Set from the isSupportFullScene extra. While it is false, every DeviceInfoUploadTask returns
     * before it queries devices.
     */
    private boolean fullSceneSupported = false;

    /**
     * Last initMode extra received. Only the value normal allows hardware-info requests on the
     * delegate proxy.
     */
    private String initMode = "normal";

    /**
     * Most recently scheduled upload. A new schedule, cancelRecognize or destroy cancels it
     * through its flag.
     */
    private DeviceInfoUploadTask deviceInfoUploadTask = null;

    /**
     * Last device list the cloud echoed back, keyed by session id, with an empty string when the
     * id is unknown. cacheNearDevices writes it on the callback thread and upload tasks read it on
     * a pool thread, hence a concurrent map. The constructor argument is 5.
     */
    private final FixedConcurrentHashMap<String, DisDeviceList> deviceListCache = new FixedConcurrentHashMap<>(5);

    /**
     * Listener of the latest switch request; onSwitchResult reports to it.
     */
    private RealMachineTestListener realMachineTestListener;

    /**
     * Direction requested by the latest switch. It is written to the status manager only when the
     * cloud answers with code 0.
     */
    private boolean realMachineSwitch;

    /**
     * Cleared by initRecognizeEngine and destroy, and set true by handleInit on the callback
     * thread. onAtUpdate reads it to fire onInit itself if the engine is not ready yet.
     */
    private boolean initEngineFinished;

    /**
     * Recognize Proxy Interface, origin ability type is cloud.
     *
     * @param recognizeListener client listener
     */
    public CloudAbilityProxy(RecognizeListener recognizeListener) {
        KitLog.debug(TAG, "CloudAbilityProxy");
        this.recognizeListener = Optional.ofNullable(recognizeListener);
        // The cloud listener has to exist before the recognizer, which receives it as its callback
        // target.
        this.hiVoiceListener = new CloudRecognizeListenerImpl();

        Context context = IAssistantConfig.getInstance().getAppContext();
        // Resolved with the boolean flag false, whereas switchRealMachineTestMode passes its
        // isSwitch value in that position. The report utility records the result as the server
        // URL.
        hiVoiceAddress = GrsHelper.getInstance().getTrsAddress(context,
                false, DeviceUtil.getDeviceName());
        OperationReportUtils.getInstance().getOperationNluIntentionCollect().setAsServerUrl(hiVoiceAddress);
        this.hiVoiceRecognizer = new HiVoiceRecognizer(context, hiVoiceListener, hiVoiceAddress);
    }

    @Override
    public boolean checkSupportFeature(String feature) {
        // Claims support for every feature name, including null.
        return true;
    }

    /**
     * Ignores the callback. Results reach callers only through the RecognizeListener given to the
     * constructor.
     */
    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack) {
        // to do nothing
    }

    @Override
    public int getAbilityType() {
        // The same value is stamped on every result and event message as its result source type.
        return 2;
    }

    @Override
    public String getHiVoiceAddress() {
        return hiVoiceAddress;
    }

    @Override
    public boolean isInitEngineFinished() {
        // Becomes true only after the cloud's init callback has been handled, not when
        // initRecognizeEngine returns.
        return initEngineFinished;
    }

    /**
     * Flags the pending device upload so that it skips sending if it has not yet reached its
     * cancel check. It then cancels the recognizer and finally the countdown, so no waiting or
     * timeout notice follows the cancel.
     */
    @Override
    public void cancelRecognize() {
        KitLog.info(TAG, "cancelRecognize");
        if (deviceInfoUploadTask != null) {
            KitLog.info(TAG, "cancel deviceInfoUploadRunnable");
            deviceInfoUploadTask.cancel();
            deviceInfoUploadTask = null;
        }
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.cancelRecognize();
        }
        cancelAsrTimeoutCheck();
    }

    /**
     * Sends an AbortBusiness/System event through updateVoiceEvent, using the current session and
     * dialog ids. The interaction id is one less than the current counter, cast to short: a
     * counter of 5 gives 4, and a counter of 0 gives -1.
     */
    @Override
    public void clearRecognizeState() {
        Header header = new Header("AbortBusiness", "System");
        Payload payload = new Payload();
        HeaderPayload eventHeaderPayload = new HeaderPayload();
        eventHeaderPayload.setHeader(header);
        eventHeaderPayload.setPayload(payload);
        VoiceEvent voiceEvent = new VoiceEvent();
        voiceEvent.getEvents().add(eventHeaderPayload);
        Session session = new Session();
        session.setSessionId(BusinessFlowId.getInstance().getSessionId())
                .setDialogId(BusinessFlowId.getInstance().getDialogId())
                .setInteractionId((short) (BusinessFlowId.getInstance().getInteractionId() - 1));
        // updateVoiceEvent parses this JSON again and drops it if its events list is empty; here
        // the list holds the abort event.
        updateVoiceEvent(session, GsonUtils.toJson(voiceEvent));
    }

    /**
     * Tears down the recognizer first and then empties the listener, so callbacks still queued
     * notify nobody. It then clears the device cache and cancels the countdown and any pending
     * upload. Later request methods find no recognizer and send nothing.
     */
    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.destroy();
            hiVoiceRecognizer = null;
        }
        initEngineFinished = false;
        recognizeListener = Optional.empty();
        hiVoiceListener = null;
        deviceListCache.clear();
        cancelAsrTimeoutCheck();
        if (deviceInfoUploadTask != null) {
            deviceInfoUploadTask.cancel();
            deviceInfoUploadTask = null;
        }
    }

    /**
     * Records timeouts and flags from the intent, then sends the generateToken request. Readiness
     * is signalled later through the listener's onInit, or through onAtUpdate when the init
     * callback has not yet been handled.
     */
    @Override
    public void initRecognizeEngine(Intent param) {
        KitLog.info(TAG, "initRecognizeEngine");
        // Cleared so that isInitEngineFinished reports false until this run's init callback is
        // handled.
        this.initEngineFinished = false;
        // With a null intent, the previous timeouts, flags and initMode stay as they were. On
        // first use the timeouts are then 0.
        if (param != null) {
            if (param.hasExtra("isSupportFullScene")) {
                fullSceneSupported = SecureIntentUtil.getSecureIntentBoolean(param, "isSupportFullScene",
                        false);
            }
            if (param.hasExtra("initMode")) {
                initMode = SecureIntentUtil.getSecureIntentString(param, "initMode");
                KitLog.info(TAG, "initRecognizeEngine initMode is " + initMode);
                // Any initMode other than normal blocks hardware-info requests. When the extra is
                // absent they are allowed, whatever initMode was stored before.
                boolean isAllowRequestHwInfo = TextUtils.equals(initMode, "normal");
                HmsProxyFactory.getHmsDelegateProxy().setAllowRequestHwInfo(isAllowRequestHwInfo);
            } else {
                HmsProxyFactory.getHmsDelegateProxy().setAllowRequestHwInfo(true);
            }
            // Example: with no extra the value is 4000, so fullRespTimeout becomes 8000, the wait
            // timeout 4000, and the detect timeout defaults to 1000.
            businessRespTimeout = SecureIntentUtil.getSecureIntentInt(param, "cloudBusinessRespTimeout", 4000);
            fullRespTimeout = businessRespTimeout * 2;
            asrTimeoutCheck.setWaitTimeout(businessRespTimeout);
            asrTimeoutCheck.setHiTimeout(SecureIntentUtil.getSecureIntentInt(param, "cloudDetectRespTimeout", 1000));
        }
        AuthRequest authRequest = CommonDataUtil.getDefaultAuthRequest(VoiceKitSdkContext.getInstance());
        // Without both ak and sk nothing is sent: the listener receives error 14, and neither the
        // token request nor the access-info request is made.
        if (TextUtils.isEmpty(authRequest.getAk()) || TextUtils.isEmpty(authRequest.getSk())) {
            recognizeListener.ifPresent(CloudAbilityProxy::reportEmptyAkSk);
            return;
        }
        // The token request carries businessRespTimeout, so the timeouts have to be set above
        // before this call.
        sendTokenRequest(authRequest, "generateToken");
        // The access-info request runs asynchronously. It may send an updateAccessToken request
        // later, after generateToken has already gone out.
        if (IAssistantConfig.getInstance().sdkConfig().isNeedHms()) {
            requestHmsAccessInfo();
        }
    }

    /**
     * Restarts the countdown for this session and marks the check active with the current address.
     * handlePartialResult restarts the countdown only while the check is active.
     */
    @Override
    public void onEnergyDetected(Session session) {
        KitLog.debug(TAG, "onEnergyDetected");
        restartAsrTimeoutCheck(session);
        asrTimeoutCheck.setActive(getRecognizeAddress());
    }

    /**
     * Resends recognized text to DM with message resendNlu and event resendNlu. The contexts and
     * events come from the stored client_context string and are omitted when it is empty or fails
     * to parse.
     */
    @Override
    public void resendNlu(Session clientSession, String nluText) {
        KitLog.debug(TAG, "resendNlu");
        DialogRequestParam param = new DialogRequestParam(clientSession);
        String clientContext = (String) VoiceKitSdkContext.getInstance()
                .get("client_context", String.class).orElse("");
        if (!TextUtils.isEmpty(clientContext)) {
            RecognizeContext appContext = GsonUtils.toBean(clientContext, RecognizeContext.class);
            if (appContext != null) {
                param.addContexts(appContext.getContexts());
                param.addEvents(appContext.getEvents());
            }
        }
        param.getSession().setReceiver("DM").setMessageName("resendNlu");
        param.addAsrRecognize(nluText);
        Bundle resendBundle = buildRequestBundle(param, "resendNlu");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.resendNlu(resendBundle);
        }
    }

    /**
     * The bundle is built from app_context plus the cached visible info for this session and
     * interaction. session must be non-null, because its ids are read directly.
     */
    @Override
    public void sendFullDuplexAudioEvent(Session session) {
        Bundle bundle = buildFullDuplexAudioBundle(session, false);
        // send the audioEvent
        Optional.ofNullable(hiVoiceRecognizer)
                .ifPresent(recognizer -> sendFullDuplexAudio(bundle, recognizer));
    }

    private static void sendFullDuplexAudio(Bundle bundle, HiVoiceRecognizer hiVoiceRecognizer) {
        hiVoiceRecognizer.sendFullDuplexAudioEvent(bundle);
    }

    /**
     * Sends the full-duplex recognize event, then schedules a device-info upload for the same
     * session; scheduling flags any upload still pending.
     */
    @Override
    public void sendFullDuplexRecognizeEvent(Session session) {
        Bundle bundle = buildFullDuplexRecognizeBundle(session);
        // send the RecognizeEvent
        Optional.ofNullable(hiVoiceRecognizer)
                .ifPresent(recognizer -> sendFullDuplexRecognize(bundle, recognizer));
        scheduleDeviceInfoUpload(session);
    }

    private static void sendFullDuplexRecognize(Bundle bundle, HiVoiceRecognizer hiVoiceRecognizer) {
        hiVoiceRecognizer.sendFullDuplexRecognizeEvent(bundle);
    }

    /**
     * Only the routing ids and the speechRecognize event are sent, with no request body, and param
     * must be non-null. Example: audioEncoding opus passes false, while any other value or no
     * extra passes true.
     */
    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent param) {
        Bundle bundle = buildEventBundle(session);
        if (hiVoiceRecognizer != null) {
            if (param.hasExtra("audioEncoding")) {
                String audioEncoding = SecureIntentUtil.getSecureIntentString(param, "audioEncoding");
                KitLog.info(TAG, "sendFullDuplexStreamRequestBodyEvent audioEncoding is " + audioEncoding);
                hiVoiceRecognizer.sendFullDuplexStreamRequestBodyEvent(bundle,
                        !TextUtils.equals(audioEncoding, "opus"));
            } else {
                KitLog.info(TAG, "sendFullDuplexStreamRequestBodyEvent audioEncoding is no hasExtra ");
                hiVoiceRecognizer.sendFullDuplexStreamRequestBodyEvent(bundle, true);
            }
        }
    }

    /**
     * Sends only the payload's contexts, as a textRecognize request to DM with message
     * startRecognize; events in the payload are not sent. Afterwards it reports upstream data and
     * refreshes the token if the contexts carry the access-token context.
     */
    @Override
    public void startDialogProcess(Session session, String payload, Intent param) {
        KitLog.info(TAG, "startDialogProcess");
        if (TextUtils.isEmpty(payload)) {
            KitLog.warn(TAG, "startDialogProcess input is empty");
            return;
        }
        RecognizeContext recognizeContext = GsonUtils.toBean(payload, RecognizeContext.class);
        if (recognizeContext == null) {
            KitLog.warn(TAG, "startDialogProcess invalid input.");
            return;
        }
        DialogRequestParam param2 = new DialogRequestParam(session);
        param2.getSession().setReceiver("DM").setMessageName("startRecognize");
        param2.addContexts(recognizeContext.getContexts());
        if (hiVoiceRecognizer != null) {
            Bundle bundle = buildRequestBundle(param2, "textRecognize");
            hiVoiceRecognizer.startTextRecognize(bundle);
        }
        OperationReportUtils.getInstance().reportDataUpstream("0", "intention");
        checkAndUpdateToken(recognizeContext.getContextsPayload("HuaweiAT", "System"));
    }

    @Override
    public void startNluAnalyze(Session session, Bundle bundle) {
        KitLog.debug(TAG, "startNluAnalyze");
        // requestStr may be plain text or a serialized NluRecognizeParam. When it parses into a
        // param with a body, the body's text replaces it.
        String requestStr = SecureIntentUtil.getSecureBundleString(bundle, "requestStr", "");
        NluRecognizeParam recognizeParam = GsonUtils.toBean(requestStr, NluRecognizeParam.class);
        if (recognizeParam != null && recognizeParam.getBody() != null) {
            requestStr = recognizeParam.getBody().getText();
        }
        // A full-duplex turn stores its context under the audio stream id, and a null session
        // looks up the empty id. When nothing is stored or the stored text fails to parse, the
        // client_context param is built with the session id incremented.
        DialogRequestParam param = GsonUtils.toBean(FullDuplex.stateManager().getContextByAudioStreamId(
                Optional.ofNullable(session).map(Session::getAudioStreamId).orElse("")), DialogRequestParam.class);
        if (param == null) {
            param = buildClientContextParam(session, true);
        }
        // dataType selects the request. COMMAND gives commandHandle without the text, SCENARIO
        // gives scenarioRecognize, and any other value gives startRecognize with the textRecognize
        // event.
        boolean isCommandScene = TextUtils.equals("COMMAND",
                (CharSequence) VoiceKitSdkContext.getInstance().get("dataType", String.class).orElse(""));
        boolean isScenarioScene = TextUtils.equals("SCENARIO",
                (CharSequence) VoiceKitSdkContext.getInstance().get("dataType", String.class).orElse(""));
        param.getSession().setReceiver("DM")
                .setMessageName(getMessageName(isCommandScene, isScenarioScene));
        if (!isCommandScene) {
            param.addAsrRecognize(requestStr);
        }
        Bundle sendBundle;
        if (isScenarioScene) {
            sendBundle = buildRequestBundle(param, "scenarioRecognize");
        } else {
            sendBundle = buildRequestBundle(param, "textRecognize");
        }
        // Command requests also carry messageName, receiver and sender at bundle level, alongside
        // the copies inside the serialized session.
        if (isCommandScene) {
            sendBundle.putString("messageName", "commandHandle");
            sendBundle.putString("receiver", "DM");
            sendBundle.putString("sender",
                    IAssistantConfig.getInstance().getAppContext().getPackageName());
        }
        // A caller-supplied requestType replaces the AiAssistant value that buildRequestBundle may
        // have set.
        String requestType = SecureIntentUtil.getSecureBundleString(bundle, "requestType", "");
        if (!TextUtils.isEmpty(requestType)) {
            sendBundle.putString("requestType", requestType);
        }
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.startTextRecognize(sendBundle);
        }

        // The token check reads the access-token context from whichever contexts the param ended
        // up with, stored or client.
        checkAndUpdateToken(BaseUtils.parseHeaderPayload(param.getContexts(), "HuaweiAT", "System"));
    }

    /**
     * A null intent is reported as error 2 and nothing is sent. Otherwise the speech bundle is
     * built from client_context with the session id incremented, audio sending starts, and a
     * device upload is scheduled.
     */
    @Override
    public void startRecognize(Session session, Intent param) {
        KitLog.info(TAG, "startRecognize");
        if (param == null) {
            recognizeListener.ifPresent(cloudListener -> reportInvalidInput(session, cloudListener));
            return;
        }
        Bundle bundle = buildSpeechRecognizeBundle(session, true);
        if (param.hasExtra("requestType")) {
            String requestType = SecureIntentUtil.getSecureIntentString(param, "requestType");
            if (!TextUtils.isEmpty(requestType)) {
                bundle.putString("requestType", requestType);
            }
        }
        sendAudioData(param, bundle);
        scheduleDeviceInfoUpload(session);
    }

    /**
     * Cancels every countdown, not only the one for this session.
     */
    @Override
    public void stopRecognize(Session session) {
        KitLog.info(TAG, "stopRecognize");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.stopRecognize(session);
        }
        cancelAsrTimeoutCheck();
    }

    /**
     * Each failed precondition reports -1 to the listener synchronously. Only when all of them
     * pass are the switch timeout started and the request sent; the result then arrives through
     * the cloud listener's onSwitchResult.
     */
    @Override
    public void switchRealMachineTestMode(boolean isSwitch, Bundle bundle, RealMachineTestListener listener) {
        KitLog.info(TAG, "switchRealMachineTestMode isSwitch = " + isSwitch);
        if (listener == null) {
            KitLog.warn(TAG, "switchRealMachineTestMode failed, listener is null");
            return;
        }
        // Stored before the device and bundle checks, so the -1 reports and the later
        // onSwitchResult reach this listener.
        this.realMachineTestListener = listener;
        if (!isSupportedDevice()) {
            KitLog.warn(TAG, "current device is not support");
            this.realMachineTestListener.onSwitchResult(-1);
            return;
        }
        if (bundle == null) {
            KitLog.error(TAG, "switchRealMachineTestMode failed, bundle is null");
            this.realMachineTestListener.onSwitchResult(-1);
            return;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        // Recorded before the request is sent. Only a result code of 0 turns it into the
        // real-machine status.
        realMachineSwitch = isSwitch;
        String asDomainName = BaseUtils.getStringFromBundle(bundle, "asDomainName");
        realMachineSwitchUrl = GrsHelper.getInstance().getTrsAddress(context, isSwitch,
                asDomainName, DeviceUtil.getDeviceName());
        if (TextUtils.isEmpty(realMachineSwitchUrl)) {
            KitLog.error(TAG, "switchRealMachineTestMode get switchUrl is null");
            this.realMachineTestListener.onSwitchResult(-1);
            return;
        }
        // Fetched synchronously, so the caller waits for the access info. A null answer leaves the
        // default token and uid in place.
        AuthRequest authRequest =
                parseAuthRequest(HmsProxyFactory.getHmsDelegateProxy().requestAccessInfoSynchronize(context));
        if (TextUtils.isEmpty(authRequest.getAk()) || TextUtils.isEmpty(authRequest.getSk())) {
            KitLog.error(TAG, "switchRealMachineTestMode ak or sk get failed");
            this.realMachineTestListener.onSwitchResult(-1);
            return;
        }
        // Started before sending, so that onSwitchResult can ignore a reply that arrives after the
        // timeout.
        RealMachineStatusManager.getInstance().startSwitchRealMachineTimeoutCheck(listener);
        sendRecognizeRequest(authRequest, "switchRealMachine");
    }

    /**
     * Adds the switch address to the auth bundle. Only the real-machine switch uses this.
     */
    private void sendRecognizeRequest(AuthRequest authRequest, String recognizeEvent) {
        Bundle bundle = createRequestBundle(authRequest, recognizeEvent);
        bundle.putString("recognizeUrl", realMachineSwitchUrl);

        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.switchRealMachineTestMode(bundle);
        }
    }

    /**
     * The ids come from the global BusinessFlowId counters rather than from a session, and no
     * messageId is set, unlike buildRequestBundle.
     */
    private Bundle createRequestBundle(AuthRequest authRequest, String requestEvent) {
        Bundle bundle = new Bundle();
        bundle.putString("requestBody", GsonUtils.toJson(authRequest));
        bundle.putString("sessionId", BusinessFlowId.getInstance().getSessionId());
        bundle.putString("interactionId",
                String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        bundle.putString("dialogId",
                String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        bundle.putString("requestEvent", requestEvent);
        return bundle;
    }

    /**
     * Only the first matching extra is handled, in the order personal data, privacy agreement,
     * user-data operation. An intent carrying both privacy and operation extras has only its
     * privacy extra processed.
     */
    @Override
    public void updateSwitch(Intent param) {
        KitLog.info(TAG, "updateSwitch");
        if (param == null) {
            return;
        }
        if (param.hasExtra("update_personal_datamanager")) {
            handleUpdatePersonalData(param);
        } else if (param.hasExtra("Constants.UserData.PrivacyAgreement")) {
            handlePrivacyAgreement(param);
        } else if (param.hasExtra("Constants.UserData.Operation")) {
            deleteUserExperienceVoice(param);
        } else {
            KitLog.debug(TAG, "other");
        }
    }

    /**
     * Context updates go through startTextRecognize with the updateVoiceContext event. An empty
     * context list is rejected before anything is sent, and the access-token context, if present,
     * triggers a token refresh.
     */
    @Override
    public void updateVoiceContext(Session session, String payload) {
        KitLog.info(TAG, "updateVoiceContext");
        if (TextUtils.isEmpty(payload)) {
            KitLog.warn(TAG, "updateVoiceContext input is empty");
            return;
        }
        VoiceContext voiceContext = GsonUtils.toBean(payload, VoiceContext.class);
        if (voiceContext == null || voiceContext.getVoiceContexts().isEmpty()) {
            KitLog.warn(TAG, "updateVoiceContext invalid input.");
            return;
        }

        DialogRequestParam contextRequest = new DialogRequestParam(session);
        contextRequest.getSession().setReceiver("DM").setMessageName("updateVoiceContext");
        contextRequest.addContexts(voiceContext.getVoiceContexts());
        Bundle bundle = buildRequestBundle(contextRequest, "updateVoiceContext");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.startTextRecognize(bundle);
        }
        checkAndUpdateToken(voiceContext.getVoicePayload("HuaweiAT", "System"));
    }

    /**
     * clearRecognizeState and the device upload also call this, passing a null session. The
     * payload must parse into a VoiceEvent with at least one event, and its contexts are sent
     * along with the events.
     */
    @Override
    public void updateVoiceEvent(Session session, String payload) {
        KitLog.info(TAG, "updateVoiceEvent");
        if (TextUtils.isEmpty(payload)) {
            KitLog.warn(TAG, "updateVoiceEvent input is empty");
            return;
        }
        VoiceEvent voiceEvent = GsonUtils.toBean(payload, VoiceEvent.class);
        if (voiceEvent == null || voiceEvent.getEvents().isEmpty()) {
            KitLog.warn(TAG, "updateVoiceEvent invalid input.");
            return;
        }
        DialogRequestParam eventRequest = new DialogRequestParam(session);
        eventRequest.getSession().setReceiver("DM").setMessageName("updateVoiceEvent");
        eventRequest.addContexts(voiceEvent.getContexts());
        eventRequest.addEvents(voiceEvent.getEvents());
        Bundle eventBundle = buildRequestBundle(eventRequest, "updateEvent");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.updateEvent(eventBundle);
        }
    }

    /**
     * The failure result is 5 both for a missing argument and for an extra that is not a JSON
     * object.
     */
    @Override
    public void uploadWakeupWords(String extra, String id) {
        KitLog.info(TAG, "uploadWakeupWords");
        if (TextUtils.isEmpty(extra) || TextUtils.isEmpty(id)) {
            KitLog.error(TAG, "uploadWakeupWords invalid parameter");
            recognizeListener.ifPresent(CloudAbilityProxy::reportInvalidWakeupParam);
            return;
        }
        // A DialogRequestParam built from a null session supplies the dialog id placed in the
        // wakeup header, and each upload gets a fresh UUID.
        DialogRequestParam param = new DialogRequestParam(null);
        WakeUpHeader wakeUpHeader = new WakeUpHeader("Upload", "Wakeup", UuidUtils.getUuid(), String.valueOf(param.getSession().getDialogId()));
        Payload payload = new Payload();
        try {
            // getAsJsonObject throws IllegalStateException for a JSON array or primitive, and the
            // catch treats that like malformed JSON.
            JsonObject jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            payload.setJsonObject(jsonObject);
        } catch (IllegalStateException | JsonParseException e) {
            KitLog.error(TAG, "Illegal json");
            recognizeListener.ifPresent(CloudAbilityProxy::notifyUploadWakeupFailed);
            return;
        }
        HeaderPayload wakeUpEvent = new HeaderPayload();
        wakeUpEvent.setHeader(wakeUpHeader);
        wakeUpEvent.setPayload(payload);
        param.setWakeupWordEvent(wakeUpEvent);
        // Events and contexts are set to null, leaving the wakeup event as the param's payload.
        param.setEvents(null);
        param.setContexts(null);
        Bundle bundle = buildRequestBundle(param, "wakeupWords");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.uploadWakeupWords(bundle, id);
        }
    }

    /**
     * Audio is dropped after destroy; otherwise the bytes go straight to the recognizer with no
     * checks here.
     */
    @Override
    public void writeAudio(byte[] audioData) {
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.writeAudio(audioData);
        }
    }

    /**
     * Acts only on a false value, meaning a revoked agreement; true does nothing. When both the
     * access-token and uid extras exist, the revoke is sent per device uid to AS-DMQ; otherwise
     * the generic APA request is sent.
     */
    private void handlePrivacyAgreement(Intent param) {
        boolean isPrivacyAgreement =
                SecureIntentUtil.getSecureIntentBoolean(param, "Constants.UserData.PrivacyAgreement", false);
        if (!isPrivacyAgreement) {
            KitLog.info(TAG, "CancelPrivacyAgreement");
            if (param.hasExtra("huaweiAT") && param.hasExtra("uid")) {
                cancelPrivacyAgreementByDevUid(param);
            } else {
                cancelPrivacyAgreement();
            }
        }
    }

    /**
     * Cancels the countdown regardless of session.
     */
    private void cancelAsrTimeoutCheck() {
        asrTimeoutCheck.cancelCountDown();
    }

    /**
     * Cancels only for the given session. Used where the message is in full-duplex mode.
     */
    private void cancelSessionTimeoutCheck(Session session) {
        asrTimeoutCheck.cancelForSession(session);
    }

    /**
     * Carries the session's routing ids plus the speechRecognize event and no body; session must
     * be non-null.
     */
    private Bundle buildEventBundle(Session session) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("sessionId", session.getSessionId());
        eventBundle.putString("interactionId",
                String.valueOf(session.getInteractionId()));
        eventBundle.putString("messageId",
                String.valueOf(session.getMessageId()));
        eventBundle.putString("dialogId", String.valueOf(session.getDialogId()));
        eventBundle.putString("requestEvent", "speechRecognize");
        return eventBundle;
    }

    /**
     * Cancelling first keeps a single countdown running. The three callbacks send the waiting
     * notice, the full-timeout error and a volume-detection restart, all for the same session.
     */
    private void restartAsrTimeoutCheck(Session session) {
        cancelAsrTimeoutCheck();
        asrTimeoutCheck.start(session, () -> onAsrTimeout(session),
                () -> onAsrFullTimeout(session), () -> onHeartbeatAvailable(session));
    }

    /**
     * Reads the status manager on each call, so a completed switch changes the address at the next
     * energy detection.
     */
    private String getRecognizeAddress() {
        String currentRecognizeAddress = hiVoiceAddress;
        if (RealMachineStatusManager.getInstance().isRealMachineStatus()) {
            currentRecognizeAddress = realMachineSwitchUrl;
        }
        return currentRecognizeAddress;
    }

    /**
     * After the wait timeout only a waiting notice goes out; the error comes from
     * onAsrFullTimeout.
     */
    private void onAsrTimeout(Session session) {
        KitLog.warn(TAG, "asr " + businessRespTimeout + " second timeout");
        dispatchDmTimeout(TYPE_ASR_WAITING, session);
    }

    /**
     * Reports error 17 with the session, unless the listener has been emptied.
     */
    private void onAsrFullTimeout(Session session) {
        KitLog.warn(TAG, "asr " + fullRespTimeout + " second timeout");
        recognizeListener.ifPresent(cloudListener -> reportAsrTimeout(session, cloudListener));
    }

    private void onHeartbeatAvailable(Session session) {
        KitLog.info(TAG, "heartbeat is available, restart volume detection");
        recognizeListener.ifPresent(cloudListener -> notifyRestartVolumeDetection(session, cloudListener));
    }

    /**
     * Returns null for an absent key, and buildAuthRequest treats null and empty values alike.
     */
    private String getJsonString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        if (element != null) {
            return element.getAsString();
        }
        return null;
    }

    /**
     * A null object still yields the default request, so callers always receive a non-null request
     * whose ak and sk they can check.
     */
    private AuthRequest parseAuthRequest(JsonObject json) {
        if (json == null) {
            return buildAuthRequest((String) null, (String) null);
        }
        return buildAuthRequest(getJsonString(json, "huaweiAT"),
                getJsonString(json, "uid"));
    }

    /**
     * Sends updateToken only when ak and sk are present and the built request carries a token or
     * uid; a missing payload is logged and ignored. Example: a payload with uid u1 and no token
     * key builds a request with uid u1 and triggers the update.
     */
    private void checkAndUpdateToken(HeaderPayload headerPayload) {
        if (headerPayload == null || headerPayload.getPayload() == null) {
            KitLog.error(TAG, "checkAndUpdateToken headerPayload is null");
            return;
        }
        AuthRequest authRequest = parseAuthRequest(headerPayload.getPayload().getJsonObject());
        if (TextUtils.isEmpty(authRequest.getAk()) || TextUtils.isEmpty(authRequest.getSk())) {
            KitLog.warn(TAG, "empty ak sk");
            return;
        }
        if (authRequest.getHwAt() != null || authRequest.getUid() != null) {
            KitLog.info(TAG, "update AT");
            sendTokenRequest(authRequest, "updateToken");
        }
    }

    /**
     * Builds the SpeechRecognizer/Recognize context. With businessType AiAssistant, that value is
     * written first and then replaced on the same key by ai_assistant_v2; languageMode 2 is added,
     * and zh_CN and near_field are set on the audio format. Other business types keep their own
     * value and the default format.
     */
    private void addSpeechContext(DialogRequestParam param) {
        if (param == null) {
            return;
        }
        JsonObject dialogContext = new JsonObject();
        HiVoiceAudioFormat audioFormat = new HiVoiceAudioFormat();
        VoiceKitSdkContext.getInstance().getRecognizeContext("removeEndPunctuation", Boolean.class)
                .ifPresent(isRemoveEndPunctuation -> addRemoveEndPunctuation(dialogContext, isRemoveEndPunctuation));
        String businessType = (String) VoiceKitSdkContext.getInstance().getRecognizeContext(
                "businessType", String.class).orElse("");
        if (!TextUtils.isEmpty(businessType)) {
            dialogContext.addProperty("businessType", businessType);
        }
        if (TextUtils.equals("AiAssistant", businessType)) {
            dialogContext.addProperty("businessType", "ai_assistant_v2");
            JsonObject recognizeOptions = new JsonObject();
            recognizeOptions.addProperty("languageMode", Integer.valueOf(2));
            dialogContext.add("recognizeOptions", recognizeOptions);
            audioFormat.setSourceLang("zh_CN");
            audioFormat.setSoundDistance("near_field");
        }
        dialogContext.addProperty("recognizeMode", "ASR_NLP");
        // The audio format is serialized and then parsed again into a JsonObject, so that it nests
        // as an object rather than as a string.
        String audioFormatJson = GsonUtils.toJson(audioFormat);
        if (!TextUtils.isEmpty(audioFormatJson)) {
            dialogContext.add("audioFormat",
                    new JsonParser().parse(audioFormatJson).getAsJsonObject());
        }
        param.addContext("SpeechRecognizer", "Recognize", dialogContext);
    }

    private static void addRemoveEndPunctuation(JsonObject dialogContext, Boolean isRemoveEndPunctuation) {
        dialogContext.addProperty("removeEndPunctuation", isRemoveEndPunctuation);
    }

    /**
     * Only the two declared types produce a notice; any other value is just logged.
     */
    private void dispatchDmTimeout(int errorType, Session session) {
        if (errorType == TYPE_ASR_WAITING) {
            recognizeListener.ifPresent(cloudListener -> notifyAsrWaiting(session, cloudListener));
        } else if (errorType == TYPE_DM_WAITING) {
            recognizeListener.ifPresent(cloudListener -> notifyDmTimeout(session, cloudListener));
        } else {
            KitLog.error(TAG, "error type " + errorType);
        }
    }

    /**
     * Starts from the default request, so ak and sk always come from the SDK context. Empty
     * arguments leave the default token and uid untouched.
     */
    private AuthRequest buildAuthRequest(String hwAt, String uid) {
        AuthRequest request = CommonDataUtil.getDefaultAuthRequest(VoiceKitSdkContext.getInstance());
        if (!TextUtils.isEmpty(hwAt)) {
            request.setHwAt(hwAt);
        }
        if (!TextUtils.isEmpty(uid)) {
            request.setUid(uid);
        }
        return request;
    }

    /**
     * Common envelope: the serialized param as requestBody, the session's routing ids and the
     * event name. requestType AiAssistant is set when the business type says so, and callers that
     * put requestType afterwards replace it.
     */
    private Bundle buildRequestBundle(DialogRequestParam param, String recognizeEvent) {
        Bundle bundle = new Bundle();
        boolean isAiAssistant = TextUtils.equals("AiAssistant",
                (CharSequence) VoiceKitSdkContext.getInstance().getRecognizeContext("businessType",
                        String.class).orElse(""));
        if (isAiAssistant) {
            bundle.putString("requestType", "AiAssistant");
        }
        bundle.putString("requestBody", GsonUtils.toJson(param));
        bundle.putString("sessionId", param.getSession().getSessionId());
        bundle.putString("interactionId",
                String.valueOf(param.getSession().getInteractionId()));
        bundle.putString("messageId",
                String.valueOf(param.getSession().getMessageId()));
        bundle.putString("dialogId", String.valueOf(param.getSession().getDialogId()));
        bundle.putString("requestEvent", recognizeEvent);
        return bundle;
    }

    /**
     * The request starts on IassistantThreadPool. On success, work moves to the module thread pool
     * to store the token and uid and, given network and privacy agreement, send updateAccessToken.
     * On failure, the fault report and the uid clearing run as separate tasks.
     */
    private void requestHmsAccessInfo() {
        KitLog.info(TAG, "requestHmsAsynchronous");
        final Context context = IAssistantConfig.getInstance().getAppContext();
        HmsListener hmsListener = new HmsListener() {
            @Override
            public void onSuccess(Optional<AuthHuaweiIdConversion> authHuaweiIdConversion) {
                ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> dispatchHmsSuccess(authHuaweiIdConversion));
            }

            private void dispatchHmsSuccess(Optional<AuthHuaweiIdConversion> authHuaweiIdConversion) {
                KitLog.info(TAG, "requestHmsAsynchronous success");
                storeHwAuthInfo(authHuaweiIdConversion);
                // An empty result has already cleared the stored token and uid through
                // storeHwAuthInfo before this return.
                if (!authHuaweiIdConversion.isPresent()) {
                    return;
                }
                AuthRequest authRequest = buildAuthRequest(authHuaweiIdConversion.get().getAccessToken(),
                        authHuaweiIdConversion.get().getUid());
                // Example: with a token received but no network, the values are stored and no
                // request is sent.
                if (NetworkUtil.isNetworkAvailable(context) && ModuleInstanceFactory
                        .State.platformState().getSessionState().isPrivacyAgreement()) {
                    KitLog.debug(TAG, "initMode is normal, report at & uid");
                    sendTokenRequest(authRequest, "updateAccessToken");
                } else {
                    KitLog.info(TAG, "network is not available or privacyAgreement is false.");
                }
            }

            @Override
            public void onFail() {
                IassistantThreadPool.getInstance().execute(() -> reportHmsFailure(context));
                ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> clearAuthCache(context));
            }
        };
        IassistantThreadPool.getInstance().execute(() -> requestAccessInfoAsync(context, hmsListener));
    }

    private static void requestAccessInfoAsync(Context context, HmsListener hmsListener) {
        HmsProxyFactory.getHmsDelegateProxy().requestAccessInfoAsynchronous(context, hmsListener);
    }

    /**
     * The fault record with -1005 and code 941002006 is reported only while the user is logged in.
     */
    private static void reportHmsFailure(Context context) {
        if (HmsProxyFactory.getHmsDelegateProxy().getLoginStatus(context)) {
            DefaultFaultReporter.getInstance().getFaultRecord()
                    .setErrorCode(-1005).setDescription("get huawei AT fail");
            DefaultFaultReporter.getInstance().reportFault(941002006);
        }
    }

    private static void clearAuthCache(Context context) {
        CommonDataUtil.saveUid(context, "");
        KitLog.info(TAG, "requestHmsAsynchronous fail");
    }

    /**
     * Every token event, generateToken, updateToken and updateAccessToken, goes through
     * initCloudRecognize with the current business timeout.
     */
    private void sendTokenRequest(AuthRequest authRequest, String recognizeEvent) {
        Bundle bundle = createRequestBundle(authRequest, recognizeEvent);
        bundle.putInt("cloudBusinessRespTimeout", businessRespTimeout);
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.initCloudRecognize(bundle);
        }
    }

    /**
     * Mirrors the result into the recognize params and the saved uid. An empty result stores nulls
     * and an empty uid, so stale credentials are not kept.
     */
    private void storeHwAuthInfo(Optional<AuthHuaweiIdConversion> authHuaweiIdConversion) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (authHuaweiIdConversion.isPresent()) {
            AuthHuaweiIdConversion conversion = authHuaweiIdConversion.get();
            KitLog.debug(TAG, "requestHmsAsynchronous got AT and uid");
            VoiceKitSdkContext.getInstance().setRecognizeParam("authHwAt",
                    conversion.getAccessToken());
            VoiceKitSdkContext.getInstance().setRecognizeParam("authUid", conversion.getUid());
            CommonDataUtil.saveUid(context, conversion.getUid());
        } else {
            KitLog.error(TAG, "requestHmsAsynchronous authHuaweiId is null");
            VoiceKitSdkContext.getInstance().setRecognizeParam("authHwAt", null);
            VoiceKitSdkContext.getInstance().setRecognizeParam("authUid", null);
            CommonDataUtil.saveUid(context, "");
        }
    }

    /**
     * These static adapters serve as the targets of recognizeListener.ifPresent lambdas.
     */
    private static void notifyAsrWaiting(Session session, RecognizeListener listener) {
        listener.onAsrWaiting(session);
    }

    private static void notifyDmTimeout(Session session, RecognizeListener listener) {
        listener.onDmWaiting(session);
    }

    private static void notifyRestartVolumeDetection(Session session, RecognizeListener listener) {
        listener.onRestartVolumeDetection(session);
    }

    private static void notifyError(int apiErrorCode, int errorCode, String errorMsg, Session session,
            RecognizeListener listener) {
        listener.onError(new ErrorInfo(apiErrorCode, errorCode, errorMsg, session));
    }

    private static void notifyInit(RecognizeListener listener) {
        listener.onInit();
    }

    private static void notifyEventResult(VoiceKitMessage iaKitMessage, RecognizeListener listener) {
        listener.onEventResult(iaKitMessage);
    }

    private static void notifyPartialResult(VoiceKitMessage iaKitMessage, RecognizeListener listener) {
        listener.onPartialResult(iaKitMessage);
    }

    private static void notifySpeechStart(Session session, RecognizeListener listener) {
        listener.onSpeechStart(session);
    }

    private static void notifySpeechEnd(Session session, RecognizeListener listener) {
        listener.onSpeechEnd(session);
    }

    private static void notifyUploadWakeupResult(int event, RecognizeListener listener) {
        listener.onUploadWakeupResult(event);
    }

    /**
     * Reports the same value 5 as notifyUploadWakeupFailed.
     */
    private static void reportInvalidWakeupParam(RecognizeListener listener) {
        listener.onUploadWakeupResult(5);
    }

    private static void notifyUploadWakeupFailed(RecognizeListener listener) {
        listener.onUploadWakeupResult(5);
    }

    // invalid input
    private static void reportInvalidInput(Session session, RecognizeListener listener) {
        // Error code 2, tied to the session that was passed in.
        listener.onError(new ErrorInfo(2, "invalid input parameter", session));
    }

    private static void reportEmptyAkSk(RecognizeListener listener) {
        listener.onError(new ErrorInfo(14, "empty ak sk"));
    }

    private static void reportAsrTimeout(Session session, RecognizeListener recognizeListener) {
        recognizeListener.onError(new ErrorInfo(17, "asr timeout", session));
    }

    /**
     * Adds a ClientContext/System context holding the SSID, which is empty when the SDK config
     * does not ask for one.
     */
    private void addWifiContext(VoiceEvent voiceEvent, String wifiSsid) {
        HeaderPayload wifiHeaderPayload = new HeaderPayload();
        wifiHeaderPayload.setHeader(new Header("ClientContext", "System"));
        Payload payload = new Payload();
        JsonObject content = new JsonObject();
        content.addProperty("wifiSsid", wifiSsid);
        payload.setJsonObject(content);
        wifiHeaderPayload.setPayload(payload);
        voiceEvent.getContexts().add(wifiHeaderPayload);
    }

    /**
     * Only the newest task is meant to upload, so the previous one is flagged. A null session
     * gives an empty session id and interaction 0, so that task compares against the cache entry
     * stored under the empty id.
     */
    private void scheduleDeviceInfoUpload(Session session) {
        if (deviceInfoUploadTask != null) {
            deviceInfoUploadTask.cancel();
        }
        InteractionIdInfo interactionIdInfo = session == null ? InteractionIdInfo.build("", (short) 0)
                : InteractionIdInfo.build(session.getSessionId(), session.getInteractionId());
        deviceInfoUploadTask = new DeviceInfoUploadTask(interactionIdInfo);
        IassistantThreadPool.getInstance().execute(deviceInfoUploadTask);
    }

    /**
     * Example: audioEncoding opus passes false to startSolleDor, while pcm or a missing extra
     * passes true.
     */
    private void sendAudioData(Intent param, Bundle bundle) {
        if (hiVoiceRecognizer != null) {
            KitLog.debug(TAG, "hiVoiceRecognizer != null");
            if (param.hasExtra("audioEncoding")) {
                String audioEncoding = SecureIntentUtil.getSecureIntentString(param,
                        "audioEncoding");
                KitLog.info(TAG, "audioEncoding is " + audioEncoding);
                hiVoiceRecognizer.startSolleDor(bundle,
                        !TextUtils.equals(audioEncoding, "opus"));
            } else {
                KitLog.info(TAG, "audioEncoding is no hasExtra ");
                hiVoiceRecognizer.startSolleDor(bundle, true);
            }
        }
    }

    /**
     * startRecognize passes true, so the client param increments the session id.
     */
    private Bundle buildSpeechRecognizeBundle(Session session, boolean isIncrementSessionId) {
        DialogRequestParam param = buildClientContextParam(session, isIncrementSessionId);
        addSpeechContext(param);
        return buildRequestBundle(param, "speechRecognize");
    }

    /**
     * Both flags compare the same dataType value, so at most one of them is true.
     */
    private String getMessageName(boolean isCommandScene, boolean isScenarioScene) {
        if (isCommandScene) {
            return "commandHandle";
        } else if (isScenarioScene) {
            return "scenarioRecognize";
        } else {
            return "startRecognize";
        }
    }

    /**
     * Sends the raw device JSON, not the timestamped list, as a DeviceInfoUpload/FullScene event
     * with empty token and uid fields. Empty input sends nothing, and invalid JSON still sends the
     * event but without nearDevices.
     */
    private void uploadDeviceInfo(String deviceList, String wifiSsid) {
        KitLog.debug(TAG, "handleDevicesCloudRecognize");
        if (TextUtils.isEmpty(deviceList)) {
            return;
        }

        JsonObject json = new JsonObject();
        json.addProperty("huaweiAT", "");
        json.addProperty("uid", "");
        if (GsonUtils.isJsonValid(deviceList)) {
            JsonElement deviceInfos = new JsonParser().parse(deviceList).getAsJsonObject()
                    .get("deviceList");
            json.add("nearDevices", deviceInfos);
        }
        Header header = new Header("DeviceInfoUpload", "FullScene");
        Payload payload = new Payload();
        payload.setJsonObject(json);

        HeaderPayload deviceInfoPayload = new HeaderPayload();
        deviceInfoPayload.setHeader(header);
        deviceInfoPayload.setPayload(payload);

        VoiceEvent voiceEvent = new VoiceEvent();
        voiceEvent.getEvents().add(deviceInfoPayload);
        addWifiContext(voiceEvent, wifiSsid);
        updateVoiceEvent(null, GsonUtils.toJson(voiceEvent));
    }

    /**
     * An invalid session yields an empty Bundle, which the caller still sends. Otherwise the
     * stored full-duplex context, or client_context as the fallback, is routed to AS with message
     * startRecognizeByFullDuplex plus the speech context.
     */
    private Bundle buildFullDuplexRecognizeBundle(Session session) {
        if (session == null || TextUtils.isEmpty(session.getAudioStreamId())) {
            KitLog.error(TAG, "getFullDuplexRecognizeBundle, session invalid");
            return new Bundle();
        }
        DialogRequestParam param = GsonUtils.toBean(
                FullDuplex.stateManager().getContextByAudioStreamId(session.getAudioStreamId()),
                DialogRequestParam.class);
        if (param == null) {
            param = buildClientContextParam(session, true);
        }
        param.getSession().setMessageName("startRecognizeByFullDuplex")
                .setReceiver("AS");
        addSpeechContext(param);
        return buildRequestBundle(param, "speechRecognize");
    }

    /**
     * Uses app_context rather than client_context and passes false for the increment. Visible info
     * is looked up by the session id and interaction id joined as text; for example, s1 and 3 give
     * s13.
     */
    private Bundle buildFullDuplexAudioBundle(Session session, boolean isIncrementSessionId) {
        DialogRequestParam param = buildAppContextParam(session, false);
        addSpeechContext(param);
        addVisibleInfo(param, VisibleInfoCacheManager.getInstance().getAppVisibles(
                session.getSessionId() + session.getInteractionId()));
        return buildRequestBundle(param, "speechRecognize");
    }

    /**
     * Defaults to receiver ASR and message startRecognize, which callers may change afterwards. A
     * client_context that fails to parse contributes no contexts or events.
     */
    private DialogRequestParam buildClientContextParam(Session session, boolean isIncrementSessionId) {
        KitLog.info(TAG, "geCurrentContext");
        DialogRequestParam appParam = new DialogRequestParam(session, isIncrementSessionId);
        appParam.getSession().setMessageName("startRecognize").setReceiver("ASR");
        String clientContext = (String) VoiceKitSdkContext.getInstance().get("client_context",
                String.class).orElse("");
        if (!TextUtils.isEmpty(clientContext)) {
            RecognizeContext recognizeContext = GsonUtils.toBean(clientContext, RecognizeContext.class);
            if (recognizeContext != null) {
                appParam.addContexts(recognizeContext.getContexts());
                appParam.addEvents(recognizeContext.getEvents());
            }
        }
        return appParam;
    }

    private DialogRequestParam buildAppContextParam(Session session, boolean isIncrementSessionId) {
        DialogRequestParam appParam = new DialogRequestParam(session, isIncrementSessionId);
        appParam.getSession().setMessageName("startRecognize")
                .setReceiver("ASR");
        String appContext = (String) VoiceKitSdkContext.getInstance()
                .get("app_context", String.class).orElse("");
        if (!TextUtils.isEmpty(appContext)) {
            RecognizeContext recognizeContext = GsonUtils.toBean(appContext, RecognizeContext.class);
            if (recognizeContext != null) {
                appParam.addContexts(recognizeContext.getContexts());
                appParam.addEvents(recognizeContext.getEvents());
            }
        }
        return appParam;
    }

    /**
     * Visible info that is malformed or not a JSON object is logged and skipped, so the audio
     * event is still sent.
     */
    private void addVisibleInfo(DialogRequestParam param, String visibleInfo) {
        if (param == null || visibleInfo == null) {
            return;
        }
        try {
            param.addContext("UserWindow",
                    "VisibleInfo",
                    new JsonParser().parse(visibleInfo).getAsJsonObject());
        } catch (JsonSyntaxException | IllegalStateException e) {
            KitLog.error(TAG, "JsonSyntaxException");
        }
    }

    /**
     * Internal class to execute the device info upload.
     *
     */
    private class DeviceInfoUploadTask implements Runnable {
        /**
         * Session of the turn that scheduled this task; it selects the cache entry to compare
         * against.
         */
        private final InteractionIdInfo interactionIdInfo;
        /**
         * volatile because cancel runs on the scheduling thread while run reads the flag on a pool
         * thread.
         */
        private volatile boolean canceled = false;

        public void cancel() {
            this.canceled = true;
        }

        /**
         * Fetches the nearby-device list, fills in missing parts, checks cancellation once, and
         * uploads only when the list differs from the cached reply. The cancel check comes after
         * the fetch, so a task flagged after that point still completes its upload.
         */
        @Override
        public void run() {
            if (!fullSceneSupported) {
                KitLog.info(TAG, "Not support full scene.");
                return;
            }
            String resultData = ModuleInstanceFactory.Ability.disService().getDisDevicesList();
            KitLog.debug(TAG, "resultData:{}", resultData);
            DisDeviceList currentDeviceList = GsonUtils.toBean(resultData, DisDeviceList.class);
            if (currentDeviceList == null) {
                KitLog.debug(TAG, "currentDeviceList null");
                currentDeviceList = new DisDeviceList();
            }
            if (currentDeviceList.getDeviceList() == null) {
                KitLog.debug(TAG, "getDeviceList null");
                currentDeviceList.setDeviceList(new ArrayList<>());
            }
            // This timestamp is compared with the cache's, so a refresh is forced once the cache
            // is more than two minutes old.
            currentDeviceList.setTimeMillis(System.currentTimeMillis());
            String wifiSsid = "";
            // The SSID is recorded only when the SDK config needs it; otherwise an empty SSID is
            // uploaded.
            if (IAssistantConfig.getInstance().sdkConfig().isNeedSsid()) {
                wifiSsid = NetworkUtil.getWifiSsid();
                currentDeviceList.setWifiSsid(wifiSsid);
            }

            if (canceled) {
                KitLog.info(TAG, "DeviceInfoUploadRunnable is canceled.");
                return;
            }

            if (this.isDeviceListChanged(currentDeviceList)) {
                uploadDeviceInfo(resultData, wifiSsid);
            }
        }

        private DeviceInfoUploadTask(InteractionIdInfo interactionIdInfo) {
            this.interactionIdInfo = interactionIdInfo;
        }

        /**
         * Counts as changed when there is no cache for the session, the cache is more than 120000
         * ms old, the SSID differs, or the devices differ. Example: a cache stamped at 1000 and a
         * current time of 121001 differ by 120001, which is over 120000, so the task uploads. A
         * gap of exactly 120000 goes on to the SSID and list checks.
         */
        private boolean isDeviceListChanged(DisDeviceList currentDeviceList) {
            if (currentDeviceList == null || currentDeviceList.getDeviceList() == null) {
                KitLog.error(TAG, "currentDeviceList or getDeviceList is null");
                return false;
            }
            String sessionId = "";
            // A missing session id uses the empty key, matching the fallback in cacheNearDevices.
            if (this.interactionIdInfo == null || this.interactionIdInfo.getSessionId() == null) {
                KitLog.info(TAG, "get cache sessionId empty");
            } else {
                sessionId = this.interactionIdInfo.getSessionId();
            }

            final DisDeviceList cacheDeviceList = deviceListCache.get(sessionId);
            if (cacheDeviceList == null) {
                // 说明首次上报
                KitLog.debug(TAG, "no cache DisDeviceList");
                return true;
            }
            final long diffMax = 120000L;
            if (currentDeviceList.getTimeMillis() - cacheDeviceList.getTimeMillis() > diffMax) {
                KitLog.debug(TAG, "over max interval");
                return true;
            }
            if (!TextUtils.equals(currentDeviceList.getWifiSsid(), cacheDeviceList.getWifiSsid())) {
                KitLog.debug(TAG, "WifiSsid changed");
                return true;
            }

            // compare DeviceList
            if (cacheDeviceList.getDeviceList() == null) {
                // A cached reply without a list is treated as empty, so any current device then
                // counts as a change.
                KitLog.warn(TAG, "cacheDeviceList.getDeviceList is null");
                cacheDeviceList.setDeviceList(new ArrayList<>());
            }
            return isDeviceListDifferent(cacheDeviceList, currentDeviceList);
        }

        /**
         * Compares size first, then membership through isSameDeviceInfo, ignoring order;
         * duplicates are not counted. Cache [A,A] against current [A,B] has equal sizes but B is
         * missing, so it counts as changed. Cache [A,B] against current [A,A] finds A both times,
         * so it counts as unchanged.
         */
        private boolean isDeviceListDifferent(DisDeviceList cacheDeviceList, DisDeviceList currentDeviceList) {
            if (cacheDeviceList.getDeviceList().size() != currentDeviceList.getDeviceList().size()) {
                return true;
            }
            for (DisDeviceList.DeviceInfo deviceInfo : currentDeviceList.getDeviceList()) {
                if (!containsDevice(cacheDeviceList, deviceInfo)) {
                    // 表示缓存设备列表中不包含此设备
                    return true;
                }
            }
            KitLog.debug(TAG, "DeviceList not changed");
            return false;
        }

        /**
         * Null cache entries are skipped; the search is linear over the cached list.
         */
        private boolean containsDevice(DisDeviceList cacheDeviceList, DisDeviceList.DeviceInfo deviceInfo) {
            for (DisDeviceList.DeviceInfo cacheDeviceInfo : cacheDeviceList.getDeviceList()) {
                if (cacheDeviceInfo == null) {
                    continue;
                }
                if (cacheDeviceInfo.isSameDeviceInfo(deviceInfo)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only the device names hd, pad and phone qualify, and a null name becomes empty and fails.
     */
    private boolean isSupportedDevice() {
        String deviceName = (String) Optional.ofNullable(DeviceUtil.getDeviceName()).orElse("");
        KitLog.info(TAG, "current device is " + deviceName);
        switch (deviceName) {
            case "hd":
            case "pad":
            case "phone":
                return true;
            default:
                return false;
        }
    }

    /**
     * Acts only when the operation extra equals DeleteUserExperienceVoice; other operations are
     * ignored. The optional store uuid is attached to the session only when it is non-empty.
     */
    private void deleteUserExperienceVoice(Intent param) {
        if (TextUtils.equals("DeleteUserExperienceVoice",
                SecureIntentUtil.getSecureIntentString(param, "Constants.UserData.Operation"))) {
            KitLog.info(TAG, "DeleteUserExperienceVoice");
            DialogRequestParam deleteUserVoice = new DialogRequestParam(null);
            deleteUserVoice.getSession().setReceiver("APA").setMessageName("DeleteUserExperienceVoice");
            if (param.hasExtra("Constants.UserData.HuaShanVoiceStoreUuid")) {
                String uuid = SecureIntentUtil.getSecureIntentString(param,
                        "Constants.UserData.HuaShanVoiceStoreUuid");
                if (!TextUtils.isEmpty(uuid)) {
                    deleteUserVoice.getSession().setImproveUuid(uuid);
                }
            }
            Bundle deleteVoiceBundle = buildRequestBundle(deleteUserVoice,
                    "DeleteUserExperienceVoice");
            if (hiVoiceRecognizer != null) {
                hiVoiceRecognizer.updateEvent(deleteVoiceBundle);
            }
        }
    }

    /**
     * Generic revoke, routed to APA without any token or uid.
     */
    private void cancelPrivacyAgreement() {
        KitLog.info(TAG, "doCancelPrivacyAgreement");
        DialogRequestParam param = new DialogRequestParam(null);
        param.getSession().setReceiver("APA").setMessageName("CancelPrivacyAgreement");
        Bundle bundle = buildRequestBundle(param, "CancelPrivacyAgreement");
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.updateEvent(bundle);
        }
    }

    /**
     * The token and uid travel both in the session and as bundle fields, routed to AS-DMQ with the
     * app package as sender. The event payload is an empty object.
     */
    private void cancelPrivacyAgreementByDevUid(Intent param) {
        KitLog.info(TAG, "doCancelPrivacyAgreementByDevUid");

        String huaweiAT = SecureIntentUtil.getSecureIntentString(param, "huaweiAT");
        String uid = SecureIntentUtil.getSecureIntentString(param, "uid");
        DialogRequestParam cancelPrivacyAgreementRequest = new DialogRequestParam(null);
        cancelPrivacyAgreementRequest.getSession().setHuaweiAT(huaweiAT).setHwUid(uid)
                .setReceiver("AS-DMQ")
                .setMessageName("cancelPrivacyAgreementByDevUid");
        JsonObject payload = new JsonObject();
        cancelPrivacyAgreementRequest.addEvent("System",
                "CancelPrivacyAgreementByDevUid", payload);
        Bundle bundle = buildRequestBundle(cancelPrivacyAgreementRequest,
                "cancelPrivacyAgreementByDevUid");
        bundle.putString("messageName",
                "cancelPrivacyAgreementByDevUid");
        bundle.putString("receiver", "AS-DMQ");
        bundle.putString("sender",
                IAssistantConfig.getInstance().getAppContext().getPackageName());
        bundle.putString("huaweiAT", huaweiAT);
        bundle.putString("hwUid", uid);
        if (hiVoiceRecognizer != null) {
            hiVoiceRecognizer.updateEvent(bundle);
        }
    }

    /**
     * Does nothing unless the flag is true. content_value is parsed into a JsonObject to form the
     * request content, and the routing fields repeat the session's.
     */
    private void handleUpdatePersonalData(Intent param) {
        if (SecureIntentUtil.getSecureIntentBoolean(param, "update_personal_datamanager", false)) {
            KitLog.info(TAG, "handleUpdatePersonalDataManager");
            DialogRequestParam request = new DialogRequestParam(null);
            request.getSession().setReceiver("DataManager")
                    .setMessageName("personalDataManager");
            if (param.hasExtra("content_value")) {
                String content = SecureIntentUtil.getSecureIntentString(param, "content_value");
                request.setContent(GsonUtils.toBean(content, JsonObject.class));
            }
            Bundle personalDataBundle = buildRequestBundle(request, "personalDataManager");
            personalDataBundle.putString("messageName",
                    "personalDataManager");
            personalDataBundle.putString("receiver",
                    "DataManager");
            personalDataBundle.putString("sender",
                    IAssistantConfig.getInstance().getAppContext().getPackageName());
            if (hiVoiceRecognizer != null) {
                hiVoiceRecognizer.updateEvent(personalDataBundle);
            }
        }
    }

    /**
     * Internal class to receive the callback message from the cloud
     *
     */
    private class CloudRecognizeListenerImpl implements HiVoiceRecognizerListener {
        /**
         * Most callbacks are reposted to the recognize callback thread, so listener notices and
         * countdown cancellation run there in arrival order. onDmTimeout, onUploadWakeupResult,
         * onAtUpdate and onSwitchResult run on the calling thread.
         */
        @Override
        public void onPartialResult(CloudResponse response) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handlePartialResult(response));
        }

        @Override
        public void onResult(CloudResponse response) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleDmResult(response));
        }

        /**
         * errorType 1 gives a DM waiting notice and 2 gives error 100; any other value is only
         * logged.
         */
        @Override
        public void onDmTimeout(int errorType, Session session) {
            if (errorType == TYPE_DM_WAITING) {
                dispatchDmTimeout(TYPE_DM_WAITING, session);
            } else if (errorType == 2) {
                recognizeListener.ifPresent(
                        cloudListener -> notifyDmTimeoutError(session, cloudListener));
            } else {
                KitLog.warn(TAG, "error type: " + errorType);
            }
        }

        @Override
        public void onInit() {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(this::handleInit);
        }

        @Override
        public void onRecordStart() {
            KitLog.info(TAG, "onRecordStart");
        }

        @Override
        public void onRecordEnd() {
            KitLog.info(TAG, "onRecordEnd");
        }

        @Override
        public void onRecognizeStart() {
            KitLog.info(TAG, "onRecognizeStart");
        }

        @Override
        public void onEnd() {
            KitLog.info(TAG, "onEnd");
        }

        @Override
        public void onError(int errorCode, String detailMsg, Session session) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleError(session, errorCode, detailMsg));
        }

        @Override
        public void onUploadWakeupResult(int result) {
            recognizeListener.ifPresent(cloudListener -> notifyUploadWakeupResult(result, cloudListener));
        }

        /**
         * A null response carries only a status value and is just logged.
         */
        @Override
        public void onUserEventUpdateResult(int result, CloudResponse response) {
            if (response == null) {
                KitLog.info(TAG, "onUserEventUpdateResult value=" + result);
                return;
            }
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleUserEventUpdate(response));
        }

        @Override
        public void onSpeechStart(Session session) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleSpeechStart(session));
        }

        @Override
        public void onSpeechEnd(Session session) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleSpeechEnd(session));
        }

        /**
         * Fires onInit if the engine is not ready yet, which lets initialization finish through
         * this path as well. It then pushes the stored token, uid and client ids to the cloud as
         * an updateEvent.
         */
        @Override
        public void onAtUpdate() {
            KitLog.info(TAG, "onAtUpdate");
            if (!initEngineFinished) {
                onInit();
            }
            DialogRequestParam userEventUpdateParam = new DialogRequestParam(null);
            addAuthContext(userEventUpdateParam);
            addClientContext(userEventUpdateParam);
            if (hiVoiceRecognizer != null) {
                hiVoiceRecognizer.updateEvent(buildRequestBundle(userEventUpdateParam,
                        "updateEvent"));
            }
        }

        /**
         * A missing token or uid is sent as an empty string, and the event is added even when both
         * are empty.
         */
        private void addAuthContext(DialogRequestParam userEventUpdateParam) {
            String hwAt = (String) VoiceKitSdkContext.getInstance().get(
                            "authHwAt", String.class).orElse("");
            String hwUid = (String) VoiceKitSdkContext.getInstance().get("authUid",
                            String.class).orElse("");
            JsonObject authContext = new JsonObject();
            authContext.addProperty("huaweiAT", hwAt);
            authContext.addProperty("uid", hwUid);
            Header header = new Header("HuaweiAT", "System");
            Payload payload = new Payload();
            payload.setJsonObject(authContext);
            HeaderPayload authHeaderPayload = new HeaderPayload();
            authHeaderPayload.setHeader(header);
            authHeaderPayload.setPayload(payload);
            userEventUpdateParam.getEvents().add(authHeaderPayload);
        }

        /**
         * A reply that arrives after the switch timeout is dropped entirely. Otherwise code 0
         * applies the requested status, and the code, whatever it is, is passed on to the stored
         * listener.
         */
        @Override
        public void onSwitchResult(int code) {
            KitLog.info(TAG, "onSwitchResult code = " + code);
            if (RealMachineStatusManager.getInstance().isSwitchTimeout()) {
                KitLog.warn(TAG, "onSwitchResult, but is already timeout");
                return;
            }
            if (code == 0) {
                RealMachineStatusManager.getInstance().setRealMachineStatus(realMachineSwitch);
            }
            if (realMachineTestListener != null) {
                realMachineTestListener.onSwitchResult(code);
            }
        }

        /**
         * Skipped when both homeId and versionType are empty; otherwise only the non-empty ones
         * are included.
         */
        private void addClientContext(DialogRequestParam userEventUpdateParam) {
            String homeId = (String) VoiceKitSdkContext.getInstance().get("homeId",
                    String.class).orElse("");
            String versionType = (String) VoiceKitSdkContext.getInstance().get("versionType",
                    String.class).orElse("");
            if (TextUtils.isEmpty(homeId) && TextUtils.isEmpty(versionType)) {
                return;
            }
            Header header = new Header("ClientContext", "System");
            Payload payload = new Payload();
            JsonObject content = new JsonObject();
            if (!TextUtils.isEmpty(homeId)) {
                content.addProperty("homeId", homeId);
            }
            if (!TextUtils.isEmpty(versionType)) {
                content.addProperty("versionType", versionType);
            }
            payload.setJsonObject(content);
            HeaderPayload homeIdHeaderPayload = new HeaderPayload();
            homeIdHeaderPayload.setHeader(header);
            homeIdHeaderPayload.setPayload(payload);
            userEventUpdateParam.getContexts().add(homeIdHeaderPayload);
        }

        private static void notifyDmTimeoutError(Session session, RecognizeListener listener) {
            listener.onError(new ErrorInfo(100, "dm timeout", session));
        }

        /**
         * Forwards the message as an event result, then caches any near-device list it carries for
         * the upload task to compare against.
         */
        private void handleUserEventUpdate(CloudResponse response) {
            KitLog.debug(TAG, "onUserEventUpdateResult");
            String resultJson = response.getResultJson();
            VoiceKitMessage iaKitMessage = GsonUtils.toBean(resultJson, VoiceKitMessage.class);
            if (iaKitMessage == null) {
                KitLog.info(TAG, "voiceKitMessage is null");
                return;
            }
            iaKitMessage.setResultSourceType(getAbilityType());
            iaKitMessage.setEventType(response.getEventType());
            iaKitMessage.setNetProtocol(response.getNetProtocol());
            KitLog.info(TAG, String.format(Locale.ROOT, "onDmResult event %s", iaKitMessage.getSecureDmResult()));
            recognizeListener.ifPresent(cloudListener -> notifyEventResult(iaKitMessage, cloudListener));
            cacheNearDevices(iaKitMessage);
        }

        private void handleSpeechEnd(Session session) {
            KitLog.debug(TAG, "onSpeechEnd");
            recognizeListener.ifPresent(cloudListener -> notifySpeechEnd(session, cloudListener));
        }

        private void handleSpeechStart(Session session) {
            KitLog.debug(TAG, "onSpeechStart");
            recognizeListener.ifPresent(cloudListener -> notifySpeechStart(session, cloudListener));
        }

        private void handleInit() {
            KitLog.debug(TAG, "CloudRecognizeListenerImpl onInit");
            initEngineFinished = true;
            recognizeListener.ifPresent(CloudAbilityProxy::notifyInit);
        }

        /**
         * A final result stops the countdown: only this session's for a full-duplex message, all
         * of them otherwise. The message is stamped with its event type, source type and protocol
         * before dispatch.
         */
        private void handleDmResult(CloudResponse response) {
            String resultJson = response.getResultJson();
            VoiceKitMessage iaKitMessage = GsonUtils.toBean(resultJson, VoiceKitMessage.class);
            if (iaKitMessage == null) {
                KitLog.warn(TAG, "iaKitMessage is null");
                return;
            }
            KitLog.info(TAG, String.format(Locale.ROOT, "onDmSecureResult %s ", iaKitMessage.getSecureDmResult()));
            KitLog.debug(TAG, "onDmResult {}", resultJson);
            if (iaKitMessage.getSession() != null && iaKitMessage.getSession().isFullDuplexMode()) {
                cancelSessionTimeoutCheck(iaKitMessage.getSession());
            } else {
                cancelAsrTimeoutCheck();
            }
            iaKitMessage.setEventType(response.getEventType());
            iaKitMessage.setResultSourceType(getAbilityType());
            iaKitMessage.setNetProtocol(response.getNetProtocol());
            recognizeListener.ifPresent(cloudListener -> dispatchResult(iaKitMessage, cloudListener));
        }

        /**
         * Error code 105 inside a result is turned into an error callback instead of onResult.
         * Otherwise the global dialog id follows the result's session, and a missing session or a
         * dialog id of -1 leaves it unchanged.
         */
        private void dispatchResult(VoiceKitMessage iaKitMessage, RecognizeListener listener) {
            if (iaKitMessage.getErrorCode() == 105) {
                dispatchError(iaKitMessage.getErrorCode(), iaKitMessage.getErrorMsg(), iaKitMessage.getSession());
            } else {
                long dialogId;
                if (iaKitMessage.getSession() != null) {
                    dialogId = iaKitMessage.getSession().getDialogId();
                } else {
                    dialogId = -1;
                }
                if (dialogId != -1) {
                    BusinessFlowId.getInstance().updateDialogId(dialogId);
                }
                OperationReportUtils.getInstance().getBusinessFlowRecognizeRecord().setOda("0");
                listener.onResult(iaKitMessage);
            }
        }

        /**
         * While the check is active, each partial result restarts the countdown, so the wait runs
         * from the latest partial. Example: partials every 1000 ms keep restarting a 4000 ms wait
         * before it ends.
         */
        private void handlePartialResult(CloudResponse response) {
            KitLog.debug(TAG, "onPartialResult");
            VoiceKitMessage iaKitMessage = GsonUtils.toBean(response.getResultJson(), VoiceKitMessage.class);
            if (iaKitMessage == null) {
                KitLog.warn(TAG, "iaKitMessage is null");
                return;
            }
            KitLog.debug(TAG, "isNeedCheckAsr {}", asrTimeoutCheck.isActive());
            if (asrTimeoutCheck.isActive()) {
                restartAsrTimeoutCheck(iaKitMessage.getSession());
            }
            recognizeListener.ifPresent(cloudListener -> notifyPartialResult(iaKitMessage, cloudListener));
        }

        /**
         * With no listener it returns before cancelling any countdown. A null or non-full-duplex
         * session cancels every countdown; a full-duplex session cancels only its own.
         */
        private void handleError(Session session, int errorCode, String detailMsg) {
            if (!recognizeListener.isPresent()) {
                KitLog.warn(TAG, "onError recognizeListener null");
                return;
            }
            if (session == null || !session.isFullDuplexMode()) {
                cancelAsrTimeoutCheck();
            } else {
                cancelSessionTimeoutCheck(session);
            }
            dispatchError(errorCode, detailMsg, session);
        }

        /**
         * ErrorInfo keeps the raw code next to the mapped API code.
         */
        private void dispatchError(int errorCode, String detailMsg, Session session) {
            KitLog.info(TAG, "error code: " + errorCode);
            int apiErrorCode = ErrorCodeMapper.mapErrorCode(errorCode);
            recognizeListener.ifPresent(
                    cloudListener -> notifyError(apiErrorCode, errorCode, detailMsg, session, cloudListener));
        }

        /**
         * Finds the DeviceInfoUpload/FullScene event in the reply and parses its payload, then
         * stamps the time and SSID, moves nearDevices into deviceList, and stores the result under
         * the reply's session id, replacing any earlier entry. If any step of the chain yields
         * nothing, the cache is left untouched.
         */
        private void cacheNearDevices(VoiceKitMessage iaKitMessage) {
            if (iaKitMessage == null || iaKitMessage.getEvents() == null) {
                return;
            }

            DisDeviceList nearDevices = Optional.of(iaKitMessage)
                .map(VoiceKitMessage::getEvents)
                .map(CloudRecognizeListenerImpl::parseDeviceInfoPayload)
                .map(HeaderPayload::getPayload)
                .map(Payload::getJsonObject)
                .map(CloudRecognizeListenerImpl::parseDisDeviceList)
                .orElse(null);
            if (nearDevices != null) {
                nearDevices.setTimeMillis(System.currentTimeMillis());
                if (IAssistantConfig.getInstance().sdkConfig().isNeedSsid()) {
                    nearDevices.setWifiSsid(NetworkUtil.getWifiSsid());
                }
                // The cloud reply names the devices nearDevices, while the comparison code reads
                // deviceList.
                nearDevices.setDeviceList(nearDevices.getNearDevices());
                if (nearDevices.getDeviceList() == null) {
                    nearDevices.setDeviceList(new ArrayList<>());
                }
                KitLog.debug(TAG, "nearDevices:" + GsonUtils.toJson(nearDevices));
                String sessionId = "";
                if (iaKitMessage.getSession() != null && iaKitMessage.getSession().getSessionId() != null) {
                    sessionId = iaKitMessage.getSession().getSessionId();
                } else {
                    KitLog.info(TAG, "put cache sessionId empty");
                }
                deviceListCache.put(sessionId, nearDevices);
            }
        }

        private static HeaderPayload parseDeviceInfoPayload(List<HeaderPayload> events) {
            return BaseUtils.parseHeaderPayload(events, "DeviceInfoUpload", "FullScene");
        }

        private static DisDeviceList parseDisDeviceList(JsonObject payload) {
            return GsonUtils.toBean(payload, DisDeviceList.class);
        }
    }
}

/*
 * Connects platform bus messages with the SDK listeners held in a KitSdkWrapper, in both
 * directions. processMessage logs each incoming message and drops it if isNeedInterrupt finds the
 * interaction interrupted or the flow in the wrong state. It then offers the message by type code
 * to the no-argument commands table, and falls back to the consumers table, whose handlers take
 * the whole message. TTS messages carry a Bundle whose clientId picks the listener and whose
 * callbackMethod picks a handler in biConsumers. Message 108002 creates mKitSdk around a
 * NorthCallBackAdapter, which turns SDK calls back into bus messages. initInHandler must build the
 * tables before any message arrives, and most handlers assume mKitSdk already exists.
 */
package com.huawei.hiassistant.platform.framework.northinterface;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.ui.DisplayAsrPayload;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.messagebus.SwitchBiConsumer;
import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.northinterface.Constants;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdk;
import com.huawei.hiassistant.platform.base.northinterface.tts.BaseTtsListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.commander.bootstrap.PlatformBootstrap;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;
import com.huawei.hiassistant.platform.framework.service.handle.ActiveServiceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives platform messages from the bus and calls back to the north interface listeners,
 * and forwards north interface commands to the platform modules.
 */
public class NorthInterface extends HandlerThreadModule {
    private static final String TAG = "NorthInterface";

    /**
     * Message types dropped while the interaction has interrupt info. By the registrations below,
     * this list covers the speech start/end, record start/end, cancel and intermediate-result
     * handlers, plus 208002, which goes to the UI callback.
     */
    private static final List<Integer> INTERRUPT_NORTH_MESSAGES = Arrays.asList(208002, 302101, 102005,
            102006, 101008, 101009, 101012);

    /**
     * No-argument handlers keyed by the message type as a decimal string; they are consulted
     * before consumers.
     */
    private SwitchCommand commands;

    /**
     * Handlers that receive the whole message; reached only when commands does not report the type
     * as handled.
     */
    private SwitchConsumer<AssistantMessage<?>> consumers;

    /**
     * TTS handlers keyed by the bundle's callbackMethod string; each gets the bundle and the
     * listener resolved for its clientId.
     */
    private SwitchBiConsumer<Bundle, BaseTtsListener> biConsumers;

    /**
     * Stays null until processCommandSdkInitComplete runs; callBackToUi is the only handler that
     * checks for this itself.
     */
    private KitSdkWrapper mKitSdk;

    private NorthInterface() {
        // TAG names the HandlerThreadModule this module runs on.
        super(TAG);
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        int type = msg.getType();
        // These five types are not logged at info level; every other type is logged under its
        // MessageSparse name.
        if (type != 302101 && type != 205005 && type != 301102 && type != 107009 && type != 107010) {
            KitLog.info(TAG, "handMsg:name->" + MessageSparse.getName(type));
        }

        if (isNeedInterrupt(msg)) {
            return;
        }

        // Type codes are matched as decimal strings, so 302101 is looked up as "302101" in both
        // tables.
        if (commands.process(String.valueOf(type))) {
            return;
        }

        consumers.process(String.valueOf(type), msg);
    }

    @Override
    public void initInHandler() {
        // initProcessMsg must come first, because it creates both tables that the visible and ASR
        // registrations add to.
        initProcessMsg();
        initProcessTtsMsg();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Returns true when the message must be dropped. forceChangeState is true only if every step
     * succeeds: the body is a VoiceKitMessage with a UiDisplay/sysFlowState payload, that payload
     * is a UiPayload, and its intent has isForceChangeState set. Any missing step yields false.
     * Example: type 102005 arrives while interrupt info exists, the config has
     * isDisplayAsrInInterrupt false and there is no force flag, so the message is skipped.
     */
    private boolean isNeedInterrupt(AssistantMessage<?> msg) {
        InterruptInfo interruptInfo = FrameworkBus.flowState().getInterruptInfo(InteractionIdInfo.build(msg));
        boolean forceChangeState = msg.getBody(VoiceKitMessage.class)
                .map(voiceKitMessage -> voiceKitMessage.getVoicePayload("UiDisplay", "sysFlowState"))
                .map(HeaderPayload::getPayload)
                .filter(p -> p instanceof UiPayload)
                .map(p -> (UiPayload) p)
                .map(UiPayload::getIntent)
                .map(i -> SecureIntentUtil.getSecureIntentBoolean(i, "isForceChangeState", false))
                .orElse(false);

        if (interruptInfo != null &&
                INTERRUPT_NORTH_MESSAGES.contains(msg.getType()) &&
                !IAssistantConfig.getInstance().sdkConfig().isDisplayAsrInInterrupt() && !forceChangeState
        ) {
            KitLog.debug(TAG, "skip msg because of interrupt interaction");
            return true;
        }
        //仅中间结果需要判断当前业务流程状态
        if (msg.getType() == 302101) {
            // Runs even after the interrupt check passes. A 302101 message survives only in
            // DATA_PROCESS, DATA_ACQUISITION or INTENTION_UNDERSTAND, so in READYING, for example,
            // it is dropped.
            BusinessFlowState businessFlowState = FrameworkBus.flowState().getCurrentState(InteractionIdInfo.build(msg));
            if (businessFlowState != BusinessFlowState.DATA_PROCESS &&
                    businessFlowState != BusinessFlowState.DATA_ACQUISITION &&
                    businessFlowState != BusinessFlowState.INTENTION_UNDERSTAND) {
                KitLog.info(TAG, "skip intermediate result businessFlowState=" + businessFlowState);
                return true;
            }
        }

        return false;
    }

    private void initProcessMsg() {
        // Both tables are rebuilt from scratch here. A type registered in both would only ever
        // reach its commands handler.
        commands = new SwitchCommand();
        commands.addCommand(108002, this::processCommandSdkInitComplete);
        commands.addCommand(108003, this::processCommandRecognizeInitSuccess);

        commands.addCommand(108034, this::processCommandRecognizeReleaseSuccess);

        commands.addCommand(102005, this::processCommandSpeechStart);

        commands.addCommand(102006, this::processCommandSpeechEnd);

        commands.addCommand(108010, this::processCommandStartRecord);

        commands.addCommand(108027, this::processCommandStartLorveDorRecord);

        commands.addCommand(108028, this::processCommandStopLorveDorRecord);

        commands.addCommand(108011, this::processCommandStopRecord);

        commands.addCommand(101008, this::processCommandOnRecordStart);

        commands.addCommand(101009, this::processCommandOnRecordEnd);

        commands.addCommand(101012, this::processCommandNorthInterfaceCanceled);

        commands.addCommand(208003, this::processCommandBusinessFinished);

        consumers = new SwitchConsumer<>();
        // Messages passed back to the UI
        consumers.addCommand(208005, this::processCommandCallBackToUi);
        consumers.addCommand(208002, this::processCommandCallBackToUi);
        consumers.addCommand(205005, this::processCommandCallBackToUi);
        consumers.addCommand(202001, this::processCommandCallBackToUi);
        consumers.addCommand(208007, this::processCommandCallBackToUi);
        consumers.addCommand(208011, this::processCommandCallBackToUi);
        consumers.addCommand(107010, this::processCommandCallBackToUi);
        // The intermediate result first goes to the recognize listener, then also to the UI
        // listener.
        consumers.addCommand(302101, this::processCommandIntermediateResult);
        // Both 107009 and 107020 take the TTS bundle path through biConsumers.
        consumers.addCommand(107009, this::processCommandAbilityConnectorTts);
        consumers.addCommand(107020, this::processCommandAbilityConnectorTts);
        consumers.addCommand(107013, this::processCommandAbilityConnectorWakeUp);
        consumers.addCommand(304102, this::processCommandResultToNorth);
        // 107012 and 108012 share the same recognize-listener error handling.
        consumers.addCommand(107012, this::processCommandOnError);
        consumers.addCommand(108012, this::processCommandOnError);
        consumers.addCommand(102007,
                this::processCommandUploadWakeUpResult);
        consumers.addCommand(301102, this::processCommandOnAudioReceived);
        consumers.addCommand(107019, this::processOfflineReportCaReceived);

        // initVisible
        initVisibleCommand();
        // asr
        initAsrCommand();
    }

    /**
     * Start, stop and init success need no payload, so they are commands. Init failure and update
     * notification read the message body, so they are consumers.
     */
    private void initVisibleCommand() {
        commands.addCommand(108021, this::processCommandVisibleStartSuccess);
        commands.addCommand(108022, this::processCommandVisibleStopSuccess);

        commands.addCommand(108019, this::processCommandVisibleInitSuccess);
        consumers.addCommand(108020, this::processCommandVisibleInitFailed);
        consumers.addCommand(208012, this::processCommandNotifyUpdated);
    }

    private void processCommandResultToNorth(AssistantMessage<?> msg) {
        // If no VoiceKitMessage body is present, an empty new VoiceKitMessage is passed instead,
        // so the listener always gets an object.
        mKitSdk.getRecognizeListener().onResult(msg.getBody(VoiceKitMessage.class).orElse(new VoiceKitMessage()));
    }

    private void processCommandIntermediateResult(AssistantMessage<?> msg) {
        processIntermediateMessage(msg);
        callBackToUi(msg);
    }

    private void processCommandAbilityConnectorTts(AssistantMessage<?> msg) {
        processTtsMessage(msg);
    }

    private void processCommandOnError(AssistantMessage<?> msg) {
        processOnError(msg);
    }

    private void processCommandAbilityConnectorWakeUp(AssistantMessage<?> msg) {
        processWakeupMessage(msg);
    }

    private void processCommandCallBackToUi(AssistantMessage<?> msg) {
        callBackToUi(msg);
    }

    private void processCommandStartLorveDorRecord() {
        // The paired start/stop codes 108027/108028 drive the wakeup listener's recording, not the
        // recognize listener's.
        mKitSdk.getWakeupListener().startRecord();
    }

    private void processCommandStopLorveDorRecord() {
        mKitSdk.getWakeupListener().stopRecord();
    }

    private void processCommandOnRecordStart() {
        mKitSdk.getRecognizeListener().onRecordStart();
    }

    private void processCommandOnRecordEnd() {
        mKitSdk.getRecognizeListener().onRecordEnd();
    }

    private void processCommandStopRecord() {
        mKitSdk.getRecognizeListener().stopRecord();
    }

    /**
     * Each 108002 replaces mKitSdk with a fresh wrapper and adapter. The platform is marked as
     * SDK-created and the bootstrap listener, if any, receives the wrapper. releaseCountDown is
     * called last, after onInit has been delivered.
     */
    private void processCommandSdkInitComplete() {
        mKitSdk = new KitSdkWrapper(new NorthCallBackAdapter());
        ModuleInstanceFactory.State.platformState().setSdkCreated(true);
        if (PlatformBootstrap.getInstance().getListener() != null) {
            PlatformBootstrap.getInstance().getListener().onInit(mKitSdk);
        }
        VoiceKitSdk.releaseCountDown();
    }

    /**
     * Notifies the listener, then sets the recognize-engine flag. Pending active-service work runs
     * only if the platform state reports the AI engine initialized after this flag is set;
     * processTtsInit follows the same pattern for TTS.
     */
    private void processCommandRecognizeInitSuccess() {
        mKitSdk.getRecognizeListener().onInit();
        ModuleInstanceFactory.State.platformState().setRecognizeEngineInit(true);
        if (ModuleInstanceFactory.State.platformState().isAiEngineInit()) {
            KitLog.info(TAG, "processCommandRecognizeInitSuccess check");
            ActiveServiceManager.getInstance().executePending();
        }
    }


    /**
     * Clears the recognize-engine flag but, unlike init, triggers no pending work.
     */
    private void processCommandRecognizeReleaseSuccess() {
        mKitSdk.getRecognizeListener().onRelease();
        ModuleInstanceFactory.State.platformState().setRecognizeEngineInit(false);
    }

    private void processCommandNorthInterfaceCanceled() {
        mKitSdk.getRecognizeListener().onCancel();
    }

    /**
     * Bodies that are not ErrorInfo are ignored. Error code 7 also releases the AI engine, after
     * the listener has been told.
     */
    private void processOnError(AssistantMessage<?> msg) {
        if (mKitSdk.getRecognizeListener() == null) {
            return;
        }
        if (msg.getBody() instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) msg.getBody();
            mKitSdk.getRecognizeListener().onError(errorInfo.getErrorCode(), errorInfo.getErrorMsg());
            if (errorInfo.getErrorCode() == 7) {
                ActiveServiceManager.getInstance().releaseAiEngine();
            }
        }
    }

    private void processCommandUploadWakeUpResult(AssistantMessage<?> msg) {
        // A missing or non-Integer body reports 1.
        mKitSdk.getRecognizeListener().onUploadWakeupResult(msg.getBody(Integer.class).orElse(1));
    }

    private void processCommandOnAudioReceived(AssistantMessage<?> msg) {
        if (msg == null) {
            KitLog.info(TAG, "processCommandOnAudioReceived msg is null");
            return;
        }

        Object object = msg.getBody();
        // Only raw byte arrays are forwarded; any other body type is dropped silently.
        if (object instanceof byte[]) {
            mKitSdk.getRecognizeListener().onAudioReceived((byte[]) object);
        }
    }

    /**
     * clientId defaults to "", and that key is still looked up. A message with no listener for its
     * client is logged and dropped before callbackMethod is read.
     */
    private void processTtsMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        msg.getBody(Bundle.class).ifPresent(body -> {
            if (body == null) {
                KitLog.warn(TAG, "processTtsMessage message body is null");
                return;
            }

            String clientId = body.getString("clientId", "");
            BaseTtsListener baseTtsListener = mKitSdk.getTtsListener(clientId).orElse(null);
            if (baseTtsListener == null) {
                KitLog.warn(TAG, "baseTtsListener is null");
                return;
            }

            String methodName = body.getString("callbackMethod", "");
            dispatchTtsMsg(methodName, body, baseTtsListener);
        });
    }

    private void dispatchTtsMsg(String methodName, Bundle body, BaseTtsListener baseTtsListener) {
        // An empty or missing callbackMethod is dropped here rather than passed to biConsumers.
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        biConsumers.process(methodName, body, baseTtsListener);
    }

    /**
     * Does nothing if no wakeup listener is set. Missing bundle keys fall back to defaults: false
     * and "" for the wakeup result and info, and -6 for the error code. Unknown callbackMethod
     * names are ignored.
     */
    private void processWakeupMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }

        if (mKitSdk.getWakeupListener() == null) {
            return;
        }

        msg.getBody(Bundle.class).ifPresent(body -> {
            String methodName = body.getString("callbackMethod", "");
            if (TextUtils.isEmpty(methodName)) {
                return;
            }
            switch (methodName) {
                case "onInit":
                    mKitSdk.getWakeupListener().onInit(body.getString("initResult", ""));
                    break;
                case "onWakeup":
                    mKitSdk.getWakeupListener().onWakeup(body.getBoolean("wakeupResult", false),
                            body.getString("wakeupInfo", ""));
                    break;
                case "onPreWakeup":
                    mKitSdk.getWakeupListener().onPreWakeup(body.getBoolean("wakeupResult", false),
                            body.getString("wakeupInfo", ""));
                    break;
                case "onError":
                    mKitSdk.getWakeupListener().onError(
                            body.getInt("errorCode", -6),
                            body.getString("errorMsg", ""));
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Only the first directive is examined, and its header name picks the branch. Volume content
     * must parse as an int: "35" gives onVolumeGet(35), while "abc" is logged and dropped. ASR
     * text additionally requires a DisplayAsrPayload and is rebuilt by assembleVoiceKitMessage
     * before onPartialResult. A body that is not a VoiceKitMessage is ignored without logging.
     */
    private void processIntermediateMessage(AssistantMessage<?> msg) {
        if (mKitSdk.getRecognizeListener() == null) {
            return;
        }

        if (msg.getBody() instanceof VoiceKitMessage) {
            VoiceKitMessage voiceKitMsg = (VoiceKitMessage) msg.getBody();
            if (voiceKitMsg.getDirectives().size() == 0) {
                KitLog.debug(TAG, "msg directives is empty");
                return;
            }
            HeaderPayload headerPayload = voiceKitMsg.getDirectives().get(0);
            if (headerPayload == null) {
                return;
            }
            String msgType = headerPayload.getHeader().getName();
            if (msgType == null) {
                KitLog.debug(TAG, "msg type is null");
                return;
            }
            if (headerPayload.getPayload() instanceof UiPayload) {
                UiPayload uiPayload = (UiPayload) headerPayload.getPayload();
                if (UiMessageType.VOICE_VOLUME_DISPLAY.getName().equals(msgType)) {
                    try {
                        int volume = Integer.parseInt(uiPayload.getContent());
                        mKitSdk.getRecognizeListener().onVolumeGet(volume);
                    } catch (NumberFormatException exception) {
                        KitLog.error(TAG, "volume number format error");
                    }
                } else if (UiMessageType.ASR_TEXT_DISPLAY.getName().equals(msgType)) {
                    if (!(uiPayload instanceof DisplayAsrPayload)) {
                        return;
                    }
                    DisplayAsrPayload payload = (DisplayAsrPayload) uiPayload;
                    boolean isAsrFinished = payload.isAsrFinish();
                    String text = uiPayload.getContent();
                    String type = payload.getType();
                    String asrPreText = payload.getAsrPreText();
                    String asrPrePinyin = payload.getAsrPrePinyin();
                    mKitSdk.getRecognizeListener().onPartialResult(assembleVoiceKitMessage(text, isAsrFinished, type,
                            asrPreText, asrPrePinyin));
                } else {
                    KitLog.debug(TAG, "processIntermediateMessage msgType is other");
                }
            } else {
                KitLog.warn(TAG, "unexpected ui payload type");
            }
        }
    }

    /**
     * Builds a message with exactly one DisplayASR/UserInteraction directive. text, isFinish and
     * type are always written; the two pre-text keys are written only when non-empty. Example:
     * ("hi", true, "x", "", null) gives {"text":"hi","isFinish":true,"type":"x"}.
     */
    private VoiceKitMessage assembleVoiceKitMessage(String text,
                                                    boolean isAsrFinished,
                                                    String type,
                                                    String asrPreText,
                                                    String asrPrePinyin) {
        JsonObject jsonPayload = new JsonObject();
        jsonPayload.addProperty("text", text);
        jsonPayload.addProperty("isFinish", isAsrFinished);
        jsonPayload.addProperty("type", type);
        if (!TextUtils.isEmpty(asrPreText)) {
            jsonPayload.addProperty("asrPreText", asrPreText);
        }
        if (!TextUtils.isEmpty(asrPrePinyin)) {
            jsonPayload.addProperty("asrPrePinyin", asrPrePinyin);
        }

        Header header = new Header("DisplayASR", "UserInteraction");
        Payload payload = new Payload();
        payload.setJsonObject(jsonPayload);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);

        VoiceKitMessage voiceKitMessage = new VoiceKitMessage();
        voiceKitMessage.getDirectives().add(headerPayload);
        return voiceKitMessage;
    }

    /**
     * Drops the message if the SDK wrapper is not created yet or has no UI listener. Only
     * VoiceKitMessage bodies are delivered.
     */
    private void callBackToUi(AssistantMessage<?> msg) {
        if (mKitSdk == null) {
            KitLog.warn(TAG, "sdk is not init complete");
            return;
        }

        if (mKitSdk.getUiListener() == null) {
            return;
        }
        if (msg.getBody() instanceof VoiceKitMessage) {
            mKitSdk.getUiListener().onReceive((VoiceKitMessage) msg.getBody());
        } else {
            KitLog.debug(TAG, "error msg body");
        }
    }

    private void processCommandBusinessFinished() {
        // Announces a return to READYING to the UI as a SYS_FLOW_STATE message. The message is
        // built even when there is no UI listener to receive it.
        UiPayload uiPayload = new UiPayload();
        uiPayload.setContent(BusinessFlowState.READYING.getBusinessFlowState());
        VoiceKitMessage voiceKitMessage = VoiceKitMessage.buildUiMessage(UiMessageType.SYS_FLOW_STATE, uiPayload);
        if (mKitSdk.getUiListener() == null) {
            return;
        }

        mKitSdk.getUiListener().onReceive(voiceKitMessage);
    }

    private void processCommandVisibleInitSuccess() {
        // Like each visible handler below, this does nothing when no visible listener is
        // registered.
        if (mKitSdk.getVisibleListener() == null) {
            return;
        }
        mKitSdk.getVisibleListener().onInit();
    }

    private void processCommandVisibleInitFailed(AssistantMessage<?> msg) {
        if (mKitSdk.getVisibleListener() == null) {
            return;
        }
        // A non-ErrorInfo body means no callback at all.
        if (msg.getBody() instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) msg.getBody();
            mKitSdk.getVisibleListener().onError(errorInfo.getErrorCode(), errorInfo.getErrorMsg());
        }
    }

    private void processCommandNotifyUpdated(AssistantMessage<?> msg) {
        if (mKitSdk.getVisibleListener() == null) {
            return;
        }
        Object object = msg.getBody();

        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            // changeType is read through SecureIntentUtil with 0 as the default, and the whole
            // bundle is passed along with it.
            mKitSdk.getVisibleListener().notifyUpdated(SecureIntentUtil.getSecureBundleInt(bundle,
                    "changeType", 0), bundle);
        }
    }

    private void processOfflineReportCaReceived(AssistantMessage<?> msg) {
        // Shares the UI path, so it needs a VoiceKitMessage body and an initialized mKitSdk.
        callBackToUi(msg);
    }

    private void processCommandVisibleStartSuccess() {
        if (mKitSdk.getVisibleListener() == null) {
            return;
        }
        mKitSdk.getVisibleListener().onStart();
    }

    private void processCommandVisibleStopSuccess() {
        if (mKitSdk.getVisibleListener() == null) {
            return;
        }
        mKitSdk.getVisibleListener().onStop();
    }

    private void processCommandSpeechStart() {
        mKitSdk.getRecognizeListener().onSpeechStart();
    }

    private void processCommandSpeechEnd() {
        mKitSdk.getRecognizeListener().onSpeechEnd();
    }

    private void processCommandStartRecord() {
        mKitSdk.getRecognizeListener().startRecord();
    }

    private void processTtsInit(Bundle msg, BaseTtsListener baseTtsListener) {
        // The bundle is unused; the flag update and pending-work check mirror
        // processCommandRecognizeInitSuccess.
        baseTtsListener.onInit();
        ModuleInstanceFactory.State.platformState().setTtsEngineInit(true);
        if (ModuleInstanceFactory.State.platformState().isAiEngineInit()) {
            KitLog.info(TAG, "processTtsInit check");
            ActiveServiceManager.getInstance().executePending();
        }
    }

    private void processTtsStart(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        // Both onTtsStart overloads are called, the string form first. The second gets an Intent
        // carrying toneColor (default Constants.Tts.DEFAULT_TONE_COLOR) and the same utteranceId.
        baseTtsListener.onTtsStart(utteranceId);
        Intent toneColorIntent = new Intent();
        toneColorIntent.putExtra(
                "toneColor",
                msg.getInt("toneColor", Constants.Tts.DEFAULT_TONE_COLOR));
        toneColorIntent.putExtra("utteranceId", utteranceId);
        baseTtsListener.onTtsStart(toneColorIntent);
    }

    private void processTtsProgressChanged(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        int progress = msg.getInt("progress", 0);
        baseTtsListener.onTtsProgressChanged(utteranceId, progress);
    }

    private void processTtsDataProgress(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        // getByteArray yields null if the key is absent, and getInt yields 0 for a missing
        // mimeType; both go to the listener unchanged.
        byte[] audioData = msg.getByteArray("audioData");
        int mimeType = msg.getInt("mimeType");
        baseTtsListener.onTtsDataProgress(utteranceId, audioData, mimeType);
    }

    private void processTtsDataFinish(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        baseTtsListener.onTtsDataFinish(utteranceId);
    }

    private void processTtsFinish(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        // callbackMethod "onTtsFinish" is delivered as onTtsComplete.
        baseTtsListener.onTtsComplete(utteranceId);
    }

    private void processTtsError(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        // A missing errorCode reads as 0 and a missing errorMsg as null. Code 1 additionally
        // releases the AI engine, after the listener is notified.
        int errorCode = msg.getInt("errorCode");
        String errorMsg = msg.getString("errorMsg");
        baseTtsListener.onTtsError(errorCode, errorMsg, utteranceId);
        if (errorCode == 1) {
            ActiveServiceManager.getInstance().releaseAiEngine();
        }
    }

    private void processDownloadTtsToneEngine(Bundle msg, BaseTtsListener baseTtsListener) {
        // Unlike the other TTS callbacks, this carries no utteranceId.
        int errorCode = msg.getInt("errorCode");
        String errorMsg = msg.getString("errorMsg");
        baseTtsListener.onDownloadTtsToneEngine(errorCode, errorMsg);
    }

    private void processPhonemeProgress(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        // data and extend are null when absent, since only utteranceId has a default.
        String data = msg.getString("data");
        int type = msg.getInt("type");
        String extend = msg.getString("extend");
        baseTtsListener.onPhonemeProgress(utteranceId, data, type, extend);
    }

    private void processPhonemeFinish(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        String extend = msg.getString("extend");
        baseTtsListener.onPhonemeFinish(utteranceId, extend);
    }

    private void processFormatChange(Bundle msg, BaseTtsListener baseTtsListener) {
        String utteranceId = msg.getString("utteranceId", "");
        baseTtsListener.onFormatChange(utteranceId,
                msg.getBundle("audioFormat"));
    }

    /**
     * Forwards north interface calls to the platform modules as bus messages.
     */
    private static class NorthCallBackAdapter implements NorthInterfaceCallBack {
        /**
         * Maps each SDK command to the bus message code sent for it. UPDATE_EVENT is not stored
         * here, because onCommander handles it before the lookup.
         */
        private Map<CommanderCode, Integer> commanderCodes;

        NorthCallBackAdapter() {
            initCommanderCodes();
        }

        /**
         * Codes are grouped into general, ASR, TTS and visible sets; each put into the map is
         * unconditional, and a later put with the same key would overwrite an earlier one.
         */
        private void initCommanderCodes() {
            commanderCodes = new HashMap<>();

            commanderCodes.put(CommanderCode.RENEW_SESSION, 206022);
            commanderCodes.put(CommanderCode.STOP_BUSINESS, 106009);
            commanderCodes.put(CommanderCode.RELEASE_PLATFORM, 106002);
            commanderCodes.put(CommanderCode.RELEASE_RECOGNIZE_ENGINE,
                    106011);
            commanderCodes.put(CommanderCode.START_RECOGNIZE, 206020);
            commanderCodes.put(CommanderCode.CANCEL_RECOGNIZE, 106004);
            commanderCodes.put(CommanderCode.STOP_RECOGNIZE, 106003);
            commanderCodes.put(CommanderCode.UPDATE_SWITCH, 206021);
            commanderCodes.put(CommanderCode.UPDATE_VOICE_CONTEXT, 106010);

            commanderCodes.put(CommanderCode.POST_MESSAGE, 106014);
            commanderCodes.put(CommanderCode.INIT_RECOGNIZE_ENGINE, 106015);
            commanderCodes.put(CommanderCode.PREPARE_HTTPS_CONNECT, 106016);
            commanderCodes.put(CommanderCode.START_FULLDUPLEX_RECOGNIZE,
                    206028);
            commanderCodes.put(CommanderCode.DISPATCH_DS_MESSAGE,
                    106024);

            // asr
            initAsrCommanderCodes();

            // tts
            initTtsCommanderCodes();

            // visible
            initVisibleCommanderCodes();
        }

        private void initAsrCommanderCodes() {
            commanderCodes.put(CommanderCode.INIT_ASR_ENGINE, 206031);
            commanderCodes.put(CommanderCode.START_ASR_LISTENING, 206032);
            commanderCodes.put(CommanderCode.STOP_ASR_LISTENING, 106025);
            commanderCodes.put(CommanderCode.CANCEL_ASR_LISTENING, 106026);
            commanderCodes.put(CommanderCode.RELEASE_ASR_ENGINE, 106027);
        }

        private void initTtsCommanderCodes() {
            commanderCodes.put(CommanderCode.TEXT_TO_SPEAK, 206024);
            commanderCodes.put(CommanderCode.STOP_SPEAK, 206025);
            commanderCodes.put(CommanderCode.CANCEL_SPEAK, 206026);
            commanderCodes.put(CommanderCode.INIT_TTS_ENGINE, 106021);
            commanderCodes.put(CommanderCode.IS_SPEAKING, 206023);
            commanderCodes.put(CommanderCode.IS_TTS_TONE_ENGINE_EXIST,
                    206029);
            commanderCodes.put(CommanderCode.DOWNLOAD_TTS_TONE_ENGINE, 206030);
            commanderCodes.put(CommanderCode.RELEASE_TTS_ENGINE, 106012);
        }

        private void initVisibleCommanderCodes() {
            commanderCodes.put(CommanderCode.INIT_VISIBLE, 106020);
            commanderCodes.put(CommanderCode.START_VISIBLE, 106018);
            commanderCodes.put(CommanderCode.STOP_VISIBLE, 106019);
            commanderCodes.put(CommanderCode.RELEASE_VISIBLE, 106022);
        }

        /**
         * Command
         *
         * @param code Commander code
         * @param msg  message
         */
        @Override
        public void onCommander(CommanderCode code, Object msg) {
            // Every call sends two messages with the same code and payload: one to destModule and
            // one to ASSISTANT_COMMANDER. Example: STOP_RECOGNIZE maps to 106003 and goes to
            // ASSISTANT_CONTROLLER and ASSISTANT_COMMANDER. UPDATE_EVENT instead uses 106013 and
            // INTENTION_HANDLER. A code absent from the map leaves msgCode at 0, and both messages
            // are still sent.
            PlatformModule destModule = PlatformModule.ASSISTANT_CONTROLLER;
            int msgCode = 0;
            if (code == CommanderCode.UPDATE_EVENT) {
                msgCode = 106013;
                destModule = PlatformModule.INTENTION_HANDLER;
            } else {
                if (commanderCodes != null && commanderCodes.containsKey(code)) {
                    msgCode = commanderCodes.get(code);
                }
            }
            FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, destModule, msgCode, msg);
            FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.ASSISTANT_COMMANDER, msgCode, msg);
        }

        /**
         * Data acquisition
         *
         * @param code DataAcquisitionCode
         * @param msg  message
         */
        @Override
        public void onDataAcquisition(DataAcquisitionCode code, Object msg) {
            // Only WRITE_AUDIO is forwarded; every other code is dropped without any message.
            switch (code) {
                case WRITE_AUDIO:
                    FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.DATA_ACQUISITION,
                            306105, msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * Intention handler
         *
         * @param code IntentionHandlerCode
         * @param msg  message
         */
        @Override
        public void onIntentionHandler(IntentionHandlerCode code, Object msg) {
            // Two codes reach the intention handler with different message codes; others are
            // ignored.
            switch (code) {
                case INTENT_FOR_SDK:
                    FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.INTENTION_HANDLER,
                            306102, msg);
                    break;
                case EVENT_FOR_OTHERS:
                    FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.INTENTION_HANDLER,
                            306106, msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * intentionExecutor handler
         *
         * @param code IntentionExecutorCode
         * @param msg  message
         */
        @Override
        public void onIntentionExecutor(IntentionExecutorCode code, Object msg) {
            // Only SUBMIT_INTENTION_ACTION is forwarded to the intention executor.
            switch (code) {
                case SUBMIT_INTENTION_ACTION:
                    FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.INTENTION_EXECUTOR,
                            306101, msg);
                    break;
                default:
                    break;
            }
        }
    }

    private void initProcessTtsMsg() {
        // Keys must match the callbackMethod strings placed in TTS bundles exactly; a name not
        // registered here reaches no handler of this class.
        biConsumers = new SwitchBiConsumer<>();
        biConsumers.addCommand("onInit", this::processTtsInit);
        biConsumers.addCommand("onTtsStart", this::processTtsStart);
        biConsumers.addCommand("onTtsProgressChanged", this::processTtsProgressChanged);
        biConsumers.addCommand("onTtsDataProgress", this::processTtsDataProgress);
        biConsumers.addCommand("onTtsDataFinish", this::processTtsDataFinish);
        biConsumers.addCommand("onTtsFinish", this::processTtsFinish);
        biConsumers.addCommand("onTtsError", this::processTtsError);
        biConsumers.addCommand("onDownloadTtsToneEngine", this::processDownloadTtsToneEngine);

        biConsumers.addCommand("onPhonemeProgress", this::processPhonemeProgress);
        biConsumers.addCommand("onPhonemeFinish", this::processPhonemeFinish);
        biConsumers.addCommand("onFormatChange", this::processFormatChange);
    }

    private void initAsrCommand() {
        // ASR lifecycle events take no payload and go in commands; error and partial result read
        // the body, so they go in consumers.
        commands.addCommand(108029, this::processAsrOnInit);
        commands.addCommand(108030, this::processAsrStartRecord);
        commands.addCommand(108031, this::processAsrStopRecord);
        commands.addCommand(108032, this::processAsrOnSpeechStart);
        commands.addCommand(108033, this::processAsrOnSpeechEnd);
        consumers.addCommand(208014, this::processAsrOnError);
        consumers.addCommand(208015, this::processAsrOnPartialResult);
    }

    private void processAsrOnInit() {
        // Every ASR handler returns early when no ASR listener is registered.
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        mKitSdk.getAsrListener().onInit();
    }

    private void processAsrStartRecord() {
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        mKitSdk.getAsrListener().startRecord();
    }

    private void processAsrStopRecord() {
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        mKitSdk.getAsrListener().stopRecord();
    }

    private void processAsrOnSpeechStart() {
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        mKitSdk.getAsrListener().onSpeechStart();
    }

    private void processAsrOnSpeechEnd() {
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        mKitSdk.getAsrListener().onSpeechEnd();
    }

    private void processAsrOnError(AssistantMessage<?> msg) {
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        // Bodies that are not ErrorInfo produce no callback.
        if (msg.getBody() instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) msg.getBody();
            mKitSdk.getAsrListener().onError(errorInfo.getErrorCode(), errorInfo.getErrorMsg());
        }
    }

    private void processAsrOnPartialResult(AssistantMessage<?> msg) {
        if (mKitSdk.getAsrListener() == null) {
            return;
        }
        // The VoiceKitMessage is forwarded as received, unlike the recognize path, which rebuilds
        // the partial result through assembleVoiceKitMessage.
        msg.getBody(VoiceKitMessage.class).ifPresent(voiceKitMessage ->
                mKitSdk.getAsrListener().onPartialResult(voiceKitMessage)
        );
    }
}

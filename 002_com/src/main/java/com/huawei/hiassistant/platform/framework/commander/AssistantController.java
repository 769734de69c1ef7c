package com.huawei.hiassistant.platform.framework.commander;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.flow.BusinessFlowUtil;
import com.huawei.hiassistant.platform.framework.commander.bootstrap.PlatformBootstrap;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

import java.util.UUID;

/**
 * The message hub of the platform. It starts and releases the platform, turns the north
 * interface's commands into calls on the abilities and messages to the modules, moves the business
 * flow through its states, and sends the north interface what only it can tell: that the SDK and
 * the recognize engine are ready, that recording starts and stops, and that a business finished.
 */
public class AssistantController extends HandlerThreadModule {
    private static final String TAG = "AssistantController";

    private SwitchCommand commands;

    private SwitchConsumer<AssistantMessage<?>> consumers;

    /**
     * Private because PlatformBootstrap creates this module by reflection through its declared
     * no-argument constructor.
     */
    private AssistantController() {
        super(TAG);
    }

    @Override
    protected void initInHandler() {
        KitLog.info(TAG, "init start");
        commands = new SwitchCommand();
        consumers = new SwitchConsumer<>();
        initPlatformMsg();
        initRecognizeMsg();
        initTtsMsg();
        initAbilityMsg();
    }

    private void initPlatformMsg() {
        consumers.addCommand(106001, this::processStartPlatformModules);
        commands.addCommand(106002, this::processReleasePlatform);
        consumers.addCommand(206022, this::processRenewSession);
        consumers.addCommand(206021, this::processUpdateSwitch);
        consumers.addCommand(106009, this::processStopBusiness);
        consumers.addCommand(105001, this::processBusinessFinished);
        consumers.addCommand(205010, this::processAddActiveInteraction);
        consumers.addCommand(304106, this::processIntentionHandleStarted);
    }

    private void initRecognizeMsg() {
        consumers.addCommand(106015, this::processInitRecognizeEngine);
        commands.addCommand(106011, this::processReleaseRecognizeEngine);
        consumers.addCommand(206020, this::processStartRecognize);
        consumers.addCommand(205001, this::processStartRecognize);
        consumers.addCommand(205002, this::processStartRecognize);
        consumers.addCommand(106003, this::processStopRecognize);
        consumers.addCommand(106004, this::processCancelRecognize);
        consumers.addCommand(106010, this::processUpdateVoiceContext);
        consumers.addCommand(105012, this::processUpdateVoiceContext);
        consumers.addCommand(105020, this::processResendNlu);
        consumers.addCommand(105019, this::processUpdateEvent);
        // Data process reports
        commands.addCommand(102002, this::processRecognizeInitSuccess);
        commands.addCommand(102012, this::processRecognizeReleaseSuccess);
        consumers.addCommand(102001, this::processDataProcessStarted);
        consumers.addCommand(102004, this::processStopAcquisition);
        consumers.addCommand(102003, this::processRecognizeError);
        consumers.addCommand(108001, this::processRecognizeInitTimeout);
    }

    private void initTtsMsg() {
        consumers.addCommand(106021, this::processInitTtsEngine);
        consumers.addCommand(106012, this::processReleaseTtsEngine);
        consumers.addCommand(206024, this::processTextToSpeak);
        consumers.addCommand(105018, this::processTextToSpeak);
        commands.addCommand(206025, this::processStopSpeak);
        commands.addCommand(206026, this::processCancelSpeak);
    }

    private void initAbilityMsg() {
        consumers.addCommand(106020, this::processInitVisible);
        consumers.addCommand(106018, msg -> ModuleInstanceFactory.Ability.visible()
                .startVisible(msg.getBody(Intent.class).map(Intent::getExtras).orElse(null)));
        commands.addCommand(106019, () -> ModuleInstanceFactory.Ability.visible().stopVisible());
        commands.addCommand(106022, () -> ModuleInstanceFactory.Ability.visible().releaseVisible());
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        String type = String.valueOf(msg.getType());
        KitLog.info(TAG, "handMsg:name->" + MessageSparse.getName(msg.getType()));
        // A type in the command table never reaches the consumers.
        if (commands.process(type)) {
            return;
        }
        if (!consumers.process(type, msg)) {
            KitLog.debug(TAG, "no handler for " + type);
        }
    }

    /**
     * Loads the remaining modules and tells the north interface that the SDK is ready; the
     * session id that the SDK was created with becomes the business flow's session.
     */
    private void processStartPlatformModules(AssistantMessage<?> msg) {
        msg.getBody(Intent.class)
                .map(intent -> SecureIntentUtil.getSecureIntentString(intent, "sessionId"))
                .filter(sessionId -> !TextUtils.isEmpty(sessionId))
                .ifPresent(sessionId -> BusinessFlowId.getInstance().setSessionId(sessionId));
        PlatformBootstrap.getInstance().startAll();
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 108002);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.ASSISTANT_COMMANDER,
                108002, msg);
    }

    private void processReleasePlatform() {
        ModuleInstanceFactory.Ability.tts().stopSpeak();
        ModuleInstanceFactory.Ability.recognize().cancelRecognize();
        FrameworkBus.flowState().resetState();
        PlatformBootstrap.getInstance().cleanupAll();
    }

    /**
     * A new session id resets the interaction ids; without one, a fresh id is taken.
     */
    private void processRenewSession(AssistantMessage<?> msg) {
        String sessionId = msg.getBody(Intent.class)
                .map(intent -> SecureIntentUtil.getSecureIntentString(intent, "sessionId"))
                .filter(id -> !TextUtils.isEmpty(id))
                .orElse(UUID.randomUUID().toString());
        BusinessFlowId.getInstance().setSessionId(sessionId);
        FrameworkBus.flowState().clearActiveInteraction();
    }

    private void processUpdateSwitch(AssistantMessage<?> msg) {
        msg.getBody(Intent.class).ifPresent(intent -> {
            VoiceKitSdkContext.getInstance().setCommonParams(intent.getExtras());
            ModuleInstanceFactory.Ability.recognize().updateSwitch(intent);
        });
    }

    /**
     * Ends whatever runs: recognition, speech, data acquisition and processing, and the
     * intention modules' business, then the flow goes back to READYING.
     */
    private void processStopBusiness(AssistantMessage<?> msg) {
        Session session = msg.getHeader();
        ModuleInstanceFactory.Ability.recognize().cancelRecognize();
        ModuleInstanceFactory.Ability.tts().stopSpeak();
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.DATA_ACQUISITION, 108005,
                session);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.DATA_PROCESS, 108005,
                session);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.INTENTION_HANDLER, 108005,
                session);
        FrameworkBus.flowState().switchTo(BusinessFlowState.READYING, session);
    }

    private void processBusinessFinished(AssistantMessage<?> msg) {
        Session session = msg.getBody(Session.class).orElse(msg.getHeader());
        FrameworkBus.flowState().switchTo(BusinessFlowState.READYING, session);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 208003);
    }

    private void processAddActiveInteraction(AssistantMessage<?> msg) {
        Session session = msg.getBody(Session.class).orElse(msg.getHeader());
        FrameworkBus.flowState().addActiveInteraction(
                InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()));
    }

    private void processIntentionHandleStarted(AssistantMessage<?> msg) {
        FrameworkBus.flowState().switchTo(BusinessFlowState.INTENTION_HANDLE, msg.getHeader());
    }

    /**
     * The engine's parameters are kept for the recognizers, which read them from the SDK context.
     */
    private void processInitRecognizeEngine(AssistantMessage<?> msg) {
        Intent intent = msg.getBody(Intent.class).orElse(new Intent());
        VoiceKitSdkContext.getInstance().setRecognizeParams(intent.getExtras());
        ModuleInstanceFactory.Ability.recognize().initRecognizeEngine(intent);
    }

    private void processReleaseRecognizeEngine() {
        ModuleInstanceFactory.Ability.recognize().destroyEngine();
    }

    /**
     * Each start opens a new interaction. A given text is recognised as it is; otherwise the app
     * is told to record and data acquisition starts.
     */
    private void processStartRecognize(AssistantMessage<?> msg) {
        Intent intent = msg.getBody(Intent.class).orElse(new Intent());
        BusinessFlowUtil.newFlow("startRecognize", msg, true);
        Session session = new Session(msg.getHeader());
        VoiceKitSdkContext.getInstance().setRecognizeParams(intent.getExtras());
        FrameworkBus.flowState().setRecognizing(InteractionIdInfo.build(session.getSessionId(),
                session.getInteractionId()), true);
        FrameworkBus.flowState().switchTo(BusinessFlowState.DATA_ACQUISITION, session);
        if (TextUtils.isEmpty(SecureIntentUtil.getSecureIntentString(intent, "text"))) {
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.DATA_ACQUISITION,
                    208001, session);
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 108010);
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.ASSISTANT_COMMANDER,
                    108010, session);
        }
        ModuleInstanceFactory.Ability.recognize().startRecognize(session, intent);
    }

    private void processStopRecognize(AssistantMessage<?> msg) {
        ModuleInstanceFactory.Ability.recognize().stopRecognize(msg.getHeader());
        stopAcquisition(msg.getHeader());
    }

    private void processCancelRecognize(AssistantMessage<?> msg) {
        Session session = msg.getHeader();
        ModuleInstanceFactory.Ability.recognize().cancelRecognize();
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.DATA_ACQUISITION, 108018,
                session);
        FrameworkBus.flowState().switchTo(BusinessFlowState.READYING, session);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 101012);
    }

    private void processUpdateVoiceContext(AssistantMessage<?> msg) {
        msg.getBody(String.class).ifPresent(context -> {
            ModuleInstanceFactory.Ability.recognize().updateVoiceContext(msg.getHeader(), context);
            FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.ASSISTANT_COMMANDER,
                    208004, msg);
        });
    }

    private void processResendNlu(AssistantMessage<?> msg) {
        msg.getBody(String.class).ifPresent(context ->
                ModuleInstanceFactory.Ability.recognize().resendNlu(msg.getHeader(), context));
    }

    private void processUpdateEvent(AssistantMessage<?> msg) {
        msg.getBody(String.class).ifPresent(event ->
                ModuleInstanceFactory.Ability.recognize().updateVoiceEvent(msg.getHeader(), event));
    }

    private void processRecognizeInitSuccess() {
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 108003);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.ASSISTANT_COMMANDER, 108003);
    }

    private void processRecognizeReleaseSuccess() {
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 108034);
    }

    private void processDataProcessStarted(AssistantMessage<?> msg) {
        FrameworkBus.flowState().switchTo(BusinessFlowState.DATA_PROCESS, msg.getBody(Session.class)
                .orElse(msg.getHeader()));
    }

    /**
     * The recognizer has what it needs: acquisition stops and the app stops recording.
     */
    private void processStopAcquisition(AssistantMessage<?> msg) {
        stopAcquisition(msg.getBody(Session.class).orElse(msg.getHeader()));
    }

    private void stopAcquisition(Session session) {
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.DATA_ACQUISITION, 108004,
                session);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 108011);
    }

    private void processRecognizeError(AssistantMessage<?> msg) {
        Session session = msg.getBody(ErrorInfo.class).map(ErrorInfo::getSession)
                .orElse(msg.getHeader());
        FrameworkBus.flowState().switchTo(BusinessFlowState.READYING, session == null ? msg.getHeader() : session);
    }

    private void processRecognizeInitTimeout(AssistantMessage<?> msg) {
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.NORTH_INTERFACE, 108012,
                msg.getBody(ErrorInfo.class).orElse(new ErrorInfo()));
    }

    private void processInitTtsEngine(AssistantMessage<?> msg) {
        ModuleInstanceFactory.Ability.tts().initTtsEngine(msg.getBody(Intent.class).orElse(new Intent()));
    }

    private void processReleaseTtsEngine(AssistantMessage<?> msg) {
        ModuleInstanceFactory.Ability.tts().destroyEngine(msg.getBody(Intent.class).orElse(null));
    }

    /**
     * The north interface and the speak directives both hand the text in the textContent extra;
     * an utterance without an id gets one.
     */
    private void processTextToSpeak(AssistantMessage<?> msg) {
        Intent intent = msg.getBody(Intent.class).orElse(new Intent());
        String text = SecureIntentUtil.getSecureIntentString(intent, "textContent");
        if (TextUtils.isEmpty(text)) {
            KitLog.warn(TAG, "text to speak is empty");
            return;
        }
        String utteranceId = SecureIntentUtil.getSecureIntentString(intent, "utteranceId");
        if (TextUtils.isEmpty(utteranceId)) {
            utteranceId = UUID.randomUUID().toString();
            intent.putExtra("utteranceId", utteranceId);
        }
        ModuleInstanceFactory.Ability.tts().textToSpeak(text, utteranceId, intent);
        FrameworkBus.msg().sendMsg(PlatformModule.ASSISTANT_CONTROLLER, PlatformModule.ASSISTANT_COMMANDER, 107015,
                msg);
    }

    private void processStopSpeak() {
        ModuleInstanceFactory.Ability.tts().stopSpeak();
    }

    private void processCancelSpeak() {
        ModuleInstanceFactory.Ability.tts().cancelSpeak();
    }

    private void processInitVisible(AssistantMessage<?> msg) {
        Bundle params = msg.getBody(Intent.class).map(Intent::getExtras).orElse(null);
        VoiceKitSdkContext.getInstance().setVisibleParam(params);
        ModuleInstanceFactory.Ability.visible().initVisible(params, null);
    }
}

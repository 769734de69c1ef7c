/*
 * Receives platform bus messages on its handler thread, routes each message id to a handler, and
 * hands many of them to an intention-handler implementation loaded by reflection, which reports
 * back through the inner ResultCallback2. Dialog results from that callback are checked against
 * the current interaction, interrupt, common-rejection and full-duplex state, cached, then sent to
 * the intention executor or the north interface and to the remote directives processor. Every
 * local dispatch is also reported to the decision service. Execution start/finish and
 * dialog-finished messages update one ExecutionStateProcessor, which the remote directives
 * processor also shares. Operation report records for intention execution, interruption and chat
 * mode are filled from each result. initInHandler must run first: while the implementation is
 * unset, processMessage drops every message.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.OmtInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.CmdData;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RemoteDirectives;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceEvent;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.commonrejection.CommonRejection;
import com.huawei.hiassistant.platform.base.flow.BusinessFlowState;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.IntentionHandlerInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.DecisionCallbackAdapter;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.omt.OmtStateManager;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.intentionexecutor.DirectivesManager;
import com.huawei.hiassistant.platform.framework.intentionhandler.remote.RemoteDirectivesProcessor;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/* 意图处理模块, 消息驱动模型. */
public class IntentionHandler extends HandlerThreadModule {
    private static final String TAG = "IntentionHandler";

    /**
     * event name: report.
     */
    private static final String EVENT_REPORT = "com.huawei.hivoice.intent.action.Report";

    private static final String EVENT_DIALOG_DECISION = "huawei.intent.action.DialogDecision";

    private static final String INTENTION_HANDLER_CLASS_NAME = "com.huawei.hiassistant.voice.intentionhandler.VoiceIntentionHandlerImpl";

    /**
     * event default dataId.
     */
    private static final String DEFAULT_DATA_ID = "hivoice";

    private static final String DATA_ID_AIASSIATANT = "AIAssiatant";

    /**
     * 调用决策服务上报事件的超时参数
     */
    private static final long QUERY_TIME_OUT = 1500L;

    /**
     * 执行状态，开始意图执行
     */
    public static final int STATUS_STARTED = 1;

    /**
     * 执行状态，结束意图执行
     */
    public static final int STATUS_FINISHED = 2;

    private static final int RESULT_OK = 0;

    private static final int RESULT_DS_EXECUTE_FAIL = -99;

    private static final int RESULT_BUSY = -100;

    /**
     * Shared callback for the asynchronous report event sent from dispatchResultToLocal. A
     * decision-service answer is serialized to JSON, put in the "response" extra of an Intent,
     * wrapped in a CONTROL UI message with content "DS_RESPONSE", and sent to the north interface
     * as message 205005. A timeout is only logged and sends nothing.
     */
    private static final DecisionCallbackAdapter DECISION_CALLBACK = new DecisionCallbackAdapter() {
        @Override
        public void onResult(Map map) throws RemoteException {
            KitLog.info(TAG, "ds onResult.");
            KitLog.debug(TAG, "ds return map: {}", GsonUtils.toJson(map));
            Intent intent = new Intent();
            intent.putExtra("response", GsonUtils.toJson(map));
            UiPayload payload = new UiPayload();
            payload.setContent("DS_RESPONSE");
            payload.setIntent(intent);
            VoiceKitMessage uiMsg = VoiceKitMessage.buildUiMessage(UiMessageType.CONTROL, payload);
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.NORTH_INTERFACE, 205005, uiMsg);
        }

        @Override
        public void onTimeout() {
            KitLog.error(TAG, "onTimeout.");
        }
    };

    /**
     * Created by reflection in initInHandler. It stays null if the class is missing, cannot be
     * instantiated or does not implement IntentionHandlerInterface, and processMessage then
     * ignores all messages.
     */
    private IntentionHandlerInterface intentionHandlerImpl;

    /**
     * Last dialog result that carried a non-empty directive list, stored by cacheDmMessage and
     * onUpdateVoiceContextResult. processCommandBusinessFinished replays a copy of it to the
     * implementation.
     */
    private VoiceKitMessage dmVoiceKitMessage;

    private DirectivesManager directivesManager;

    /**
     * JSON of the session in the most recent DIS command. onDisResult sets it before checking call
     * params, and it is used to address DIS responses and client info uploads.
     */
    private String disSession;

    private final ExecutionStateProcessor executionStateProcessor = new ExecutionStateProcessor();
    /**
     * Gets the same ExecutionStateProcessor as this class, so states added here are visible when
     * remote directives are processed.
     */
    private final RemoteDirectivesProcessor remoteDirectivesProcessor = new RemoteDirectivesProcessor(executionStateProcessor);
    private final ClientInfoProcessor clientInfoProcessor = new ClientInfoProcessor();

    private SwitchConsumer<AssistantMessage<?>> consumers;

    private IntentionHandler() {
        super(TAG);
    }

    /**
     * The local target depends on the intent filter. A matching message is marked as sent by "DM"
     * and goes to the intention executor with the caller's message id (304101, 304104 or 304105).
     * Any other message goes to the north interface as 304102. In both cases the full message is
     * then reported to the decision service, with an empty content string if serialization gives
     * null.
     */
    private void dispatchResultToLocal(VoiceKitMessage voiceKitMessage, int what) {
        if (IntentionFilter.getInstance().matchesIntent(voiceKitMessage)) {
            voiceKitMessage.getSession().setSender("DM");
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.INTENTION_EXECUTOR, what, voiceKitMessage);
        } else {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.NORTH_INTERFACE, 304102, voiceKitMessage);
        }

        Map<String, Object> map = new ArrayMap<>();
        map.put("content", Optional.ofNullable(GsonUtils.toJson(voiceKitMessage)).orElse(""));
        // Asynchronous call: the answer arrives in DECISION_CALLBACK, and QUERY_TIME_OUT (1500 ms)
        // limits the wait before onTimeout.
        ModuleInstanceFactory.Ability.decisionService()
            .executeEvent(EVENT_REPORT, DEFAULT_DATA_ID, map, DECISION_CALLBACK, QUERY_TIME_OUT);
    }

    /**
     * A null result or one without remote directives does nothing. Otherwise the result and its
     * remote directive list go to the shared processor.
     */
    private void dispatchResultToRemote(VoiceKitMessage result) {
        if (result == null) {
            KitLog.info(TAG, "handleRemoteDirectives illegal input params");
            return;
        }

        List<RemoteDirectives> remoteDirectives = result.getRemoteDirectives();
        if (remoteDirectives == null || remoteDirectives.size() == 0) {
            KitLog.info(TAG, "handleRemoteDirectives empty");
            return;
        }

        remoteDirectivesProcessor.process(result, remoteDirectives);
    }

    /**
     * Sends the exit request (304107 with the session) to the assistant controller only when all
     * of these hold: the session is in full-duplex mode, the state manager reports that an exit is
     * pending, and the pending exit's interaction equals this message's interaction. The result
     * must also be a full-duplex rejection or carry a non-zero error code. A successful,
     * non-rejected result for the awaited interaction leaves full-duplex mode running.
     */
    private void exitFullDuplexIfNeeded(VoiceKitMessage voiceKitMessage) {
        Optional<VoiceKitMessage> optional = Optional.ofNullable(voiceKitMessage);

        boolean isFullDuplex = optional.map(VoiceKitMessage::getSession)
                .map(Session::isFullDuplexMode)
                .orElse(false);

        if (!isFullDuplex) {
            return;
        }

        if (!FullDuplex.stateManager().needExitFullDuplex()) {
            return;
        }

        Optional<InteractionIdInfo> expectedInteraction = FullDuplex.stateManager().getExitWaitIdInfo();

        if (expectedInteraction.map(it -> it.equals(InteractionIdInfo.build(voiceKitMessage))).orElse(false)) {
            boolean isRejection = isFullDuplexRejection(optional);
            KitLog.info(TAG, "exitFullDuplexIfNeeded isRejection= " + isRejection);

            boolean needExitFullDuplex = isRejection
                    || optional.map(message -> message.getErrorCode() != 0).orElse(false);
            if (needExitFullDuplex) {
                FrameworkBus.msg().sendMsg(
                        PlatformModule.INTENTION_HANDLER,
                        PlatformModule.ASSISTANT_CONTROLLER,
                        304107,
                        optional.map(VoiceKitMessage::getSession).orElse(null));
            }
        }
    }

    /**
     * Reads one string field from the JSON payload of the directive with the given namespace and
     * name. It returns "" when the result, the directive, its payload, its JSON object or the key
     * is missing. The record setters therefore get "" rather than null.
     */
    private String getPayloadValueByKey(VoiceKitMessage result, String nameSpace, String name, String key) {
        if (result == null) {
            return "";
        }
        return Optional.ofNullable(result.getVoicePayload(nameSpace, name))
                .map(HeaderPayload::getPayload)
                .map(Payload::getJsonObject)
                .map(jsonObject -> jsonObject.get(key))
                .map(JsonElement::getAsString)
                .orElse("");
    }

    /**
     * Builds the message-id dispatch table used by processMessage. Both 307106 and 107011 go to
     * the same result handler. Ids not listed here are only logged at debug level.
     */
    private void initProcessMsg() {
        consumers = new SwitchConsumer<>();

        consumers.addCommand(105011, message -> processCommandIntentionExecutorResult(message));
        consumers.addCommand(105001, message -> processCommandBusinessFinished(message));

        consumers.addCommand(304109, message -> processCommandCallDecisionService(message));
        consumers.addCommand(303101, message -> processCommandStartIntentionHandler(message));
        consumers.addCommand(307106, message -> processCommandIntentionHandlerResult(message));
        consumers.addCommand(107011, message -> processCommandIntentionHandlerResult(message));
        consumers.addCommand(108005, message -> processCommandBusinessAbort(message));
        consumers.addCommand(306102, message -> processCommandIntentForSdk(message));
        consumers.addCommand(306106, message -> processCommandEventForOthers(message));
        consumers.addCommand(307107, message -> processCommandEventResult(message));
        consumers.addCommand(307109, message -> processCommandUpdateVoiceContextResult(message));
        consumers.addCommand(107014, message -> processCommandLastResultAcquired(message));
        consumers.addCommand(307110, message -> processCommandDmWaitingResult(message));
        consumers.addCommand(307111, message -> processCommandDisResult(message));
        consumers.addCommand(304110, message -> processCommandUploadClientInfo(message));

        consumers.addCommand(105013, message -> processCommandSendAppDialogFinished(message));
        consumers.addCommand(105014, message -> processCommandSendAppContinueDialog(message));

        consumers.addCommand(105015, message -> processCommandExecutionStarted(message));
        consumers.addCommand(105016, message -> processCommandExecutionFinished(message));

        consumers.addCommand(106013, message -> processCommandUpdateEvent(message));
        consumers.addCommand(105021, message -> processCommandSendAppRejectRecognize(message));
    }

    /**
     * By Java precedence the && binds only to INTENTION_HANDLE, so the flow is idle in state
     * READYING, in state PSEUDO, or in state INTENTION_HANDLE while the recognizer engine has not
     * finished initializing. Examples: "READYING" gives false. "INTENTION_HANDLE" with the engine
     * initialized gives true (busy). A null or any other state also gives true.
     */
    private boolean isBusy(BusinessFlowState businessFlowState) {
        String currentState = businessFlowState.getBusinessFlowState();
        KitLog.info(TAG, "currentState is " + currentState);

        return !(TextUtils.equals(currentState, "READYING")
                || TextUtils.equals(currentState, "PSEUDO")
                || TextUtils.equals(currentState, "INTENTION_HANDLE")
                && !ModuleInstanceFactory.Ability.recognize().isInitEngineFinished());
    }

    /**
     * True only when the directives hold a System/StartNewFullDuplexDialog payload whose
     * "rejection" field is the string "REJECT". A missing message, directive, payload or field
     * gives false.
     */
    private boolean isFullDuplexRejection(Optional<VoiceKitMessage> voiceKitMessage) {
        return voiceKitMessage.map(VoiceKitMessage::getDirectives)
                .map(it -> BaseUtils.parseHeaderPayload(it, "StartNewFullDuplexDialog", "System"))
                .map(HeaderPayload::getPayload)
                .map(Payload::getJsonObject)
                .map(object -> object.get("rejection"))
                .map(JsonElement::getAsString)
                .map(it -> TextUtils.equals(it, "REJECT"))
                .orElse(false);
    }

    /**
     * Fills the shared intention-execute record from one result. The dialog-finished flag is true
     * when the result says so or when dialogFinishedTag is set. Accomplish becomes "2" when
     * isDialogFinished is true and otherwise takes the interrupt value. Both skill state and scene
     * are read from payload fields and default to "".
     */
    private void modifyIntentionExecuteRecord(VoiceKitMessage result, boolean isDialogFinished, String interrupt,
                                              boolean dialogFinishedTag) {
        OperationReportUtils.getInstance()
                .getIntentionExecuteRecord()
                .setDialogFinishedFlag(result.isDialogFinished() || dialogFinishedTag)
                .setDialogId(String.valueOf(result.getSession().getDialogId()))
                .setInteractionId(String.valueOf(result.getSession().getInteractionId()))
                .setDomain(result.getDomainId())
                .setSubDomain(result.getSubDomainId())
                .setIntentName(result.getIntentName())
                .setCount(String.valueOf(result.getSession().getInteractionId()))
                .setAccomplish(isDialogFinished ? "2" : interrupt)
                .setResult(String.valueOf(result.getOriErrorCode()))
                .setModeStates(result.getModeStates())
                .setNluIntentId(result.getNluIntentId())
                .setNluIntentName(result.getNluIntentName())
                .setFinalNluIntentId(result.getFinalNluIntentId())
                .setFinalNluIntentName(result.getFinalNluIntentName())
                .setSkillTriggerWord(result.getSkillTriggerWordStr())
                .setSkillId(result.getSkillId())
                .setSubError(result.getSubErrorCode())
                .setSkillState(getPayloadValueByKey(result, "Command",
                        "TaskState", "skillState"))
                .setScene(getPayloadValueByKey(result, "DialogInfo",
                        "DialogStatus", "scene"));


        // For this one intent id the record's intent is the result's QA tags, falling back to the
        // intent id when the tags are the empty string. Every other intent id is stored as is.
        if ("1002102400020000".equals(result.getIntentId())) {
            String tags = result.getQaTags();
            OperationReportUtils.getInstance().getIntentionExecuteRecord()
                    .setIntent("".equals(tags) ? result.getIntentId() : tags);
        } else {
            OperationReportUtils.getInstance().getIntentionExecuteRecord().setIntent(result.getIntentId());
        }
        // The first intent of a new report turn is copied once into the first-round intent id, and
        // then the flag is cleared. Later results in the same turn do not overwrite it until
        // something sets the flag again.
        if (OperationReportUtils.getInstance().getIntentionExecuteRecord().isNewReportTurn()) {
            OperationReportUtils.getInstance().getIntentionExecuteRecord()
                    .setFirstRoundIntentId(OperationReportUtils.getInstance().getIntentionExecuteRecord().getIntent());
            OperationReportUtils.getInstance().getIntentionExecuteRecord().setNewReportTurn(false);
        }
        // The change-domain flag is only ever set to true here, never reset, so one domain change
        // marks the record for the rest of its life.
        if (result.isChangeDomain()) {
            OperationReportUtils.getInstance().getIntentionExecuteRecord().setChangeDomain(true);
        }
    }

    /**
     * Logs the session durations as "[a,b,c]". It logs an empty suffix when the result, the
     * session or the duration list is missing.
     */
    private void printDurationInfo(VoiceKitMessage result) {
        KitLog.info(TAG, "printDurationInfo -> "
                + Optional.ofNullable(result)
                .map(VoiceKitMessage::getSession)
                .map(Session::getDurations)
                .map(it -> it.stream().map(Session.Duration::toString).collect(Collectors.joining(",", "[", "]")))
                .orElse(""));
    }

    /**
     * Clears all tracked execution states after the implementation has handled the abort, so no
     * later execution status is matched against aborted interactions.
     */
    private void processCommandBusinessAbort(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleBusinessAbort(msg);
        executionStateProcessor.clearExecutionStates();
    }

    /**
     * Does nothing until some result with directives has been cached. The implementation receives
     * the value returned by copy() rather than the cached instance, and the chat-mode record is
     * reported after it.
     */
    private void processCommandBusinessFinished(AssistantMessage<?> msg) {
        KitLog.debug(TAG, "processCommandBusinessFinished");
        if (dmVoiceKitMessage != null) {
            VoiceKitMessage voiceKitMessage = dmVoiceKitMessage.copy();
            intentionHandlerImpl.handleIntentionExecutorResult(voiceKitMessage);
            OperationReportUtils.getInstance().reportChatModeRecord();
        }
    }

    /**
     * The implementation is told only when no interrupt info exists for the message's interaction,
     * so DM waiting is not signalled for an interrupted turn.
     */
    private void processCommandDmWaitingResult(AssistantMessage<?> msg) {
        if (FrameworkBus.flowState().getInterruptInfo(InteractionIdInfo.build(msg)) == null) {
            intentionHandlerImpl.handleDmWaitingResult();
        }
    }

    /**
     * Replaces the event-id filter with the message body. A missing or non-array body clears it to
     * empty, and dispatchResultToLocal and onEventResult consult the filter.
     */
    private void processCommandEventForOthers(AssistantMessage<?> msg) {
        IntentionFilter.getInstance().clearEventIds();
        IntentionFilter.getInstance().addEventIds(msg.getBody(String[].class).orElse(new String[0]));
    }

    /**
     * Requires an Integer status body. The session is rebuilt from the header's session id and
     * interaction id only, so ExecutionStateProcessor matches states by those two ids. The started
     * handler below does the same with STATUS_STARTED.
     */
    private void processCommandExecutionFinished(AssistantMessage<?> msg) {
        KitLog.debug(TAG, "processCommandExecutionFinished");
        Optional.ofNullable(msg).flatMap(it -> it.getBody(Integer.class))
                .ifPresent(statusInfo -> executionStateProcessor.onStatusChange(toSession(msg), STATUS_FINISHED, statusInfo));
    }

    private static Session toSession(AssistantMessage<?> msg) {
        return new Session().setSessionId(msg.getHeader().getSessionId())
                .setInteractionId(msg.getHeader().getInteractionId());
    }

    private void processCommandExecutionStarted(AssistantMessage<?> msg) {
        KitLog.debug(TAG, "processCommandExecutionStart");
        Optional.ofNullable(msg).flatMap(it -> it.getBody(Integer.class))
                .ifPresent(statusInfo -> executionStateProcessor.onStatusChange(toSession(msg), STATUS_STARTED, statusInfo));
    }

    /**
     * Replaces the intent-id filter checked by dispatchResultToLocal. A missing body leaves the
     * filter empty, and then results are sent to the north interface.
     */
    private void processCommandIntentForSdk(AssistantMessage<?> msg) {
        IntentionFilter.getInstance().clearIntentIds();
        IntentionFilter.getInstance().addIntentIds(msg.getBody(String[].class).orElse(new String[0]));
    }

    /**
     * Only a Session body marks an execution finished. Other body types are ignored.
     */
    private void processCommandIntentionExecutorResult(AssistantMessage<?> msg) {
        KitLog.debug(TAG, "execute end, report and switch state");
        if (msg != null) {
            msg.getBody(Session.class).ifPresent(executionStateProcessor::notifyExecutionFinished);
        }
    }

    /**
     * Builds a CONTROL UI message with content "ContinueDialog" for the north interface, and
     * attaches the message's Intent body when there is one.
     */
    private void processCommandSendAppContinueDialog(AssistantMessage<?> msg) {
        KitLog.debug(TAG, "send app ContinueDialog msg");
        UiPayload payload = new UiPayload();
        payload.setContent("ContinueDialog");
        if (msg != null) {
            msg.getBody(Intent.class).ifPresent(payload::setIntent);
        }
        VoiceKitMessage uiMsg = VoiceKitMessage.buildUiMessage(UiMessageType.CONTROL, payload);
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR, PlatformModule.NORTH_INTERFACE, 205005, uiMsg);
    }

    /**
     * The body may be an Intent, a Session or a VoiceKitMessage, and each typed getBody below
     * handles one of these forms. An Intent carries the session as a JSON string in its "session"
     * extra. A Session has no Intent to pass on. A VoiceKitMessage supplies its session plus the
     * Intent from its UiDisplay/control payload.
     */
    private void processCommandSendAppDialogFinished(AssistantMessage<?> msg) {
        KitLog.debug(TAG, "send app DialogFinished msg");

        if (msg != null) {
            msg.getBody(Intent.class).ifPresent(intent -> {
                KitLog.info(TAG, "instanceof intent");
                String session = SecureIntentUtil.getSecureIntentString(intent, "session");
                Session sessionObject = GsonUtils.toBean(session, Session.class);
                executionStateProcessor.notifyDialogFinished(sessionObject, intent);
            });

            msg.getBody(Session.class).ifPresent(session -> {
                KitLog.info(TAG, "instanceof session");
                executionStateProcessor.notifyDialogFinished(session, null);
            });

            msg.getBody(VoiceKitMessage.class).ifPresent(voiceKitMessage -> {
                KitLog.info(TAG, "instanceof voiceKitMessage");
                HeaderPayload uiControlPayload = voiceKitMessage.getVoicePayload("UiDisplay", "control");
                if (uiControlPayload == null) {
                    KitLog.error(TAG, "uiControlPayload is null");
                    return;
                }
                // The Intent is taken only when the payload is a UiPayload. Otherwise the dialog
                // is marked finished with a null Intent.
                Intent intent = uiControlPayload.getPayload() instanceof UiPayload ? ((UiPayload) uiControlPayload.getPayload()).getIntent()
                        : null;

                if (uiControlPayload.getPayload() instanceof UiPayload) {
                    KitLog.debug(TAG, "payload instanceof UiPayload");
                }
                executionStateProcessor.notifyDialogFinished(voiceKitMessage.getSession(), intent);
            });
        }
    }

    /**
     * Only the reasons "rejection", "timeout", "cloudServiceError", "slbOverload" and
     * "asrOverload" are copied into the outgoing Intent. Any other value, including the default ""
     * when the body is not an Intent, sends a REJECT_RECOGNIZE message whose Intent has no
     * finishReason extra.
     */
    private void processCommandSendAppRejectRecognize(AssistantMessage<?> msg) {
        KitLog.info(TAG, "send app rejectRecognize msg");
        String finishReason = "";
        if (msg != null && msg.getBody() instanceof Intent) {
            finishReason = SecureIntentUtil.getSecureIntentString((Intent) msg.getBody(), "finishReason");
        }

        KitLog.debug(TAG, "send app rejectRecognize , finishReason {}", finishReason);
        Intent intent = new Intent();
        switch (finishReason) {
            case "rejection":
            case "timeout":
            case "cloudServiceError":
            case "slbOverload":
            case "asrOverload":
                intent.putExtra("finishReason", finishReason);
                break;
            default:
        }
        UiPayload payload = new UiPayload();
        payload.setIntent(intent);
        VoiceKitMessage uiMessage = VoiceKitMessage.buildUiMessage(UiMessageType.REJECT_RECOGNIZE, payload);
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR, PlatformModule.NORTH_INTERFACE, 205005, uiMessage);
    }

    /**
     * The body must be a String holding valid JSON that parses to a VoiceEvent whose session names
     * a message. Each failed check logs and returns. The message name then picks the action, and
     * unknown names are only logged.
     */
    private void processCommandUpdateEvent(AssistantMessage<?> msg) {
        if (!(msg.getBody() instanceof String)) {
            KitLog.warn(TAG, "updateEvent msg is not string");
            return;
        }
        String eventStr = String.valueOf(msg.getBody());

        /* 校验event */
        if (!GsonUtils.isJsonValid(eventStr)) {
            KitLog.warn(TAG, "invalid input parameter:NORTH_INTERFACE_UPDATE_EVENT");
            return;
        }

        VoiceEvent voiceEvent = GsonUtils.toBean(eventStr, VoiceEvent.class);
        if (voiceEvent == null) {
            KitLog.warn(TAG, "voiceEvent null");
            return;
        }
        Session session = voiceEvent.getSession();
        if (session == null || TextUtils.isEmpty(session.getMessageName())) {
            KitLog.warn(TAG, "invalid parameter:session");
            return;
        }
        String messageName = session.getMessageName();
        switch (messageName) {
            case "updateEvent":
                // An update event without a message id gets a fresh UUID before it goes to the
                // recognizer with the original JSON string.
                if (TextUtils.isEmpty(session.getMessageId())) {
                    session.setMessageId(UuidUtils.getUuid());
                }
                ModuleInstanceFactory.Ability.recognize().updateVoiceEvent(session, eventStr);
                break;
            case "dialogResult":
                KitLog.debug(TAG, "updateEvent dialog result:{}", GsonUtils.toJson(voiceEvent));
                // A "dialogResult" event is rebuilt as a dialog result from its session,
                // directives and contexts, and sent to the intention executor as 304103, the same
                // id that onEventResult uses for unfiltered events.
                VoiceKitMessage result = new VoiceKitMessage();
                result.setSession(session);
                result.setDirectives(voiceEvent.getDirectives());
                result.setContexts(voiceEvent.getContexts());
                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.INTENTION_EXECUTOR,
                        304103, result);
                break;
            default:
                KitLog.info(TAG, "message name not match");
                break;
        }
    }

    /**
     * Skips the report only when the recorded skill state is not "running" and the record is
     * marked as a skill scene. Otherwise it stamps result "3", the current end time and net type
     * "1" or "0" from network availability, then reports.
     */
    private void reportIntentionExcuteRecord() {
        if (!TextUtils.equals(OperationReportUtils.getInstance().getIntentionExecuteRecord().getSkillState(),
                "running")
                && OperationReportUtils.getInstance().getIntentionExecuteRecord().isSkillScene()) {
            return;
        }
        OperationReportUtils.getInstance().getIntentionExecuteRecord().setResult("3");
        boolean isNetWorkAvailable = NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext());
        OperationReportUtils.getInstance().getIntentionExecuteRecord()
                .setEndTime(String.valueOf(System.currentTimeMillis()));
        OperationReportUtils.getInstance().getIntentionExecuteRecord().setNetType(isNetWorkAvailable ? "1" : "0");
        OperationReportUtils.getInstance().reportIntentionExecuteRecord();
    }

    /**
     * The break result is "1" for error code 0 and "2" for any other error code, and the original
     * error code is reported alongside it.
     */
    private void reportInterruptRecord(VoiceKitMessage result) {
        OperationReportUtils.getInstance().getInterruptRecord()
                .setDialogId(String.valueOf(result.getSession().getDialogId()))
                .setInteraction(String.valueOf(result.getSession().getInteractionId()))
                .setResultTime(String.valueOf(System.currentTimeMillis()))
                .setBreakResult(result.getErrorCode() == 0 ? "1" : "2")
                .setErrorCode(String.valueOf(result.getOriErrorCode()));
        OperationReportUtils.getInstance().reportInterruptRecord();
    }

    /**
     * The outer DIS response code is RESULT_OK. The busy state travels inside the JSON body as
     * resultCode -100.
     */
    private void sendBusyResponse(String session) {
        JsonObject object = new JsonObject();
        object.addProperty("resultCode", RESULT_BUSY);
        ModuleInstanceFactory.Ability.disService().sendResponse(session, RESULT_OK, object.toString());
    }

    /**
     * Identifies the chat-mode record by session, dialog and interaction id. It adds CP name and
     * ability when CP info is present.
     */
    private void setChatModeReportRecord(VoiceKitMessage result) {
        OperationReportUtils.getInstance().getChatModeReportRecord()
                .setSessionId(result.getSession().getSessionId())
                .setDialogId(String.valueOf(result.getSession().getDialogId()))
                .setInteractionId(String.valueOf(result.getSession().getInteractionId()));

        result.getCpInfo().ifPresent(
                it -> OperationReportUtils.getInstance().getChatModeReportRecord()
                        .setCpName(it.getName())
                        .setAbility(it.getAbilityId())
        );

        // Each A/B test entry with report id 522 overwrites the record's A/B test info in turn, so
        // the last matching entry in the list wins.
        result.getAbTestInfo().ifPresent(
                list -> list.stream().filter(it -> it.getReportId() == 522).forEach(
                        it -> OperationReportUtils.getInstance().getChatModeReportRecord()
                                .setAbtestInfo(it.getAbtestInfoList().toString())
                )
        );
    }

    /**
     * Derives the arguments for modifyIntentionExecuteRecord. Example: the record's accomplish is
     * "1" and the directives include SimulatingClick, which gives accomplish "2". With no
     * SimulatingClick, accomplish stays "1". Once the record holds "2", later results keep "2". A
     * DialogFinished directive only sets the dialog-finished flag.
     */
    private void setIntentionExecuteRecord(VoiceKitMessage result) {
        if (result == null) {
            return;
        }
        boolean isSimulatingClick = false;
        boolean isDialogFinished = false;
        if (result.getDirectiveNames() != null) {
            List<String> directiveList = result.getDirectiveNames();
            isSimulatingClick = directiveList.contains("SimulatingClick");
            isDialogFinished = directiveList.contains("DialogFinished");
        }
        modifyIntentionExecuteRecord(result,
                OperationReportUtils.getInstance().getIntentionExecuteRecord().getAccomplish().equals("2"),
                !isSimulatingClick ? "1" : "2", isDialogFinished);
    }

    @Override
    public void initInHandler() {
        KitLog.debug(TAG, "[platform init] init start");

        // The dispatch table is built before the implementation is loaded, so consumers is
        // non-null even when the reflection below fails.
        initProcessMsg();

        try {
            // The implementation class is found by name at run time, and it receives a new
            // DirectivesManager plus the callback through which all its results return to this
            // module.
            Class<?> intentionHandlerClazz = Class.forName(INTENTION_HANDLER_CLASS_NAME);
            Object inst = intentionHandlerClazz.newInstance();
            if (inst instanceof IntentionHandlerInterface) {
                intentionHandlerImpl = (IntentionHandlerInterface) inst;
                directivesManager = new DirectivesManager();
                intentionHandlerImpl.init(new ResultCallback2(), directivesManager);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            KitLog.error(TAG, "init exception" + e.getMessage());
        }
        // Starts with an empty intent filter, so results go to the north interface until message
        // 306102 supplies intent ids.
        IntentionFilter.getInstance().clearIntentIds();
    }

    @Override
    protected void processMessage(AssistantMessage<?> pcsMsg) {
        if (pcsMsg == null) {
            return;
        }
        int messageId = pcsMsg.getType();

        KitLog.info(TAG, "pcsMsg:name->" + MessageSparse.getName(messageId));

        // This guard also blocks messages handled without the implementation, such as client info
        // uploads and execution status changes.
        if (intentionHandlerImpl == null) {
            KitLog.warn(TAG, "intentionHandlerImpl is null");
            return;
        }

        if (!consumers.process(String.valueOf(messageId), pcsMsg)) {
            KitLog.debug(TAG, "Message ID is unknown:{} msgName:{}", messageId, MessageSparse.getName(messageId));
        }
    }

    private void processCommandCallDecisionService(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleCallDecisionService(msg);
    }

    private void processCommandDisResult(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleDisResult(msg);
    }

    private void processCommandEventResult(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleEventResult(msg);
    }

    private void processCommandIntentionHandlerResult(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleIntentionHandlerResult(msg);
    }

    private void processCommandLastResultAcquired(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleLastResultAcquired(msg);
    }

    private void processCommandStartIntentionHandler(AssistantMessage<?> msg) {
        intentionHandlerImpl.startIntentionHandler(msg);
    }

    private void processCommandUpdateVoiceContextResult(AssistantMessage<?> msg) {
        intentionHandlerImpl.handleUpdateVoiceContextResult(msg);
    }

    /**
     * Client info is sent against the session of the last DIS command. Before any DIS result
     * arrives, disSession is null.
     */
    private void processCommandUploadClientInfo(AssistantMessage<?> msg) {
        clientInfoProcessor.handle(msg, disSession);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Receives every result from the reflected implementation and carries it through validation,
     * reporting and dispatch. It reads and writes the outer class's cached message, DIS session
     * and execution states.
     */
    private class ResultCallback2 implements IntentionHandlerInterface.CallBack {

        @Override
        public void onDisResult(CmdData cmdData) {
            if (cmdData == null) {
                KitLog.warn(TAG, "cmdData is null");
                return;
            }
            // Stored before the call-params check, so even a command that is rejected next updates
            // the session used for responses and client info uploads.
            disSession = GsonUtils.toJson(cmdData.getSession());
            KitLog.debug(TAG, "onDisResult session is {}", disSession);
            if (cmdData.getCallParams() == null) {
                KitLog.warn(TAG, "callParams is null");
                return;
            }
            // The flow state is looked up for the platform's current session and interaction, not
            // for the command's own session.
            BusinessFlowState flowState = FrameworkBus.flowState().getCurrentState(
                    InteractionIdInfo.build(
                            BusinessFlowId.getInstance().getSessionId(),
                            BusinessFlowId.getInstance().getInteractionId()));

            Session session = cmdData.getSession();
            // A "dialogDecision" command is checked before the busy test, so it is handled even
            // while the flow is busy. It is sent to the decision service as a message addressed
            // from APP to NativeDS, and the DIS response carries resultCode 0 on success or -99 on
            // failure.
            if (session != null && "dialogDecision".equals(session.getMessageName())) {
                Session sendSession = new Session(session);
                sendSession.setSender("APP").setReceiver("NativeDS");
                VoiceKitMessage voiceKitMessage = new VoiceKitMessage();
                voiceKitMessage.setSession(sendSession);
                List<HeaderPayload> headerPayload = getDirectivesFromCmd(cmdData);
                voiceKitMessage.setDirectives(headerPayload);
                String json = GsonUtils.toJson(voiceKitMessage);
                Map<String, Object> params = new HashMap<>();
                params.put("content", json);
                boolean result = ModuleInstanceFactory.Ability.decisionService()
                        .executeEvent(EVENT_DIALOG_DECISION, DATA_ID_AIASSIATANT, params, false);
                KitLog.info(TAG, "dialog decision execute result:" + result);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("resultCode", result ? RESULT_OK : RESULT_DS_EXECUTE_FAIL);
                ModuleInstanceFactory.Ability.disService().sendResponse(disSession, RESULT_OK, jsonObject.toString());
            } else if (isBusy(flowState)) {
                KitLog.info(TAG, "voiceKit SDK is busy");
                sendBusyResponse(disSession);

            } else {
                // An idle flow gets the command's directives as a dialog result with error code 0,
                // sent to the intention executor as 304108.
                VoiceKitMessage voiceKitMessage = new VoiceKitMessage();
                voiceKitMessage.setSession(cmdData.getSession());
                List<HeaderPayload> headerPayload = getDirectivesFromCmd(cmdData);
                voiceKitMessage.setDirectives(headerPayload);
                voiceKitMessage.setErrorCode(0);
                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.INTENTION_EXECUTOR,
                        304108, voiceKitMessage);
            }
        }

        @Override
        public void onEventResult(VoiceKitMessage result) {
            Session session = result.getSession();
            // For OMT sessions the result is dropped unless OMT state for that session and
            // interaction exists and is active.
            if (session != null && session.isOmt()) {
                OmtInfo omtInfo = OmtStateManager.getInstance()
                        .getOmtInfo(InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()));
                if (omtInfo == null || !omtInfo.isActive()) {
                    KitLog.warn(TAG, "omt not active");
                    return;
                }
            }

            // Only results that name a directive policy are tracked as execution states here.
            if (!TextUtils.isEmpty(result.getDirectivePolicy())) {
                ExecutionState executionState = new ExecutionState();
                executionState.session = result.getSession();
                executionStateProcessor.addExecutionState(executionState);
            }

            // Results whose event matches the filter go straight to the north interface.
            // Everything else goes to the intention executor.
            if (IntentionFilter.getInstance().matchesEvent(result)) {
                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.NORTH_INTERFACE,
                        304102, result);
            } else {
                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.INTENTION_EXECUTOR,
                        304103, result);
            }

        }

        @Override
        public void onResult(VoiceKitMessage result) {
            if (result == null) {
                KitLog.warn(TAG, "IntentionHandler result is null");
                return;
            }

            if (result.getSession() == null) {
                KitLog.warn(TAG, "IntentionHandler result session is null");
                return;
            }

            // A missing interaction id (zero or negative) or an empty session id is filled from
            // the platform's current ids, so the interaction checks below use the current turn.
            short responseInteractionId = result.getSession().getInteractionId();
            if (responseInteractionId <= 0) {
                KitLog.error(TAG, "no interaction id?");
                responseInteractionId = BusinessFlowId.getInstance().getInteractionId();
                result.getSession().setInteractionId(responseInteractionId);
            }

            if (TextUtils.isEmpty(result.getSession().getSessionId())) {
                KitLog.error(TAG, "no sessionId id?");
                result.getSession().setSessionId(BusinessFlowId.getInstance().getSessionId());
            }

            // A test result makes its interaction active and skips the recognizing check. A normal
            // result is ignored unless its interaction is still recognizing.
            if (result.isTest()) {
                KitLog.info(TAG, "action test result , make interaction active");
                FrameworkBus.flowState().addActiveInteraction(InteractionIdInfo.build(result));
            } else {
                if (!FrameworkBus.flowState().isRecognizing(InteractionIdInfo.build(result))) {
                    KitLog.info(TAG, String.format(Locale.ROOT, "onResult %s, is not recognizing, ignore recognize result", result.getSecureDmResult()));
                    return;
                }
                KitLog.debug(TAG, "onResult");
            }

            boolean continueFrontVad = isContinueFrontVad(result);
            boolean autoRetry = isAutoRetryResult(result);

            // The controller is told whether common rejection applies, which is true only when the
            // result neither continues front VAD nor requests an auto retry.
            boolean commonRejection = !continueFrontVad && !autoRetry;
            FrameworkBus.msg().sendMsg(
                    PlatformModule.INTENTION_HANDLER,
                    PlatformModule.ASSISTANT_CONTROLLER,
                    304106,
                    AssistantMessage.builder(commonRejection, result.getSession()).build());

            // Recognizing is cleared and OMT state reset before the staleness check below, so a
            // result that is later skipped still ends recognition for its interaction.
            FrameworkBus.flowState().setRecognizing(InteractionIdInfo.build(result), false);
            OmtStateManager.getInstance().clear();

            // Outside full-duplex mode a result for an older interaction is dropped. Example: the
            // response interaction is 3 and the current one is 5, so the result is skipped.
            // Full-duplex results are kept whatever their id.
            if (!result.getSession().isFullDuplexMode()) {
                if (responseInteractionId < BusinessFlowId.getInstance().getInteractionId()) {
                    KitLog.info(TAG, "skip not current interaction");
                    return;
                }
            }

            sendCommonRejectionIfNeeded(continueFrontVad, result);

            // Passes true when the result is a rejection without continued front VAD, and in that
            // case the exit flag is not reset.
            resetFullDuplexExitFlag(result.isReject() && !continueFrontVad, result);

            handleDmMessage(result);
        }

        @Override
        public void onUpdateVoiceContextResult(VoiceKitMessage result) {
            if (result == null) {
                KitLog.warn(TAG, "onUpdateVoiceContextResult result is null");
                return;
            }

            if (result.getSession() == null) {
                KitLog.warn(TAG, "onUpdateVoiceContextResult result session is null");
                return;
            }

            // Interaction ids of zero or less skip the activity check. A positive id must belong
            // to an active interaction.
            if (result.getSession().getInteractionId() > 0) {
                if (!FrameworkBus.flowState().isInteractionActive(InteractionIdInfo.build(result))) {
                    KitLog.warn(TAG, "onUpdateVoiceContextResult interaction inactive");
                    return;
                }
            }

            if (result.getDirectives() != null && result.getDirectives().size() > 0) {
                dmVoiceKitMessage = result;
            }

            // Every accepted context-update result is tracked as an execution state, whether or
            // not it has directives, and it is dispatched locally under id 304105.
            ExecutionState executionState = new ExecutionState();
            executionState.session = result.getSession();
            executionStateProcessor.addExecutionState(executionState);

            setIntentionExecuteRecord(result);
            setChatModeReportRecord(result);
            dispatchResultToLocal(result, 304105);
            dispatchResultToRemote(result);
        }

        private static HeaderPayload getStartRecordPayload(List<HeaderPayload> directives) {
            return BaseUtils.parseHeaderPayload(directives,
                    "StartRecord", "UserInteraction");
        }

        /**
         * True when the directives contain a System/AutoModeRetry entry, whatever its payload.
         */
        private boolean isAutoRetryResult(VoiceKitMessage voiceKitMessage) {
            boolean res = Optional.ofNullable(voiceKitMessage)
                    .map(VoiceKitMessage::getDirectives)
                    .map(IntentionHandler.ResultCallback2::getAutoModeRetryPayload)
                    .isPresent();
            KitLog.info(TAG,"isAutoRetryResult= " + res);
            return res;
        }

        private static HeaderPayload getAutoModeRetryPayload(List<HeaderPayload> directives) {
            return BaseUtils.parseHeaderPayload(directives,
                    "AutoModeRetry", "System");
        }

        /**
         * Checked only in common-rejection mode for this interaction. The result is the boolean
         * "continueFrontVad" field of the UserInteraction/StartRecord payload, and a missing mode,
         * directive or field gives false.
         */
        private boolean isContinueFrontVad(VoiceKitMessage voiceKitMessage) {
            boolean result = Optional.ofNullable(voiceKitMessage)
                    .filter(it -> CommonRejection.Helper.stateManager().isCommonRejectionMode(InteractionIdInfo.build(voiceKitMessage)))
                    .map(VoiceKitMessage::getDirectives)
                    .map(IntentionHandler.ResultCallback2::getStartRecordPayload)
                    .map(HeaderPayload::getPayload)
                    .map(Payload::getJsonObject)
                    .map(IntentionHandler.ResultCallback2::getContinueFrontVad)
                    .map(JsonElement::getAsBoolean)
                    .orElse(false);
            KitLog.info(TAG, "continueFrontVad= " + result);
            return result;
        }

        private static JsonElement getContinueFrontVad(JsonObject object) {
            return object.get("continueFrontVad");
        }

        /**
         * In common-rejection mode message 104001 is sent unless front VAD continues and the
         * calculator has not timed out. Example: mode on, continueFrontVad true and no timeout, so
         * nothing is sent. The same case after the timeout sends it.
         */
        private void sendCommonRejectionIfNeeded(boolean continueFrontVad, VoiceKitMessage dmResult) {
            boolean needSendCommonRejection =
                    CommonRejection.Helper.stateManager().isCommonRejectionMode(InteractionIdInfo.build(dmResult))
                            && (!continueFrontVad || CommonRejection.Helper.calculator().isTimeOut());
            if (needSendCommonRejection) {
                FrameworkBus.msg().sendMsg(
                        PlatformModule.INTENTION_HANDLER,
                        PlatformModule.ASSISTANT_CONTROLLER,
                        104001, dmResult.getSession());
            }
        }

        /**
         * Applies only to full-duplex sessions. A rejection result keeps the exit flag, and any
         * other full-duplex result clears the "exit by directives finished" flag.
         */
        private void resetFullDuplexExitFlag(boolean commonRejection, VoiceKitMessage voiceKitMessage) {
            if (!voiceKitMessage.getSession().isFullDuplexMode()) {
                return;
            }

            if (commonRejection) {
                return;
            }

            FullDuplex.stateManager().setExitFullDuplexByDirectivesFinished(false);
        }

        /**
         * The steps run in order: interrupt bookkeeping, execution-state tracking, full-duplex
         * exit check, dialogControl shortcut, interrupt error handling, then caching, dispatch and
         * report records.
         */
        private void handleDmMessage(VoiceKitMessage result) {
            InterruptInfo interruptInfo = FrameworkBus.flowState().getInterruptInfo(InteractionIdInfo.build(result));
            // InteractionId same with InterruptInfo means is interrupt result.
            boolean isInterruptResult = interruptInfo != null;

            if (isInterruptResult) {
                KitLog.info(TAG, "isInterruptResult");
                reportInterruptRecord(result);

                // Interrupt status 2 marks the interrupt as already answered. The first result
                // sets it, so any later result for the same interaction is reported but otherwise
                // skipped.
                if (interruptInfo.getInterruptStatus() == 2) {
                    KitLog.info(TAG, "interrupt is complete, skip result");
                    return;
                }

                interruptInfo.setInterruptStatus(2);
            }

            ExecutionState executionState = new ExecutionState();
            executionState.session = result.getSession();
            executionStateProcessor.addExecutionState(executionState);

            exitFullDuplexIfNeeded(result);

            // A dialogControl result is dispatched locally as 304104 only. It is not cached, not
            // sent to the remote processor, and records intention data only when it is a
            // full-duplex rejection.
            if ("dialogControl".equals(result.getSession().getMessageName())) {
                if (isFullDuplexRejection(Optional.of(result))) {
                    setIntentionExecuteRecord(result);
                }

                dispatchResultToLocal(result, 304104);
                return;
            }

            if (isInterruptResult && result.getErrorCode() != 0) {
                KitLog.info(TAG, "handleDmMessage: error result while interrupt");
                checkAndHandleVadForInterrupt(result, interruptInfo);
                return;
            }

            if (isInterruptResult && result.getErrorCode() == 0) {
                KitLog.info(TAG, "interrupt success. report intention execution record and delay time record.");
                // Must run before setIntentionExecuteRecord below overwrites the record's dialog
                // id with this result's. Otherwise the comparison would always see equal ids.
                if (isDialogIdChanged(result)) {
                    reportIntentionExcuteRecord();
                }

                OperationReportUtils.getInstance().reportChatModeRecord();
            }

            // Caches the result as the last DM message when it holds directives, for replay when
            // the business finishes.
            BaseUtils.getTargetInstance(result, VoiceKitMessage.class).ifPresent(this::cacheDmMessage);

            dispatchResultToLocal(result, 304101);
            dispatchResultToRemote(result);

            setIntentionExecuteRecord(result);
            setChatModeReportRecord(result);

            printDurationInfo(result);
        }

        /**
         * Compares the dialog id last written to the intention-execute record with this result's
         * dialog id as a string. Example: the record holds "7" and the result has dialog 8, so the
         * ids differ and the old record is reported.
         */
        private boolean isDialogIdChanged(VoiceKitMessage result) {
            String cacheDialogId = OperationReportUtils.getInstance().getIntentionExecuteRecord().getDialogId();
            String curDialogId = Optional.of(result).map(VoiceKitMessage::getSession)
                    .map(IntentionHandler.ResultCallback2::getDialogIdString).orElse("");
            boolean isDialogIdChanged = !TextUtils.equals(cacheDialogId, curDialogId);
            KitLog.debug(TAG, "cacheDialogId={}, curDialogId={}, isDialogIdChanged={}", cacheDialogId, curDialogId,
                    isDialogIdChanged);
            return isDialogIdChanged;
        }

        private static String getDialogIdString(Session session) {
            return String.valueOf(session.getDialogId());
        }

        private void cacheDmMessage(VoiceKitMessage data) {
            if (data.getDirectives() != null && data.getDirectives().size() > 0) {
                dmVoiceKitMessage = data;
            }
        }

        /**
         * check is vad finished and fire the execution timeout message.
         *
         * @param result        received result
         * @param interruptInfo interrupt info
         */
        private void checkAndHandleVadForInterrupt(VoiceKitMessage result, InterruptInfo interruptInfo) {
            KitLog.info(TAG, "checkAndHandleVadForInterrupt");
            if (interruptInfo.getSpeechEndTime() > 0) {
                return;
            }
            if (interruptInfo.getInterruptTtsInfo() == null) {
                KitLog.info(TAG, "handleAsrEnded interruptTtsInfo is null");
                return;
            }
            interruptInfo.setSpeechEndTime(System.currentTimeMillis());
            if (ModuleInstanceFactory.Ability.tts().isSpeaking()) {
                KitLog.info(TAG, "handleAsrEnded tts not finished");
                return;
            }
            KitLog.info(TAG, "handleAsrEnded fire timeout message");
            FrameworkBus.msg().removeMsg(PlatformModule.INTENTION_HANDLER,
                    PlatformModule.INTENTION_EXECUTOR, 205004);
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER,
                    PlatformModule.INTENTION_EXECUTOR, 205004, result.getSession());
        }

        /**
         * Prefers the call params' directive list when it is non-empty. Otherwise the "directives"
         * entry of the single directive map is converted to one HeaderPayload and returned as a
         * one-element list.
         */
        private List<HeaderPayload> getDirectivesFromCmd(CmdData cmdData) {
            if (cmdData.getCallParams().getDirectives() != null
                    && cmdData.getCallParams().getDirectives().size() > 0) {
                return cmdData.getCallParams().getDirectives();
            } else {
                HeaderPayload headerPayload =
                        GsonUtils.toBean(cmdData.getCallParams().getDirective().get("directives"), HeaderPayload.class);
                List<HeaderPayload> headerPayloadList = new ArrayList<>();
                headerPayloadList.add(headerPayload);
                return headerPayloadList;
            }
        }
    }
}

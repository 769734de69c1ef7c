/*
 * Receives assistant messages on a handler thread and routes them by numeric type to handlers that
 * pass dialog responses, events and timer or TTS notices to an ActionExecutor. processMessage
 * first tries the no-argument commands and then the message consumers; a type matching neither is
 * only logged. Dialog-manager responses are checked and then dispatched by their session message
 * name. Normal dialog results replace the executor's queued directive sets and start them at once.
 * Post, low-priority and "QueueAndExecute" results are appended instead, and only start the
 * executor when nothing else was queued. initInHandler builds the dispatch tables and the
 * executor, so it has to run before messages are processed.
 */
package com.huawei.hiassistant.platform.framework.intentionexecutor;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.ExecutorState;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.msg.MessageSparse;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Intention executor
 *
 */
public class IntentionExecutor extends HandlerThreadModule {

    private static final String TAG = "IntentionExecutor";

    /**
     * Error code that handleDialogErrorResult compares with the response's error code; a match
     * runs the executor with the "NoInput" reason before the usual error handling.
     */
    private static final int ERROR_NO_ASR_TEXT = 10006;

    /**
     * Created in initInHandler and null before that; handleDialogResult checks it for null, but
     * the other handlers call it directly.
     */
    private ActionExecutor actionExecutor;

    private AllActionsManager allActionsManager;

    private IntentionExecutorInterface.CallBack intentionExecutorCallBack;

    /**
     * No-argument handlers keyed by the message type as a string; processMessage consults these
     * before the body-taking consumers below.
     */
    private SwitchCommand commands;

    private SwitchConsumer<AssistantMessage<?>> consumers;

    /**
     * Private, so instances cannot be created with new from outside this class.
     */
    private IntentionExecutor() {
        super(TAG);
    }

    @Override
    public void initInHandler() {
        KitLog.debug(TAG, "[platform init] init start");
        initProcessMsg();
        intentionExecutorCallBack = new IntentionExecutorCallBackImpl();

        KitLog.debug(TAG, "AllActionsManager onInit start");
        allActionsManager = new AllActionsManager();
        allActionsManager.initActionManagers();

        KitLog.debug(TAG, "ActionExecutor onInit continue");
        actionExecutor = new ActionExecutor(intentionExecutorCallBack, allActionsManager);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        int what = msg.getType();
        KitLog.info(TAG, "handMsg what = " + what + " name->" + MessageSparse.getName(what));
        if (commands.process(String.valueOf(what))) {
            KitLog.debug(TAG, "handMsg end: what = " + what + " name->" + MessageSparse.getName(what));
            return;
        }
        if (consumers.process(String.valueOf(what), msg)) {
            KitLog.debug(TAG, "handMsg end: what = " + what + " name->" + MessageSparse.getName(what));
            return;
        }
        KitLog.info(TAG, "unknown messageType:" + what);
    }

    private void processCommandResult(AssistantMessage<?> msg) {
        // Results that belong to an interaction that is no longer active are dropped here, so they
        // never reach handleDmMessage.
        if (!isMessageActive(msg)) {
            return;
        }
        handleDmMessage(msg);
    }

    private void processCommandTtsCompleted(AssistantMessage<?> msg) {
        if (!isMessageActive(msg)) {
            return;
        }
        actionExecutor.onTtsCompleted(msg);
    }

    private void processCommandDismissGuardCompleted(AssistantMessage<?> msg) {
        actionExecutor.onDismissGuardCompleted(msg);
    }

    private void processCommandOmtTimerExpired(AssistantMessage<?> msg) {
        actionExecutor.onInterruptTimerExpired(msg);
    }

    private void processCommandInterruptTimerExpired(AssistantMessage<?> msg) {
        actionExecutor.onInterruptTimerExpired(msg);
    }

    /**
     * Unlike processCommandResult, this path skips the active-interaction check and goes straight
     * to handleDmMessage.
     */
    private void processCommandDisResult(AssistantMessage<?> msg) {
        handleDmMessage(msg);
    }

    private void processCommandSendActionToExecutor(AssistantMessage<?> msg) {
        actionExecutor.handleAction(msg);
    }

    private void processCommandEventResult(AssistantMessage<?> msg) {
        // A missing or differently typed body becomes null, which handleEventMessage logs and
        // ignores.
        VoiceKitMessage voiceKitMessage = msg.getBody(VoiceKitMessage.class).orElse(null);
        handleEventMessage(voiceKitMessage);
    }

    private void initProcessMsg() {
        // Commands 108005 (abort) and 108025 (directive check) need no message body.
        commands = new SwitchCommand();
        commands.addCommand(108005,
                this::processCommandBusinessAbort);
        commands.addCommand(108025,
                this::checkCurrentDirectiveSet);
        consumers = new SwitchConsumer<>();
        // Types 304101, 304105 and 304104 share the same gated dialog-result handler. Likewise,
        // 305101 and 306101 both hand their message straight to the executor.
        consumers.addCommand(304101, this::processCommandResult);
        consumers.addCommand(304105, this::processCommandResult);
        consumers.addCommand(304104, this::processCommandResult);
        consumers.addCommand(304103, this::processCommandEventResult);
        consumers.addCommand(105004, this::processCommandDismissGuardCompleted);
        consumers.addCommand(107002, this::processCommandTtsCompleted);
        consumers.addCommand(305101, this::processCommandSendActionToExecutor);
        consumers.addCommand(306101, this::processCommandSendActionToExecutor);
        consumers.addCommand(205003, this::processCommandCallReturn);
        consumers.addCommand(205004, this::processCommandInterruptTimerExpired);
        consumers.addCommand(304108, this::processCommandDisResult);
    }

    private void processCommandCallReturn(AssistantMessage<?> msg) {
        actionExecutor.onCallReturn(msg);
    }

    private boolean isMessageActive(AssistantMessage msg) {
        // An interaction id of 0 skips the flow-state lookup, so such messages are always treated
        // as active; any other id must be active in the framework flow state.
        short interactionId = msg.getInteractionId();
        KitLog.info(TAG, "isMessageActive interactionId=" + interactionId);
        if (interactionId != 0 && !FrameworkBus.flowState().isInteractionActive(
                InteractionIdInfo.build(msg))) {
            KitLog.info(TAG, "msg inactive, skip " + MessageSparse.getName(msg.getType()));
            return false;
        }
        return true;
    }

    private void processCommandBusinessAbort() {
        actionExecutor.abort();
    }

    private void checkCurrentDirectiveSet() {
        // Sends 205010 to the assistant controller, with the session as its body, only when there
        // is a current directive context, its payload queue is not empty and it has a session.
        // Otherwise the check just logs and stops.
        DirectiveContext directiveContext = actionExecutor.getDirectiveContext();
        if (directiveContext == null) {
            KitLog.debug(TAG, "checkCurrentDirectiveSet empty");
            return;
        }
        if (directiveContext.getPayloadQueue().isEmpty()) {
            KitLog.debug(TAG, "checkCurrentDirectiveSet empty");
            return;
        }
        Session session = directiveContext.getSession();
        if (session == null) {
            KitLog.debug(TAG, "checkCurrentDirectiveSet session is null");
            return;
        }
        KitLog.debug(TAG, "checkCurrentDirectiveSet addActiveInteraction "
                + session.getInteractionId());
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.ASSISTANT_CONTROLLER,
                205010, session);
    }

    private void handleDmMessage(AssistantMessage<?> msg) {
        // instanceof is false for a null body too, so both a missing and a wrongly typed body end
        // at the type-error log.
        Object object = msg.getBody();
        VoiceKitMessage voiceResponse = null;
        if (object instanceof VoiceKitMessage) {
            voiceResponse = (VoiceKitMessage) object;
        }
        if (null == voiceResponse) {
            KitLog.error(TAG, "handleDmMessage msg.obj type error");
            return;
        }

        if (voiceResponse.getSession() == null) {
            KitLog.error(TAG, "handleDmMessage voiceResponse session is null");
            return;
        }

        // A response with no directives is dropped before routing, so none of the handlers below
        // is given an empty directive list.
        List<HeaderPayload> directives = voiceResponse.getDirectives();
        if (directives == null || directives.isEmpty()) {
            KitLog.error(TAG, "handleDmMessage invalid voice response");
            return;
        }

        String messageName = voiceResponse.getSession().getMessageName();
        if (messageName == null) {
            KitLog.error(TAG, "handleDmMessage messageName empty");
            return;
        }
        KitLog.debug(TAG, "handleDmMessage messageName = {}", messageName);
        // "updateVoiceContextRsp" and any unrecognised name are treated like "dialogResult"; only
        // "postResult", "lowPriorityDialogResult" and "dialogControl" take other paths.
        switch (messageName) {
            case "updateVoiceContextRsp":
            case "dialogResult":
                handleDialogResult(voiceResponse);
                break;
            case "postResult":
                handlePostResult(voiceResponse);
                break;
            case "lowPriorityDialogResult":
                handleLowPriorityResult(voiceResponse);
                break;
            case "dialogControl":
                handleControlResult(voiceResponse);
                break;
            default:
                KitLog.warn(TAG, "unknown message name:" + messageName);
                handleDialogResult(voiceResponse);
                break;
        }
    }

    private void handleDialogErrorResult(VoiceKitMessage voiceResponse) {
        // Order matters: the no-input reason runs first, a HOLDING executor is stopped before the
        // response is handed over, a RUNNING executor is stopped if the hand-over fails, and a
        // DESTROYED executor is released. After all that, the response replaces any queued
        // directive sets and is started.
        KitLog.error(TAG, "handleNlpMessage: handle error result");
        if (voiceResponse.getErrorCode() == ERROR_NO_ASR_TEXT) {
            handleNoInputError();
        }
        ExecutorState executorState = actionExecutor.getState();
        if (executorState == ExecutorState.HOLDING) {
            actionExecutor.stopCurrent(false);
        }
        boolean isSuccess = actionExecutor.handleAction(voiceResponse);
        if (!isSuccess) {
            executorState = actionExecutor.getState();
            if (executorState == ExecutorState.RUNNING) {
                actionExecutor.stopCurrent(false);
            }
        }
        if (actionExecutor.getState() == ExecutorState.DESTROYED) {
            actionExecutor.release();
        }
        handleNewDirectiveSet(voiceResponse);
    }

    private void handleDialogResult(VoiceKitMessage voiceResponse) {
        // The session was already checked for null in handleDmMessage, so getDialogId is safe
        // here. The dialogId is only used in the log below.
        if (voiceResponse == null) {
            KitLog.error(TAG, "handleNlpMessage voiceResponse is null");
            return;
        }
        if (actionExecutor == null) {
            KitLog.error(TAG, "executeForNewDialog actionExecutor is null");
            return;
        }
        long dialogId = voiceResponse.getSession().getDialogId();
        if (voiceResponse.getErrorCode() != 0) {
            handleDialogErrorResult(voiceResponse);
            return;
        }
        // If the executor accepts the response but then sits in HOLDING or DESTROYED, the method
        // returns without queuing it. If the executor rejects it, a running or holding action is
        // stopped, delay timing is reported when interrupt info exists for this interaction, and
        // the executor is released before the response is queued.
        if (actionExecutor.handleAction(voiceResponse)) {
            ExecutorState executorState = actionExecutor.getState();
            if (executorState == ExecutorState.HOLDING || executorState == ExecutorState.DESTROYED) {
                KitLog.error(TAG, "executor error, dialogId= " + dialogId + " state= "
                    + executorState);
                return;
            }
        } else {
            ExecutorState executorState = actionExecutor.getState();
            if (executorState == ExecutorState.RUNNING || executorState == ExecutorState.HOLDING) {
                actionExecutor.stopCurrent(false);
                if (FrameworkBus.flowState().getInterruptInfo(InteractionIdInfo.build(voiceResponse)) != null) {
                    reportDelayTimeRecord(voiceResponse);
                }
            }
            actionExecutor.release();
        }
        // The "QueueAndExecute" policy appends the set behind any pending ones. Every other
        // policy, including null, clears the queue and starts this set.
        if (TextUtils.equals(voiceResponse.getDirectivePolicy(),
            "QueueAndExecute")) {
            KitLog.info(TAG, "handleDialogResult queue and execute");
            handleSequentialDirectiveSet(voiceResponse);
        } else {
            handleNewDirectiveSet(voiceResponse);
        }
    }

    private void handleEventMessage(VoiceKitMessage voiceResponse) {
        if (voiceResponse == null) {
            KitLog.error(TAG, "handleEventMessage: msg.obj type error");
            return;
        }
        List<HeaderPayload> directives = voiceResponse.getDirectives();
        if (directives == null || directives.isEmpty()) {
            KitLog.error(TAG, "handleEventMessage: invalid voice response");
            return;
        }
        Session session = voiceResponse.getSession();
        // Only an OMT session whose message name is "postResult" takes this branch; every other
        // event, including one with a null session, goes to the executor's onEvent.
        if (session != null && session.isOmt()
                && TextUtils.equals("postResult",
                session.getMessageName())) {
            KitLog.info(TAG, "omt post result");
            // Each map step yields an empty Optional when its result is null, so a missing Omt
            // payload, JSON object or "type" ends the chain without running the block.
            Optional.ofNullable(voiceResponse)
                    .filter(voiceKitMessage -> voiceKitMessage.getSession().isOmt())
                    .map(voiceKitMessage -> voiceKitMessage.getVoicePayload("Command", "Omt"))
                    .map(HeaderPayload::getPayload)
                    .map(Payload::getJsonObject)
                    .filter(Objects::nonNull)
                    .map(jsonObject -> jsonObject.get("type"))
                    .map(JsonElement::getAsString)
                    .filter(type -> TextUtils.equals(type, "visibleOmt"))
                    .ifPresent(type -> {
                        KitLog.info(TAG, "visible omt");
                        // For a visible OMT, a running executor is marked with
                        // "dialog_finished_break". Pending 105011 and 105013 messages to the
                        // intention handler are also removed. The post result is handled
                        // afterwards whether or not this block ran.
                        ExecutorState executorState = actionExecutor.getState();
                        if (executorState == ExecutorState.RUNNING) {
                            actionExecutor.getExtras().put("dialog_finished_break", true);
                        }
                        FrameworkBus.msg().removeMsg(PlatformModule.INTENTION_EXECUTOR,
                                PlatformModule.INTENTION_HANDLER,
                                105011);
                        FrameworkBus.msg().removeMsg(PlatformModule.INTENTION_EXECUTOR,
                                PlatformModule.INTENTION_HANDLER,
                                105013);
                    });
            handlePostResult(voiceResponse);
        } else {
            actionExecutor.onEvent(voiceResponse);
        }
    }

    public final void handleLowPriorityResult(VoiceKitMessage voiceResponse) {
        // Works like the non-error dialog path, except that there is no interrupt-delay reporting
        // and the result is always appended rather than replacing the queue.
        boolean isSuccess = actionExecutor.handleAction(voiceResponse);
        if (isSuccess) {
            ExecutorState executorState = actionExecutor.getState();
            if (executorState == ExecutorState.HOLDING || executorState == ExecutorState.DESTROYED) {
                KitLog.error(TAG, "executor error, dialogId =  state = "
                        + executorState);
                return;
            }
        } else {
            ExecutorState executorState = actionExecutor.getState();
            if (executorState == ExecutorState.RUNNING || executorState == ExecutorState.HOLDING) {
                actionExecutor.stopCurrent(false);
            }
            actionExecutor.release();
        }
        handleSequentialDirectiveSet(voiceResponse);
    }

    public final void handlePostResult(VoiceKitMessage voiceResponse) {
        // Only a DESTROYED state after a successful hand-over stops queuing. A failed hand-over
        // neither stops nor releases the executor, and the result is still appended.
        boolean isSuccess = actionExecutor.handleAction(voiceResponse);
        if (isSuccess) {
            ExecutorState executorState = actionExecutor.getState();
            if (executorState == ExecutorState.DESTROYED) {
                KitLog.error(TAG, "executor error, dialogId =  state = " + executorState);
                return;
            }
        }
        handleSequentialDirectiveSet(voiceResponse);
    }

    public final void handleControlResult(VoiceKitMessage voiceResponse) {
        // Control responses go only to the executor's onControl, without touching the directive
        // queue.
        actionExecutor.onControl(voiceResponse);
    }

    private void handleSequentialDirectiveSet(VoiceKitMessage msg) {
        actionExecutor.addDirectiveSet(msg);
        int newSize = actionExecutor.getDirectiveContexts().size();
        KitLog.info(TAG, "handleSequentialDirectiveSet newSize:" + newSize);
        // Starts only when the set just added is the only one queued. For example, 0 queued
        // becomes 1, so start(1) runs; 2 queued becomes 3, so the new set waits behind the others.
        if (newSize == 1) {
            actionExecutor.start(1);
        }
    }

    private void handleNoInputError() {
        KitLog.info(TAG, "handleNoInputError");
        // Runs the executor with the "NoInput" reason, used when the response carries
        // ERROR_NO_ASR_TEXT.
        actionExecutor.executeWithReason("NoInput");
    }

    private void handleNewDirectiveSet(VoiceKitMessage msg) {
        KitLog.debug(TAG, "handleNewDirectiveSet");
        // Any queued sets are cleared first, so the new set is the only one when start(1) runs.
        // The start time recorded here is paired with the end time set in reportDelayTimeRecord.
        if (actionExecutor.getDirectiveContexts().size() > 0) {
            actionExecutor.clearDirectives();
        }
        actionExecutor.addDirectiveSet(msg);
        OperationReportUtils.getInstance().getDelayTimeRecord().setIntentionExecuteStartTime(System.currentTimeMillis());
        actionExecutor.start(1);
    }

    private void reportDelayTimeRecord(VoiceKitMessage voiceKitMessage) {
        // The end time is set before reporting so the report includes it. Only afterwards is the
        // record given the current interaction id and copyCacheValue called.
        if (voiceKitMessage == null) {
            KitLog.warn(TAG, "reportDelayTimeRecord voiceKitMessage is null");
            return;
        }
        if (voiceKitMessage.getSession() == null) {
            KitLog.warn(TAG, "reportDelayTimeRecord voiceKitMessage session is null");
            return;
        }
        OperationReportUtils.getInstance().getDelayTimeRecord().setIntentionExecuteEndTime(System.currentTimeMillis());
        OperationReportUtils.getInstance().reportDelayTimeRecord();
        OperationReportUtils.getInstance().getDelayTimeRecord().setInteraction(
            String.valueOf(voiceKitMessage.getSession().getInteractionId())).copyCacheValue();
    }
}

/*
 * Receives callbacks from the intention executor and turns each into a FrameworkBus message from
 * INTENTION_EXECUTOR, with the target module and message code chosen by the callback kind.
 * onCommanderProcess first tries the handlers registered in the constructor and falls back to its
 * own switch only when the consumer does not report the code handled. Timers are delayed messages
 * that INTENTION_EXECUTOR sends to itself, with the timer code as the message code, so
 * REMOVE_TIMER cancels one by removing that code. Executor results go back to INTENTION_EXECUTOR,
 * UI objects go to NORTH_INTERFACE, and errors are only logged.
 */
package com.huawei.hiassistant.platform.framework.intentionexecutor;

import android.content.Intent;
import android.os.Parcelable;

import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.TimerInfo;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

import java.util.Optional;

/**
 * 能力执行层回调实现类<br>
 *
 */
public class IntentionExecutorCallBackImpl implements IntentionExecutorInterface.CallBack {

    private static final String TAG = "IntentionExecutorCallBackImpl";

    /**
     * Keyed by CommanderCode enum name, which is why onCommanderProcess looks up
     * commanderCode.name() rather than the enum value.
     */
    private SwitchConsumer<Object> consumers = new SwitchConsumer<>();

    /**
     * onCommanderProcess returns as soon as consumers.process reports a name handled, so
     * registering a code here bypasses its case in the switch below.
     */
    public IntentionExecutorCallBackImpl() {
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.CALL_DECISION_SERVICE.name(),
                this::handleCallDecisionService);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.EXECUTOR_FINISHED.name(),
                this::handleExecutorFinished);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.START_TIMER.name(),
                this::handleStartTimer);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.REMOVE_TIMER.name(),
                this::handleRemoveTimer);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.SEND_ACTION_TO_EXECUTOR.name(),
                this::handleSendActionToExecutor);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.SEND_INSERT_RESULT.name(),
                this::handleSendInsertResult);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.UPLOAD_CLIENT_INFO.name(),
                this::handleUploadClientInfo);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.SEND_APP_DIALOG_FINISHED.name(),
                this::handleSendAppDialogFinished);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.SEND_APP_CONTINUE_DIALOG.name(),
                this::handleSendAppContinueDialog);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.SEND_POST_MESSAGE.name(),
                this::handlePostMessage);
        consumers.addCommand(IntentionExecutorInterface.CommanderCode.SEND_APP_REJECT_RECOGNIZE.name(),
                this::handleSendAppRejectRecognize);
    }

    private void handleCallDecisionService(Object object) {
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.INTENTION_HANDLER, 304109, object);
    }

    /**
     * The delayed path is taken only when the Intent has delayTime > 0 and a body extra, and it
     * then sends just the body. Example: delayTime 500 with a body delivers the body as 105011
     * after 500. A non-Intent object, or an Intent lacking either extra, is sent whole at once and
     * any delay is dropped.
     */
    private void handleExecutorFinished(Object object) {
        long delayTime = 0;
        Parcelable body = null;
        if (object instanceof Intent) {
            Intent data = (Intent) object;
            delayTime = SecureIntentUtil.getSecureIntentLong(data,
                    "delayTime", 0L);
            body = data.getParcelableExtra("body");
        }
        if (delayTime > 0 && body != null) {
            FrameworkBus.msg().sendMsgDelayed(PlatformModule.INTENTION_EXECUTOR,
                    PlatformModule.INTENTION_HANDLER, 105011, delayTime, body);
        } else {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                    PlatformModule.INTENTION_HANDLER, 105011, object);
        }
    }

    /**
     * Unlike most commands here, this one goes to ASSISTANT_CONTROLLER rather than
     * INTENTION_HANDLER.
     */
    private <T> void handlePostMessage(T object) {
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.ASSISTANT_CONTROLLER, 106014, object);
    }

    /**
     * Null or non-Integer objects are ignored silently; an Integer removes pending self-addressed
     * messages with that code, matching what handleStartTimer posts.
     */
    private void handleRemoveTimer(Object object) {
        Optional.ofNullable(object).filter(timerCode -> timerCode instanceof Integer)
                .map(timerCode -> (Integer) timerCode)
                .ifPresent((timerCode) -> {
                    // The code is wrapped in an array to fill the {} placeholder of KitLog.debug.
                    KitLog.debug(TAG, "onCommanderProcess REMOVE_TIMER {}", new Integer[]{timerCode});
                    FrameworkBus.msg().removeMsg(PlatformModule.INTENTION_EXECUTOR,
                            PlatformModule.INTENTION_EXECUTOR, timerCode);
                });
    }

    private void handleSendAppContinueDialog(Object object) {
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.INTENTION_HANDLER, 105014, object);
    }

    /**
     * Same delay rule as handleExecutorFinished, but with message 105013: only the body is sent
     * late, and only when delayTime > 0 and the body exists.
     */
    private void handleSendAppDialogFinished(Object object) {
        long delayTime = 0;
        Parcelable body = null;
        if (object instanceof Intent) {
            Intent data = (Intent) object;
            delayTime = SecureIntentUtil.getSecureIntentLong(data,
                    "delayTime", 0L);
            body = data.getParcelableExtra("body");
        }
        if (delayTime > 0 && body != null) {
            FrameworkBus.msg().sendMsgDelayed(PlatformModule.INTENTION_EXECUTOR,
                    PlatformModule.INTENTION_HANDLER, 105013, delayTime, body);
        } else {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                    PlatformModule.INTENTION_HANDLER, 105013, object);
        }
    }

    private void handleSendAppRejectRecognize(Object object) {
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.INTENTION_HANDLER, 105021, object);
    }

    /**
     * Addressed back to INTENTION_EXECUTOR itself, not to another module.
     */
    private void handleSendInsertResult(Object object) {
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.INTENTION_EXECUTOR, 304101, object);
    }

    /**
     * Null or non-TimerInfo objects are ignored silently. The timer code is used directly as the
     * message code, and the TimerInfo's inner object is delivered to INTENTION_EXECUTOR after
     * getDelayTimeLength.
     */
    private void handleStartTimer(Object object) {
        Optional.ofNullable(object).filter(timerInfo -> timerInfo instanceof TimerInfo)
                .map(timerInfo -> (TimerInfo) timerInfo)
                .ifPresent((timerInfo) -> {
                    KitLog.debug(TAG, "onCommanderProcess START_TIMER " + timerInfo.getTimerCode() + " "
                            + timerInfo.getDelayTimeLength());
                    FrameworkBus.msg().sendMsgDelayed(PlatformModule.INTENTION_EXECUTOR,
                            PlatformModule.INTENTION_EXECUTOR, timerInfo.getTimerCode(),
                            timerInfo.getDelayTimeLength(), timerInfo.getObject());
                });
    }

    private void handleUploadClientInfo(Object object) {
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.INTENTION_HANDLER, 304110, object);
    }

    @Override
    public void onCommanderProcess(IntentionExecutorInterface.CommanderCode commanderCode, Object object) {
        int messageCode;
        // A null code is dropped before any lookup, so nothing is sent.
        if (commanderCode == null) {
            return;
        }
        if (consumers.process(commanderCode.name(), object)) {
            return;
        }
        // All cases here go to ASSISTANT_CONTROLLER; a code neither registered above nor listed
        // below still produces a send, with message code 0.
        switch (commanderCode) {
            case START_ACQUISITION:
                messageCode = 205001;
                break;
            case START_INTENT_ACQUISITION:
                messageCode = 205002;
                break;
            case CANCEL_INTERRUPT_RECOGNIZE:
                messageCode = 205006;
                break;
            case CANCEL_FULLDUPLEX_RECOGNIZE:
                messageCode = 205009;
                break;
            case UPDATE_VOICE_CONTEXT:
                messageCode = 105012;
                break;
            case RESEND_NLU:
                messageCode = 105020;
                break;
            case UPDATE_EVENT:
                messageCode = 105019;
                break;
            case SEND_SPEAK_DIRECTIVE:
                messageCode = 105018;
                break;
            default:
                messageCode = 0;
                break;
        }
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.ASSISTANT_CONTROLLER, messageCode, object);
    }

    @Override
    public void onExecutorResult(IntentionExecutorInterface.ExecutorCode executorCode, Object object) {
        // executorCode must not be null, since switching on a null enum throws
        // NullPointerException; codes other than the two listed send nothing.
        switch (executorCode) {
            case DISMISS_GUARD:
                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                        PlatformModule.INTENTION_EXECUTOR, 105004, object);
                break;
            case CALLBACK_RESULT:
                FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                        PlatformModule.INTENTION_EXECUTOR, 205003, object);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUiProcess(Object object) {
        // The UI object is forwarded unchanged to NORTH_INTERFACE with code 205005.
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.NORTH_INTERFACE, 205005, object);
    }

    private void handleSendActionToExecutor(Object object) {
        // Self-addressed like handleSendInsertResult, so INTENTION_EXECUTOR receives the action as
        // message 305101.
        FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_EXECUTOR,
                PlatformModule.INTENTION_EXECUTOR, 305101, object);
    }

    @Override
    public void onError(IntentionExecutorInterface.ErrorCode errorCode, String msg) {
        // Errors only produce a log line; no bus message is sent for them.
        KitLog.info(TAG, "onError = " + errorCode + " ,errMsg: " + msg);
    }
}

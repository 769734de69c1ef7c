package com.huawei.hiassistant.platform.base.module;

/**
 * onExecutorResult is tagged with an ExecutorCode and onCommanderProcess with a CommanderCode.
 * Their results use a method-level T, so the compiler does not link the payload type to the code.
 * Sender and receiver must agree on it for each code. ErrorCode declares no constants, so the only
 * value onError can receive for errorCode is null, and errorMsg carries the detail. Adding a
 * CommanderCode constant means every receiver that branches on the code must handle it.
 */
public interface IntentionExecutorInterface {
    /**
     * Executor code
     */
    enum ExecutorCode {
        /**
         * DISMISS_GUARD
         */
        DISMISS_GUARD,

        /**
         * CallBack result
         */
        CALLBACK_RESULT
    }

    /**
     * CommanderCode
     */
    enum CommanderCode {
        /**
         * start acquisition
         */
        START_ACQUISITION,

        /**
         * intent start acquisition
         */
        START_INTENT_ACQUISITION,

        /**
         * executor finished
         */
        EXECUTOR_FINISHED,

        /**
         * removeTimerHandler
         */
        REMOVE_TIMER,

        /**
         * startTimerHandler
         */
        START_TIMER,

        /**
         * cancelInterruptDialog
         */
        CANCEL_INTERRUPT_RECOGNIZE,

        /**
         * cancelFullDuplexDialog
         */
        CANCEL_FULLDUPLEX_RECOGNIZE,

        /**
         * sendActionToExecutor
         */
        SEND_ACTION_TO_EXECUTOR,

        /**
         * updateVoiceContext
         */
        UPDATE_VOICE_CONTEXT,

        /**
         * resendNlu
         */
        RESEND_NLU,

        /**
         * updateEvent
         */
        UPDATE_EVENT,

        /**
         * uploadClientInfo
         */
        UPLOAD_CLIENT_INFO,

        /**
         * sendInsertResult
         */
        SEND_INSERT_RESULT,

        /**
         * callDecisionService
         */
        CALL_DECISION_SERVICE,

        /**
         * sendAppDialogFinished
         */
        SEND_APP_DIALOG_FINISHED,

        /**
         * sendAppContinueDialog
         */
        SEND_APP_CONTINUE_DIALOG,

        /**
         * sendSpeakDirective
         */
        SEND_SPEAK_DIRECTIVE,

        /**
         * sendPostMessage
         */
        SEND_POST_MESSAGE,

        /**
         * sendAppRejectRecognize
         */
        SEND_APP_REJECT_RECOGNIZE
    }

    /**
     * ErrorCode
     */
    enum ErrorCode {

    }

    /**
     * ResultCode
     */
    enum ResultCode {
        /**
         * success
         */
        SUCCESS,

        /**
         * failed
         */
        FAILED
    }

    /**
     * CallBack
     */
    interface CallBack {
        /**
         * onExecutorResult
         *
         * @param code ExecutorCode
         * @param result result
         * @param <T> result
         */
        <T> void onExecutorResult(ExecutorCode code, T result);

        /**
         * onUiProcess
         *
         * @param result result
         * @param <T> result
         */
        <T> void onUiProcess(T result);

        /**
         * onCommanderProcess
         *
         * @param code CommanderCode
         * @param result result
         * @param <T> result
         */
        <T> void onCommanderProcess(CommanderCode code, T result);

        /**
         * onError
         *
         * @param errorCode ErrorCode
         * @param errorMsg errorMsg
         */
        void onError(ErrorCode errorCode, String errorMsg);

    }
}

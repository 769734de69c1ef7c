package com.huawei.hiassistant.platform.base.module;

import com.huawei.hiassistant.platform.base.bean.recognize.CmdData;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;

/**
 * The intention handler's implementation, which IntentionHandler loads by name: it turns what the
 * recognizer and the other devices send into results for the CallBack.
 */
public interface IntentionHandlerInterface {
    /**
     * Hands over the callback and the directive checks.
     *
     * @param callBack told each result
     * @param directivesManager checks the directives of each recognize result
     */
    void init(CallBack callBack, DirectivesManagerInterface directivesManager);

    /**
     * A recognize result, or the recognizer's error, arrived.
     *
     * @param msg the message
     */
    void handleIntentionHandlerResult(AssistantMessage<?> msg);

    /**
     * The local intention understanding has a result.
     *
     * @param msg the message
     */
    void startIntentionHandler(AssistantMessage<?> msg);

    /**
     * An event result arrived.
     *
     * @param msg the message
     */
    void handleEventResult(AssistantMessage<?> msg);

    /**
     * The answer to a voice context update arrived.
     *
     * @param msg the message
     */
    void handleUpdateVoiceContextResult(AssistantMessage<?> msg);

    /**
     * Another device sent a command.
     *
     * @param msg the message
     */
    void handleDisResult(AssistantMessage<?> msg);

    /**
     * An action asks the decision service.
     *
     * @param msg the message
     */
    void handleCallDecisionService(AssistantMessage<?> msg);

    /**
     * The recognizer has its last result.
     *
     * @param msg the message
     */
    void handleLastResultAcquired(AssistantMessage<?> msg);

    /**
     * The dialog manager waits for more.
     */
    void handleDmWaitingResult();

    /**
     * The business was aborted.
     *
     * @param msg the message
     */
    void handleBusinessAbort(AssistantMessage<?> msg);

    /**
     * The business finished; the last result that carried directives.
     *
     * @param voiceKitMessage the result
     */
    void handleIntentionExecutorResult(VoiceKitMessage voiceKitMessage);

    /**
     * Told the results.
     */
    interface CallBack {
        /**
         * A recognize result to run.
         *
         * @param result the result
         */
        void onResult(VoiceKitMessage result);

        /**
         * An event result.
         *
         * @param result the result
         */
        void onEventResult(VoiceKitMessage result);

        /**
         * The answer to a voice context update.
         *
         * @param result the result
         */
        void onUpdateVoiceContextResult(VoiceKitMessage result);

        /**
         * A command from another device.
         *
         * @param cmdData the command
         */
        void onDisResult(CmdData cmdData);
    }
}

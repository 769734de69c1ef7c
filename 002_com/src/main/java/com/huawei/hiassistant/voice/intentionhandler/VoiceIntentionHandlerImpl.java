package com.huawei.hiassistant.voice.intentionhandler;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.CmdData;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.DirectivesManagerInterface;
import com.huawei.hiassistant.platform.base.module.IntentionHandlerInterface;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The voice assistant's intention handler, which IntentionHandler loads by name. A recognize
 * result goes through the app's directive checks (which may drop directives of the result or give
 * more) before it is handed on to be run; the recognizer's error is handed on as a result with
 * its error code, so the checks and the executor answer it too.
 */
public class VoiceIntentionHandlerImpl implements IntentionHandlerInterface {
    private static final String TAG = "VoiceIntentionHandlerImpl";

    private CallBack callBack;

    private DirectivesManagerInterface directivesManager;

    @Override
    public void init(CallBack callBack, DirectivesManagerInterface directivesManager) {
        this.callBack = callBack;
        this.directivesManager = directivesManager;
    }

    @Override
    public void handleIntentionHandlerResult(AssistantMessage<?> msg) {
        Optional<VoiceKitMessage> result = msg.getBody(VoiceKitMessage.class);
        if (result.isPresent()) {
            handleResult(result.get());
            return;
        }
        msg.getBody(ErrorInfo.class).map(VoiceIntentionHandlerImpl::toErrorResult).ifPresent(this::handleResult);
    }

    @Override
    public void startIntentionHandler(AssistantMessage<?> msg) {
        msg.getBody(VoiceKitMessage.class).ifPresent(this::handleResult);
    }

    @Override
    public void handleEventResult(AssistantMessage<?> msg) {
        msg.getBody(VoiceKitMessage.class).ifPresent(callBack::onEventResult);
    }

    @Override
    public void handleUpdateVoiceContextResult(AssistantMessage<?> msg) {
        msg.getBody(VoiceKitMessage.class).ifPresent(callBack::onUpdateVoiceContextResult);
    }

    @Override
    public void handleDisResult(AssistantMessage<?> msg) {
        // The dis service hands over the command as JSON text.
        CmdData cmdData = msg.getBody(String.class).map(json -> GsonUtils.toBean(json, CmdData.class)).orElse(null);
        callBack.onDisResult(cmdData);
    }

    @Override
    public void handleCallDecisionService(AssistantMessage<?> msg) {
        // No action group of this program asks the decision service through the executor.
        KitLog.info(TAG, "handleCallDecisionService");
    }

    @Override
    public void handleLastResultAcquired(AssistantMessage<?> msg) {
        KitLog.info(TAG, "handleLastResultAcquired");
    }

    @Override
    public void handleDmWaitingResult() {
        KitLog.info(TAG, "handleDmWaitingResult");
    }

    @Override
    public void handleBusinessAbort(AssistantMessage<?> msg) {
        KitLog.info(TAG, "handleBusinessAbort");
    }

    @Override
    public void handleIntentionExecutorResult(VoiceKitMessage voiceKitMessage) {
        KitLog.info(TAG, "handleIntentionExecutorResult " + voiceKitMessage.getSecureDmResult());
    }

    /**
     * Directives that the checks give are added behind the result's own, unless the result holds
     * one of the same header already.
     */
    private void handleResult(VoiceKitMessage result) {
        if (directivesManager != null && result.getDirectives() != null) {
            List<HeaderPayload> checked = directivesManager.preCheckDirectives(result, result.getDirectives());
            Set<String> keys = result.getDirectives().stream()
                    .filter(directive -> directive != null)
                    .map(HeaderPayload::getHeaderKey).collect(Collectors.toSet());
            checked.stream().filter(directive -> !keys.contains(directive.getHeaderKey()))
                    .forEach(result.getDirectives()::add);
        }
        callBack.onResult(result);
    }

    private static VoiceKitMessage toErrorResult(ErrorInfo errorInfo) {
        VoiceKitMessage result = new VoiceKitMessage();
        if (errorInfo.getSession() != null) {
            result.setSession(errorInfo.getSession());
        }
        result.setErrorCode(errorInfo.getErrorCode());
        result.setOriErrorCode(errorInfo.getOriErrorCode());
        result.setErrorMsg(errorInfo.getErrorMsg());
        result.setResultSourceType(errorInfo.getErrorSourceType());
        result.setDirectives(new ArrayList<>());
        return result;
    }
}

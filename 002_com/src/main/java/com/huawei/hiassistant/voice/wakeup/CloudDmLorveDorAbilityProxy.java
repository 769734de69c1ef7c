/*
 * Connects a cloud HiVoiceRecognizer client to DmLorveDorAbilityInterface. init sends an auth
 * bundle with the event "generateToken". startDialogProcess parses JSON input into a
 * RecognizeContext and sends a text-recognize bundle tagged "lorveDorTag". The inner listener
 * receives the client's callbacks, posts init, result and error handling to
 * AbilityConnectorThread.RecognizeCallback.THREAD, and forwards them to the optional
 * RecognizeListener. The initFinished flag is shared by the outer class and the inner listener and
 * is what isInitEngineFinished reports. After destroy the recognizer and listener are dropped, so
 * every later call on this object does nothing.
 */
package com.huawei.hiassistant.voice.wakeup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.ErrorCodeMapper;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.CloudResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.HiVoiceRecognizerListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.client.HiVoiceRecognizer;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;

import java.util.Locale;
import java.util.Optional;

/**
 * 云侧免唤醒对话能力代理
 */
public class CloudDmLorveDorAbilityProxy implements DmLorveDorAbilityInterface {
    private static final String TAG = "CloudDmLorveDorAbilityProxy";

    /**
     * Becomes null in destroy, and each use is guarded by a null check, so calls made after
     * destroy are skipped silently.
     */
    private HiVoiceRecognizer recognizer;

    /**
     * Held as an Optional so that callbacks arriving after destroy, or with no listener supplied,
     * drop their delivery through ifPresent.
     */
    private Optional<RecognizeListener> listener;

    private HiVoiceRecognizerListener recognizerListener;

    /**
     * Set true by the inner listener's onInit and handleInit, and reset to false in destroy.
     */
    private boolean initFinished;

    /**
     * The recognizer is bound to the inner listener at construction, and the TRS address comes
     * from GrsHelper for the app context and the current device name.
     */
    public CloudDmLorveDorAbilityProxy(RecognizeListener listener) {
        this.listener = Optional.ofNullable(listener);
        recognizerListener = new CloudRecognizerListener();
        Context context = IAssistantConfig.getInstance().getAppContext();
        String trsAddress = GrsHelper.getInstance().getTrsAddress(context,
            false, DeviceUtil.getDeviceName());
        recognizer = new HiVoiceRecognizer(context, recognizerListener, trsAddress);
    }

    /**
     * The ids are read from the global BusinessFlowId rather than from a Session, unlike
     * buildDialogBundle. Numeric ids are stored as strings.
     */
    private Bundle buildAuthBundle(AuthRequest bean, String event) {
        Bundle bundle = new Bundle();
        bundle.putString("requestBody", GsonUtils.toJson(bean));
        bundle.putString("sessionId", BusinessFlowId.getInstance().getSessionId());
        bundle.putString("interactionId", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        bundle.putString("dialogId", String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        bundle.putString("requestEvent", event);
        return bundle;
    }

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
        if (recognizer != null) {
            recognizer.cancelLorveDorRecognize();
            recognizer = null;
        }
        initFinished = false;
        listener = Optional.empty();
        recognizerListener = null;
    }

    @Override
    public void init() {
        AuthRequest authRequest = CommonDataUtil.getDefaultAuthRequest(VoiceKitSdkContext.getInstance());
        sendAuthRequest(authRequest, "generateToken");
    }

    @Override
    public void startDialogProcess(Session session, String dmInput, Intent dmExtraParam) {
        KitLog.info(TAG, "startDialogProcess");
        if (TextUtils.isEmpty(dmInput)) {
            KitLog.warn(TAG, "startDialogProcess input is empty");
            return;
        }
        RecognizeContext iaKitContext = GsonUtils.toBean(dmInput, RecognizeContext.class);
        if (iaKitContext == null) {
            KitLog.warn(TAG, "startDialogProcess invalid input.");
            return;
        }
        DialogRequestParam bean = new DialogRequestParam(session, false);
        // Routes the request to the dialog manager as a "startRecognize" message.
        bean.getSession().setReceiver("DM").setMessageName("startRecognize");
        bean.addContexts(iaKitContext.getContexts());
        if (recognizer != null) {
            recognizer.startTextRecognize(buildDialogBundle(bean, "textRecognize"));
        }
    }

    private Bundle buildDialogBundle(DialogRequestParam bean, String event) {
        // requestType is added only when the recognize context's businessType is "AiAssistant". A
        // missing value falls back to "", so no requestType is added.
        Bundle bundle = new Bundle();
        if (TextUtils.equals("AiAssistant", VoiceKitSdkContext.getInstance().getRecognizeContext("businessType", String.class).orElse(""))) {
            bundle.putString("requestType", "AiAssistant");
        }
        bundle.putString("requestBody", GsonUtils.toJson(bean));
        bundle.putString("sessionId", bean.getSession().getSessionId());
        bundle.putString("interactionId", String.valueOf(bean.getSession().getInteractionId()));
        bundle.putString("messageId", String.valueOf(bean.getSession().getMessageId()));
        bundle.putString("dialogId", String.valueOf(bean.getSession().getDialogId()));
        bundle.putString("requestEvent", event);
        bundle.putString("requestTag", "lorveDorTag");
        return bundle;
    }

    private void sendAuthRequest(AuthRequest bean, String event) {
        // The response timeout sent with the auth request is 4000, under the key
        // cloudBusinessRespTimeout.
        Bundle bundle = buildAuthBundle(bean, event);
        int cloudBusinessRespTimeout = 4 * 1000;
        bundle.putInt("cloudBusinessRespTimeout", cloudBusinessRespTimeout);
        if (recognizer != null) {
            recognizer.initCloudRecognize(bundle);
        }
    }

    @Override
    public boolean isInitEngineFinished() {
        return initFinished;
    }

    private class CloudRecognizerListener implements HiVoiceRecognizerListener {

        private void notifyError(int errCode, String msg, Session session) {
            // The client error code is mapped to a platform code, and the ErrorInfo carries both
            // codes.
            KitLog.info(TAG, "error code: " + errCode);
            int hiaiCode = ErrorCodeMapper.mapErrorCode(errCode);
            listener.ifPresent(recognizeListener -> callOnError(hiaiCode, errCode, msg, session, recognizeListener));
        }

        private void handleError(int errCode, String msg, Session session) {
            // Checks for a listener before notifyError so that a missing listener is logged.
            if (!listener.isPresent()) {
                KitLog.warn(TAG, "onError recognizeListener null");
                return;
            }
            notifyError(errCode, msg, session);
        }

        @Override
        public void onInit() {
            initFinished = true;
            AbilityConnectorThread.RecognizeCallback.THREAD.post(this::handleInit);
        }

        private void callOnError(int hiaiCode, int errCode, String msg, Session session, RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(hiaiCode, errCode, msg, session));
        }

        private void handleResult(CloudResponse msg) {
            // An unparsable result is dropped with only a warning, and nothing reaches the
            // listener.
            String iaKitMessageJson = msg.getResult();
            VoiceKitMessage iaKitMessage = GsonUtils.toBean(iaKitMessageJson, VoiceKitMessage.class);
            if (iaKitMessage == null) {
                KitLog.warn(TAG, "iaKitMessage is null");
                return;
            }
            KitLog.info(TAG, String.format(Locale.ROOT, "onDmSecureResult %s ", iaKitMessage.getSecureDmResult()));
            KitLog.debug(TAG, "onDmResult {}", iaKitMessageJson);
            // The event type and network protocol are copied from the transport response onto the
            // parsed message before it is dispatched.
            iaKitMessage.setEventType(msg.getEventType());
            // 2: 结果来自云侧
            iaKitMessage.setResultSourceType(2);
            iaKitMessage.setNetProtocol(msg.getNetProtocol());
            listener.ifPresent(recognizeListener -> dispatchResult(iaKitMessage, recognizeListener));
        }

        private void dispatchResult(VoiceKitMessage iaKitMessage, RecognizeListener recognizeListener) {
            // Error code 105 inside a result is treated as an error and goes through notifyError.
            // Any other code is delivered as a result. For example, a message with a null session
            // gives dialogId -1, so BusinessFlowId keeps its current dialog id and onResult still
            // fires.
            int errCode = iaKitMessage.getErrorCode();
            if (errCode == 105) {
                notifyError(errCode, iaKitMessage.getErrorMsg(), iaKitMessage.getSession());
            } else {
                long dialogId = iaKitMessage.getSession() != null ? iaKitMessage.getSession().getDialogId() : -1;
                if (dialogId != -1) {
                    BusinessFlowId.getInstance().updateDialogId(dialogId);
                }
                recognizeListener.onResult(iaKitMessage);
            }
        }

        private void handleInit() {
            // Sets the flag again on the callback thread, then tells the listener that init
            // finished.
            initFinished = true;
            listener.ifPresent(RecognizeListener::onInit);
        }

        @Override
        public void onAtUpdate() {
            KitLog.error(TAG, "unexpected callback: " + "onAtUpdate");
        }

        @Override
        public void onDmTimeout(int errorCode, Session session) {
            KitLog.error(TAG, "unexpected callback: " + "onDmTimeout");
        }

        @Override
        public void onEnd() {
            KitLog.error(TAG, "unexpected callback: " + "onEnd");
        }

        @Override
        public void onError(int errCode, String msg, Session session) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleError(errCode, msg, session));
        }

        @Override
        public void onPartialResult(CloudResponse msg) {
            KitLog.error(TAG, "unexpected callback: " + "onPartialResult");
        }

        @Override
        public void onRecognizeStart() {
            KitLog.error(TAG, "unexpected callback: " + "onRecognizeStart");
        }

        @Override
        public void onRecordEnd() {
            KitLog.error(TAG, "unexpected callback: " + "onRecordEnd");
        }

        @Override
        public void onRecordStart() {
            KitLog.error(TAG, "unexpected callback: " + "onRecordStart");
        }

        @Override
        public void onResult(CloudResponse msg) {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleResult(msg));
        }

        @Override
        public void onSpeechEnd(Session session) {
            KitLog.error(TAG, "unexpected callback: " + "onSpeechEnd");
        }

        @Override
        public void onSpeechStart(Session session) {
            KitLog.error(TAG, "unexpected callback: " + "onSpeechStart");
        }

        @Override
        public void onSwitchResult(int errorCode) {
            KitLog.error(TAG, "unexpected callback: " + "onSwitchResult");
        }

        @Override
        public void onUploadWakeupResult(int errorCode) {
            KitLog.error(TAG, "unexpected callback: " + "onUploadWakeupResult");
        }

        @Override
        public void onUserEventUpdateResult(int errorCode, CloudResponse msg) {
            KitLog.error(TAG, "unexpected callback: " + "onUserEventUpdateResult");
        }
    }
}

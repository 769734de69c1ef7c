/*
 * Routes operation messages carried in an Intent according to their receiver extra. Messages for
 * VoiceKit are dropped, and messages for NativeDS become decision-service events. Everything else
 * goes to the cloud: the Intent is turned into a request Bundle and an AuthRequest, and a new
 * OperationRequestClient posts it and answers through the caller's VoicekitCallback.
 * Decision-service results and timeouts come back through a per-call DecisionCallBackImpl, which
 * maps them to a VoicekitCallbackInfo whose Bundle holds operationResponse. The lifecycle methods
 * hold no state and do nothing.
 */
package com.huawei.hiassistant.voice.abilityconnector.operation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.DecisionCallbackAdapter;
import com.huawei.hiassistant.platform.base.module.ability.OperationAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.policy.RealMachineStatusManager;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;

import java.util.Map;
import java.util.Optional;

public class OperationAbilityProxy implements OperationAbilityInterface {
    private static final String TAG = "OperationAbilityProxy";

    /**
     * Error code reported when the decision service times out, omits errorCode, or sends one that
     * is not a numeric string.
     */
    private static final int REPORT_DS_FAILED = -1;

    /**
     * Milliseconds the decision service gets to answer a non-feedback event before onTimeout
     * fires.
     */
    private static final long REPORT_DS_TIMEOUT = 1000L;

    private static final String DS_FEEDBACK_EVENT_NAME = "huawei.intent.action.feedBack";

    private static final String PROPERTY_NAME_HW_AT = "huaweiAT";

    private static final String PROPERTY_NAME_UID = "uid";

    private static final String ERROR_CONTENT = "{\"errorCode\":\"%s\",\"errorMsg\":\"%s\"}";

    @Override
    public boolean isInitEngineFinished() {
        // There is no engine to load, so callers may treat the proxy as ready at once.
        return true;
    }

    @Override
    public void initConnector() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void postMessage(Intent intent, VoicekitCallback callBack) {
        KitLog.info(TAG, "postMessage");
        // Invalid input is only logged; the callback is never invoked in these early returns.
        if (intent == null || callBack == null) {
            KitLog.error(TAG, "postOperationMessage operationInfo or callBack is Null");
            return;
        }
        String sender = SecureIntentUtil.getSecureIntentString(intent, "sender");
        String receiver = SecureIntentUtil.getSecureIntentString(intent, "receiver");
        if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(receiver)) {
            KitLog.error(TAG, "post message params error: sender or receiver is empty.");
            return;
        }
        // Messages addressed to VoiceKit itself are ignored without calling back.
        if ("VoiceKit".equals(receiver)) {
            return;
        }
        if ("NativeDS".equals(receiver)) {
            // Null extras become empty strings, so the single emptiness check below covers both
            // missing and blank values.
            String eventName = Optional.ofNullable(SecureIntentUtil
                .getSecureIntentString(intent, "eventName")).orElse("");
            String dataId = Optional.ofNullable(SecureIntentUtil
                .getSecureIntentString(intent, "dataId")).orElse("");
            String postInfo = Optional.ofNullable(SecureIntentUtil
                .getSecureIntentString(intent, "postInfo")).orElse("");
            if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(dataId) || TextUtils.isEmpty(postInfo)) {
                KitLog.warn(TAG, "eventName or dataId or postInfo is empty.");
                return;
            }
            // The payload is passed on as the postInfo string under the key content.
            Map<String, Object> content = new ArrayMap<>();
            content.put("content", postInfo);
            // The feedback event is fired with no callback, so the caller's VoicekitCallback is
            // never called for it.
            if (DS_FEEDBACK_EVENT_NAME.equals(eventName)) {
                ModuleInstanceFactory.Ability.decisionService().executeEvent(eventName, dataId, content, false);
            } else {
                // Each post uses its own callback holder, so every result or timeout reaches the
                // caller of its own event. The callback is set before executeEvent, so a result
                // delivered during the call already finds it.
                DecisionCallBackImpl decisionCallback = new DecisionCallBackImpl();
                decisionCallback.setCallBack(callBack);
                ModuleInstanceFactory.Ability.decisionService().executeEvent(eventName, dataId, content,
                        decisionCallback, REPORT_DS_TIMEOUT);
            }
            // NativeDS messages stop here and never reach the cloud path.
            return;
        }
        // other receivers: send the message to the cloud service
        handleOperationRequest(intent, callBack);
    }

    /**
     * Needs messageName and OperationMsg as well as sender and receiver. If any of them is empty,
     * the request is dropped without a callback.
     */
    private void handleOperationRequest(Intent intent, VoicekitCallback callBack) {
        KitLog.info(TAG, "handleOperationRequest");
        String sender = SecureIntentUtil.getSecureIntentString(intent, "sender");
        String receiver = SecureIntentUtil.getSecureIntentString(intent, "receiver");
        String messageName = SecureIntentUtil.getSecureIntentString(intent, "messageName");
        String operationMsg = SecureIntentUtil.getSecureIntentString(intent, "OperationMsg");
        if (TextUtils.isEmpty(messageName) || TextUtils.isEmpty(operationMsg)
                || TextUtils.isEmpty(sender) || TextUtils.isEmpty(receiver)) {
            KitLog.error(TAG, "postOperationMessage params error");
            return;
        }
        KitLog.debug(TAG, "handleOperationRequest " + operationMsg);
        // The Bundle is built first because buildAuthRequest reads recognizeUrl from it. The
        // resulting AuthRequest is then written back into the same Bundle as JSON, together with
        // its hwAt and uid.
        Bundle requestBundle = getRequestBundle(operationMsg, messageName, sender, receiver, intent);
        AuthRequest authRequest = buildAuthRequest(requestBundle, intent);
        requestBundle.putString("authRequestBody", GsonUtils.toJson(authRequest));
        requestBundle.putString(PROPERTY_NAME_HW_AT, authRequest.getHwAt());
        requestBundle.putString("hwUid", authRequest.getUid());
        Context context = IAssistantConfig.getInstance().getAppContext();
        // A new client is created for each request and holds this callback and Bundle for the
        // whole call, including any resend after a token refresh.
        new OperationRequestClient(callBack, authRequest, context, requestBundle).sendRequest();
    }

    private Bundle getRequestBundle(String operationMsg, String messageName,
                                    String sender, String receiver, Intent intent) {
        Bundle request = new Bundle();
        // OperationMsg travels as requestBody. requestEvent is the Intent's event extra, or
        // postOperationMessage when that extra is empty.
        request.putString("requestBody", operationMsg);
        String custEvent = SecureIntentUtil.getSecureIntentString(intent, "event");
        if (!TextUtils.isEmpty(custEvent)) {
            request.putString("requestEvent", custEvent);
        } else {
            request.putString("requestEvent", "postOperationMessage");
        }
        request.putString("messageName", messageName);
        request.putString("sender", sender);
        request.putString("receiver", receiver);
        // Session and interaction ids come from the current BusinessFlowId, and the interaction id
        // is stored as a string.
        request.putString("sessionId",
                BusinessFlowId.getInstance().getSessionId());
        request.putString("interactionId",
                String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        // The target address comes from GrsHelper, chosen using the current real-machine status
        // and device name, and is stored as recognizeUrl.
        String domain = GrsHelper.getInstance().getTrsAddress(IAssistantConfig.getInstance().getAppContext(),
                RealMachineStatusManager.getInstance().isRealMachineStatus(), DeviceUtil.getDeviceName());
        request.putString("recognizeUrl", domain);
        return request;
    }

    private AuthRequest buildAuthRequest(Bundle requestBundle, Intent intent) {
        // Starts from the SDK's default AuthRequest. The Intent's huaweiAT and uid replace its
        // token and uid only when both are non-empty; otherwise the defaults stay.
        AuthRequest authRequest = CommonDataUtil.getDefaultAuthRequest(VoiceKitSdkContext.getInstance());
        String hwAT = SecureIntentUtil.getSecureIntentString(intent, PROPERTY_NAME_HW_AT);
        String hwUid = SecureIntentUtil.getSecureIntentString(intent, PROPERTY_NAME_UID);
        if (!TextUtils.isEmpty(hwAT) && !TextUtils.isEmpty(hwUid)) {
            KitLog.info(TAG, "valid hwAT");
            authRequest.setHwAt(hwAT);
            authRequest.setUid(hwUid);
        } else {
            KitLog.info(TAG, "invalid hwAT");
        }
        // The connect address is the recognizeUrl already placed in the Bundle, or an empty string
        // if it is missing.
        authRequest.setConnectAddress(SecureIntentUtil
                .getSecureBundleString(requestBundle, "recognizeUrl", ""));
        return authRequest;
    }

    /**
     * Adapts one decision-service reply to the caller's VoicekitCallback; each instance serves a
     * single event.
     */
    private static class DecisionCallBackImpl implements DecisionCallbackAdapter {
        private VoicekitCallback callBack;

        @Override
        public void onResult(Map map) throws RemoteException {
            KitLog.info(TAG, "onResult.");
            KitLog.debug(TAG, "ds post result: {}", GsonUtils.toJson(map));
            // A missing errorCode becomes the string -1, so it parses to REPORT_DS_FAILED.
            Object errorCodeObj = Optional.ofNullable(map.get("errorCode")).orElse(String.valueOf(REPORT_DS_FAILED));
            Object content = Optional.ofNullable(map.get("content")).orElse("");
            int errorCode = REPORT_DS_FAILED;
            // Only a String errorCode is parsed: "0" gives 0, while an Integer 0 or the string
            // "ok" leaves errorCode at -1.
            boolean isResultValid = errorCodeObj instanceof String;
            if (isResultValid) {
                try {
                    errorCode = Integer.parseInt((String) errorCodeObj);
                } catch (NumberFormatException e) {
                    KitLog.error(TAG, "isResultValid NumberFormatException");
                }
            }
            Bundle response = new Bundle();
            // The content, or an empty string when it is absent, is serialized with GsonUtils and
            // handed back as operationResponse.
            response.putString("operationResponse", GsonUtils.toJson(content));
            VoicekitCallbackInfo callBackInfo = new VoicekitCallbackInfo(errorCode, response);
            // With no callback set, the result is dropped.
            Optional.ofNullable(callBack).ifPresent(callback -> callback.onCallback(callBackInfo));
        }

        @Override
        public void onTimeout() {
            KitLog.error(TAG, "onTimeout.");
            // A timeout reports -1 with an empty Bundle, so there is no operationResponse entry.
            VoicekitCallbackInfo callBackInfo = new VoicekitCallbackInfo(REPORT_DS_FAILED, new Bundle());
            Optional.ofNullable(callBack).ifPresent(callback -> callback.onCallback(callBackInfo));
        }

        public VoicekitCallback getCallBack() {
            return callBack;
        }

        public void setCallBack(VoicekitCallback callBack) {
            this.callBack = callBack;
        }
    }
}

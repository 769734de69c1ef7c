/*
 * Exposes the voice assistant as a capability. initResource registers a state listener and a
 * result listener with the voice proxy singleton, and destroyResource unregisters those same two
 * instances, so the two calls belong together in that order. Each assistant phase change and each
 * recognition result is pushed out through onChange as a VoiceResponse, with -1 filling whichever
 * field the event does not report. query reads the current assistant state on demand. post hands
 * the request's ASR key to the proxy only when the caller's top package equals the configured
 * voice client package.
 */
package almedex;

import android.os.Bundle;
import android.text.TextUtils;

import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;
import app.constants.AppConstants;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.base.listener.VoiceResultListener;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

import proxy.VoiceCapabilityProxy;

public class VoiceIntentRecognizerClient extends AbstractCapabilityClient<VoiceResponse, VoiceRequest> {
    /**
     * Result events carry only a result value, so onVoiceResult pairs it with state -1.
     */
    private VoiceResultListener resultListener = status -> VoiceIntentRecognizerClient.this.onVoiceResult(status);

    /**
     * Maps each assistant phase to a state code (idle 0, listening 1, thinking 2, tts 3) with
     * result -1; query reports getAssistantState in the same state field.
     */
    private OnVoiceStateListener stateListener = new OnVoiceStateListener() {
        @Override
        public void idle() {
            VoiceIntentRecognizerClient.this.onChange(new VoiceResponse(0, -1));
        }

        @Override
        public void listening() {
            VoiceIntentRecognizerClient.this.onChange(new VoiceResponse(1, -1));
        }

        @Override
        public void thinking() {
            VoiceIntentRecognizerClient.this.onChange(new VoiceResponse(2, -1));
        }

        @Override
        public void tts() {
            VoiceIntentRecognizerClient.this.onChange(new VoiceResponse(3, -1));
        }
    };

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public VoiceRequest converParams(Bundle params) {
        VoiceRequest request = new VoiceRequest();
        request.initRequest(params);
        return request;
    }

    @Override
    public void destroyResource() {
        DraleRiaLog.debug("VoiceIntentRecognizerClient ", "destroy resource");
        // The listener fields are passed rather than new objects, so these calls match exactly
        // what initResource registered.
        VoiceCapabilityProxy.getInstance().unRegisterVoiceStateListenerCallback(this.stateListener);
        VoiceCapabilityProxy.getInstance().unRegisterVoiceResultListener(this.resultListener);
    }

    @Override
    public void query(VoiceRequest request, ResponseCallback2<CapabilityResponse> responseCallback) {
        DraleRiaLog.debug("VoiceIntentRecognizerClient ", "query almeDex status");
        if (responseCallback != null) {
            // Result -1 marks that this response carries only the state.
            responseCallback.onResponse(new VoiceResponse(VoiceCapabilityProxy.getInstance().getAssistantState(), -1));
        }
    }

    @Override
    public void post(VoiceRequest request, ResponseCallback2<CapabilityResponse> responseCallback, String topAppPkgName) {
        // All three inputs are required; if any is null or empty the call returns without invoking
        // the callback, so the caller gets no reply at all.
        if (request == null || responseCallback == null || TextUtils.isEmpty(topAppPkgName)) {
            DraleRiaLog.warn("VoiceIntentRecognizerClient ", "request or callback null");
            return;
        }
        String asrKey = request.getAsrKey();
        DraleRiaLog.debug("VoiceIntentRecognizerClient ", " pkgName-" + topAppPkgName);
        if (!AppConstants.VOICE_CLIENT_PACKAGE_NAME.equals(topAppPkgName)) {
            DraleRiaLog.warn("VoiceIntentRecognizerClient ", "top app package name not match");
            // A mismatched caller gets code 501, and the ASR key is never handed to the proxy.
            responseCallback.onResponse(new ErrorResponse(501, "request failed"));
            return;
        }
        int code = VoiceCapabilityProxy.getInstance().handleVoiceAsrIntent(asrKey);
        // The proxy's code is passed back unchanged and only 0 counts as success; for example,
        // code 3 yields ErrorResponse(3, "Voice asr invalid").
        String message = (code == 0) ? "execute success" : "Voice asr invalid";
        responseCallback.onResponse(new ErrorResponse(code, message));
    }

    @Override
    public void initResource() {
        DraleRiaLog.debug("VoiceIntentRecognizerClient ", "init Resource");
        VoiceCapabilityProxy.getInstance().registerVoiceStateListenerCallback(this.stateListener);
        VoiceCapabilityProxy.getInstance().registerVoiceResultListener(this.resultListener);
    }

    private void onVoiceResult(int voiceResult) {
        onChange(new VoiceResponse(-1, voiceResult));
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_VOICE_SERVICE;
    }
}

/*
 * Adapts HiaiAbilityProxy for long recording. The constructor wires a long-listening ASR ability
 * and a local NLU ability to this class's own callbacks. initRecognizeEngine stores the intent's
 * wake-up type as an SDK recognize parameter, and destroy removes it. Each callback reposts its
 * work to the shared recognize-callback thread. ASR results reach the listener as a partial result
 * followed by a HiAI ASR result. NLU results are sorted into an error, a no-intent result or a
 * normal result.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.report.fault.DefaultFaultReporter;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr.HiaiAsrLongListeningAbilityProxy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.HiaiNluAbility;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长录音代理
 */
public class LongRecordingAbilityProxy extends HiaiAbilityProxy {
    private static final String TAG = "LongRecordingHiaiAbilityProxy";

    /**
     * Wrapped in Optional so every callback becomes a no-op when the proxy was built with a null
     * listener.
     */
    private Optional<RecognizeListener> listener;
    private AsrCallback asrCallback;
    private NluCallback nluCallback2;

    /**
     * 构造长录音的代理
     * @param listener 事件回调
     */
    public LongRecordingAbilityProxy(RecognizeListener listener) {
        super(listener);
        this.listener = Optional.ofNullable(listener);
        asrCallback = new AsrCallback();
        nluCallback2 = new NluCallback();
        super.setAsrListener(asrCallback);
        // The instance registered with the base class here is a different object from
        // nluCallback2, which is the one given to the NLU ability below.
        super.setNluCallback(new NluCallback());
        super.setAsrAbility(new HiaiAsrLongListeningAbilityProxy(asrCallback));
        super.setNluAbility(new HiaiNluAbility(nluCallback2));
    }

    /**
     * 销毁长录音代理
     */
    @Override
    public void destroy() {
        super.destroy();
        // Removes the wake-up type stored by initRecognizeEngine, after the base class has torn
        // down.
        VoiceKitSdkContext.getInstance().removeRecognizeContext("wakeUpType");
    }

    /**
     * 初始化长录音的引擎
     * @param intent intent
     */
    @Override
    public void initRecognizeEngine(Intent intent) {
        super.initRecognizeEngine(intent);
        String wakeupType = SecureIntentUtil.getSecureIntentString(intent, "wakeUpType");
        KitLog.debug(TAG, "wakeupType is {}", wakeupType);
        VoiceKitSdkContext.getInstance().setRecognizeParam("wakeUpType", wakeupType);
    }

    /**
     * 获取能力类型
     * @return 能力类型
     */
    @Override
    public int getAbilityType() {
        // Overrides the base ability type with the fixed value 4.
        return 4;
    }

    /**
     * 长录音的asr回调监听器
     */
    class AsrCallback extends HiaiAbilityProxy.AsrListenerImpl {
        @Override
        public void onResults(Bundle recognizeResults) {
            // Only posts here; the work runs later on the callback thread, in the order results
            // were posted.
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleResults(recognizeResults));
        }

        private void handleResults(Bundle recognizeResults) {
            KitLog.info(TAG, "HiaiAsrLongListenerImpl [onResults]");
            Optional<String> optionalAsrText = extractResultText(recognizeResults, "results_recognition");
            // A missing recognition text becomes "", and the same fallback is sent in both
            // listener calls below.
            VoiceKitMessage asrMessage = buildDisplayAsrMessage(optionalAsrText.orElse(""), false);
            asrMessage.setSession(buildSessionFromBundle(recognizeResults));
            // The partial result is delivered before the HiAI ASR result, and both carry the
            // session built from the same bundle.
            listener.ifPresent(recognizeListener -> {
                recognizeListener.onPartialResult(asrMessage);
                recognizeListener.onHiaiAsrResult(asrMessage.getSession(), optionalAsrText.orElse(""));
            });
        }
    }

    /**
     * 长录音的NLU回调监听
     */
    public class NluCallback extends HiaiAbilityProxy.NluPluginCallback {
        @Override
        public void onNluResult(String nluResult) throws RemoteException {
            AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> handleNluResult2(nluResult));
        }

        private void handleNluResult2(String nluResult) {
            KitLog.info(TAG, "onNluResult");
            // A null or "{}" result is treated as a local NLU failure: error 5 goes to the
            // listener, and the fault record is filled and reported.
            if (nluResult == null || "{}".equals(nluResult)) {
                listener.ifPresent(recognizeListener -> notifyNluError(recognizeListener));
            } else if (!handleNluResult(nluResult)) {
                KitLog.debug(TAG, "nlu result no intent");
                listener.ifPresent(recognizeListener -> notifyNoIntentsResult(nluResult, recognizeListener));
            } else {
                KitLog.debug(TAG, "onNluResult, nlu result is {}", nluResult);
                listener.ifPresent(recognizeListener -> notifyNluResult(nluResult, recognizeListener));
            }
        }

        private static void notifyNluResult(String nluResult, RecognizeListener recognizeListener) {
            recognizeListener.onHiaiNluResult(nluResult);
        }

        private static void notifyNoIntentsResult(String nluResult, RecognizeListener recognizeListener) {
            recognizeListener.onHiaiNluNoIntentsResult(nluResult);
        }

        private static void notifyNluError(RecognizeListener recognizeListener) {
            recognizeListener.onError(new ErrorInfo(5, ""));
            DefaultFaultReporter.getInstance().getFaultRecord().setErrorCode(5)
                    .setDescription("local nlu error");
            DefaultFaultReporter.getInstance().reportFault(941002003);
        }

        /**
         * Returns true only when the JSON has a "body" object holding an "intentions" array. A
         * missing body, a missing or non-array intentions entry, or unparsable text throws
         * JSONException and yields false. The caller then reports a no-intent result. For example,
         * {"body":{}} gives false, while {"body":{"intentions":[]}} gives true, so an empty array
         * still counts as an intent result.
         */
        private boolean handleNluResult(String nluResult) {
            try {
                JSONObject jsonObject = new JSONObject(nluResult);
                JSONObject body = jsonObject.getJSONObject("body");
                if (body.getJSONArray("intentions") != null) {
                    return true;
                }
            } catch (JSONException e) {
                KitLog.error(TAG, "handle nlu result error");
            }
            return false;
        }
    }
}

/*
 * MixedTtsAbility puts a cloud engine and a local engine behind one BaseTtsAbility and picks one
 * of them for each request: the cloud engine when the network reads as connected and cloud init
 * succeeded, otherwise the local engine. Each inner engine reports through its own inner listener,
 * and that listener forwards to the outer listener only while engineMode names its engine, so
 * callbacks from the idle engine are dropped. When a cloud error message begins with a listed code
 * before playback has started, and the local engine is usable, the stored request is replayed on
 * the local engine. Init results reach the outer listener only after both engines have finished
 * init.
 */
package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 混合合成 功能实现类
 *
 */
public class MixedTtsAbility extends BaseTtsAbility {
    private static final String TAG = "MixedTtsAbility";

    /**
     * Outer callback that receives the filtered events. It may be null, so every forward goes
     * through Optional and is skipped when it is null.
     */
    private TtsListenerInterface listener;

    /**
     * Used only to read the network state that drives the cloud-or-local choice.
     */
    private Context context;

    /**
     * Together with utteranceId and intent, holds the last request so CloudTtsListener.onTtsError
     * can replay it on the local engine. cancel and destroy reset them to empty values.
     */
    private String text;

    private String utteranceId;

    private Intent intent;

    private LocalTtsAbility localAbility;

    private CloudTtsAbility cloudAbility;

    // 0 是在线，1是离线
    private int engineMode = -1;

    /**
     * Set when the cloud engine reports a start and cleared on cloud completion or error. While it
     * is true, cloud errors are forwarded instead of falling back. The local path never sets it.
     */
    private boolean started;

    // 在线合成出现这些错误码时切换到离线合成
    private List<Integer> errorCodes = new ArrayList<>();

    /**
     * MixedTtsAbility 构造方法
     *
     * @param context 上下文
     * @param listener TtsListenerInterface TtsListenerInterface回调
     */
    MixedTtsAbility(Context context, TtsListenerInterface listener) {
        // An early return leaves the listener, both engines and the error-code list unset.
        if (context == null) {
            KitLog.warn(TAG, "context is null");
            return;
        }
        // Fills errorCodes before the engines exist, so matchesErrorCode has its list ready for
        // any cloud error.
        initErrorCodes();
        this.context = context;
        this.listener = listener;
        // Each engine gets its own inner listener, which lets the mode filter tell which engine a
        // callback came from.
        this.cloudAbility = new CloudTtsAbility(context, new CloudTtsListener());
        this.localAbility = new LocalTtsAbility(context, new LocalTtsListener());
    }

    @Override
    boolean isInitSuccess() {
        // True when at least one engine can be used, so a failed cloud init alone does not fail
        // the mixed ability.
        return isLocalAvailable() || isCloudAvailable();
    }

    @Override
    boolean isInitFinish() {
        // Init counts as finished only when both engines have finished, whatever their results.
        return localAbility.isInitFinish() && cloudAbility.isInitFinish();
    }

    @Override
    void textToSpeak(String text, String requestId, Intent intent) {
        KitLog.debug(TAG, "enter textToSpeak");
        // When neither engine is usable, the listener gets error type 2 and nothing is stored or
        // started.
        if (!isLocalAvailable() && !isCloudAvailable()) {
            KitLog.warn(TAG, "tts is not available");
            Optional.ofNullable(listener).ifPresent(tli -> notifyUnavailable(requestId, tli));
            return;
        }

        // The request is stored before dispatch because a cloud error may need to replay it later.
        // started is cleared so a new request can fall back again.
        this.text = text;
        this.utteranceId = requestId;
        this.intent = intent;
        this.started = false;

        // 网络不可用 或 在线合成不可用，调用本地合成
        if (!isNetworkConnected() || !isCloudAvailable()) {
            if (!isLocalAvailable()) {
                KitLog.error(TAG, "use localTtsAbility but tts is not available");
                Optional.ofNullable(listener).ifPresent(tli -> notifyLocalUnavailable(requestId, tli));
                return;
            }
            // The mode is set before the engine call, so callbacks delivered during that call
            // already pass the mode filter.
            engineMode = 1;
            localAbility.textToSpeak(text, requestId, intent);
        } else { // 网络可用，优先调用在线合成
            engineMode = 0;
            cloudAbility.textToSpeak(text, requestId, intent);
        }
    }

    private static void notifyUnavailable(String requestId, TtsListenerInterface tli) {
        tli.onTtsError(2, "tts is not available", requestId);
    }

    /**
     * Cancels both engines whatever the current mode and clears the stored request. engineMode
     * keeps its value until the next textToSpeak.
     */
    @Override
    void cancel() {
        KitLog.info(TAG, "enter cancel");
        started = false;
        resetState();
        if (cloudAbility != null) {
            cloudAbility.cancel();
        }
        if (localAbility != null) {
            localAbility.cancel();
        }
    }

    @Override
    void destroy() {
        KitLog.info(TAG, "enter destroy");
        started = false;
        resetState();
        if (cloudAbility != null) {
            cloudAbility.destroy();
        }
        if (localAbility != null) {
            localAbility.destroy();
        }
    }

    @Override
    void prepare() {
        if (isCloudAvailable()) {
            cloudAbility.prepare();
        }
        if (isLocalAvailable()) {
            localAbility.prepare();
        }
    }

    @Override
    boolean isSpeaking() {
        // True if either engine is speaking. An absent engine counts as not speaking.
        boolean cloud = false;
        boolean local = false;
        if (cloudAbility != null) {
            cloud = cloudAbility.isSpeaking();
        }
        if (localAbility != null) {
            local = localAbility.isSpeaking();
        }
        if (localAbility != null) {
            return cloud || local;
        }
        return cloud;
    }

    @Override
    boolean isTtsBind() {
        // With the network up and the cloud engine usable, this reports bound even if the local
        // engine is not, and posts a local rebind to the TTS thread so a fallback has a bound
        // engine.
        if (isNetworkConnected() && isCloudAvailable()) {
            if (localAbility != null && !localAbility.isTtsBind()) {
                AbilityConnectorThread.Tts.THREAD.post(() -> rebindLocal());
            }
            return true;
        }

        // Otherwise the answer is the local engine's binding state, or false when there is no
        // local engine.
        return localAbility != null ? localAbility.isTtsBind() : false;
    }

    @Override
    void reBindTtsService() {
        if (localAbility != null) {
            localAbility.reBindTtsService();
        }
    }

    @Override
    void downloadTtsToneEngine(int[] language) {
        if (localAbility == null) {
            KitLog.warn(TAG, "localTtsAbility is null");
            return;
        }
        localAbility.downloadTtsToneEngine(language);
    }

    @Override
    boolean isTtsToneEngineExist(int language) {
        if (localAbility == null) {
            KitLog.warn(TAG, "localTtsAbility is null");
            return false;
        }
        return localAbility.isTtsToneEngineExist(language);
    }

    /**
     * The intent becomes an empty Intent rather than null, so a replay after a reset passes a
     * non-null intent.
     */
    private void resetState() {
        text = "";
        utteranceId = "";
        intent = new Intent();
    }

    private boolean isLocalAvailable() {
        return localAbility != null ? localAbility.isInitSuccess() : false;
    }

    private boolean isCloudAvailable() {
        return cloudAbility != null ? cloudAbility.isInitSuccess() : false;
    }

    private void rebindLocal() {
        reBindTtsService();
    }

    private boolean isNetworkConnected() {
        // Only a state of exactly 2 counts as connected. Every other value sends requests to the
        // local engine.
        boolean connected = NetworkUtil.getNetworkState(context) == 2;
        KitLog.debug(TAG, "isNetworkAvailable:" + connected);
        return connected;
    }

    @Override
    void initEngine(Intent intent) {
        super.initEngine(intent);
        if (listener == null) {
            KitLog.warn(TAG, "mTtsListener is null");
            return;
        }
        AbilityConnectorThread.Tts.THREAD.post(() -> initEngines(intent));
    }

    /**
     * Cloud error messages that begin with any of these eight codes, 10000 to 10007, trigger the
     * switch to the local engine.
     */
    private void initErrorCodes() {
        errorCodes.add(10000);
        errorCodes.add(10001);
        errorCodes.add(10002);
        errorCodes.add(10003);
        errorCodes.add(10004);
        errorCodes.add(10005);
        errorCodes.add(10006);
        errorCodes.add(10007);
    }

    /**
     * The cloud engine is initialized before the local one, and both get the same intent.
     */
    private void initEngines(Intent intent) {
        if (cloudAbility != null) {
            cloudAbility.initEngine(intent);
        }
        if (localAbility != null) {
            localAbility.initEngine(intent);
        }
    }

    private static void notifyLocalUnavailable(String requestId, TtsListenerInterface tli) {
        tli.onTtsError(2, "use localTtsAbility but tts is not available", requestId);
    }

    /**
     * A prefix match on the message text. Example: "10003 timeout" matches 10003, and "100071"
     * also matches because it starts with "10007". "2000" matches nothing, and an empty or null
     * message returns false.
     */
    private boolean matchesErrorCode(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        for (int i = 0; i < errorCodes.size(); i++) {
            int code = errorCodes.get(i);
            String codeStr = String.valueOf(code);
            if (msg.startsWith(codeStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards cloud events only while engineMode is 0. Errors are handled first, because they can
     * trigger the switch to the local engine.
     */
    class CloudTtsListener implements TtsListenerInterface {
        /**
         * Ignored here, because tone downloads are reported only by the local engine.
         */
        @Override
        public void onDownloadTtsToneEngine(int code, String language) {
        }

        /**
         * Format changes pass through without the mode filter.
         */
        @Override
        public void onFormatChange(String requestId, Bundle bundle) {
            Optional.ofNullable(listener).ifPresent(tli -> notifyFormatChange(requestId, bundle, tli));
        }

        /**
         * Waits until the local engine has finished init. Example: if the cloud reports 5 and
         * local init failed, the listener gets 5. If local init succeeded, it gets 0 whatever the
         * cloud code.
         */
        @Override
        public void onInit(int code) {
            if (!localAbility.isInitFinish()) {
                return;
            }
            if (!localAbility.isInitSuccess()) {
                Optional.ofNullable(listener).ifPresent(tli -> notifyInit(code, tli));
            } else {
                Optional.ofNullable(listener).ifPresent(tli -> notifyInitSuccess(tli));
            }
        }

        @Override
        public void onPhonemeFinish(String requestId, String phoneme) {
            if (engineMode != 0) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyPhonemeFinish(requestId, phoneme, tli));
        }

        @Override
        public void onPhonemeProgress(String requestId, String phoneme, int index, String edu) {
            if (engineMode != 0) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyPhonemeProgress(requestId, phoneme, index, edu, tli));
        }

        @Override
        public void onTtsComplete(String requestId) {
            if (engineMode != 0) {
                return;
            }
            KitLog.debug(TAG, "onTtsComplete");
            started = false;
            Optional.ofNullable(listener).ifPresent(tli -> notifyComplete(requestId, tli));
        }

        @Override
        public void onTtsDataFinish(String requestId) {
            if (engineMode != 0) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyDataFinish(requestId, tli));
        }

        @Override
        public void onTtsDataProgress(String requestId, byte[] audio, int type) {
            if (engineMode != 0) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyDataProgress(requestId, audio, type, tli));
        }

        @Override
        public void onTtsError(int type, String msg, String requestId) {
            if (!TextUtils.isEmpty(msg) && matchesErrorCode(msg) && isLocalAvailable() && !started) {
                KitLog.info(TAG, "turn offline mode");
                engineMode = 1;
                cloudAbility.cancel();
                localAbility.textToSpeak(text, utteranceId, intent);
            } else {
                started = false;
                if (engineMode != 0) {
                    return;
                }
                Optional.ofNullable(listener).ifPresent(tli -> notifyError(type, msg, requestId, tli));
            }
        }

        @Override
        public void onTtsProgressChanged(String requestId, int progress) {
            if (engineMode != 0) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyProgress(requestId, progress, tli));
        }

        @Override
        public void onTtsStart(String requestId, int code) {
            if (engineMode != 0) {
                return;
            }
            KitLog.debug(TAG, "onTtsStart");
            started = true;
            Optional.ofNullable(listener).ifPresent(tli -> notifyStart(requestId, code, tli));
        }

        /**
         * These static helpers each pass one event unchanged to the given outer listener.
         */
        private static void notifyInit(int code, TtsListenerInterface tli) {
            tli.onInit(code);
        }

        private static void notifyInitSuccess(TtsListenerInterface tli) {
            // A usable local engine makes the combined init report success as code 0.
            tli.onInit(0);
        }

        private static void notifyComplete(String requestId, TtsListenerInterface tli) {
            tli.onTtsComplete(requestId);
        }

        private static void notifyStart(String requestId, int code, TtsListenerInterface tli) {
            tli.onTtsStart(requestId, code);
        }

        private static void notifyDataProgress(String requestId, byte[] audio, int type, TtsListenerInterface tli) {
            tli.onTtsDataProgress(requestId, audio, type);
        }

        private static void notifyDataFinish(String requestId, TtsListenerInterface tli) {
            tli.onTtsDataFinish(requestId);
        }

        private static void notifyPhonemeProgress(String requestId, String phoneme, int index, String edu, TtsListenerInterface tli) {
            tli.onPhonemeProgress(requestId, phoneme, index, edu);
        }

        private static void notifyPhonemeFinish(String requestId, String phoneme, TtsListenerInterface tli) {
            tli.onPhonemeFinish(requestId, phoneme);
        }

        private static void notifyError(int type, String msg, String requestId, TtsListenerInterface tli) {
            tli.onTtsError(type, msg, requestId);
        }

        private static void notifyProgress(String requestId, int progress, TtsListenerInterface tli) {
            tli.onTtsProgressChanged(requestId, progress);
        }

        private static void notifyFormatChange(String requestId, Bundle bundle, TtsListenerInterface tli) {
            tli.onFormatChange(requestId, bundle);
        }
    }

    /**
     * Mirror of CloudTtsListener for mode 1. It does not track started, and its errors are
     * forwarded with no further fallback.
     */
    class LocalTtsListener implements TtsListenerInterface {
        /**
         * Tone download results are forwarded in any mode, because only the local engine reports
         * them.
         */
        @Override
        public void onDownloadTtsToneEngine(int code, String language) {
            Optional.ofNullable(listener).ifPresent(tli -> notifyToneDownload(code, language, tli));
        }

        /**
         * Format changes pass through without the mode filter, as on the cloud side.
         */
        @Override
        public void onFormatChange(String requestId, Bundle bundle) {
            Optional.ofNullable(listener).ifPresent(tli -> notifyFormatChange(requestId, bundle, tli));
        }

        /**
         * Waits until the cloud engine has finished init. The local code is reported only if cloud
         * init failed, and 0 is reported otherwise.
         */
        @Override
        public void onInit(int code) {
            if (!cloudAbility.isInitFinish()) {
                return;
            }
            if (!cloudAbility.isInitSuccess()) {
                Optional.ofNullable(listener).ifPresent(tli -> notifyInit(code, tli));
            } else {
                Optional.ofNullable(listener).ifPresent(tli -> notifyInitSuccess(tli));
            }
        }

        @Override
        public void onPhonemeFinish(String requestId, String phoneme) {
            if (engineMode != 1) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyPhonemeFinish(requestId, phoneme, tli));
        }

        @Override
        public void onPhonemeProgress(String requestId, String phoneme, int index, String edu) {
            if (engineMode != 1) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyPhonemeProgress(requestId, phoneme, index, edu, tli));
        }

        @Override
        public void onTtsComplete(String requestId) {
            if (engineMode != 1) {
                return;
            }
            KitLog.debug(TAG, "onTtsComplete");
            Optional.ofNullable(listener).ifPresent(tli -> notifyComplete(requestId, tli));
        }

        @Override
        public void onTtsDataFinish(String requestId) {
            if (engineMode != 1) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyDataFinish(requestId, tli));
        }

        @Override
        public void onTtsDataProgress(String requestId, byte[] audio, int type) {
            if (engineMode != 1) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyDataProgress(requestId, audio, type, tli));
        }

        @Override
        public void onTtsError(int type, String msg, String requestId) {
            if (engineMode != 1) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyError(type, msg, requestId, tli));
        }

        @Override
        public void onTtsProgressChanged(String requestId, int progress) {
            if (engineMode != 1) {
                return;
            }
            Optional.ofNullable(listener).ifPresent(tli -> notifyProgress(requestId, progress, tli));
        }

        @Override
        public void onTtsStart(String requestId, int code) {
            if (engineMode != 1) {
                return;
            }
            KitLog.debug(TAG, "onTtsStart");
            Optional.ofNullable(listener).ifPresent(tli -> notifyStart(requestId, code, tli));
        }

        private static void notifyInit(int code, TtsListenerInterface tli) {
            tli.onInit(code);
        }

        /**
         * Reports combined success as code 0 once the cloud engine is also usable.
         */
        private static void notifyInitSuccess(TtsListenerInterface tli) {
            tli.onInit(0);
        }

        private static void notifyComplete(String requestId, TtsListenerInterface tli) {
            tli.onTtsComplete(requestId);
        }

        private static void notifyStart(String requestId, int code, TtsListenerInterface tli) {
            tli.onTtsStart(requestId, code);
        }

        private static void notifyDataProgress(String requestId, byte[] audio, int type, TtsListenerInterface tli) {
            tli.onTtsDataProgress(requestId, audio, type);
        }

        private static void notifyDataFinish(String requestId, TtsListenerInterface tli) {
            tli.onTtsDataFinish(requestId);
        }

        private static void notifyPhonemeProgress(String requestId, String phoneme, int index, String edu, TtsListenerInterface tli) {
            tli.onPhonemeProgress(requestId, phoneme, index, edu);
        }

        private static void notifyPhonemeFinish(String requestId, String phoneme, TtsListenerInterface tli) {
            tli.onPhonemeFinish(requestId, phoneme);
        }

        private static void notifyError(int type, String msg, String requestId, TtsListenerInterface tli) {
            tli.onTtsError(type, msg, requestId);
        }

        private static void notifyProgress(String requestId, int progress, TtsListenerInterface tli) {
            tli.onTtsProgressChanged(requestId, progress);
        }

        private static void notifyToneDownload(int code, String language, TtsListenerInterface tli) {
            tli.onDownloadTtsToneEngine(code, language);
        }

        private static void notifyFormatChange(String requestId, Bundle bundle, TtsListenerInterface tli) {
            tli.onFormatChange(requestId, bundle);
        }
    }
}

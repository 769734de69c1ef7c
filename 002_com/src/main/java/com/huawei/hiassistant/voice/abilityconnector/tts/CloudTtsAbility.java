/*
 * Adapts the cloud TTS manager to the BaseTtsAbility contract. initEngine builds an init Intent
 * with language, credentials and device details, creates the TTSCloudManager with an inner
 * callback, and records whether init succeeded. textToSpeak builds a per-request speak Intent,
 * requests audio focus in playback mode and calls doSpeak. Synthesis events come back through
 * CloudTtsCallback and are forwarded to base-class helpers together with the listener. initSuccess
 * gates prepare, isSpeaking and textToSpeak, so initEngine must run first; destroy clears the
 * flags again, and toneColors carries each request's tone color from textToSpeak to onSpeechStart.
 */
package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.northinterface.Constants;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.TtsFaultReporter;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.WhiteboxCipher;
import com.huawei.hiassistant.voice.common.util.CommonDataUtil;
import com.huawei.kit.tts.interfaces.IHwTTsCallback;
import com.huawei.kit.tts.sdk.TTSCloudManager;

import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 云端合成
 *
 */
public class CloudTtsAbility extends BaseTtsAbility {
    private static final String TAG = "CloudTtsAbility";
    private TTSCloudManager cloudManager;
    private TtsListenerInterface listener;
    private Context context;
    private AudioManager audioManager;
    private BaseTtsAbility.AudioFocusLogListener focusListener;
    /**
     * Holds the tone color of the latest request only, because saveToneColor clears the map before
     * each put; it is read back in onSpeechStart.
     */
    private HashMap<String, Integer> toneColors = new HashMap<>();
    /**
     * initSuccess is true only when doInit returned 100, while initFinish becomes true once an
     * init attempt has completed, whether it succeeded or not.
     */
    private AtomicBoolean initSuccess = new AtomicBoolean(false);
    private AtomicBoolean initFinish = new AtomicBoolean(false);

    /**
     * With a null context nothing is stored, so listener also stays null and a later initEngine
     * returns early without creating the manager.
     */
    CloudTtsAbility(Context context, TtsListenerInterface listener) {
        KitLog.debug(TAG, "CloudTtsAbility");
        if (context == null) {
            KitLog.warn(TAG, "context is null");
            return;
        }
        this.context = context;
        this.listener = listener;
        TtsFaultReporter.getInstance().getFaultRecord().setEngineType(3);
    }

    @Override
    void cancel() {
        KitLog.info(TAG, "enter cancel");
        if (null != cloudManager) {
            cloudManager.doSpeakStop();
        }
        abandonAudioFocus(audioManager, focusListener);
    }

    @Override
    void destroy() {
        // The flags are cleared first so speaking calls are refused from here on; the manager is
        // released but the reference is kept, so initEngine must build a new one before speaking
        // again.
        KitLog.info(TAG, "enter destroy");
        initSuccess.set(false);
        initFinish.set(false);
        abandonAudioFocus(audioManager, focusListener);
        focusListener = null;
        if (null != cloudManager) {
            cloudManager.doRelease();
        }
    }

    @Override
    void downloadTtsToneEngine(int[] toneList) {
    }

    @Override
    void initEngine(Intent intent) {
        super.initEngine(intent);
        KitLog.info(TAG, "enter initEngine");
        if (listener == null) {
            KitLog.warn(TAG, "mTtsListener is null");
            return;
        }
        // Reset before the attempt so isInitFinish reports false while doInit is running.
        initFinish.set(false);
        focusListener = new AudioFocusLogListener();
        // audioManager stays as it was when the service is not an AudioManager, and the base focus
        // helpers receive that value unchanged.
        Object object = context.getSystemService(Context.AUDIO_SERVICE);
        if (object instanceof AudioManager) {
            audioManager = (AudioManager) object;
        }
        cloudManager = new TTSCloudManager(context, new CloudTtsCallback());
        KitLog.info(TAG, "ttsCloud version:" + cloudManager.getVersion());
        int ret = cloudManager.doInit(buildInitIntent(intent));
        // Only the code 100 counts as success; e.g. ret 100 sets initSuccess true and the listener
        // gets onInit(0), while any other code gives onInit(1).
        initSuccess.set(ret == 100);
        KitLog.debug(TAG, "initEngine result :{},errorCode {}", initSuccess.get(), ret);
        initFinish.set(true);
        listener.onInit(!initSuccess.get() ? 1 : 0);
    }

    @Override
    boolean isInitFinish() {
        return initFinish.get();
    }

    @Override
    boolean isInitSuccess() {
        return initSuccess.get();
    }

    @Override
    boolean isSpeaking() {
        KitLog.info(TAG, "enter isSpeaking");
        if (!initSuccess.get()) {
            KitLog.warn(TAG, "not init");
            return false;
        }
        if (null != cloudManager) {
            return cloudManager.isSpeaking();
        }
        return false;
    }

    @Override
    boolean isTtsBind() {
        return true;
    }

    @Override
    void prepare() {
        KitLog.info(TAG, "enter prepare");
        // The initSuccess check ensures initEngine has created cloudManager before prepare is
        // forwarded to it.
        if (!initSuccess.get()) {
            return;
        }
        cloudManager.prepare(null);
    }

    @Override
    boolean isTtsToneEngineExist(int toneType) {
        return true;
    }

    @Override
    void reBindTtsService() {
    }

    @Override
    void textToSpeak(String text, String requestId, Intent intent) {
        KitLog.info(TAG, "enter textToSpeak " + initSuccess);
        OperationReportUtils.getInstance().getTtsRecord().setOda("0");
        // Before a successful init the request fails at once with error code 2 through the
        // listener, if there is one, and nothing reaches the engine.
        if (!initSuccess.get()) {
            KitLog.warn(TAG, "not init");
            Optional.ofNullable(listener).ifPresent(ttsListener -> reportUnavailable(requestId, ttsListener));
            return;
        }

        // A null intent is replaced by an empty one so the reads below fall back to their
        // defaults; saveToneColor still receives the original intent.
        Intent ttsIntent = intent == null ? new Intent() : intent;
        saveToneColor(requestId, intent);
        OperationReportUtils.getInstance().getTtsRecord().setTts("cloud");
        // The streamType extra wins over getStreamType(); the same value is written into the speak
        // intent and used for the focus request, so both match.
        int secureStreamType = SecureIntentUtil.getSecureIntentInt(ttsIntent, "streamType", getStreamType());
        Intent speakIntent = buildSpeakIntent(ttsIntent, requestId, secureStreamType);
        // synthesisMode is read back from speakIntent, where buildSpeakIntent copied it with
        // default 0.
        int mode = SecureIntentUtil.getSecureIntentInt(speakIntent, "synthesisMode", 0);
        // request audio focus only for normal (playback) synthesis
        if (mode == 0) {
            requestAudioFocus(audioManager, focusListener, secureStreamType);
        }
        // The return code is only logged; the outcome of the utterance arrives later through
        // CloudTtsCallback.
        int speakResult = cloudManager.doSpeak(text, speakIntent);
        KitLog.info(TAG, "speakResult :" + (speakResult == 100));
    }

    private Intent buildInitIntent(Intent intent) {
        Intent ttsIntent = new Intent();
        // The language comes from getLanguage and is also stored in the fault record; the extra is
        // left out when it is empty.
        String language = getLanguage(intent);
        TtsFaultReporter.getInstance().getFaultRecord().setInitLanguage(language);
        if (!TextUtils.isEmpty(language)) {
            KitLog.info(TAG, "language is " + language);
            ttsIntent.putExtra("language", language);
        } else {
            KitLog.warn(TAG, "language is empty");
        }
        String defaultAk = WhiteboxCipher.decrypt4Aes("MVoRwwG8BDEzFdlatPp7Ow==gDxLTq3x1LpDF9t3BrVZCOoZgupVapVGQEjOKadTpfQ35-v5RB3o0CVopguQ7n-z");
        String defaultSk = WhiteboxCipher.decrypt4Aes("I7kTC399wkVtOGYT1T7_mA==BugPf_w-3QEbfInn1KC52a3ouICn4w7LeLbEyOt9UyXaUH0Fa7iSw0EkBJ9ctGlF");
        // Credentials from the SDK context take precedence, and the decrypted defaults are used
        // only when a context value is missing or empty.
        String authAk = VoiceKitSdkContext.getInstance().get("authAk", String.class).orElse("");
        String authSk = VoiceKitSdkContext.getInstance().get("authSk", String.class).orElse("");
        ttsIntent.putExtra("ak", TextUtils.isEmpty(authAk) ? defaultAk : authAk);
        ttsIntent.putExtra("sk", TextUtils.isEmpty(authSk) ? defaultSk : authSk);
        ttsIntent.putExtra("deviceId", DeviceUtil.getCompatUdid());
        ttsIntent.putExtra("speaker", CommonDataUtil.getDefaultSpeaker());
        ttsIntent.putExtra("osVersion", Build.VERSION.RELEASE);
        ttsIntent.putExtra("romVersion", Build.DISPLAY);
        // Exactly one of deviceCategory or deviceType is sent: the category when it is non-empty,
        // otherwise the device type.
        String category = getDeviceCategory();
        if (TextUtils.isEmpty(category)) {
            ttsIntent.putExtra("deviceType", getDeviceType());
        } else {
            ttsIntent.putExtra("deviceCategory", category);
        }
        String asUrl = getAsUrl(context);
        if (TextUtils.isEmpty(asUrl)) {
            KitLog.warn(TAG, "asUrl is empty");
        } else {
            ttsIntent.putExtra("asUrl", asUrl);
        }
        ttsIntent.putExtra("appName", context.getPackageName());
        // supportPki is copied from the caller's intent with default true, and requestConnectTime
        // is carried over through transferIntExtra.
        SecureIntentUtil.transferBooleanExtra(intent, ttsIntent, "supportPki", true);
        SecureIntentUtil.transferIntExtra(intent, ttsIntent, "requestConnectTime");
        return ttsIntent;
    }

    private static void reportUnavailable(String requestId, TtsListenerInterface tts) {
        tts.onTtsError(2, "tts is not available", requestId);
    }

    private void saveToneColor(String requestId, Intent intent) {
        // Because the map is cleared first, only one request id is tracked; if requests A and then
        // B are spoken, onSpeechStart for A finds no entry and uses DEFAULT_TONE_COLOR.
        toneColors.clear();
        int toneColor = SecureIntentUtil.getSecureIntentInt(intent, "toneColor",
                Constants.Tts.DEFAULT_TONE_COLOR);
        toneColors.put(requestId, toneColor);
    }

    private Intent buildSpeakIntent(Intent ttsIntent, String requestId, int currentStreamType) {
        Intent speakIntent = new Intent();
        // Each speak request gets a fresh session, serialized to JSON.
        String session = GsonUtils.toJson(CommonDataUtil.createSession());
        speakIntent.putExtra("session", session);
        String textType = SecureIntentUtil.getSecureIntentString(ttsIntent, "textType");
        KitLog.info(TAG, "currentStreamType is " + currentStreamType + "; and textType is " + textType);
        speakIntent.putExtra("streamType", currentStreamType);
        if (!TextUtils.isEmpty(textType)) {
            speakIntent.putExtra("textType", textType);
        }
        String language = getLanguage(ttsIntent);
        TtsFaultReporter.getInstance().getFaultRecord().setSpeakLanguage(language);
        if (!TextUtils.isEmpty(language)) {
            KitLog.info(TAG, "language is " + language);
            speakIntent.putExtra("language", language);
        } else {
            KitLog.warn(TAG, "language is empty");
        }
        speakIntent.putExtra("utteranceId", requestId);
        speakIntent.putExtra("synthesisMode",
                SecureIntentUtil.getSecureIntentInt(ttsIntent, "synthesisMode", 0));
        // The report defaults to DEFAULT_TONE_COLOR and is overwritten only when a usable
        // toneColor is given; -1 marks missing or unreadable values, e.g. toneColor 7 sends
        // speaker 7 and records 7.
        OperationReportUtils.getInstance().getTtsRecord().setToneColor(Constants.Tts.DEFAULT_TONE_COLOR);
        if (ttsIntent.hasExtra("toneColor")) {
            int speaker = SecureIntentUtil.getSecureIntentInt(ttsIntent, "toneColor", -1);
            KitLog.info(TAG, "toneColor:" + speaker);
            if (speaker != -1) {
                speakIntent.putExtra("speaker", speaker);
                OperationReportUtils.getInstance().getTtsRecord().setToneColor(speaker);
            }
        }
        // audioDeviceType is forwarded only when present and not -1.
        if (ttsIntent.hasExtra("audioDeviceType")) {
            int audioDeviceType = SecureIntentUtil.getSecureIntentInt(ttsIntent, "audioDeviceType", -1);
            KitLog.info(TAG, "audioDeviceType:" + audioDeviceType);
            if (audioDeviceType != -1) {
                speakIntent.putExtra("audioDeviceType", audioDeviceType);
            }
        }
        SecureIntentUtil.transferIntExtra(ttsIntent, speakIntent, "speed");
        SecureIntentUtil.transferIntExtra(ttsIntent, speakIntent, "volume");
        SecureIntentUtil.transferIntExtra(ttsIntent, speakIntent, "pitch");
        SecureIntentUtil.transferStringExtra(ttsIntent, speakIntent, "requestType");
        SecureIntentUtil.transferStringExtra(ttsIntent, speakIntent, "style");
        SecureIntentUtil.transferStringExtra(ttsIntent, speakIntent, "extensionRequestHeader");
        SecureIntentUtil.transferIntExtra(ttsIntent, speakIntent, "compressRate");
        SecureIntentUtil.transferBooleanExtra(ttsIntent, speakIntent, "supportNewSampleRate", false);
        // secondSpeaker is added only when getSecondSpeaker() returns something other than -1.
        if (getSecondSpeaker() != -1) {
            speakIntent.putExtra("secondSpeaker", getSecondSpeaker());
        }
        return speakIntent;
    }

    /**
     * As an inner class it reads the outer listener, audioManager and focusListener at the time of
     * each event; onStart and onEvent do nothing.
     */
    private class CloudTtsCallback implements IHwTTsCallback {

        @Override
        public void onStart(String requestId) {
        }

        @Override
        public void onProgress(String requestId, byte[] pcmData, int status) {
            // The PCM array is cloned so the listener gets its own copy; a null array is passed on
            // as null.
            byte[] dataStream = null;
            if (pcmData != null) {
                dataStream = pcmData.clone();
            }
            onTtsDataProgress(requestId, dataStream, status, listener);
        }

        @Override
        public void onFinish(String idRequest) {
            onTtsDataFinish(idRequest, listener);
        }

        @Override
        public void onPhonemeFinish(String utteranceId, String phoneme) {
            KitLog.debug(TAG, "onPhonemeFinish");
            CloudTtsAbility.this.onPhonemeFinish(utteranceId, phoneme, listener);
        }

        @Override
        public void onEvent(int eventType, Bundle bundle) {
        }

        @Override
        public void onError(String requestId, String errorMsg) {
            // Hands the current audio manager and focus listener to the base-class error handler
            // along with the request id and message.
            CloudTtsAbility.this.onError(listener, requestId, errorMsg, audioManager, focusListener);
        }

        @Override
        public void onPhonemeProgress(String utteranceId, String phoneme, int startOffset, String endOffset) {
            KitLog.debug(TAG, "onPhonemeProgress");
            CloudTtsAbility.this.onPhonemeProgress(utteranceId, phoneme, startOffset, endOffset, listener);
        }

        @Override
        public void onFormatChange(String utteranceId, Bundle params) {
            CloudTtsAbility.this.onFormatChange(utteranceId, params, listener);
        }

        @Override
        public void onSpeechStart(String requestId) {
            // The tone color is looked up by request id, with DEFAULT_TONE_COLOR when this
            // request's entry is not in the map.
            int toneColor = Optional.ofNullable(toneColors.get(requestId))
                    .orElse(Constants.Tts.DEFAULT_TONE_COLOR);
            CloudTtsAbility.this.onSpeechStart(requestId, toneColor, listener);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int speechProgress) {
            CloudTtsAbility.this.onSpeechProgressChanged(utteranceId, speechProgress, listener);
        }

        @Override
        public void onSpeechFinish(String requestId) {
            // Passes the audio manager and focus listener to the base-class finish handler
            // together with the listener.
            CloudTtsAbility.this.onSpeechFinish(requestId, listener, audioManager, focusListener);
        }
    }
}

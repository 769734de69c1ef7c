/*
 * Provides the shared base for text-to-speech engines. Subclasses supply the engine lifecycle
 * (prepare, textToSpeak, cancel, destroy), while this class reads playback settings from an init
 * intent and relays engine events to a TtsListenerInterface. Until initEngine receives a non-null
 * intent, the fields keep their initial values (stream 9, device 0, focus needed, no mix play, no
 * category). Each listener notification is posted to the TTS callback thread, and each audio-focus
 * request or release is posted to a separate audio-focus thread, so engine threads never call the
 * listener or AudioManager directly. Speech completion and errors both end by releasing audio
 * focus.
 */
package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.policy.RealMachineStatusManager;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.common.HeadsetScoManager;

import java.util.Locale;

public abstract class BaseTtsAbility {
    private static final String TAG = "BaseTtsAbility";
    static final int DEFAULT_AUDIO_DEVICE_TYPE = -1;
    static final String IS_NEED_AUDIO_FOCUS = "isNeedAudioFocus";

    static final String APP_NAME = "R210k-nREruLdeeSSJE25A==fCyrmN5_Gn0y3SzxTjuUhaD0sFoQEssbPaSZp8NlKFnSekChng5NGJr6sANQROif";
    static final String APP_ID = "0Q9NwvGPgSkj5ITd7qffuA==lYQwEWvdSYM8F_sd9Zl7Sfn7QgjPE15QZvpF-DhJ4Bj05FxDQUPi4UtsAOQX8ao-";

    static final String APP_NAME_AS = "I7kTC399wkVtOGYT1T7_mA==BugPf_w-3QEbfInn1KC52a3ouICn4w7LeLbEyOt9UyXaUH0Fa7iSw0EkBJ9ctGlF";
    static final String APP_ID_AS = "MVoRwwG8BDEzFdlatPp7Ow==gDxLTq3x1LpDF9t3BrVZCOoZgupVapVGQEjOKadTpfQ35-v5RB3o0CVopguQ7n-z";
    /**
     * Keeps 9 until initEngine reads an intent; the same value is the fallback when the intent
     * lacks "streamType".
     */
    private int streamType = 9;
    private int deviceType = 0;
    private boolean isNeedAudioFocus = true;
    private boolean isNeedTtsMixPlay = false;
    private boolean isSupportMultiInstance = false;

    /**
     * Stays at DEFAULT_AUDIO_DEVICE_TYPE (-1) unless the init intent carries "secondSpeaker".
     */
    private int secondSpeaker = DEFAULT_AUDIO_DEVICE_TYPE;

    /**
     * An empty category makes getAsUrl derive the category from deviceType instead.
     */
    private String deviceCategory = "";

    /**
     * Release system resources
     */
    abstract void cancel();

    /**
     * Destroying system-related resources
     */
    abstract void destroy();

    /**
     * init engine
     *
     * @param argIntent
     * @param argIsPersonalized
     */
    void initEngine(Intent argIntent, boolean argIsPersonalized) {
        // The personalization flag is ignored here, and both overloads apply the same settings; a
        // subclass may override either one.
        initEngine(argIntent);
    }

    /**
     * init engine
     *
     * @param argIntent
     */
    void initEngine(Intent argIntent) {
        // A null intent changes nothing and logs nothing, so fields keep their initial values or
        // those from an earlier call.
        if (argIntent != null) {
            // Each read falls back to the field's initial value, so re-initialising with an intent
            // that lacks a key resets that setting rather than keeping the previous one.
            isNeedAudioFocus = SecureIntentUtil.getSecureIntentBoolean(argIntent, IS_NEED_AUDIO_FOCUS, true);
            streamType = SecureIntentUtil.getSecureIntentInt(argIntent,
                    "streamType",
                    9);
            deviceType = SecureIntentUtil.getSecureIntentInt(argIntent, "deviceType", 0);
            deviceCategory = SecureIntentUtil.getSecureIntentString(argIntent, "deviceCategory");
            secondSpeaker = SecureIntentUtil.getSecureIntentInt(argIntent,
                    "secondSpeaker",
                    DEFAULT_AUDIO_DEVICE_TYPE);
            isNeedTtsMixPlay = SecureIntentUtil.getSecureIntentBoolean(argIntent,
                    "isNeedTtsMixPlay",
                    false);
            isSupportMultiInstance = SecureIntentUtil.getSecureIntentBoolean(argIntent,
                    "isSupportMultiInstance",
                    false);
            KitLog.info(TAG, String.format(Locale.ROOT, "isNeedAudioFocus:%s streamType:%s deviceType:%s deviceCategory:%s isNeedTtsMixPlay:%s isSupportMultiInstance:%s secondSpeaker:%s ",
                    isNeedAudioFocus, streamType, deviceType, deviceCategory, isNeedTtsMixPlay, isSupportMultiInstance, secondSpeaker));
        }
    }

    /**
     * Determine if initialization is complete
     */
    abstract boolean isInitFinish();

    /**
     * Whether initialization was successful
     */
    abstract boolean isInitSuccess();

    /**
     * Determine if speaking
     */
    abstract boolean isSpeaking();

    /**
     * Whether the TTS service is bound
     */
    abstract boolean isTtsBind();

    /**
     * Rebind TTS Service
     */
    abstract void reBindTtsService();

    /**
     * Load  offline engine
     *
     * @param argFeature
     */
    abstract void downloadTtsToneEngine(int[] argFeature);

    /**
     * Whether offline engine exists
     *
     * @param argTone
     */
    abstract boolean isTtsToneEngineExist(int argTone);

    /**
     * Engine  Initialization
     */
    abstract void prepare();

    /**
     * getSecondSpeaker
     */
    int getSecondSpeaker() {
        return secondSpeaker;
    }

    /**
     * Text-To-Speech
     *
     * @param argText
     * @param argUtteranceId
     * @param argIntent
     */
    abstract void textToSpeak(String argText, String argUtteranceId, Intent argIntent);

    /**
     * Get language
     *
     * @param argIntent
     */
    String getLanguage(Intent argIntent) {
        // A null intent yields an empty string, so callers need no null check on the intent path.
        if (argIntent == null) {
            return "";
        }

        return SecureIntentUtil.getSecureIntentString(argIntent, "language");
    }

    /**
     * Speech finished
     *
     * @param argUtteranceId
     */
    void onSpeechFinish(String argUtteranceId,
                        TtsListenerInterface argListener,
                        AudioManager argAudioManager,
                        AudioManager.OnAudioFocusChangeListener argOnAudioFocusChangeListener) {
        int delay = 0;
        // With Bluetooth connected, completion is delayed by 400 ms. Without Bluetooth, the delay
        // is 0 but the callback is still asynchronous on the TTS callback thread.
        if (HeadsetScoManager.getInstance().isBluetoothConnected()) {
            KitLog.info(TAG, "blueToothConnected");
            delay = 400;
        }
        postSpeechFinish(argUtteranceId,
                argListener,
                argAudioManager,
                argOnAudioFocusChangeListener,
                delay);
    }

    /**
     * Speech progress change
     *
     * @param argUtteranceId
     * @param argProgress
     */
    void onSpeechProgressChanged(String argUtteranceId,
                                 int argProgress,
                                 TtsListenerInterface argListener) {
        // A null listener makes the posted task a no-op, so the event is dropped without error;
        // the same pattern holds in every relay method below.
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            if (argListener != null) {
                argListener.onTtsProgressChanged(argUtteranceId, argProgress);
            }
        });
    }

    void onPhonemeProgress(String argUtteranceId,
                           String phoneme,
                           int startOffset,
                           String endOffset,
                           TtsListenerInterface argListener) {
        // The start offset is an int and the end offset a String; both reach the listener
        // unchanged.
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            if (argListener != null) {
                argListener.onPhonemeProgress(argUtteranceId, phoneme, startOffset, endOffset);
            }
        });
    }

    void onPhonemeFinish(String argUtteranceId,
                         String phoneme,
                         TtsListenerInterface argListener) {
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            if (argListener != null) {
                argListener.onPhonemeFinish(argUtteranceId, phoneme);
            }
        });
    }

    /**
     * Speech started
     *
     * @param argUtteranceId
     */
    void onSpeechStart(String argUtteranceId,
                       int argStreamType,
                       TtsListenerInterface argListener) {
        AbilityConnectorThread.TtsCallback.THREAD.post(
                () -> {
                    // The utterance id is logged through getSecurityString rather than as raw
                    // text.
                    KitLog.info(TAG, "enter onSpeechStart utteranceId " + KitLog.getSecurityString(argUtteranceId));
                    if (argListener != null) {
                        // The stream type comes from the argument, not from the streamType field,
                        // so the caller decides what the listener sees.
                        argListener.onTtsStart(argUtteranceId, argStreamType);
                    }
                }
        );
    }

    void onTtsDataProgress(String argUtteranceId,
                           byte[] argTtsData,
                           int argProgress,
                           TtsListenerInterface argListener) {
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            if (argListener != null) {
                // The same array reference is handed to the listener on another thread, so the
                // engine must not overwrite the buffer before this task runs.
                argListener.onTtsDataProgress(argUtteranceId, argTtsData, argProgress);
            }
        });
    }


    void onTtsDataFinish(String argUtteranceId, TtsListenerInterface argListener) {
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            if (argListener != null) {
                argListener.onTtsDataFinish(argUtteranceId);
            }
        });
    }

    /**
     * Notify the listener of an audio format change
     */
    void onFormatChange(String argUtteranceId,
                        Bundle argBundle,
                        TtsListenerInterface argListener) {
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            KitLog.info(TAG, "enter onFormatChange utteranceId " + KitLog.getSecurityString(argUtteranceId));
            if (argListener != null) {
                // The Bundle is passed by reference, with the same caveat as the audio data
                // buffer.
                argListener.onFormatChange(argUtteranceId, argBundle);
            }
        });
    }

    void abandonAudioFocus(AudioManager argAudioManager,
                           AudioManager.OnAudioFocusChangeListener argOnAudioFocusChangeListener) {
        KitLog.debug(TAG, "abandonAudioFocus()");

        // isNeedAudioFocus is read when the task runs, not when it is posted, so an initEngine
        // call in between takes effect.
        AbilityConnectorThread.AudioFocus.THREAD.post(() -> {
            // When initEngine turned focus handling off, both this release and requestAudioFocus
            // do nothing, which keeps them paired.
            if (argAudioManager != null && isNeedAudioFocus) {
                argAudioManager.abandonAudioFocus(argOnAudioFocusChangeListener);
            }
        });
    }

    /**
     * request audioFocus
     *
     * @param durationHint
     */
    void requestAudioFocus(AudioManager argAudioManager,
                           AudioManager.OnAudioFocusChangeListener argOnAudioFocusChangeListener,
                           int durationHint) {
        // durationHint fills the stream-type position of the legacy
        // AudioManager.requestAudioFocus, while the focus gain kind is fixed here by
        // isNeedTtsMixPlay.
        AbilityConnectorThread.AudioFocus.THREAD.post(() -> {
            if (argAudioManager != null && isNeedAudioFocus) {
                // Mix play asks for AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, so other audio may be
                // lowered rather than paused; otherwise AUDIOFOCUS_GAIN_TRANSIENT is requested.
                if (isNeedTtsMixPlay) {
                    int duck = argAudioManager.requestAudioFocus(argOnAudioFocusChangeListener,
                            durationHint, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    // The grant result is only logged; nothing here reacts to a refused request.
                    KitLog.debug(TAG, "requestAudioFocus, durationHint duck = {}", duck);
                } else {
                    int stream = argAudioManager.requestAudioFocus(argOnAudioFocusChangeListener,
                            durationHint, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    KitLog.debug(TAG, "requestAudioFocus, stream = {}, currentStreamType = {}",
                            stream, durationHint);
                }
            }
        });
    }

    /**
     * Get deviceCategory
     */
    String getDeviceCategory() {
        return deviceCategory;
    }

    /**
     * Get deviceType
     */
    int getDeviceType() {
        return deviceType;
    }

    /**
     * Get streamType
     */
    int getStreamType() {
        return streamType;
    }

    boolean isSupportMultiInstance() {
        return isSupportMultiInstance;
    }

    /**
     * A focus listener that only logs each change and takes no other action.
     */
    static class AudioFocusLogListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int argFocusChange) {
            KitLog.debug(TAG, "onAudioFocusChange:{}", argFocusChange);
        }
    }

    private void postSpeechFinish(String argUtteranceId,
                                  TtsListenerInterface argListener,
                                  AudioManager argAudioManager,
                                  AudioManager.OnAudioFocusChangeListener argOnAudioFocusChangeListener,
                                  int argDelayMills) {
        // A postDelayed task can run after events posted to the same thread later within the delay
        // window. For example, with Bluetooth connected, a data callback posted 100 ms after
        // finish still reaches the listener first.
        AbilityConnectorThread.TtsCallback.THREAD.postDelayed(
                () -> {
                    KitLog.debug(TAG, "onSpeechFinish utteranceId " + KitLog.getSecurityString(argUtteranceId));
                    if (argListener != null) {
                        KitLog.debug(TAG, "[onSpeechFinish] call mListener.onTtsComplete()");
                        // The listener hears completion before focus is released, and the release
                        // is itself posted to the audio-focus thread, so it happens after
                        // onTtsComplete returns.
                        argListener.onTtsComplete(argUtteranceId);
                    }
                    abandonAudioFocus(argAudioManager, argOnAudioFocusChangeListener);
                }, argDelayMills
        );
    }

    String getAsUrl(Context argContext) {
        // In real-machine status, and for a null context, the result is an empty string instead of
        // a GRS lookup.
        if (RealMachineStatusManager.getInstance().isRealMachineStatus()) {
            return "";
        }
        if (argContext == null) {
            return "";
        }
        // A non-empty deviceCategory is passed to GRS unchanged. Otherwise the type mapping is
        // used; for example, deviceType 3 with no category looks up "pad".
        if (TextUtils.isEmpty(deviceCategory)) {
            return GrsHelper.getInstance().getTrsAddress(argContext, false, convertDeviceInfo());
        } else {
            return GrsHelper.getInstance().getTrsAddress(argContext, false, deviceCategory);
        }
    }

    private String convertDeviceInfo() {
        // Only 1, 3 and 4 have their own names; 0 (the initial value), 2 and any other value map
        // to "phone".
        switch (deviceType) {
            case 3:
                return "pad";
            case 4:
                return "hd";
            case 1:
                return "speaker";
            default:
                return "phone";
        }
    }

    void onError(TtsListenerInterface argListener,
                 String utteranceId, String errSpeech,
                 AudioManager argAudioManager,
                 AudioManager.OnAudioFocusChangeListener argOnAudioFocusChangeListener) {
        AbilityConnectorThread.TtsCallback.THREAD.post(() -> {
            KitLog.info(TAG, "enter onError");
            if (argListener != null) {
                // Every error reaches the listener with code 2, and errSpeech is the message.
                // Focus is then released with no Bluetooth delay, unlike onSpeechFinish.
                argListener.onTtsError(2, errSpeech, utteranceId);
            }
            abandonAudioFocus(argAudioManager, argOnAudioFocusChangeListener);
        });
    }
}

/*
 * Turns recognition errors, empty results and streaming recognizer callbacks into spoken prompts,
 * assistant state changes and floating-window updates. PreCheckManager calls handleError first,
 * and calls handleEmptyResponse when a response carries no directives. A true result from
 * handleError means the error has already been voiced or handled, so the directives are dropped.
 * The inner RecognizeListener2 receives partial results, volume and record events once
 * registerListener has added it to VoiceClientProxy, and release removes it again. The singleton
 * keeps the last final ASR text, a flag that limits the answer-or-hang-up prompt until
 * enableAnswer or release, and the listeners told about empty results.
 */
package com.huawei.hicar.voicemodule.intent;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.assistant.AssistantManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import app.voicelist.FloatWindowManager;
import voice.tts.VoiceTtsManager;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.draleria.base.listener.VoiceResultListener;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.AsrTtsDetectManager;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.hicar.voicesdk.client.VoiceRecognizeListener;

import app.feature.FeatureManager;

import voice.assistant.VoiceThreadPoolManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;

public class EventParser {
    private static EventParser instance;
    /**
     * Cleared by promptAnswerOrHangup, so a repeated error while the phone rings interrupts speech
     * instead of prompting again; enableAnswer and release set it back to true.
     */
    private boolean answerEnabled = true;
    /**
     * Set from onPartialResult only when the result carries the finish flag, so it holds the final
     * utterance text, not intermediate text.
     */
    private String lastResponse;
    /**
     * Copy-on-write so notifyVoiceResult can iterate while listeners are added or removed from
     * another thread; the same listener may be added twice and is then called twice.
     */
    private List<VoiceResultListener> voiceResultListeners = new CopyOnWriteArrayList<>();
    /**
     * A single listener instance, so the object unregistered in release is the same one registered
     * in registerListener.
     */
    private VoiceRecognizeListener recognizeListener = new RecognizeListener2();

    /**
     * Annotation used only as a holder of directive and domain name constants; SessionManager
     * compares DIALOG_FINISHED and RESEND_NLU against directive header names.
     */
    public @interface DomainType {
        public static final String APP_JUMP = "AppJump";
        public static final String CALL_CONTROL = "CallControl";
        public static final String COMMON = "Common";
        public static final String DIALOG_FINISHED = "DialogFinished";
        public static final String DIALOG_STATUS = "DialogStatus";
        public static final String DISPLAY_ASR = "DisplayASR";
        public static final String EXEC_NATIVE_SKILL = "ExeNativeSkill";
        public static final String EXPECT_SPEECH = "StartRecord";
        public static final String GEO_INFORMATION = "GeoInformation";
        public static final String MUSIC = "Media.Music";
        public static final String MUSIC_COMMAND = "Command";
        public static final String MUSIC_HEADER = "Media.AudioVideo";
        public static final String MUSIC_VOICE = "Media.Voice";
        public static final String NAVIGATION = "Navigation";
        public static final String NAVIGATION_DOMAIN = "PoiSearch";
        public static final String NEWS_HEADER = "Media.News";
        public static final String OPEN_APP = "OpenApp";
        public static final String RESEND_NLU = "ResendNlu";
        public static final String SETTINGS = "Settings";
        public static final String SPEAK = "Speak";
        public static final String VEHICLE_CONTROL = "VehicleControl";
        public static final String VOICE_CALL = "Communication";
        public static final String VOICE_MEMO = "VoiceMemo";
    }

    /**
     * Both resume helpers run as TTS completion callbacks from handleEmptyResponse, returning the
     * assistant to state 0 without an intent once the prompt has been spoken.
     */
    private static void resumeAfterFailure() {
        AssistantManager.getInstance().setStateWithoutIntent(0);
    }

    private static void resumeAfterEmpty() {
        AssistantManager.getInstance().setStateWithoutIntent(0);
    }

    /**
     * Callback target of handleSpeakingError, so interruptContinueSpeech runs only when the TTS
     * callback fires.
     */
    private static void stopDialog() {
        AssistantManager.getInstance().interruptContinueSpeech();
    }

    /**
     * Undoes registerListener and resets the answer prompt flag, so the next ringing call can be
     * prompted again.
     */
    public void release() {
        VoiceClientProxy.getInstance().unregisterRecognizeListener(this.recognizeListener);
        enableAnswer();
        VoiceIntentManager.release();
    }

    /**
     * Forgets the last final ASR text when a voice session ends.
     */
    public void clear() {
        this.lastResponse = null;
    }

    public String getLastResponse() {
        return this.lastResponse;
    }

    public void registerListener() {
        VoiceClientProxy.getInstance().registerRecognizeListener(this.recognizeListener);
    }

    /**
     * Checks run in a fixed order and the first match wins: engine occupied (code 6 from source
     * type 1), then a nonzero code while a voice-call-enabled phone rings, then network codes 1,
     * 17 and 99, then the broadcast set. Returns false only for codes in none of these sets, which
     * lets PreCheckManager go on to the directives. Example: code 10006 with type 1 goes to
     * handleErrorCode and then handleSpeakingError; with type 0 its error tip is spoken.
     */
    public boolean handleError(int errorCode, int type) {
        if (handleAsrOccupied(errorCode, type)) {
            AssistantManager.getInstance().interruptContinueSpeech();
            return true;
        }
        // Sits before the network check, so while the phone rings even a network code leads to the
        // answer-or-hang-up prompt, while code 0 never does.
        if (DialUtils.isVoiceCallEnabled() && DialUtils.isRinging() && errorCode != 0) {
            if (this.answerEnabled) {
                promptAnswerOrHangup();
            } else {
                AssistantManager.getInstance().interruptContinueSpeech();
            }
            return true;
        } else if (isNetworkError(errorCode)) {
            DraleRiaLog.info("EventParser ", "NetworkError");
            VoiceTtsManager.getInstance().speakAndReset(VoiceConstant.getDataTypeTip(3002), false, true);
            return true;
        } else if (!isErroneousBroadcast(errorCode)) {
            return false;
        } else {
            DraleRiaLog.warn("EventParser ", "error: erroneous broadcast");
            // Source type 1 gets the special handling in handleErrorCode; any other type speaks
            // the generic tip for the code.
            if (type == 1) {
                handleErrorCode(errorCode);
                return true;
            }
            VoiceTtsManager.getInstance().speakAndReset(VoiceConstant.getErrorTip(errorCode), false, true);
            return true;
        }
    }

    /**
     * Code 6 is also in the broadcast set, so checking it here first keeps type 1 occupied errors
     * out of the spoken error path. Returns true even when there is no phone activity; then no
     * toast is shown and the client is not re-created, but the caller still interrupts speech.
     */
    private boolean handleAsrOccupied(int errorCode, int type) {
        if (errorCode != 6 || type != 1) {
            return false;
        }
        DraleRiaLog.warn("EventParser ", "ASR engine is occupied");
        if (!ExternalFeatureProxy2.getInstance().getCurrentPhoneActivity().isPresent()) {
            return true;
        }
        // The literal 1 is the long toast duration.
        Toast.makeText((Context) ExternalFeatureProxy2.getInstance().getCurrentPhoneActivity().get(), VoiceStringUtil.getString2(R.string.draleria_tone_init_tip), 1).show();
        // Re-create the voice client after a short delay so the engine can be reused
        VoiceThreadPoolManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VoiceClientProxy.getInstance().release();
                VoiceClientProxy.getInstance().initClient();
            }
        }, 4000L);
        return true;
    }

    /**
     * With code 0 a generic failure is spoken. Any other code first notifies listeners with result
     * 1 and then speaks the retry tip. Both prompts return to state 0 only from their completion
     * callbacks.
     */
    public void handleEmptyResponse(int errorCode) {
        if (errorCode == 0) {
            DraleRiaLog.info("EventParser ", "filter invalid response");
            VoiceTtsManager.getInstance().speakWithCallback(VoiceStringUtil.getString2(R.string.voice_common_fail), () -> resumeAfterFailure());
            return;
        }
        notifyVoiceResult(1);
        DraleRiaLog.warn("EventParser ", "error: payloads == null or size is 0");
        VoiceTtsManager.getInstance().speakWithCallback(VoiceConstant.getHaveTryTip(), () -> resumeAfterEmpty());
    }

    public void enableAnswer() {
        this.answerEnabled = true;
    }

    /**
     * Code 10005 speaks the offline no-match string; every other broadcast code ends the dialog
     * through handleSpeakingError.
     */
    private void handleErrorCode(int errorCode) {
        DraleRiaLog.info("EventParser ", "errorCode=" + errorCode);
        if (errorCode == 10005) {
            VoiceTtsManager.getInstance().speakAndReset(VoiceStringUtil.getString2(R.string.voice_offline_no_match), false, true);
            return;
        }
        handleSpeakingError();
    }

    /**
     * Codes in this set get a spoken error; code 6 reaches this check only when its source type is
     * not 1.
     */
    private boolean isErroneousBroadcast(int errorCode) {
        return errorCode == 6 || errorCode == 100 || errorCode == 11001 || errorCode == 11015 || errorCode == 10005 || errorCode == 10006 || errorCode == 11007 || errorCode == 11008;
    }

    private boolean isNetworkError(int errorCode) {
        return errorCode == 1 || errorCode == 17 || errorCode == 99;
    }

    /**
     * Opens a fresh voice dialog in state 1 with isNew set; it is used after the answer-or-hang-up
     * prompt has been spoken.
     */
    private static void startNewDialog() {
        Intent intent = new Intent();
        intent.putExtra("isNew", true);
        AssistantManager.getInstance().setAssistantState(1, "voice", intent);
    }

    public void addVoiceResultListener(VoiceResultListener listener) {
        if (listener != null) {
            this.voiceResultListeners.add(listener);
        }
    }

    public void removeVoiceResultListener(VoiceResultListener listener) {
        if (listener != null) {
            this.voiceResultListeners.remove(listener);
        }
    }

    /**
     * Called only from handleEmptyResponse, with result 1, on the caller's thread.
     */
    private void notifyVoiceResult(int result) {
        for (VoiceResultListener listener : this.voiceResultListeners) {
            listener.onVoiceResultCallback(result);
        }
    }

    /**
     * While the client is still speaking, the interrupt is deferred to a TTS completion callback
     * so the current speech is not cut off; otherwise it happens at once.
     */
    private void handleSpeakingError() {
        if (VoiceClientProxy.getInstance().isSpeaking()) {
            VoiceTtsManager.getInstance().speakWithCallback("", () -> stopDialog());
        } else {
            AssistantManager.getInstance().interruptContinueSpeech();
        }
    }

    /**
     * Disables further prompts for this call, marks the dialog unfinished and moves to state 3
     * before speaking. With the feature enabled, the new dialog starts right away in simple
     * duplex, alongside the speech. Otherwise it starts only after the prompt finishes, through
     * startNewDialog.
     */
    private void promptAnswerOrHangup() {
        this.answerEnabled = false;
        VoiceClientProxy.getInstance().setFinished(false);
        AssistantManager.getInstance().setStateWithoutIntent(3);
        String text = VoiceStringUtil.getString2(R.string.voice_answer_or_hangup);
        if (FeatureManager.getInstance().isEnabled()) {
            VoiceTtsManager.getInstance().speakWithCallback(text, null);
            Intent intent = new Intent();
            intent.putExtra("isNew", true);
            SessionManager.getInstance().enableSimpleDuplex();
            AssistantManager.getInstance().setAssistantState(1, "voice", intent);
            return;
        }
        VoiceTtsManager.getInstance().speakWithCallback(text, () -> startNewDialog());
    }

    private EventParser() {
    }

    /**
     * Lazily creates the single instance; both the method modifier and the inner block lock on the
     * class object.
     */
    public static synchronized EventParser getInstance() {
        EventParser eventParser;
        synchronized (EventParser.class) {
            if (instance == null) {
                instance = new EventParser();
            }
            eventParser = instance;
        }
        return eventParser;
    }

    /**
     * Receives recognizer callbacks from VoiceClientProxy and writes lastResponse on the enclosing
     * instance.
     */
    private class RecognizeListener2 implements VoiceRecognizeListener {
        RecognizeListener2() {
        }

        @Override
        public void onPartialResult(VoiceKitMessage kitMessage) {
            DraleRiaLog.info("EventParser ", "onPartialResult");
            if (kitMessage == null) {
                DraleRiaLog.warn("EventParser ", "onPartialResult, voiceResponse is null");
                return;
            }
            // The display text is shown in the ASR area on the calling thread, while the chip text
            // is posted to the main handler for the UI.
            String text = VoiceClientProxy.getInstance().getDisplayAsrText(kitMessage.getDirectives());
            ExternalFeatureProxy2.getInstance().showAsrInfo(text);
            // Only the final partial result updates lastResponse and triggers ASR-text detection.
            if (VoiceClientProxy.getInstance().hasFinishFlag(kitMessage.getDirectives())) {
                EventParser.this.lastResponse = text;
                AsrTtsDetectManager.getInstance().detectByAsrText(text);
            }
            TaskExecutor.getInstance().getMainHandler().post(() -> showText(text));
        }

        @Override
        public void startRecord() {
            DraleRiaLog.info("EventParser ", "startRecord");
            AssistantManager.getInstance().setStateWithoutIntent(1);
        }

        @Override
        public void onVolumeGet(int volume) {
            FloatWindowManager.getInstance().reportSoundLevel(volume);
        }

        @Override
        public void stopRecord() {
            DraleRiaLog.info("EventParser ", "stopRecord.");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Cancels the floating window's idle timeout before either branch, as onResult also
            // does.
            FloatWindowManager.getInstance().cancelIdleTimeout();
            // Code 11015 moves to state 3 and speaks the same tip used for network errors; any
            // other code interrupts continued listening.
            if (errorCode == 11015) {
                AssistantManager.getInstance().setStateWithoutIntent(3);
                VoiceTtsManager.getInstance().speak(VoiceConstant.getDataTypeTip(3002));
                return;
            }
            AssistantManager.getInstance().interruptContinueSpeech();
        }

        @Override
        public void onResult(VoiceKitMessage kitMessage) {
            DraleRiaLog.info("EventParser ", "onResult");
            FloatWindowManager.getInstance().cancelIdleTimeout();
        }

        private static void showText(String text) {
            FloatWindowManager.getInstance().showChipText(text);
        }
    }
}

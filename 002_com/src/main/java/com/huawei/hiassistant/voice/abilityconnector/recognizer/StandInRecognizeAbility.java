package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the recognition engines, which are not rebuilt: the cloud's recognition and dialogue
 * (reached over HiVoiceRecognizer with the cloud's access keys) and the device's ASR, NLU and
 * dialogue engines. It recognises only text that it is given (the text extra of startRecognize, or
 * startNluAnalyze with isTextRecognize): it shows that text as the recognised text (a DisplayASR
 * directive, as the cloud sends it) and answers with the next reply that a test or a run hands it
 * through {@link #handReply(String)}, a VoiceKitMessage in the cloud's JSON format. Without a
 * reply it fails as the cloud's unanswered request does; recorded audio is not recognised.
 */
public class StandInRecognizeAbility implements RecognizeAbilityInterface {
    private static final String TAG = "StandInRecognizeAbility";

    /**
     * The cloud's code for a request that got no answer.
     */
    private static final int NO_ANSWER = 802001;

    private static final Queue<String> REPLIES = new ConcurrentLinkedQueue<>();

    private final RecognizeListener listener;

    private volatile boolean isInitFinished;

    /**
     * The interaction that records audio, null while none does.
     */
    private Session audioSession;

    public StandInRecognizeAbility(RecognizeListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the engine the reply to the next text it recognises.
     *
     * @param cloudReply a VoiceKitMessage in the cloud's JSON format
     */
    public static void handReply(String cloudReply) {
        REPLIES.add(cloudReply);
    }

    @Override
    public void initRecognizeEngine(Intent intent) {
        isInitFinished = true;
        listener.onInit();
    }

    @Override
    public boolean isInitEngineFinished() {
        return isInitFinished;
    }

    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callBack) {
    }

    @Override
    public void startRecognize(Session session, Intent intent) {
        String text = SecureIntentUtil.getSecureIntentString(intent, "text");
        if (TextUtils.isEmpty(text)) {
            audioSession = session;
            return;
        }
        recognizeText(session, text);
    }

    @Override
    public void startNluAnalyze(Session session, Bundle bundle) {
        if (!SecureIntentUtil.getSecureBundleBoolean(bundle, "isTextRecognize", false)) {
            return;
        }
        String text = SecureIntentUtil.getSecureBundleString(bundle, "text", "");
        recognizeText(session, TextUtils.isEmpty(text)
                ? SecureIntentUtil.getSecureBundleString(bundle, "requestStr", "") : text);
    }

    /**
     * Shows the text as recognised, then answers with the reply handed in.
     */
    private void recognizeText(Session session, String text) {
        JsonObject asr = new JsonObject();
        asr.addProperty("text", text);
        asr.addProperty("isFinish", true);
        Payload payload = new Payload();
        payload.setJsonObject(asr);
        HeaderPayload displayAsr = new HeaderPayload();
        displayAsr.setHeader(new Header("DisplayASR", "UserInteraction"));
        displayAsr.setPayload(payload);
        VoiceKitMessage recognised = new VoiceKitMessage();
        recognised.setSession(session);
        recognised.getDirectives().add(displayAsr);
        listener.onPartialResult(recognised);

        VoiceKitMessage reply = GsonUtils.toBean(REPLIES.poll(), VoiceKitMessage.class);
        if (reply == null) {
            KitLog.warn(TAG, "no reply to the text");
            listener.onError(new ErrorInfo(ErrorCodeMapper.mapErrorCode(NO_ANSWER), NO_ANSWER,
                    "no answer", session));
            return;
        }
        // The reply answers this request: it takes the request's session, under the message name
        // that the cloud gave it.
        Session answered = new Session(session);
        if (reply.getSession() != null) {
            answered.setMessageName(reply.getSession().getMessageName());
        }
        reply.setSession(answered);
        listener.onResult(reply);
    }

    @Override
    public void writeAudio(byte[] date) {
        KitLog.debug(TAG, "audio is not recognised");
    }

    /**
     * Recorded audio ends without a result.
     */
    @Override
    public void stopRecognize(Session session) {
        if (audioSession == null) {
            return;
        }
        Session stopped = audioSession;
        audioSession = null;
        listener.onError(new ErrorInfo(ErrorCodeMapper.mapErrorCode(NO_ANSWER), NO_ANSWER, "no answer", stopped));
    }

    @Override
    public void cancelRecognize() {
        audioSession = null;
    }

    @Override
    public void clearRecognizeState() {
        audioSession = null;
    }

    @Override
    public void destroy() {
        isInitFinished = false;
        audioSession = null;
    }

    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent) {
    }

    @Override
    public void sendFullDuplexAudioEvent(Session session) {
    }

    @Override
    public void updateVoiceEvent(Session session, String context) {
    }

    @Override
    public void updateVoiceContext(Session session, String data) {
    }

    @Override
    public void sendFullDuplexRecognizeEvent(Session session) {
    }

    @Override
    public void onEnergyDetected(Session session) {
    }

    @Override
    public void startDialogProcess(Session session, String asrText, Intent intent) {
    }

    @Override
    public void switchRealMachineTestMode(boolean isTestMode, Bundle data, RealMachineTestListener testListener) {
    }

    @Override
    public void uploadWakeupWords(String wakeUpWordId, String wakeWord) {
    }

    @Override
    public void resendNlu(Session session, String jsonContext) {
    }

    @Override
    public void updateSwitch(Intent switches) {
    }

    @Override
    public String getHiVoiceAddress() {
        return "";
    }

    @Override
    public boolean checkSupportFeature(String feature) {
        return false;
    }

    @Override
    public int getAbilityType() {
        return ABILITY_TYPE_CLOUD;
    }
}

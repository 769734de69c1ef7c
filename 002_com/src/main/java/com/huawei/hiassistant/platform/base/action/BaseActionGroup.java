/*
 * Provides the shared plumbing for action groups. It builds UI messages and commands and passes
 * them to the intention executor callback, reads typed values from the dialog's shared data map,
 * and turns text into speak directives. Until init supplies a real callback, every call goes to a
 * placeholder that only logs errors. sendTextToSpeak is the main path: it filters the text through
 * MultiIntentionManager, may arm interruption by sending a START_RECORD control message, picks an
 * audio stream from the headset state, and issues SEND_SPEAK_DIRECTIVE. The isStopped flag is
 * cleared by init and set by stop and clear.
 */
package com.huawei.hiassistant.platform.base.action;

import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.Indication;
import com.huawei.hiassistant.platform.base.bean.UiConversationCard;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.DisplayCardPayload;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.interrupt.InterruptTtsInfo;
import com.huawei.hiassistant.platform.base.module.ActionGroupInterface;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.module.TimerInfo;
import com.huawei.hiassistant.platform.base.multipintentions.MultiIntentionManager;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.InterruptUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.StringUtils;
import com.huawei.hiassistant.platform.base.util.Utils;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache;
import com.huawei.hiassistant.platform.base.util.common.HeadsetScoManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public abstract class BaseActionGroup implements ActionGroupInterface {

    protected static final String DIRECTIVE_PLACE_HOLDER_KEY_NAME = "placeHolderValues";
    public static final String INDICATION_KEY = "UserInteraction_Indication";
    private static final String TAG = "BaseActionGroup";
    /**
     * Client id passed to sendTextToSpeak by displayAndSpeakRobotContent; the overloads that take
     * no client id use "-1" instead.
     */
    private static final String TTS_SUCCESS_CODE = "0";

    /**
     * Starts true and stays true until init runs; volatile so that a change made on one thread is
     * seen by others reading the flag.
     */
    protected volatile boolean isStopped = true;

    /**
     * Begins as a logging placeholder, so sends made before init do not hit a null callback.
     */
    protected  IntentionExecutorInterface.CallBack intentionExecutorCallBack = createPseudoExecutorCallBack();

    /**
     * Replaced wholesale by setSharedDataInDialog, which keeps the caller's map itself, so writes
     * made here are seen by whoever else holds that map.
     */
    protected  Map<String, Object> sharedDataMap = new HashMap<>();

    private boolean isInterruptAllowed(String ttsText) {
        // Checks run in order and the first failure returns false: full-duplex mode, text with a
        // valid length of 4 or less, interrupt unsupported in the SDK config, then the dialog's
        // Indication. Example: a valid length of 5 passes the length check, but 4 does not.
        if (FullDuplex.stateManager().isFullDuplexMode()) {
            KitLog.debug(TAG, "isFullDuplexMode ,not support interrupt. ");
            return false;
        }
        int validLength = StringUtils.getValidLength(ttsText);
        if (validLength <= 4) {
            KitLog.info(TAG, "isInterruptAllowed tts length = " + validLength);
            return false;
        }
        if (!IAssistantConfig.getInstance().sdkConfig().isSupportInterrupt()) {
            KitLog.info(TAG, "isInterruptAllowed InterruptUtil not support");
            return false;
        }
        // With no Indication in the shared data the result is false, so interruption has to be
        // switched on explicitly, for instance through setBusinessSupportInterrupt.
        boolean bTemp = getSharedDataInDialog(INDICATION_KEY, Indication.class)
                .map(Indication::isInterrupt)
                .orElse(false);
        KitLog.info(TAG, "isInterruptAllowed isIndicationAllowed=" + bTemp);
        return bTemp;
    }

    @Override
    public void clear() {
        stop();
        KitLog.debug(TAG, "clear actiongroup");
    }

    protected void displayAndSpeakRobotContent(String content) {
        sendRobotContentToUi(content);
        // Shows the text as a robot card before queuing it for speech with client id "0".
        sendTextToSpeak(TTS_SUCCESS_CODE, content);
    }

    protected Session getCurrentSession() {
        // Returns null when no Session is stored under "recognize_session".
        return BaseUtils.getTargetInstance(sharedDataMap.get("recognize_session"), Session.class).orElse(null);
    }

    public <T> Optional<T> getSharedDataInDialog(String key, Class<T> classType) {
        // Empty when the map is unset or the key is missing; otherwise the value is typed through
        // BaseUtils.getTargetInstance.
        if (sharedDataMap == null || !sharedDataMap.containsKey(key)) {
            return Optional.empty();
        }
        return BaseUtils.getTargetInstance(sharedDataMap.get(key), classType);
    }

    @Override
    public void init(IntentionExecutorInterface.CallBack executorCallBack) {
        KitLog.debug(TAG, "init");
        // The stopped flag is cleared even when the callback is null; in that case the previous
        // callback stays in place, which on first use is the placeholder.
        isStopped = false;
        if (executorCallBack == null) {
            KitLog.error(TAG, "IntentionExecutorInterface callBack null");
            return;
        }
        intentionExecutorCallBack = executorCallBack;
    }

    protected void removeTimer(int timerId) {
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.REMOVE_TIMER,
                timerId);
    }

    protected void sendCacheableMsgToUi(String msg, Intent intent) {
        UiPayload uiPayload = new UiPayload();
        uiPayload.setContent(msg);
        uiPayload.setIntent(intent);
        VoiceKitMessage message = VoiceKitMessage
                .buildUiMessage(UiMessageType.UI_BACKGROUD, uiPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    public void sendCardMsgToUi(UiConversationCard card) {
        DisplayCardPayload displayCardPayload = new DisplayCardPayload();
        displayCardPayload.setCard(card);
        VoiceKitMessage message = VoiceKitMessage.buildUiMessage(UiMessageType.CARD_DISPLAY, displayCardPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    protected void sendChipsMsgToUi(UiPayload uiPayload) {
        VoiceKitMessage message = VoiceKitMessage.buildUiMessage(UiMessageType.CHIPS_DISPLAY, uiPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    public void sendControlMessage(String msg, Intent intent) {
        UiPayload uiPayload = new UiPayload();
        uiPayload.setContent(msg);
        uiPayload.setIntent(intent);
        VoiceKitMessage message = VoiceKitMessage
                .buildUiMessage(UiMessageType.CONTROL, uiPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    public void sendDataMsgToUi(String msg) {
        UiPayload uiPayload = new UiPayload();
        uiPayload.setContent(msg);
        VoiceKitMessage message = VoiceKitMessage
                .buildUiMessage(UiMessageType.DATA_DISPLAY, uiPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    public void sendDisplayContentToUi(String templateName, String text, boolean correctable) {
        UiConversationCard card = new UiConversationCard();
        card.setTemplateName(templateName);
        UiConversationCard.TemplateData templateData = new UiConversationCard.TemplateData();
        templateData.setText(text);
        templateData.setCorrectable(correctable);
        // String.valueOf turns a missing entry into "null", and parseBoolean accepts only "true"
        // in any letter case, so the evaluation control shows only when "isVisibleOmt" holds true
        // or "true".
        templateData.setShowEvaluation(Boolean.parseBoolean(String.valueOf(sharedDataMap.get("isVisibleOmt"))));
        card.setTemplateData(templateData);
        sendCardMsgToUi(card);
    }

    public void sendHumanContentToUi(String text, boolean correctable) {
        // Before the card is sent, the result of StringUtils.getStringSha256 for the text is
        // stored as the display text hash of the current TTS record.
        OperationReportUtils.getInstance().getTtsRecord().setDisplayTextHash(StringUtils.getStringSha256(text));
        sendDisplayContentToUi("HumanMsgCard", text, correctable);
    }

    public void sendInitEngine() {
        VoiceKitMessage message = VoiceKitMessage.buildUiMessage(UiMessageType.INIT_ENGINE, new UiPayload());

        intentionExecutorCallBack.onUiProcess(message);
    }

    public void sendReleaseEngineMessage(String msg) {
        UiPayload uiPayload = new UiPayload();
        uiPayload.setContent(msg);
        VoiceKitMessage message = VoiceKitMessage
                .buildUiMessage(UiMessageType.RELEASE_ENGINE, uiPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    public void sendTextRecognizeMessage(String msg, Intent intent) {
        UiPayload uiPayload = new UiPayload();
        uiPayload.setContent(msg);
        uiPayload.setIntent(intent);
        VoiceKitMessage message = VoiceKitMessage
                .buildUiMessage(UiMessageType.START_TEXT_RECOGNIZE, uiPayload);
        intentionExecutorCallBack.onUiProcess(message);
    }

    protected void sendTextToRecognize(String textToRecognize) {
        Intent trvIntent = new Intent();
        // The text travels in the "text" extra of a fresh Intent, while the Intent overload below
        // forwards a prepared Intent unchanged.
        trvIntent.putExtra("text", textToRecognize);
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.START_INTENT_ACQUISITION,
                trvIntent);
    }

    public void sendTextToSpeak(String msg) {
        // Overloads without a client id pass "-1", and those without an Intent pass null, which
        // the full form replaces with a new Intent.
        sendTextToSpeak("-1",  msg, null);
    }

    public void sendTextToSpeak(String msg, Intent intent) {
        sendTextToSpeak("-1", msg, intent);
    }

    public void sendTextToSpeak(String clientId, String msg) {
        sendTextToSpeak(clientId, msg, null);
    }

    public void sendTextToSpeak(String clientId, String msg, Intent intent) {
        // With debug logging on, the whole text is logged; otherwise only its length is logged, 0
        // for empty or null text.
        KitLog.info(TAG, "speaking action start TTS, text = " +
                (IAssistantConfig.getInstance().isLogDebug() ? msg : (TextUtils.isEmpty(msg) ? 0 : msg.length())));
        if (intent == null) {
            intent = new Intent();
        }
        // The caller's Intent is changed in place. Its clientId extra is always set to
        // INTENTION_EXECUTOR, while the clientId argument only feeds MultiIntentionManager.filter.
        intent.putExtra("clientId", "INTENTION_EXECUTOR");
        Session session = getSharedDataInDialog("recognize_session", Session.class).orElse(null);
        intent.putExtra("recognize_session", session);
        String textContent = Utils.getTtsTextFromInput(msg);
        // Flow info is looked up only when a session exists, and filter gets null for it
        // otherwise. From here on the filtered text, not the input, is what gets recorded, checked
        // for interruption and spoken.
        String filterText = MultiIntentionManager.filter(
                session != null ?
                        VoiceBusinessFlowCache.getInstance().getVoiceFlowInfo(session.getSessionId(),
                                session.getInteractionId()).orElse(null)
                        : null, clientId, textContent, session);
        MultiIntentionManager.setLastSpeakText(filterText);
        if (isInterruptAllowed(filterText)) {
            // A caller-supplied utteranceId is kept; otherwise a random UUID is put on the Intent,
            // so the speak directive and the InterruptTtsInfo carry the same id.
            String utteranceId = SecureIntentUtil.getSecureIntentString(intent, "utteranceId");
            if (TextUtils.isEmpty(utteranceId)) {
                utteranceId = UUID.randomUUID().toString();
                intent.putExtra("utteranceId", utteranceId);
            }
            InterruptTtsInfo interruptTtsInfo = new InterruptTtsInfo(utteranceId, filterText, InterruptUtil.getInterruptTimeOut());
            KitLog.debug(TAG, "interruptTtsId: {}", utteranceId);
            Intent recordIntent = new Intent();
            recordIntent.putExtra("interruptInfo", interruptTtsInfo);
            // START_RECORD goes to the UI before the speak directive is issued, carrying the
            // interrupt timeout from InterruptUtil.
            sendControlMessage("START_RECORD", recordIntent);
        }
        // The stream is chosen by first match. A caller's streamType is kept, and if the SDK
        // config supports a headset TTS stream none is set. Otherwise SCO gives STREAM_VOICE_CALL
        // and A2DP gives STREAM_MUSIC, and with none of these the extra stays unset.
        if (intent.hasExtra("streamType")) {
            KitLog.info(TAG, "use app custom");
        } else if (IAssistantConfig.getInstance().sdkConfig().isSupportHeadsetTtsStream()) {
            KitLog.info(TAG, "supportSetTts stream, use tts stream");
        } else if (HeadsetScoManager.getInstance().isScoConnected()) {
            KitLog.info(TAG, "sco is connected, use voice_call");
            intent.putExtra("streamType", AudioManager.STREAM_VOICE_CALL);
        } else if (HeadsetScoManager.getInstance().isA2dpConnected()) {
            KitLog.info(TAG, "a2dp is connected, use music");
            intent.putExtra("streamType", AudioManager.STREAM_MUSIC);
        } else {
            KitLog.debug(TAG, "use tts");
        }
        // The filtered text is sent under textContent, overwriting any value the caller put there.
        intent.putExtra("textContent", filterText);
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.SEND_SPEAK_DIRECTIVE,
                intent);
    }

    protected void sendTextToRecognize(Intent recognizeIntent) {
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.START_INTENT_ACQUISITION,
                recognizeIntent);
    }

    private IntentionExecutorInterface.CallBack createPseudoExecutorCallBack() {
        // Every method only logs an error, so a missed init shows up in the logs instead of as a
        // NullPointerException.
        return new IntentionExecutorInterface.CallBack() {

            @Override
            public void onCommanderProcess(IntentionExecutorInterface.CommanderCode returnCode, Object object) {
                KitLog.error(TAG, "unexpected method onCommanderProcess call");
            }

            @Override
            public void onError(IntentionExecutorInterface.ErrorCode failedCode, String msg) {
                KitLog.error(TAG, "unexpected method onError call");
            }

            @Override
            public void onExecutorResult(IntentionExecutorInterface.ExecutorCode resultCode, Object object) {
                KitLog.error(TAG, "unexpected method onExecutorResult call");
            }

            @Override
            public void onUiProcess(Object iVoiceKitMessage) {
                KitLog.error(TAG, "unexpected method onUiProcess call");
            }
        };
    }

    public void sendMessageToExecutor(VoiceKitMessage message) {
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.SEND_ACTION_TO_EXECUTOR,
                message);
    }

     public void sendRobotContentToUi(String msg) {
        sendDisplayContentToUi("RobotMsgCard", msg, false);
    }

    @Override
    public void setSharedDataInDialog(Map<String, Object> sharedData) {
        // Stores the reference, not a copy; passing null makes the getters return empty or their
        // default.
        sharedDataMap = sharedData;
    }

    protected void setBusinessSupportInterrupt(boolean supportInterrupt) {
        KitLog.info(TAG, "setSupportInterrupt =" + supportInterrupt);
        Optional<Indication> optIndication = getSharedDataInDialog(INDICATION_KEY, Indication.class);
        // An existing Indication is changed in place. Otherwise a new one gets the flag and
        // InterruptUtil's timeout as its wait time, and is added to the shared map.
        if (optIndication.isPresent()) {
            optIndication.get().setInterrupt(supportInterrupt);
        } else {
            Indication indication = new Indication();
            indication.setInterrupt(supportInterrupt);
            indication.setInterruptWaitTime(InterruptUtil.getInterruptTimeOut());
            sharedDataMap.put(INDICATION_KEY, indication);
        }
    }

    protected void startTimer(long time, int nomTimerCode) {
        // time and nomTimerCode are wrapped in a TimerInfo and handed to the executor as
        // START_TIMER, while removeTimer sends REMOVE_TIMER with an id.
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.START_TIMER,
                new TimerInfo<>(time, nomTimerCode));
    }

    @Override
    public void stop() {
        KitLog.debug(TAG, "stop actiongroup");
        // Only the flag changes here; clear calls this and only adds a log line.
        isStopped = true;
    }


    public <T>T getSharedDataInDialog(String key, Class<T> classType, T defaultValue) {
        // Uses the same lookup as the Optional form, but returns defaultValue when the map is
        // unset, the key is missing or the lookup yields nothing.
        if (sharedDataMap == null || !sharedDataMap.containsKey(key)) {
            return defaultValue;
        }
        return BaseUtils.getTargetInstance(sharedDataMap.get(key), classType).orElse(defaultValue);
    }

}

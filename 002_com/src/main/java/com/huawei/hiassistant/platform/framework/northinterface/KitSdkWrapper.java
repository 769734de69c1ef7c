package com.huawei.hiassistant.platform.framework.northinterface;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.northinterface.Constants;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdk;
import com.huawei.hiassistant.platform.base.northinterface.asr.BaseAsrListener;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.northinterface.recognize.BaseRecognizeListener;
import com.huawei.hiassistant.platform.base.northinterface.tts.BaseTtsListener;
import com.huawei.hiassistant.platform.base.northinterface.ui.BaseUiListener;
import com.huawei.hiassistant.platform.base.northinterface.visible.BaseVisibleListener;
import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.abilityconnector.TtsCallback2;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.northinterface.NorthInterfaceCallBack.CommanderCode;
import com.huawei.hiassistant.platform.framework.northinterface.NorthInterfaceCallBack.DataAcquisitionCode;
import com.huawei.hiassistant.platform.framework.northinterface.NorthInterfaceCallBack.IntentionHandlerCode;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The voice kit SDK that the app holds once the platform has started. Its calls become commands
 * to the platform through the north interface callback; it keeps the app's listeners, which the
 * north interface calls back.
 */
public class KitSdkWrapper extends VoiceKitSdk {
    private static final String TAG = "KitSdkWrapper";

    private final NorthInterfaceCallBack callBack;

    /**
     * TTS listeners by the clientId extra of their init intent; "" for an intent without one.
     */
    private final Map<String, BaseTtsListener> ttsListeners = new ConcurrentHashMap<>();

    private volatile BaseRecognizeListener recognizeListener;

    private volatile BaseUiListener uiListener;

    private volatile BaseWakeupListener wakeupListener;

    private volatile BaseVisibleListener visibleListener;

    private volatile BaseAsrListener asrListener;

    /**
     * Marks the SDK as created, so that a second create is refused until this one is released.
     *
     * @param callBack where the calls go
     */
    public KitSdkWrapper(NorthInterfaceCallBack callBack) {
        this.callBack = callBack;
        isSdkCreated = true;
    }

    public BaseRecognizeListener getRecognizeListener() {
        return recognizeListener;
    }

    public BaseUiListener getUiListener() {
        return uiListener;
    }

    public BaseWakeupListener getWakeupListener() {
        return wakeupListener;
    }

    public BaseVisibleListener getVisibleListener() {
        return visibleListener;
    }

    public BaseAsrListener getAsrListener() {
        return asrListener;
    }

    /**
     * The TTS listener of a client.
     *
     * @param clientId the clientId extra of the client's init intent, "" for none
     * @return the listener, empty when that client has none
     */
    public Optional<BaseTtsListener> getTtsListener(String clientId) {
        return Optional.ofNullable(ttsListeners.get(clientId == null ? "" : clientId));
    }

    @Override
    public String getVersionInfo(String tag) {
        return Constants.VERSION;
    }

    @Override
    public void release() {
        KitLog.info(TAG, "release");
        callBack.onCommander(CommanderCode.RELEASE_PLATFORM, null);
        isSdkCreated = false;
    }

    @Override
    public void renewSession(Intent sdkIntent) {
        callBack.onCommander(CommanderCode.RENEW_SESSION, sdkIntent);
    }

    @Override
    public void releaseTtsEngine(Intent sdkIntent) {
        callBack.onCommander(CommanderCode.RELEASE_TTS_ENGINE, sdkIntent);
    }

    @Override
    public void releaseRecognizeEngine() {
        callBack.onCommander(CommanderCode.RELEASE_RECOGNIZE_ENGINE, null);
    }

    @Override
    public void stopBusiness(Intent sdkIntent) {
        callBack.onCommander(CommanderCode.STOP_BUSINESS, sdkIntent);
    }

    @Override
    public Optional<Bundle> queryData(Bundle params) {
        return ModuleInstanceFactory.Ability.dataService().queryData(dataType(params), params);
    }

    @Override
    public void updateData(Bundle params, BaseDataServiceListener listener) {
        ModuleInstanceFactory.Ability.dataService().updateData(dataType(params), params, listener);
    }

    @Override
    public void deleteData(Bundle params, BaseDataServiceListener listener) {
        ModuleInstanceFactory.Ability.dataService().deleteData(dataType(params), params, listener);
    }

    private static String dataType(Bundle params) {
        return params == null ? "" : SecureIntentUtil.getSecureBundleString(params, "dataType", "");
    }

    @Override
    public void updateUserData(Intent intent, String dataType, VoicekitCallback callback) {
        Intent data = intent == null ? new Intent() : intent;
        data.putExtra("dataType", dataType);
        callBack.onCommander(CommanderCode.UPDATE_SWITCH, data);
    }

    /**
     * The intents that the app asks the platform to run (its intentForSdk extra) go to the
     * intention handler.
     */
    @Override
    public void initRecognizeEngine(Intent intent, BaseRecognizeListener listener) {
        recognizeListener = listener;
        String[] intentsForSdk = intent == null ? null : intent.getStringArrayExtra("intentForSdk");
        if (intentsForSdk != null) {
            callBack.onIntentionHandler(IntentionHandlerCode.INTENT_FOR_SDK, intentsForSdk);
        }
        callBack.onCommander(CommanderCode.INIT_RECOGNIZE_ENGINE, intent);
    }

    @Override
    public void startRecognize(Intent intent) {
        callBack.onCommander(CommanderCode.START_RECOGNIZE, intent);
    }

    @Override
    public void startRecognizeOnfullDuplexMod(Intent intent) {
        callBack.onCommander(CommanderCode.START_FULLDUPLEX_RECOGNIZE, intent);
    }

    @Override
    public void stopRecognize(Intent intent) {
        callBack.onCommander(CommanderCode.STOP_RECOGNIZE, intent);
    }

    @Override
    public void cancelRecognize() {
        callBack.onCommander(CommanderCode.CANCEL_RECOGNIZE, null);
    }

    @Override
    public void writeAudio(byte[] audio) {
        callBack.onDataAcquisition(DataAcquisitionCode.WRITE_AUDIO, audio);
    }

    @Override
    public void updateSwitch(Intent intent) {
        callBack.onCommander(CommanderCode.UPDATE_SWITCH, intent);
    }

    @Override
    public void updateVoiceContext(String voiceContext) {
        callBack.onCommander(CommanderCode.UPDATE_VOICE_CONTEXT, voiceContext);
    }

    @Override
    public void updateEvent(String event) {
        callBack.onCommander(CommanderCode.UPDATE_EVENT, event);
    }

    @Override
    public void updateVoiceEvent(String event) {
        callBack.onIntentionHandler(IntentionHandlerCode.EVENT_FOR_OTHERS, event);
    }

    @Override
    public void prepareHttpsConnect(Intent intent) {
        callBack.onCommander(CommanderCode.PREPARE_HTTPS_CONNECT, intent);
    }

    @Override
    public void uploadWakeupWords(String wakeupWords, String accountId) {
        ModuleInstanceFactory.Ability.recognize().uploadWakeupWords(wakeupWords, accountId);
    }

    @Override
    public boolean isRecognizing() {
        return FrameworkBus.flowState().isRecognizing(InteractionIdInfo.build(
                BusinessFlowId.getInstance().getSessionId(), BusinessFlowId.getInstance().getInteractionId()));
    }

    @Override
    public boolean isCloudRecognizeAvailable() {
        return ModuleInstanceFactory.Ability.recognize().isInitEngineFinished();
    }

    /**
     * Whether the recognize engine supports each feature named in the featureNames extra.
     */
    @Override
    public Bundle checkFeatures(String engineType, Intent intent) {
        Bundle result = new Bundle();
        String[] features = intent == null ? null : intent.getStringArrayExtra("featureNames");
        if (features != null) {
            for (String feature : features) {
                result.putBoolean(feature, ModuleInstanceFactory.Ability.recognize().checkSupportFeature(feature));
            }
        }
        return result;
    }

    @Override
    public String getHiVoiceAddress() {
        return ModuleInstanceFactory.Ability.recognize().getHiVoiceAddress();
    }

    /**
     * The engine reports its init to the north interface's client, which tells the app's listener.
     */
    @Override
    public void initTtsEngine(Intent intent, BaseTtsListener listener) {
        if (listener != null) {
            ttsListeners.put(clientId(intent), listener);
        }
        ModuleInstanceFactory.Ability.tts().registerCallback(new TtsCallback2(), "NORTH_INTERFACE");
        callBack.onCommander(CommanderCode.INIT_TTS_ENGINE, intent);
    }

    /**
     * The text goes in the textContent extra of a copy of the intent, as the speak directives
     * hand theirs.
     */
    @Override
    public void textToSpeak(String text, Intent intent) {
        Intent speakIntent = intent == null ? new Intent() : new Intent(intent);
        speakIntent.putExtra("textContent", text);
        callBack.onCommander(CommanderCode.TEXT_TO_SPEAK, speakIntent);
    }

    @Override
    public void stopSpeak() {
        callBack.onCommander(CommanderCode.STOP_SPEAK, null);
    }

    @Override
    public void cancelSpeak() {
        callBack.onCommander(CommanderCode.CANCEL_SPEAK, null);
    }

    @Override
    public boolean isSpeaking() {
        return ModuleInstanceFactory.Ability.tts().isSpeaking();
    }

    @Override
    public void registerUiListener(BaseUiListener listener) {
        uiListener = listener;
    }

    @Override
    public void initWakeupEngine(Intent intent, BaseWakeupListener listener) {
        wakeupListener = listener;
        FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.WAKE_UP, 206027, intent);
    }

    @Override
    public void recycleWakeupEngine() {
        FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.WAKE_UP, 106017);
    }

    private static String clientId(Intent intent) {
        String clientId = intent == null ? "" : SecureIntentUtil.getSecureIntentString(intent, "clientId");
        return TextUtils.isEmpty(clientId) ? "" : clientId;
    }
}

/*
 * Gives the rest of the app one shared entry point to voice features by forwarding each call to an
 * IVoiceRouterProvider. The provider is looked up once through FentaViaHelper when the singleton
 * is first built and is never looked up again, so a null result turns every method into a no-op
 * from then on. Each method checks the provider first. Without it, queries return fixed defaults:
 * true for isMicAvailable, false for the other booleans, 0 for ints, an empty string, an empty
 * Optional, a zero-length array or null. Listener and callback arguments are then dropped without
 * being called.
 */
package proxy;

import android.content.Context;

import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.base.listener.TtsCompleteCallback;
import com.huawei.draleria.base.listener.TtsInitCallback;
import com.huawei.draleria.base.listener.VoiceResultListener;
import com.huawei.draleria.base.listener.voice.AecDetectCallback;
import com.huawei.draleria.base.listener.voice.AsrTtsCompareListener;
import com.huawei.draleria.base.listener.voice.TextRecognizeCallBack;
import com.huawei.draleria.base.router.IVoiceRouterProvider;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;
import com.huawei.draleria.base.constant.VoiceEvent$ClickEventType;

/**
 * VoiceCapabilityProxy
 */
public class VoiceCapabilityProxy {
    /**
     * Assigned only in the constructor; every method below reads it without locking, and null
     * selects that method's fallback.
     */
    private IVoiceRouterProvider voiceRouterProvider;

    private VoiceCapabilityProxy() {
        // Runs once, on the first getInstance call; the info line below is logged whether or not a
        // provider came back.
        voiceRouterProvider = FentaViaHelper.service(IVoiceRouterProvider.class).getService();
        DraleRiaLog.info("VoiceCapabilityProxy ", "init voiceCapabilityService success");
    }

    public boolean isMicAvailable() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.isMicAvailable();
        }
        // The only boolean query whose fallback is true, so with no provider callers treat the
        // microphone as usable.
        return true;
    }

    public boolean isRecordingInVoip() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.isRecordingInVoip();
        }
        return false;
    }

    public boolean isMelroToAvailable() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.isMelroToAvailable();
        }
        // Of the boolean queries, only this one logs when falling back to false.
        DraleRiaLog.warn("VoiceCapabilityProxy ", "isMelroToAvailable");
        return false;
    }

    public boolean isTtsInit() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.isTtsInit();
        }
        // With no provider this reports TTS as not initialized, and a TtsInitCallback passed to
        // registerTtsInitListener would not have been stored either.
        return false;
    }

    public void notifyFullScreen() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.notifyFullScreen();
        }
    }

    public String querySaveAddress(String param, boolean isString) {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.querySaveAddress(param, isString);
        }
        // An empty string here cannot be told apart from an empty answer given by the provider.
        return "";
    }

    public void registerAsrTtsCompareListener(AsrTtsCompareListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.registerAsrTtsCompareListener(listener);
        }
    }

    public void registerAssistantManagerListener(AlmeDexStateListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.registerAssistantManagerListener(listener);
        }
    }

    /**
     * Each register call and its unregister counterpart further down does nothing without a
     * provider, so calling the unregister side with no prior registration does nothing here.
     */
    public void registerTtsInitListener(TtsInitCallback callback) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.registerTtsInitListener(callback);
        }
    }

    public void registerVoiceResultListener(VoiceResultListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.registerVoiceResultListener(listener);
        }
    }

    /**
     * The list object is handed over as is, and this proxy keeps no copy of it.
     */
    public void removeKeepMaskWords(ArrayList<String> list) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.removeKeepMaskWords(list);
        }
    }

    /**
     * Both arguments go straight to the provider; isAsrText is not examined here.
     */
    public void sendTextToThinking(String text, boolean isAsrText) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.sendTextToThinking(text, isAsrText);
        }
    }

    public void setAssistantState(int state) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.setAssistantState(state);
        }
    }

    public void setIsNeedExecVoiceIntent(boolean isNeed) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.setIsNeedExecVoiceIntent(isNeed);
        }
    }

    public void setMuteMedia() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.setMuteMedia();
        }
    }

    /**
     * The delay value is forwarded unchanged; nothing here checks its sign or range.
     */
    public void setUnMuteDirectly(long delayMileSec) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.setUnMuteDirectly(delayMileSec);
        }
    }

    public void showVoiceMask() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.showVoiceMask();
        }
    }

    /**
     * With no provider the callback is never invoked, so callers waiting for an AEC result get no
     * answer.
     */
    public void startAecDetect(AecDetectCallback callback, boolean isInWelcome) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.startAecDetect(callback, isInWelcome);
        }
    }

    public void startSolleDor(String param, BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.startSolleDor(param, wakeUpMode);
        } else {
            // startSolleDor and startSolleDorInDock are the only void methods that log when no
            // provider exists; stopSolleDor and the rest stay silent.
            DraleRiaLog.warn("VoiceCapabilityProxy ", "startSolleDor");
        }
    }

    /**
     * Same as startSolleDor: with no provider, nothing is started and only a warning is
     * logged.
     */
    public void startSolleDorInDock(BdVoiceConstant$VoiceWakeUpMode wakeUpMode) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.startSolleDorInDock(wakeUpMode);
        } else {
            DraleRiaLog.warn("VoiceCapabilityProxy ", "startSolleDorInDock");
        }
    }

    public void stopSolleDor() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.stopSolleDor();
        }
    }

    /**
     * As with startAecDetect, the callback is simply dropped when there is no provider.
     */
    public void textRecognize(String param, TextRecognizeCallBack<String> callBack) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.textRecognize(param, callBack);
        }
    }

    /**
     * As with textRecognize, no TtsCompleteCallback fires when there is no provider.
     */
    public void textToSpeak(String param, TtsCompleteCallback callback) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.textToSpeak(param, callback);
        }
    }

    public void unRegisterVoiceResultListener(VoiceResultListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.unRegisterVoiceResultListener(listener);
        }
    }

    public void unregisterAllTtsListener() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.unregisterAllTtsListener();
        }
    }

    public void unregisterAsrTtsCompareListener() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.unregisterAsrTtsCompareListener();
        }
    }

    /**
     * The int is constrained only by the VoiceEvent$ClickEventType annotation and is passed
     * through unchanged.
     */
    public void activeVoiceService(@VoiceEvent$ClickEventType int type) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.activeVoiceService(type);
        }
    }

    public void unregisterAssistantManagerListener(AlmeDexStateListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.unregisterAssistantManagerListener(listener);
        }
    }

    public void addKeepMaskWords(ArrayList<String> keepMaskWords) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.addKeepMaskWords(keepMaskWords);
        }
    }

    public void unregisterTtsInitListener(TtsInitCallback callback) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.unregisterTtsInitListener(callback);
        }
    }

    public void cancelAecDetect() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.cancelAecDetect();
        }
    }

    public void updateVoiceImprovePlan(boolean hasCallPermission) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.updateVoiceImprovePlan(hasCallPermission);
        }
    }

    public void cancelRecognize() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.cancelRecognize();
        }
    }

    public void clearCurrentChips() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.clearCurrentChips();
        }
    }

    /**
     * Without a provider nothing is cleared, because this proxy itself keeps no user state.
     */
    public void clearUserData() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.clearUserData();
        }
    }

    /**
     * The context and number are forwarded unchanged; with no provider nothing is dialed and the
     * caller is not told.
     */
    public void dialNumber(Context context, String number, boolean isSim2) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.dialNumber(context, number, isSim2);
        }
    }

    public void disableVoice() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.disableVoice();
        }
    }

    public void doTtsText(String text) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.doTtsText(text);
        }
    }

    public void enableVoice() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.enableVoice();
        }
    }

    public String getAbnormalSessionTips() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getAbnormalSessionTips();
        }
        return "";
    }

    public Optional<ProfileAddress> getAddressHomeOrCompany(String param) {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getAddressHomeOrCompany(param);
        }
        // Optional.empty is the fallback for all three Optional-returning lookups, so callers need
        // no null check for the absent-provider case.
        return Optional.empty();
    }

    public int getAssistantState() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getAssistantState();
        }
        // A 0 returned here is also a value a provider could return, so it does not by itself
        // signal a missing provider.
        return 0;
    }

    public Optional<String> getDefaultMapName() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getDefaultMapName();
        }
        return Optional.empty();
    }

    public double[] getGpsInfo() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getGpsInfo();
        }
        DraleRiaLog.warn("VoiceCapabilityProxy ", "getHomeInfo : the Voice Router Provider is null");
        // A zero-length array rather than null, so callers must check its length before indexing.
        return new double[0];
    }

    /**
     * Turns the provider's Optional into a nullable value: null comes back both when there is no
     * provider and when the provider's Optional is empty.
     */
    public IModeSwitchListener getHiVoiceEngineObject() {
        if (voiceRouterProvider != null) {
            Optional<IModeSwitchListener> optional = voiceRouterProvider.getHiVoiceEngineObject();
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        return null;
    }

    /**
     * Forwards to getMaskIsShowing on the provider, a separate provider method from the
     * isMaskShowing used further down.
     */
    public boolean getMaskIsShowing() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getMaskIsShowing();
        }
        return false;
    }

    public void registerVoiceStateListenerCallback(OnVoiceStateListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.registerVoiceStateListenerCallback(listener);
        }
    }

    public Optional<String> getMatchedPackageName(String param) {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.getMatchedPackageName(param);
        }
        return Optional.empty();
    }

    public void handleNoMemoAddress(ModeName name, String address) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.handleNoMemoAddress(name, address);
        }
    }

    public void handleTextRecognize(String text) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.handleTextRecognize(text);
        }
    }

    public void unRegisterVoiceStateListenerCallback(OnVoiceStateListener listener) {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.unRegisterVoiceStateListenerCallback(listener);
        }
    }

    public int handleVoiceAsrIntent(String text) {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.handleVoiceAsrIntent(text);
        }
        // 0 is returned without logging when no provider exists.
        return 0;
    }

    public void interruptContinueSpeechAndIdle() {
        if (voiceRouterProvider != null) {
            voiceRouterProvider.interruptContinueSpeechAndIdle();
        }
    }

    public boolean isHandleCheckContactIntent(ContactShowResult result) {
        // Same check as the other methods, written with the branches swapped; the result is
        // identical.
        if (voiceRouterProvider == null) {
            return false;
        }
        return voiceRouterProvider.isHandleCheckContactIntent(result);
    }

    public boolean isLocationPermitted() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.isLocationPermitted();
        }
        return false;
    }

    public boolean isMaskShowing() {
        if (voiceRouterProvider != null) {
            return voiceRouterProvider.isMaskShowing();
        }
        return false;
    }

    /**
     * Delegates to the holder class, whose first use builds the instance; the lock only serializes
     * calls to this method.
     */
    public static synchronized VoiceCapabilityProxy getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM initializes this class, and so runs the private constructor, once and
     * on first access, and class initialization is itself thread-safe.
     */
    private static class SingletonHolder {
        private static final VoiceCapabilityProxy instance = new VoiceCapabilityProxy();

        /**
         * Get the singleton instance
         *
         * @return proxy
         */
        static VoiceCapabilityProxy getInstance() {
            // Always the same object, built when the holder class was initialized.
            return instance;
        }
    }
}

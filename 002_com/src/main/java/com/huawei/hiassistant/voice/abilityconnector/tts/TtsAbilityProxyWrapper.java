/*
 * Routes text-to-speech requests to one of several TtsAbilityProxy instances: a default engine and
 * a cloud SDK engine for calls without a caller, and one proxy per task for callers described by
 * DsEventCallerAppinfo. Calls with a null caller pick their engine from currentTtsMode, which
 * initTtsEngine, textToSpeak and destroyEngine refresh from the intent's "ttsMode" extra. Calls
 * with a caller look up the proxy stored under its task name, so registerCallback with that caller
 * must run first. Timeout and tone-change events from a task proxy remove its entry again. Most
 * state changes happen under the static TTS_RESOURCE_LOCK, and engine initialisation is posted to
 * the TTS connector thread.
 */
package com.huawei.hiassistant.voice.abilityconnector.tts;

import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.bean.decision.DsEventCallerAppinfo;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * TtsAbilityProxyWrapper
 *
 * When receive passed-in params from interface like registerCallback,textToSpeak ... this class will
 * use the passed-in params to decide which TtsAbilityProxy should handle this msg.
 */
public class TtsAbilityProxyWrapper implements TtsAbilityInterface {
    private static final String TAG = "TtsAbilityProxyWrapper";
    /**
     * Static, so every wrapper instance shares one lock over the task map, the mode and proxy
     * calls.
     */
    private static final Object TTS_RESOURCE_LOCK = new Object();
    private static final int MAX_TTS_BUNDLE_COUNT = 20;
    public static final int TTS_MODE_DEFAULT = 0;
    private static final String PACKAGE_NAME = "packageName";
    private static final String TASK_NAME = "taskName";
    /**
     * One proxy per caller task, keyed by task name; entries are added only by registerCallback
     * with a non-empty task name, so the empty key never occurs.
     */
    private volatile LinkedHashMap<String, TtsAbilityProxy> taskName2TtsAbility = new FixedLinkedHashMap<>(MAX_TTS_BUNDLE_COUNT);
    /**
     * Starts at -1, the same value used when an intent lacks "ttsMode"; any value other than 3
     * routes null-caller calls to defaultAbilityProxy.
     */
    private int currentTtsMode = TTS_MODE_DEFAULT - 1;
    /**
     * Both engine-level proxies get a null timeout listener, so unlike the task proxies they never
     * ask to be removed from the task map.
     */
    private TtsAbilityProxy defaultAbilityProxy = new TtsAbilityProxy(null);
    private TtsAbilityProxy ttsSdkCloudAbility = new TtsAbilityProxy(null);

    private TtsAbilityProxy getCurrentAbilityProxy() {
        return getCurrentAbilityProxy(null);
    }

    /**
     * Builds the extras that identify the requester. With a null caller or one that is not
     * DsEventCallerAppinfo, the task name is empty, so the host app's package is used and its pid
     * appended, e.g. pid 4321 gives the package name followed by "4321".
     */
    private <T> Intent getDefaultIntent(T caller) {
        String packageName = getPackageName(caller);
        String taskName = getTaskName(caller);
        KitLog.info(TAG, "input pkg name:" + packageName + "; taskname:" + taskName);
        if (TextUtils.isEmpty(taskName)) {
            packageName = IAssistantConfig.getInstance().getAppContext().getPackageName();
            taskName = packageName + Process.myPid();
        }
        Intent intent = new Intent();
        intent.putExtra(TASK_NAME, taskName);
        intent.putExtra(PACKAGE_NAME, packageName);
        return intent;
    }

    @Override
    public void initTtsEngine(Intent intent) {
        this.initTtsEngine(intent, null);
    }

    @Override
    public void initConnector() {
        KitLog.debug(TAG, "initConnector start");
    }

    @Override
    public void textToSpeak(String text, String utteranceId, @Nullable Intent intent) {
        textToSpeak(text, utteranceId, intent, null);
    }

    /**
     * A null caller checks the default engine first and then the cloud engine; a task caller
     * checks only its own proxy. An empty string means nothing is speaking.
     */
    private <T> String getSpeakingUtteranceId(T caller) {
        TtsAbilityProxy ttsProxy;
        if (caller == null) {
            ttsProxy = defaultAbilityProxy;
        } else {
            ttsProxy = getCurrentAbilityProxy(caller);
        }
        if (ttsProxy != null) {
            String utteranceId = ttsProxy.getSpeakingUtteranceId();
            if (!TextUtils.isEmpty(utteranceId)) {
                return utteranceId;
            }
        }
        if (caller == null && ttsSdkCloudAbility != null) {
            String utteranceId = ttsSdkCloudAbility.getSpeakingUtteranceId();
            if (!TextUtils.isEmpty(utteranceId)) {
                return utteranceId;
            }
        }
        return "";
    }

    private TtsAbilityProxy getCurrentAbilityProxy(Object caller) {
        if (caller == null) {
            // mode 3 selects the cloud TTS SDK engine
            if (currentTtsMode == 3) {
                return ttsSdkCloudAbility;
            }
            return defaultAbilityProxy;
        } else {
            return taskName2TtsAbility.get(getTaskName(caller));
        }
    }

    /**
     * Scans task proxies under the lock and stops at the first one that is speaking.
     */
    private boolean isThirdAppMapHasSpeaking() {
        boolean speaking = false;
        synchronized (TTS_RESOURCE_LOCK) {
            for (TtsAbilityProxy ttsAbilityProxy : taskName2TtsAbility.values()) {
                speaking = ttsAbilityProxy.isSpeaking();
                if (speaking) {
                    break;
                }
            }
        }
        KitLog.info(TAG, "isThirdAppMapHasSpeaking isSpeaking:" + speaking);
        return speaking;
    }

    @Override
    public void initTtsEngine(Intent intent, Object caller) {
        // Runs asynchronously on the TTS thread, so the engine may not be ready when this method
        // returns; isInitEngineFinished reports that.
        AbilityConnectorThread.Tts.THREAD.post(() -> {
            KitLog.debug(TAG, "initTtsEngine start");
            synchronized (TTS_RESOURCE_LOCK) {
                if (intent != null) {
                    // Only calls without a caller may switch the engine mode; task callers keep
                    // whatever mode is set.
                    if (caller == null) {
                        currentTtsMode = SecureIntentUtil.getSecureIntentInt(intent, "ttsMode", TTS_MODE_DEFAULT - 1);
                    }
                    KitLog.debug(TAG, "initTtsEngine ttsMode " + currentTtsMode);
                    // For a task caller this finds nothing unless registerCallback already stored
                    // a proxy for its task name, in which case the intent is silently ignored.
                    Optional.ofNullable(getCurrentAbilityProxy(caller)).ifPresent(tai -> {
                        // putExtras replaces existing keys, so the caller's own taskName and
                        // packageName extras are overwritten with the values from
                        // getDefaultIntent.
                        intent.putExtras(getDefaultIntent(caller));
                        KitLog.debug(TAG, "initTtsEngine tts " + tai.hashCode());
                        if (caller == null) {
                            tai.initTtsEngine(intent);
                        } else {
                            tai.initTtsEngine(intent, caller);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void textToSpeak(String text, String utteranceId, @Nullable Intent intent, Object caller) {
        synchronized (TTS_RESOURCE_LOCK) {
            // The mode is re-read before every null-caller speak, so an intent without "ttsMode"
            // falls back to -1 and the default engine.
            if (caller == null && intent != null) {
                currentTtsMode = SecureIntentUtil.getSecureIntentInt(intent, "ttsMode", TTS_MODE_DEFAULT - 1);
            }
            KitLog.debug(TAG, "textToSpeak ttsMode " + currentTtsMode);
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy(caller);
            if (ttsAbilityProxy == null) {
                KitLog.warn(TAG, "ttsAbilityProxy is null");
                return;
            }
            // With a null caller isSpeaking covers both engines, so speech on the cloud engine
            // also makes a default-mode request go to ignoreRepeatedSpeak instead of starting new
            // speech.
            if (isSpeaking(caller)) {
                // Passes the id that is actually playing so the proxy can handle the new request
                // against it.
                ttsAbilityProxy.ignoreRepeatedSpeak(utteranceId, intent, getSpeakingUtteranceId(caller));
            } else {
                ttsAbilityProxy.textToSpeak(text, utteranceId, intent);
            }
        }
    }

    @Override
    public void cancelDirectiveSpeak() {
        // Like cancelSpeak, prepare, downloadTtsToneEngine and the tone queries, this acts only on
        // the engine chosen by the current mode, never on task proxies.
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.info(TAG, "cancelDirectiveSpeak");
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy(null);
            if (ttsAbilityProxy == null) {
                return;
            }
            ttsAbilityProxy.cancelDirectiveSpeak();
        }
    }

    @Override
    public void cancelSpeak() {
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.debug(TAG, "cancelSpeak");
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy(null);
            if (ttsAbilityProxy == null) {
                return;
            }
            ttsAbilityProxy.cancelSpeak();
        }
    }

    @Override
    public void destroy() {
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.info(TAG, "destroy");
            // Task proxies are destroyed before the map is cleared, so none is left registered
            // after removal; defaultAbilityProxy is not destroyed by this method.
            for (Map.Entry<String, TtsAbilityProxy> entry : taskName2TtsAbility.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().destroy();
                }
            }
            taskName2TtsAbility.clear();

            if (ttsSdkCloudAbility != null) {
                ttsSdkCloudAbility.destroy();
            }
        }
    }

    @Override
    public void destroyEngine(Intent intent) {
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.info(TAG, "destroyEngine");
            if (intent != null) {
                // The intent decides which engine is torn down: the mode is overwritten first, so
                // "ttsMode" 3 destroys the cloud engine and any other or missing value the default
                // one. A null intent does nothing.
                currentTtsMode = SecureIntentUtil.getSecureIntentInt(intent, "ttsMode", TTS_MODE_DEFAULT - 1);
                TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy(null);
                if (ttsAbilityProxy == null) {
                    return;
                }
                ttsAbilityProxy.destroyEngine(intent);
            }
        }
    }

    @Override
    public void downloadTtsToneEngine(int[] iArr) {
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.info(TAG, "downloadTtsToneEngine");
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy();
            if (ttsAbilityProxy == null) {
                return;
            }
            ttsAbilityProxy.downloadTtsToneEngine(iArr);
        }
    }

    private boolean isVaTtsSpeaking() {
        boolean isSpeaking = false;
        if (defaultAbilityProxy != null && defaultAbilityProxy.isSpeaking()) {
            isSpeaking = true;
        }
        if (ttsSdkCloudAbility != null) {
            isSpeaking = isSpeaking || ttsSdkCloudAbility.isSpeaking();
        }
        KitLog.info(TAG, "isVaTtsSpeaking " + isSpeaking);
        return isSpeaking;
    }

    @Override
    public boolean isSpeaking() {
        return this.isSpeaking(null);
    }

    @Override
    public boolean isSpeaking(Object caller) {
        boolean isSpeaking;
        if (caller == null) {
            isSpeaking = isVaTtsSpeaking();
        } else if (caller instanceof String && TextUtils.equals(String.valueOf(caller), "ALL")) {
            isSpeaking = isVaTtsSpeaking() || isThirdAppMapHasSpeaking();
            KitLog.debug(TAG, "all isSpeaking : " + isSpeaking);
        } else {
            // A task caller with no stored proxy counts as not speaking.
            TtsAbilityProxy ttsAbilityProxy = this.getCurrentAbilityProxy(caller);
            isSpeaking = ttsAbilityProxy != null && ttsAbilityProxy.isSpeaking();
        }
        KitLog.debug(TAG, "isSpeaking : " + isSpeaking);
        return isSpeaking;
    }

    @Override
    public boolean isTtsEngineInitFinished(Object caller) {
        synchronized (TTS_RESOURCE_LOCK) {
            // A caller that is not DsEventCallerAppinfo yields an empty task name, which is never
            // a map key, so the result is false.
            String taskName = getTaskName(caller);
            TtsAbilityProxy proxy = taskName2TtsAbility.get(taskName);
            if (proxy == null) {
                return false;
            }
            return proxy.isInitEngineFinished();
        }
    }

    @Override
    public void stopSpeak() {
        this.stopSpeak(null);
    }

    @Override
    public void stopSpeak(Object caller) {
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.info(TAG, "stopSpeak");
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy(caller);
            if (ttsAbilityProxy == null) {
                return;
            }
            ttsAbilityProxy.stopSpeak();
        }
    }

    @Override
    public boolean isInitEngineFinished() {
        synchronized (TTS_RESOURCE_LOCK) {
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy();
            if (ttsAbilityProxy != null) {
                return ttsAbilityProxy.isInitEngineFinished();
            }
            return false;
        }
    }
    @Override
    public boolean isTtsToneEngineExist(int toneColor) {
        boolean isTtsToneEngineExist = false;
        synchronized (TTS_RESOURCE_LOCK) {
            KitLog.info(TAG, "isTtsToneEngineExist");
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy();
            if (ttsAbilityProxy != null) {
                isTtsToneEngineExist = ttsAbilityProxy.isTtsToneEngineExist(toneColor);
            }
        }
        KitLog.debug(TAG, "isTtsToneEngineExist : " + isTtsToneEngineExist);
        return isTtsToneEngineExist;
    }

    @Override
    public void prepare() {
        synchronized (TTS_RESOURCE_LOCK) {
            TtsAbilityProxy ttsAbilityProxy = getCurrentAbilityProxy(null);
            if (ttsAbilityProxy == null) {
                return;
            }
            ttsAbilityProxy.prepare();
        }
    }

    @Override
    public void registerCallback(TtsAbilityInterface.Callback callback, String clientId) {
        // "NORTH_INTERFACE" registers on the default engine only and
        // "NORTH_INTERFACE_TTS_SDK_CLOUD" on the cloud engine only; any other client id registers
        // the callback on both.
        if ("NORTH_INTERFACE".equals(clientId)) {
            if (defaultAbilityProxy != null) {
                defaultAbilityProxy.registerCallback(callback, clientId);
            }
            return;
        }
        if ("NORTH_INTERFACE_TTS_SDK_CLOUD".equals(clientId)) {
            if (ttsSdkCloudAbility != null) {
                ttsSdkCloudAbility.registerCallback(callback, clientId);
            }
            return;
        }

        if (defaultAbilityProxy != null) {
            defaultAbilityProxy.registerCallback(callback, clientId);
        }
        if (ttsSdkCloudAbility != null) {
            ttsSdkCloudAbility.registerCallback(callback, clientId);
        }
    }

    @Override
    public void registerCallback(TtsAbilityInterface.Callback callback, String clientId, Object caller) {
        String taskName = getTaskName(caller);
        KitLog.info(TAG, "registerCallback clientId:" + clientId + "; taskName:" + taskName);
        // Callers that are null or not DsEventCallerAppinfo give an empty task name and are
        // rejected, which keeps the empty key out of the map.
        if (TextUtils.isEmpty(taskName)) {
            KitLog.error(TAG, "taskName is null");
            return;
        }
        synchronized (TTS_RESOURCE_LOCK) {
            if (!taskName2TtsAbility.containsKey(taskName)) {
                // Each task proxy gets its own timeout listener, which lets the proxy later drop
                // its own map entry.
                TtsAbilityProxy ttsAbilityProxy = new TtsAbilityProxy(new MultiInstanceTimeOutImpl());
                ttsAbilityProxy.registerCallback(callback, clientId, caller);
                taskName2TtsAbility.put(taskName, ttsAbilityProxy);
            } else {
                TtsAbilityProxy ttsAbilityProxy = taskName2TtsAbility.get(taskName);
                // A proxy is replaced only when the stored tone differs from the caller's
                // requested tone and it is not speaking, e.g. stored tone 0 and requested tone 1
                // while idle destroys the old proxy and registers a new one. Otherwise the new
                // callback is not registered at all.
                if (caller instanceof DsEventCallerAppinfo && ttsAbilityProxy != null &&
                        ttsAbilityProxy.getToneColor() != ((DsEventCallerAppinfo)caller).getTtsTone() && ! ttsAbilityProxy.isSpeaking()) {
                    KitLog.info(TAG, "tone changed");
                    ttsAbilityProxy.destroy();
                    taskName2TtsAbility.remove(taskName);
                    TtsAbilityProxy proxy = new TtsAbilityProxy(new MultiInstanceTimeOutImpl());
                    proxy.registerCallback(callback, clientId, caller);
                    taskName2TtsAbility.put(taskName, proxy);
                } else {
                    KitLog.info(TAG, "ttsAbilityProxy create already or is speaking,ignore this");
                }
            }
        }
    }

    /**
     * Returns an empty string for null and for any caller that is not DsEventCallerAppinfo;
     * getTaskName below follows the same rule.
     */
    public <T> String getPackageName(T caller) {
        if (caller instanceof DsEventCallerAppinfo) {
            return ((DsEventCallerAppinfo) caller).getPackageName();
        }
        return "";
    }

    public <T> String getTaskName(T caller) {
        if (caller instanceof DsEventCallerAppinfo) {
            return ((DsEventCallerAppinfo) caller).getTaskName();
        }
        return "";
    }

    /**
     * Listener given to each task proxy. It only drops that task's map entry. The proxy itself is
     * not destroyed here. onTimeout removes the entry under TTS_RESOURCE_LOCK.
     */
    class MultiInstanceTimeOutImpl implements TtsAbilityProxy.MultiInstanceTimeoutListener {
        @Override
        public void onTimeout(String taskName) {
            KitLog.info(TAG, "time out ; taskName:" + taskName);
            synchronized (TTS_RESOURCE_LOCK) {
                if (taskName2TtsAbility.containsKey(taskName)) {
                    taskName2TtsAbility.remove(taskName);
                }
            }
        }

        @Override
        public void ttsToneChanged(String taskName) {
            KitLog.info(TAG, "tone changed; taskName:" + taskName);
            if (taskName2TtsAbility.containsKey(taskName)) {
                taskName2TtsAbility.remove(taskName);
            }
        }
    }
}

/*
 * Combines a local and a cloud recognition ability behind one recognizer interface. Most calls go
 * to both abilities, and a few go to only one of them. Each ability's progress is tracked in
 * engineStates. Until an ability reports ready, its audio is buffered in audioCache, full-duplex
 * events wait in taskCache, and the latest recognize and NLU requests are held in the pending
 * fields. Both abilities report through RecognizeListenerImpl into the decision engine, which
 * calls back decisionListener on the recognize thread, where a finished init marks the ability
 * ready and replays its pending work. initRecognizeEngine must be called before any ability can
 * start, and its intent is kept for retrying failed inits.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.RecognizeAbilityMessageInterface;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RealMachineTestListener;
import com.huawei.hiassistant.platform.base.northinterface.recognize.RecognizerIntent;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.PseudoRecognizeAbilityProxy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.cache.CachedTaskManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.CloudAbilityProxy;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.RecognizeDecisionEngine;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.strategy.StrategyUpdater;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeListenerImpl;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.HiaiAbilityProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CoordinationAbilityProxy implements RecognizeAbilityInterface {
    private static final String LOG = "CoordinationAbilityProxy";

    /**
     * Receives results from both abilities through their RecognizeListenerImpl wrappers.
     * init(false) is called before each recognition or full-duplex audio event, and reset(true) on
     * destroy.
     */
    private RecognizeDecisionEngine decisionEngine = new RecognizeDecisionEngine();

    /**
     * Holds full-duplex events that arrived while an ability was not ready. onInitDone replays
     * them for the ability that has just become ready.
     */
    private CachedTaskManager taskCache;

    private RecognizeAbilityInterface cloudAbility;

    private RecognizeAbilityInterface localAbility;

    // key: 1 本地, 2 云侧
    private Map<Integer, RecognizeAbilityInterface> abilities;

    // 初始化时缓存的音频数据，需与abilities中每个ability的对应
    private Map<Integer, List<byte[]>> audioCache;

    // 引擎状态: 0 未初始化, 1 初始化中, 2 初始化失败, 3 就绪
    private Map<Integer, Integer> engineStates;

    /**
     * Kept so that startRecognize or sendFullDuplexRecognizeEvent can re-initialize a failed
     * ability later. While it is null, those retries log an error and do nothing.
     */
    private Intent initIntent;
    /**
     * Holds only one pending recognize request. A later startRecognize overwrites it, and the
     * first ability whose init completes consumes it and clears it.
     */
    private Intent pendingRecognizeIntent;
    private Session pendingRecognizeSession;

    /**
     * Follows the same single-slot rule as the recognize request. startNluAnalyze fills it and
     * onInitDone consumes it.
     */
    private Session pendingNluSession;
    private Bundle pendingNluBundle;

    public CoordinationAbilityProxy(RecognizeListener listener) {
        KitLog.debug(LOG, "CoordinationAbilityProxy");

        abilities = new HashMap<>();
        audioCache = new HashMap<Integer, List<byte[]>>() {{
            put(1, new ArrayList<>());
            put(2, new ArrayList<>());
        }};
        engineStates = new HashMap<Integer, Integer>() {{
            put(1, 0);
            put(2, 0);
        }};
        taskCache = new CachedTaskManager();

        // decisionListener is already set at this point, because field initializers run before the
        // constructor body.
        decisionEngine.setListeners(listener, decisionListener);
        // Keys 1 and 2 given to the listener wrappers match the keys used in abilities, audioCache
        // and engineStates.
        cloudAbility = new CloudAbilityProxy(new RecognizeListenerImpl(2, decisionEngine));
        localAbility = new HiaiAbilityProxy(new RecognizeListenerImpl(1,  decisionEngine));
        abilities.put(1, localAbility);
        abilities.put(2, cloudAbility);
    }

    @Override
    public void cancelRecognize() {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            entry.getValue().cancelRecognize();
        }

        KitLog.debug(LOG, "clear outdated audio cache by cancelRecognize.");
        // Buffered audio is dropped as well, so chunks from the cancelled utterance are not
        // replayed into an engine that becomes ready later.
        for (Map.Entry<Integer, List<byte[]>> entry : audioCache.entrySet()) {
            entry.getValue().clear();
        }
    }

    @Override
    public boolean checkSupportFeature(String recognizeFeature) {

        boolean result = true;
        // The non-short-circuit AND queries every ability, and the result is true only when both
        // support the feature.
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            result &= entry.getValue().checkSupportFeature(recognizeFeature);
        }
        return result;
    }

    @Override
    public void clearRecognizeState() {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            entry.getValue().clearRecognizeState();
        }
    }

    @Override
    public void destroy() {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            entry.getValue().destroy();
        }

        cloudAbility.destroy();
        localAbility.destroy();

        // Returning the states to 0 lets a later initRecognizeEngine start both engines again
        // through initEngine.
        engineStates.put(1, 0);
        engineStates.put(2, 0);

        // From here on, methods that use these fields directly, such as startDialogProcess or
        // onEnergyDetected, reach the pseudo proxies.
        cloudAbility = new PseudoRecognizeAbilityProxy();
        localAbility = new PseudoRecognizeAbilityProxy();

        decisionEngine.reset(true);

        initIntent = null;
        pendingRecognizeIntent = null;
        pendingRecognizeSession = null;
        pendingNluBundle = null;

        taskCache.reset();

        for (Map.Entry<Integer, List<byte[]>> entry : audioCache.entrySet()) {
            entry.getValue().clear();
        }

        StrategyUpdater.registerObserver();
    }


    @Override
    public void initRecognizeEngine(Intent intent) {
        initIntent = intent;
        // The local ability (1) is started before the cloud ability (2). Each call moves that
        // ability from state 0 or 2 to state 1.
        initEngine(1, intent);
        initEngine(2, intent);

        // initEngine之后在线程池中启动策略更新
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(StrategyUpdater::start);
    }

    @Override
    public boolean isInitEngineFinished() {
        boolean result = false;
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            // The non-short-circuit OR returns true once either ability has finished init. For
            // example, local ready and cloud still initializing gives true.
            result |= entry.getValue().isInitEngineFinished();
        }
        return result;
    }

    @Override
    public void resendNlu(Session session, String text) {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            entry.getValue().resendNlu(session, text);
        }
    }

    @Override
    public void sendFullDuplexAudioEvent(Session session) {
        KitLog.info(LOG, "sendFullDuplexAudioEvent");
        decisionEngine.init(false);
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            // Only state 3 counts as ready. Otherwise the event is queued in taskCache and sent
            // when that ability's onInitDone runs.
            if (engineStates.get(entry.getKey()) == 3) {
                entry.getValue().sendFullDuplexAudioEvent(session);
            } else {
                KitLog.info(LOG, "sendFullDuplexAudioEvent cache recognize task because of " + entry.getKey());
                taskCache.cachePendingTask(entry.getValue(), session);
            }
        }
    }

    @Override
    public void sendFullDuplexRecognizeEvent(Session session) {
        KitLog.info(LOG, "sendFullDuplexRecognizeEvent");
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            // Readiness here is asked of the ability itself rather than read from engineStates. A
            // not-ready ability queues the event. One in state 2 is also re-initialized through
            // initEngine, which proceeds only if initIntent is set.
            if (entry.getValue().isInitEngineFinished()) {
                entry.getValue().sendFullDuplexRecognizeEvent(session);
            } else {
                KitLog.info(LOG, "sendFullDuplexRecognizeEvent cache recognize task because of " + entry.getKey());
                taskCache.cacheRecognizeEventTask(entry.getValue(), session);
                // 如果初始化失败, 则重新执行init
                if (engineStates.get(entry.getKey()) == 2) {
                    initEngine(entry.getKey(), initIntent);
                }
            }
        }
    }

    @Override
    public void sendFullDuplexStreamRequestBodyEvent(Session session, Intent intent) {
        KitLog.info(LOG, "sendFullDuplexStreamRequestBodyEvent");
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            // Uses the same state-3 gate as the audio event. A queued request keeps its intent for
            // replay.
            if (engineStates.get(entry.getKey()) == 3) {
                entry.getValue().sendFullDuplexStreamRequestBodyEvent(session, intent);
            } else {
                KitLog.info(LOG, "sendFullDuplexStreamRequestBodyEvent cache recognize task because of " + entry.getKey());
                taskCache.cacheStreamRequestBodyEvent(entry.getValue(), session, intent);
            }
        }
    }

    @Override
    public void startDialogProcess(Session session, String input, Intent intent) {
        localAbility.startDialogProcess(session, input, intent);
        // NLU类型的数据同时交给云侧处理
        if (TextUtils.equals(SecureIntentUtil.getSecureIntentString(intent, "dataType", ""), RecognizerIntent.NLU_DATA_TYPE)) {
            cloudAbility.startDialogProcess(session, input, intent);
        }
    }

    @Override
    public void startNluAnalyze(Session session, Bundle extras) {
        boolean isInit = true;
        // Local analyzes only in state 3. Cloud takes part only when extras carry isTextRecognize
        // true, and null extras skip it. If any required ability is not ready, the request is
        // parked in the pending NLU fields. For example, with local ready, cloud initializing and
        // isTextRecognize true, local analyzes now and the parked copy goes to the next ability to
        // finish init, here the cloud one.
        if (engineStates.get(1) == 3) {
            localAbility.startNluAnalyze(session, extras);
        } else {
            isInit = false;
        }
        if (extras != null && SecureIntentUtil.getSecureBundleBoolean(extras, "isTextRecognize", false)) {
            if (cloudAbility.isInitEngineFinished()) {
                cloudAbility.startNluAnalyze(session, extras);
            } else {
                isInit = false;
            }
        }
        if (!isInit) {
            pendingNluSession = session;
            pendingNluBundle = extras;
        }
    }

    @Override
    public void startRecognize(Session session, Intent intent) {
        decisionEngine.init(false);
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            // 当前RecognizeAbility已经初始化完成，可以进行识别
            if (entry.getValue().isInitEngineFinished()) {
                entry.getValue().startRecognize(session, intent);
            } else { // 当前RecognizeAbility尚未初始化完成，记录起来，通过回调，进行处理
                KitLog.info(LOG, "cache recognize task because of " + entry.getKey());
                // When both abilities are pending, only the first to finish init gets this
                // request, because onInitDone clears the fields after using them.
                pendingRecognizeIntent = intent;
                pendingRecognizeSession = session;
                // A failed ability (state 2) is restarted here, so the parked request can be
                // consumed once that retry succeeds.
                if (engineStates.get(entry.getKey()) == 2) {
                    initEngine(entry.getKey(), initIntent);
                }
            }
        }
    }

    @Override
    public void stopRecognize(Session session) {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            entry.getValue().stopRecognize(session);
        }
    }

    @Override
    public void updateVoiceContext(Session session, String context) {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            entry.getValue().updateVoiceContext(session, context);
        }
    }

    @Override
    public void updateVoiceEvent(Session session, String event) {
        KitLog.debug(LOG, "updateVoiceEvent");
        // Events containing any of these four markers go to both abilities. Any other event,
        // including a null or empty one, goes only to the cloud ability.
        if (!TextUtils.isEmpty(event) && (event.contains("VoiceReadOnly") ||
                event.contains("VoiceNoticeOnly") ||
                event.contains("ActiveVoiceInteraction") ||
                event.contains("TriggerRule"))) {
            for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
                entry.getValue().updateVoiceEvent(session, event);
            }
        } else {
            cloudAbility.updateVoiceEvent(session, event);
        }
    }

    @Override
    public void writeAudio(byte[] data) {
        for (Map.Entry<Integer, RecognizeAbilityInterface> entry : abilities.entrySet()) {
            // Chunks that arrive before an ability reaches state 3 are stored for that ability.
            // The first chunk after readiness flushes the buffer in arrival order before itself.
            // For example, local buffers A and B while initializing, C arrives after ready, and
            // local receives A, B, C. The flush happens only here, not in onInitDone.
            if (engineStates.get(entry.getKey()) != 3) {
                audioCache.get(entry.getKey()).add(data);
            } else {
                if (!audioCache.get(entry.getKey()).isEmpty()) {
                    List<byte[]> cache = audioCache.get(entry.getKey());
                    for (int i = 0; i < cache.size(); i++) {
                        entry.getValue().writeAudio(cache.get(i));
                    }
                    audioCache.get(entry.getKey()).clear();
                }
                entry.getValue().writeAudio(data);
            }
        }
    }

    /**
     * Starts an ability only from state 0 or 2 and marks it 1, so repeated calls while it is
     * initializing or ready do nothing. A null intent logs an error and leaves the state
     * unchanged.
     */
    private void initEngine(int ability, Intent intent) {
        if (intent == null) {
            KitLog.error(LOG, "init params is null.");
            return;
        }
        int state = engineStates.get(ability);
        if (state == 2 || state == 0) {
            abilities.get(ability).initRecognizeEngine(intent);
            engineStates.put(ability, 1);
        }
    }

    // 供decision engine回调初始化结果
    private DecisionListenerInterface decisionListener = new DecisionListenerInterface() {

        // Marks the ability ready, so later writeAudio calls flush its buffer and later events go
        // straight to it. Cached full-duplex events are replayed first, then the pending recognize
        // request, then the pending NLU request, each handed to this ability only.
        private void onInitDone(int ability) {
            engineStates.put(ability, 3);
            if (taskCache.hasCachedTasks()) {
                taskCache.executeCachedTasks(ability);
            }
            if (pendingRecognizeIntent != null && pendingRecognizeSession != null) {
                KitLog.info(LOG, "consume recognize task by " + ability);
                abilities.get(ability).startRecognize(pendingRecognizeSession, pendingRecognizeIntent);
                pendingRecognizeIntent = null;
                pendingRecognizeSession = null;
            }
            if (pendingNluBundle != null && pendingNluSession != null) {
                KitLog.info(LOG, "consume recognize text task by " + ability);
                abilities.get(ability).startNluAnalyze(pendingNluSession, pendingNluBundle);
                pendingNluBundle = null;
                pendingNluSession = null;
            }
        }

        private void onInitError(int ability, ErrorInfo errorInfo) {
            // Only state 0 or 1 becomes 2, so a late error leaves a ready ability at 3. Error code
            // 16 also sets the local ability (1) to 2 from any state, whichever ability reported
            // it. For example, cloud reporting 16 while local is at 3 moves local to 2, and
            // writeAudio starts buffering local audio again.
            if (engineStates.get(ability) == 0 || engineStates.get(ability) == 1) {
                engineStates.put(ability, 2);
            }
            if (errorInfo.getErrorCode() == 16) {
                engineStates.put(1, 2);
            }
        }

        @Override
        public void onInit(int ability) {
            // Both callbacks are posted to the recognize thread, so state changes and replays run
            // there rather than on the thread that reported them.
            AbilityConnectorThread.Recognize.THREAD.post(() -> onInitDone(ability));
        }

        @Override
        public void onError(int ability, ErrorInfo errorInfo) {
            AbilityConnectorThread.Recognize.THREAD.post(() -> onInitError(ability, errorInfo));
        }
    };

    @Override
    public int getAbilityType() {
        return 3;
    }

    @Override
    public String getHiVoiceAddress() {
        // Returns an empty string when cloudAbility is null or returns a null address.
        return Optional.ofNullable(cloudAbility).map(RecognizeAbilityInterface::getHiVoiceAddress).orElse("");
    }

    @Override
    public void onEnergyDetected(Session session) {
        // Energy detection, real-machine test mode, switch updates and wake-word upload go only to
        // the cloud ability.
        cloudAbility.onEnergyDetected(session);
    }

    @Override
    public void registerCallback(RecognizeAbilityMessageInterface.CallBack callback) {
    }

    @Override
    public void switchRealMachineTestMode(boolean isTestMode, Bundle bundle, RealMachineTestListener callback) {
        cloudAbility.switchRealMachineTestMode(isTestMode, bundle, callback);
    }

    @Override
    public void updateSwitch(Intent intent) {
        cloudAbility.updateSwitch(intent);
    }

    @Override
    public void uploadWakeupWords(String userWakeUpWords, String defaultWakeUpWords) {
        cloudAbility.uploadWakeupWords(userWakeUpWords, defaultWakeUpWords);
    }
}

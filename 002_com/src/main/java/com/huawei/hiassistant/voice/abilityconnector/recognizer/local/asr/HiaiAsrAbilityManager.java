/*
 * Shares one lazily created AsrRecognizer among several callers, each identified by an int flag,
 * so that only one flag's task drives the engine at a time. initAsr either makes a task current
 * and initializes or re-parameterizes the recognizer, or parks it while another task is
 * initializing or listening. startListening switches the engine to the requested flag with
 * updateParams and waits for the result before listening. Engine callbacks reach the single
 * AsrEventForwarder, which relays them to the current task's listener and updates that task's
 * state. Each move to IDLE or UN_INIT pulls the next parked task.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HiaiAsrAbilityManager {
    /**
     * Static monitor guarding recognizer creation, initAsr and startListening; cancelRecognition,
     * destroy and the forwarder callbacks run without it.
     */
    private static final Object LOCK = new Object();

    /**
     * Sentinel current task with flag 0 and a null listener; while it is current, forwarded events
     * are dropped and initAsr never treats the engine as busy.
     */
    private final AsrTask IDLE_TASK = new AsrTask(0, new Intent(), null, AsrState.UN_INIT);

    private AsrRecognizer recognizer;

    /**
     * True only after an onInit with error code 0; cleared by destroy with release and by
     * onServiceDisconnected, and required by startListening.
     */
    private volatile boolean initialized;

    private AsrListener asrListener = new AsrEventForwarder();

    /**
     * Task whose listener receives every engine callback; replaced by initAsr, by the switch in
     * startListening and by destroy.
     */
    private volatile AsrTask currentTask = IDLE_TASK;

    /**
     * Cache asr initialization task when in initialization or listening process
     */
    private volatile Queue<AsrTask> pendingTasks;

    /**
     * Registered tasks by flag; a later initAsr with the same flag overwrites the earlier entry,
     * and destroy removes it.
     */
    private Map<Integer, AsrTask> tasksByFlag;

    /**
     * Released by onUpdateParams so that startListening can wait for a parameter switch to finish.
     */
    private CountDownLatch updateLatch;

    enum AsrState {
        UN_INIT, INIT_ING, IDLE, LISTENING
    }

    private HiaiAsrAbilityManager() {
        tasksByFlag = new ConcurrentHashMap<>();
        pendingTasks = new ConcurrentLinkedQueue<>();
        initialized = false;
        updateLatch = new CountDownLatch(1);
    }

    private static class InstanceHolder {
        private static final HiaiAsrAbilityManager INSTANCE = new HiaiAsrAbilityManager();
    }

    public static HiaiAsrAbilityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Get hiai recognizer
     *
     * @param state asr state
     */
    public AsrRecognizer getRecognizer(int state) {
        KitLog.debug("HiaiAsrAbilityManager", "getAsrRecognizer state = {}", state);
        if (recognizer != null) {
            return recognizer;
        }

        // Double-checked creation: the second null test under LOCK stops two racing callers from
        // each creating a recognizer; the state argument is only logged.
        synchronized (LOCK) {
            if (recognizer != null) {
                return recognizer;
            }
            recognizer = AsrRecognizer.createAsrRecognizer(IAssistantConfig.getInstance().getAppContext());
            return recognizer;
        }
    }

    /**
     * Takes at most one parked task per call; further ones wait for the next IDLE or UN_INIT
     * transition, which calls this again.
     */
    private void handlePendingTask() {
        KitLog.debug("HiaiAsrAbilityManager", "handleCacheInitAsrTask");
        if (!pendingTasks.isEmpty()) {
            AsrTask dstAsrTask = pendingTasks.poll();
            if (dstAsrTask == null) {
                KitLog.warn("HiaiAsrAbilityManager", "dstAsrTask null");
                return;
            }
            KitLog.info("HiaiAsrAbilityManager", "init cache initAsrTask");
            initAsr(dstAsrTask.flag, dstAsrTask.intent, dstAsrTask.listener);
        }
    }

    /**
     * Init hiai recognizer
     *
     * @param asrFlag  asr flag
     * @param intent   init param
     * @param listener asr listener
     */
    public void initAsr(int asrFlag, Intent intent, AsrListener listener) {
        KitLog.info("HiaiAsrAbilityManager", "initHiAiAsrAbility : " + asrFlag);
        synchronized (LOCK) {
            // Busy only when a real task (flag not 0) is INIT_ING or LISTENING; an IDLE or UN_INIT
            // current task is simply replaced below.
            if (currentTask.flag != 0 && (currentTask.asrState == AsrState.INIT_ING || currentTask.asrState == AsrState.LISTENING)) {
                KitLog.info("HiaiAsrAbilityManager", "curAsrTask state : " + currentTask.asrState);
                // Flag 2 is not queued: it is registered as IDLE and told at once that init
                // succeeded (error_code 0) without touching the engine, and its intent is applied
                // later when startListening switches to it.
                if (asrFlag == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("error_code", 0);
                    tasksByFlag.put(2, new AsrTask(asrFlag, intent, listener, AsrState.IDLE));
                    listener.onInit(bundle);
                } else {
                    // For example, while flag 1 is INIT_ING, initAsr(3, ...) lands here; when
                    // onInit moves flag 1 to IDLE, updateState polls flag 3 and calls initAsr
                    // again, which now proceeds.
                    pendingTasks.offer(new AsrTask(asrFlag, intent, listener, AsrState.UN_INIT));
                }
                return;
            }

            // The task becomes current and registered before the null check, so with no recognizer
            // it stays UN_INIT until a later call; getRecognizer must run first.
            currentTask = new AsrTask(asrFlag, intent, listener, AsrState.UN_INIT);
            tasksByFlag.put(asrFlag, currentTask);
            KitLog.debug("HiaiAsrAbilityManager", "initHiAiAsrAbility state = {}", currentTask.flag);
            if (recognizer == null) {
                KitLog.warn("HiaiAsrAbilityManager", "asrRecognizer null");
                return;
            }
            currentTask.updateState(AsrState.INIT_ING);
            // An initialized engine only needs the running session cancelled and the new intent
            // applied, and it reports back through onUpdateParams; otherwise a full init is
            // needed, which reports through onInit.
            if (initialized) {
                KitLog.debug("HiaiAsrAbilityManager", "Asr has init");
                recognizer.cancel();
                recognizer.updateParams(intent);
            } else {
                KitLog.debug("HiaiAsrAbilityManager", "Asr is not init");
                // The old instance is destroyed here, and init runs later on the
                // recognize-callback thread, so this method returns before initialization
                // finishes.
                recognizer.destroy();
                AbilityConnectorThread.RecognizeCallback.THREAD.post(() -> initRecognizer(intent));
            }
        }
    }

    /**
     * Always registers asrListener rather than the caller's listener, so every event goes through
     * the forwarder and reaches whichever task is current.
     */
    private void initRecognizer(Intent intent) {
        recognizer.init(intent, asrListener);
    }

    /**
     * Start listening
     */
    public void startListening(int asrFlag, Intent intent) {
        KitLog.info("HiaiAsrAbilityManager", "startListening : " + asrFlag);
        synchronized (LOCK) {
            // Nothing starts unless onInit reported success and the flag was registered by
            // initAsr.
            if (!initialized) {
                KitLog.warn("HiaiAsrAbilityManager", "asr not init");
                return;
            }
            if (!tasksByFlag.containsKey(asrFlag)) {
                KitLog.info("HiaiAsrAbilityManager", "not init " + asrFlag);
                return;
            }
            AsrTask dstAsrTask = tasksByFlag.get(asrFlag);
            // Switching to another flag's task: it becomes current, the running session is
            // cancelled and that task's intent is applied.
            if (currentTask.flag != asrFlag && dstAsrTask != null) {
                try {
                    // A latch already at zero from an earlier switch is replaced; otherwise await
                    // would return at once.
                    if (updateLatch.getCount() == 0) {
                        updateLatch = new CountDownLatch(1);
                    }
                    long costTime = System.currentTimeMillis();
                    currentTask = dstAsrTask;
                    recognizer.cancel();
                    currentTask.updateState(AsrState.INIT_ING);
                    recognizer.updateParams(dstAsrTask.intent);
                    // Waits at most 5000 ms while holding LOCK and continues even if no
                    // onUpdateParams arrives; the callback counts down without taking LOCK, so it
                    // can release this wait.
                    updateLatch.await(5000L, TimeUnit.MILLISECONDS);
                    costTime = System.currentTimeMillis() - costTime;
                    KitLog.info("HiaiAsrAbilityManager", "updateParams cost is " + costTime);
                } catch (InterruptedException e) {
                    KitLog.error("HiaiAsrAbilityManager", "InterruptedException");
                }
            }
            // destroy does not take LOCK and may have reset currentTask to IDLE_TASK during the
            // wait; in that case nothing starts.
            if (currentTask.flag != asrFlag) {
                KitLog.info("HiaiAsrAbilityManager", "current asrFlag has change to : " + currentTask.flag);
                return;
            }
            currentTask.updateState(AsrState.LISTENING);
            recognizer.startListening(intent);
        }
    }

    /**
     * Cancel listening
     */
    public void cancelRecognition(int asrFlag) {
        KitLog.debug("HiaiAsrAbilityManager", "cancel state = {}", currentTask.flag);
        // Only the current task may cancel the engine; a call for any other flag has no effect.
        if (currentTask.flag != asrFlag) {
            return;
        }
        try {
            if (recognizer != null) {
                KitLog.debug("HiaiAsrAbilityManager", "cancel asr");
                recognizer.cancel();
                // Only a LISTENING task drops to IDLE, which also starts any parked task; an
                // INIT_ING task keeps its state.
                if (currentTask.asrState == AsrState.LISTENING) {
                    currentTask.updateState(AsrState.IDLE);
                }
            }
        } catch (SecurityException e) {
            KitLog.warn("HiaiAsrAbilityManager", "cancel SecurityException");
        }
    }

    /**
     * Release asr
     */
    public void destroy(int asrFlag, boolean needReleaseAsr) {
        KitLog.debug("HiaiAsrAbilityManager", "destroy state = {}", asrFlag);
        // Also removes parked entries with this flag, so a destroyed caller is never initialized
        // later from the queue.
        tasksByFlag.remove(asrFlag);
        if (!pendingTasks.isEmpty()) {
            KitLog.info("HiaiAsrAbilityManager", "has initAsrTasks");
            Iterator<AsrTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().flag == asrFlag) {
                    iterator.remove();
                }
            }
        }

        if (currentTask.flag == asrFlag) {
            KitLog.debug("HiaiAsrAbilityManager", "current asrState = {}", asrFlag);
            currentTask = IDLE_TASK;
        }

        // With no tasks left, the engine is destroyed only on request and marked uninitialized; a
        // parked task then gets a full init through initAsr.
        if (tasksByFlag.size() == 0) {
            try {
                if (recognizer != null && needReleaseAsr) {
                    KitLog.info("HiaiAsrAbilityManager", "destroy asr");
                    recognizer.destroy();
                    initialized = false;
                }
                handlePendingTask();
            } catch (SecurityException e) {
                KitLog.warn("HiaiAsrAbilityManager", "destroy SecurityException");
            }
        } else {
            // Looks for the task registered under flag 1 and falls back to key 0, which normally
            // has no entry; for example, with tasks {2}, get(0) returns null and nothing more
            // happens.
            AsrTask dstAsrTask = tasksByFlag.get(
                    tasksByFlag.keySet().stream().filter(HiaiAsrAbilityManager::isPrimaryFlag).findAny().orElse(0));
            if (dstAsrTask == null) {
                KitLog.debug("HiaiAsrAbilityManager", " dstAsrTask null");
                return;
            }

            KitLog.debug("HiaiAsrAbilityManager", "curAsrTask.asrState = {}, dstAsrTask.asrState = {}",
                currentTask.flag, dstAsrTask.flag);

            // With tasks {1, 2}, destroy(2) while flag 2 was current leaves IDLE_TASK (flag 0)
            // current, so flag 1 is re-initialized here with its saved intent and listener.
            if (dstAsrTask.flag == 1 && currentTask.flag != dstAsrTask.flag) {
                initAsr(dstAsrTask.flag, dstAsrTask.intent, dstAsrTask.listener);
            }
        }
    }

    /**
     * Unboxes the key; a null key would throw, but ConcurrentHashMap keys are never null.
     */
    private static boolean isPrimaryFlag(Integer key) {
        return key == 1;
    }

    /**
     * Every relay reads currentTask at event time, so after a switch, events go to the new task's
     * listener, and none are delivered while IDLE_TASK is current.
     */
    private class AsrEventForwarder implements AsrListener {
        @Override
        public void onBeginningOfSpeech() {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onBeginningOfSpeech]");
            Optional.ofNullable(currentTask.listener).ifPresent(AsrListener::onBeginningOfSpeech);
        }

        @Override
        public void onBufferReceived(byte[] bArr) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onBufferReceived]");
            Optional.ofNullable(currentTask.listener)
                    .ifPresent(listener -> dispatchBufferReceived(bArr, listener));
        }

        private static void dispatchBufferReceived(byte[] bArr, AsrListener listener) {
            listener.onBufferReceived(bArr);
        }

        @Override
        public void onEnd() {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onEnd]");
            Optional.ofNullable(currentTask.listener).ifPresent(AsrListener::onEnd);
            // Ending a session returns the task to IDLE, which lets a parked task start.
            currentTask.updateState(AsrState.IDLE);
        }

        @Override
        public void onEndOfSpeech() {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onEndOfSpeech]");
            Optional.ofNullable(currentTask.listener).ifPresent(AsrListener::onEndOfSpeech);
        }

        @Override
        public void onError(int errorCode) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onError]");
            Optional.ofNullable(currentTask.listener).ifPresent(listener -> dispatchError(errorCode, listener));
        }

        private static void dispatchError(int errorCode, AsrListener listener) {
            listener.onError(errorCode);
        }

        @Override
        public void onEvent(int eventType, Bundle bundle) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onEvent]");
            Optional.ofNullable(currentTask.listener)
                    .ifPresent(listener -> dispatchEvent(eventType, bundle, listener));
        }

        private static void dispatchEvent(int eventType, Bundle bundle, AsrListener listener) {
            listener.onEvent(eventType, bundle);
        }

        @Override
        public void onInit(Bundle bundle) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onInit]");
            // 11 is used when the bundle or its error_code entry is missing, so only an explicit 0
            // counts as success.
            int errorCode = 11;
            if (bundle != null) {
                errorCode = SecureIntentUtil.getSecureBundleInt(bundle, "error_code", 11);
                KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onInit] errorCode= {}", errorCode);
            }
            // An init result that arrives after destroy reset the current task is ignored, and
            // initialized keeps its value.
            if (currentTask == IDLE_TASK) {
                return;
            }
            initialized = (errorCode == 0);
            Optional.ofNullable(currentTask.listener).ifPresent(listener -> dispatchInit(bundle, listener));
            // The state is updated after the listener has been notified; either outcome may start
            // a parked task.
            currentTask.updateState(initialized ? AsrState.IDLE : AsrState.UN_INIT);
        }

        private static void dispatchInit(Bundle bundle, AsrListener listener) {
            listener.onInit(bundle);
        }

        @Override
        public void onLexiconUpdated(String lexiconName, int event) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onLexiconUpdated]");
            Optional.ofNullable(currentTask.listener)
                    .ifPresent(listener -> dispatchLexiconUpdated(lexiconName, event, listener));
        }

        private static void dispatchLexiconUpdated(String lexiconName, int event, AsrListener listener) {
            listener.onLexiconUpdated(lexiconName, event);
        }

        @Override
        public void onPartialResults(Bundle bundle) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onPartialResults]");
            Optional.ofNullable(currentTask.listener)
                    .ifPresent(listener -> dispatchPartialResults(bundle, listener));
        }

        private static void dispatchPartialResults(Bundle bundle, AsrListener listener) {
            listener.onPartialResults(bundle);
        }

        @Override
        public void onRecordEnd() {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onRecordEnd]");
            Optional.ofNullable(currentTask.listener).ifPresent(AsrListener::onRecordEnd);
        }

        @Override
        public void onRecordStart() {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onRecordStart]");
            Optional.ofNullable(currentTask.listener).ifPresent(AsrListener::onRecordStart);
        }

        @Override
        public void onResults(Bundle bundle) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onResults]");
            Optional.ofNullable(currentTask.listener).ifPresent(listener -> dispatchResults(bundle, listener));
        }

        private static void dispatchResults(Bundle bundle, AsrListener listener) {
            listener.onResults(bundle);
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onRmsChanged]");
            Optional.ofNullable(currentTask.listener).ifPresent(listener -> dispatchRmsChanged(rmsdB, listener));
        }

        private static void dispatchRmsChanged(float rmsdB, AsrListener listener) {
            listener.onRmsChanged(rmsdB);
        }

        @Override
        public void onServiceDisconnected() {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onServiceDisconnected] ");
            // Cleared so that the next initAsr takes the full destroy-and-init path and
            // startListening refuses until init succeeds again.
            initialized = false;
            Optional.ofNullable(currentTask.listener).ifPresent(AsrListener::onServiceDisconnected);
        }

        @Override
        public void onSubText(Bundle bundle) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onSubText]");
            Optional.ofNullable(currentTask.listener)
                    .ifPresent(listener -> dispatchSubText(bundle, listener));
        }

        private static void dispatchSubText(Bundle bundle, AsrListener listener) {
            listener.onSubText(bundle);
        }

        @Override
        public void onUpdateParams(Bundle bundle) {
            KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onUpdateParams]");
            int errorCode = 11;
            if (bundle != null) {
                errorCode = SecureIntentUtil.getSecureBundleInt(bundle, "error_code", 11);
                KitLog.debug("HiaiAsrAbilityManager", "[mAsrListener.onUpdateParams] errorCode= {}", errorCode);
            }
            // Counting down first releases a startListening that is waiting under LOCK before the
            // state update below, which may call initAsr and need that lock.
            Optional.ofNullable(updateLatch).ifPresent(CountDownLatch::countDown);
            Optional.ofNullable(currentTask.listener).ifPresent(listener -> dispatchUpdateParams(bundle, listener));
            // Error codes 0 and 33 both leave the task IDLE; any other code, including the default
            // 11, sets it to UN_INIT.
            currentTask.updateState(errorCode == 0 || errorCode == 33
                    ? AsrState.IDLE
                    : AsrState.UN_INIT);
        }

        private static void dispatchUpdateParams(Bundle bundle, AsrListener listener) {
            listener.onUpdateParams(bundle);
        }

        @Override
        public void onError(int errorCode, Bundle bundle) {
        }
    }

    /**
     * Holds one caller's flag, init intent, listener and current state; the non-static inner class
     * lets updateState reach the manager's queue.
     */
    private class AsrTask {
        private int flag;

        private Intent intent;

        private AsrListener listener;

        private AsrState asrState;

        AsrTask(int flag, Intent intent, AsrListener listener, AsrState asrState) {
            this.flag = flag;
            this.intent = intent;
            this.listener = listener;
            this.asrState = asrState;
        }

        void updateState(AsrState asrState) {
            this.asrState = asrState;
            KitLog.info("HiaiAsrAbilityManager", "asrFlag : " + this.flag
                    + ", updateAsrState to : " + this.asrState);
            // Each settle into IDLE or UN_INIT gives one parked task its turn; INIT_ING and
            // LISTENING do not.
            if (this.asrState == AsrState.IDLE || this.asrState == AsrState.UN_INIT) {
                handlePendingTask();
            }
        }
    }
}

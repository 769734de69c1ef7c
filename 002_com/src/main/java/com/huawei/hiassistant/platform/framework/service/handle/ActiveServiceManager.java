/*
 * Routes incoming intents to event executors and tracks whether wakeup and recognition have both
 * reported ready. handleIntent builds an executor for each intent, clears both ready flags and
 * runs the executor. An executor that returns false is parked with its intent until executePending
 * retries it or clearPending drops it. After both ready callbacks have fired since the last reset,
 * the registered call-service listener is told once to release the AI engine.
 */
package com.huawei.hiassistant.platform.framework.service.handle;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.service.CallServiceListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ActiveServiceManager {
    private Map<BaseEventExecutor, Intent> pendingExecutors = new HashMap<>();

    private volatile boolean wakeupReady;

    private volatile boolean recognizeReady;

    private static class InstanceHolder {
        private static final ActiveServiceManager INSTANCE = new ActiveServiceManager();
    }

    public static ActiveServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 释放ai引擎
     *
     */
    private void releaseAiEngineIfReady() {
        // Fires only on the second of the two signals. For example, onWakeupReady sets one flag
        // and returns; onRecognizeReady then finds both true, resets them so that a later single
        // signal cannot fire again, and notifies the listener if one is registered.
        if (wakeupReady && recognizeReady) {
            recognizeReady = false;
            wakeupReady = false;
            Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                    .ifPresent(CallServiceListener::onReleaseAiEngine);
        }
    }

    public void onWakeupReady() {
        wakeupReady = true;
        releaseAiEngineIfReady();
    }

    public void onRecognizeReady() {
        recognizeReady = true;
        releaseAiEngineIfReady();
    }

    /**
     * 执行挂起
     *
     */
    public void executePending() {
        if (pendingExecutors.isEmpty()) {
            return;
        }
        // Each parked executor is rerun once with its stored intent and its result is ignored, so
        // one that fails again is still discarded by the clear below.
        for (BaseEventExecutor executor : pendingExecutors.keySet()) {
            if (executor == null) { continue; }
            executor.executeMsg(pendingExecutors.get(executor));
        }
        clearPending();
    }

    /**
     * 通知应用侧释放ai引擎
     *
     */
    public void releaseAiEngine() {
        Optional.ofNullable(IAssistantConfig.getInstance().getCallServiceListener())
                .ifPresent(CallServiceListener::onReleaseAiEngine);
        clearPending();
    }

    private ActiveServiceManager() {
    }

    /**
     * 事件处理
     *
     */
    public void handleIntent(Intent intent) {
        BaseEventExecutor executor = EventExecutorFactory.createExecutor(intent);
        if (executor == null) {
            KitLog.warn("ActiveServiceManager", "empty executor instance");
            return;
        }
        // Resetting here makes the release wait for both ready signals to arrive again after this
        // intent.
        recognizeReady = false;
        wakeupReady = false;
        if (!executor.executeMsg(intent)) {
            // A put replaces the earlier intent stored for an equal executor key.
            pendingExecutors.put(executor, intent);
        }
    }

    /**
     * 清除挂起
     *
     */
    public void clearPending() {
        pendingExecutors.clear();
    }
}

package com.huawei.perception.reasoning;

import android.os.Bundle;

import com.huawei.perception.sdk.IPerceptionCallBack;
import com.huawei.perception.sdk.PerceptionConstant.ErrorCode;
import com.huawei.perception.sdk.PerceptionConstant.MotionType;
import com.huawei.perception.sdk.PerceptionConstant.OverallTaskType;
import com.huawei.perception.sdk.PerceptionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's front for its hosts: keeps each source's callback, starts the business agent while a source holds
 * it, starts and stops the motion-triggered tasks, hands the agent's events to the callback of their source and
 * answers address queries through the text optimizer.
 */
public class PerceptionManager2 implements BusinessListener {
    private static final String TAG = "PerceptionManager2";

    private final Map<String, IPerceptionCallBack> callbacks = new ConcurrentHashMap<>();

    private final Set<String> sources = ConcurrentHashMap.newKeySet();

    private final Map<String, PerceptionAction> actions = new ConcurrentHashMap<>();

    private PerceptionManager2() {
    }

    /**
     * the holder
     *
     * @return the single instance
     */
    public static PerceptionManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Optimizes an address text for the app it comes from.
     *
     * @param content the address text
     * @param type the app's package name
     * @return the address to search for
     */
    public String queryAddress(String content, String type) {
        return TextOptimizer.getInstance().optimizeByApp(content, type);
    }

    /**
     * Optimizes an address text for the app it comes from; for other apps a non-empty name replaces it.
     *
     * @param content the address text
     * @param type the app's package name
     * @param name the name of the address result
     * @return the address to search for
     */
    public String queryAddressWithType(String content, String type, String name) {
        return TextOptimizer.getInstance().optimizeByAppWithFallback(content, type, name);
    }

    /**
     * Keeps the callback of a source, in place of an earlier one.
     *
     * @param sourceType the source
     * @param callback its callback
     */
    public void registerCallback(String sourceType, IPerceptionCallBack callback) {
        if (sourceType != null && callback != null) {
            callbacks.put(sourceType, callback);
        }
    }

    /**
     * Drops the callback of a source.
     *
     * @param sourceType the source
     */
    public void removeCallback(String sourceType) {
        if (sourceType != null) {
            callbacks.remove(sourceType);
        }
    }

    /**
     * The first source that acquires the engine starts the business agent.
     *
     * @param sourceType the source
     * @param wakeup whether one run collects all the information (the agent's onceAndForAll)
     */
    public synchronized void acquireSource(String sourceType, boolean wakeup) {
        if (sources.isEmpty()) {
            BusinessAgent.getInstance().setListener(this);
            BusinessAgent.getInstance().start(wakeup);
        }
        sources.add(sourceType);
        PerceptionLog.info(TAG, "acquire " + sourceType + ", sources " + sources.size());
    }

    /**
     * Stops the source's tasks; the last source that releases the engine releases the business agent.
     *
     * @param sourceType the source
     */
    public synchronized void releaseSource(String sourceType) {
        if (!sources.remove(sourceType)) {
            return;
        }
        actions.entrySet().removeIf(entry -> entry.getKey().startsWith(sourceType + ":") && stop(entry.getValue()));
        if (sources.isEmpty()) {
            BusinessAgent.getInstance().release();
        }
        PerceptionLog.info(TAG, "release " + sourceType + ", sources " + sources.size());
    }

    /**
     * Starts a task of a source on a motion: a shake starts the shake detector, which hands the request to the agent
     * on each shake; a direct motion hands it to the agent at once.
     *
     * @param taskType the task (OverallTaskType)
     * @param sourceType the source
     * @param typeAction the motion (MotionType)
     * @param typePerception the map search type
     */
    public void startByMotion(int taskType, String sourceType, int typeAction, int typePerception) {
        PerceptionAction action = typeAction == MotionType.SHAKE_MOTION ? new MotionAction() : new ActionDispatcher();
        PerceptionAction old = actions.put(key(taskType, sourceType, typeAction), action);
        if (old != null) {
            old.stop();
        }
        // NluInterpreters hands an address-roam request to the address business under 1002 (direct) or 1003 (shake).
        int code = taskType != OverallTaskType.ADDRESS_ROAM ? taskType
                : typeAction == MotionType.SHAKE_MOTION ? 1003 : 1002;
        boolean started = action.start(new ActionRequest(code, "", sourceType, typePerception));
        PerceptionLog.info(TAG, "startByMotion " + typeAction + ": " + started);
    }

    /**
     * Stops the task that startByMotion started for the same task, source and motion.
     *
     * @param taskType the task (OverallTaskType)
     * @param sourceType the source
     * @param typeAction the motion (MotionType)
     */
    public void stopByMotion(int taskType, String sourceType, int typeAction) {
        PerceptionAction action = actions.remove(key(taskType, sourceType, typeAction));
        if (action != null) {
            action.stop();
        }
    }

    private static boolean stop(PerceptionAction action) {
        action.stop();
        return true;
    }

    private static String key(int taskType, String sourceType, int typeAction) {
        return sourceType + ":" + taskType + ":" + typeAction;
    }

    @Override
    public void onResult(String sourceType, int searchMapType, List<ReasoningResult> reasoningResults, String outcome,
            int requestSearchMapType) {
        IPerceptionCallBack callback = callbacks.get(sourceType);
        if (callback == null) {
            PerceptionLog.warn(TAG, "no callback for " + sourceType);
            return;
        }
        List<PerceptionResult.AddressResult> results = new ArrayList<>();
        if (reasoningResults != null) {
            for (ReasoningResult result : reasoningResults) {
                results.add(new PerceptionResult.AddressResult(result.getAddressName(), result.getDetailAddress(),
                        TextOptimizer.getInstance().formatFull(result, outcome), result.getExtra()));
            }
        }
        // The outcome names the app the page came from: none found means no supported app, no result a page of it
        // that is not supported.
        int errorCode = outcome == null ? ErrorCode.NO_SUPPORT_APP
                : results.isEmpty() ? ErrorCode.NO_SUPPORT_PAGE : ErrorCode.SUCCESS;
        String version = outcome == null ? ""
                : PackageVersionUtil.getAppVersion(ConfigManager.getInstance().getAppContext(), outcome).orElse("");
        callback.onResult(errorCode, new PerceptionResult(results, outcome, version, 0L, 0L));
    }

    @Override
    public void onResponse(String sourceType, String responseText, boolean isAddStop,
            IPerceptionCallBack.TtsCompleteCallback2 callback) {
        IPerceptionCallBack perceptionCallBack = callbacks.get(sourceType);
        if (perceptionCallBack != null) {
            perceptionCallBack.onNeedInfo(responseText, isAddStop, callback);
        }
    }

    @Override
    public void onTts(String sourceType, String ttsText, IPerceptionCallBack.TtsCompleteCallback2 callback) {
        IPerceptionCallBack perceptionCallBack = callbacks.get(sourceType);
        if (perceptionCallBack != null) {
            perceptionCallBack.onTts(ttsText, callback);
        }
    }

    @Override
    public void onFinish(String sourceType, String responseText, boolean isAddStop,
            IPerceptionCallBack.TtsCompleteCallback2 callback) {
        IPerceptionCallBack perceptionCallBack = callbacks.get(sourceType);
        if (perceptionCallBack != null) {
            perceptionCallBack.onSuccess(responseText, isAddStop, callback);
        }
    }

    @Override
    public void onBundle(String sourceType, Bundle bundle) {
        IPerceptionCallBack perceptionCallBack = callbacks.get(sourceType);
        if (perceptionCallBack != null) {
            perceptionCallBack.onIntent(bundle);
        }
    }

    static class InstanceHolder {
        private static final PerceptionManager2 INSTANCE = new PerceptionManager2();

        private InstanceHolder() {
        }
    }
}

/*
 * Combines an offline engine (id 1) and a cloud engine (id 2) behind one
 * DmLorveDorAbilityInterface. Each engine's listener is a RecognizeListenerImpl tagged with its id
 * and feeds a shared RecognizeDecisionEngine. The decision engine calls decisionListener back with
 * per-engine init and error events, and those update initStates on
 * AbilityConnectorThread.Recognize.THREAD. startDialogProcess sends the task to each engine that
 * is ready and caches it for any engine that is not. The first engine to report init afterwards
 * runs the cached task.
 */
package com.huawei.hiassistant.voice.wakeup;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.RecognizeListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.DecisionListenerInterface;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.RecognizeDecisionEngine;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.RecognizeListenerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 协同免唤醒对话能力代理
 */
public class DmWakeupProxy implements DmLorveDorAbilityInterface {
    private RecognizeDecisionEngine decisionEngine = new RecognizeDecisionEngine();
    /**
     * Keyed by the same engine ids as initStates, which lets decisionListener turn an engine id
     * back into its proxy.
     */
    private Map<Integer, DmLorveDorAbilityInterface> proxies = new HashMap<>();
    private DmLorveDorAbilityInterface lorveDorProxy;
    private DmLorveDorAbilityInterface cloudWakeupProxy;
    // 存储语音唤醒待启动的状态 用于只有单个引擎各个引擎启动中时 与后续拉起
    private Session pendingSession;
    private String pendingInput;
    private Intent pendingIntent;
    // 引擎 1: 离线, 2: 云侧; 状态 0: 初始, 2: 出错, 3: 启动完成
    private Map<Integer, Integer> initStates = new HashMap<Integer, Integer>() {
        {
            put(1, 0);
            put(2, 0);
        }
    };
    private DecisionListenerInterface decisionListener = new DecisionListenerInterface() {
        // 引擎启动
        @Override
        public void onInit(int engineId) {
            // Moves the state update and any cached-task dispatch onto
            // AbilityConnectorThread.Recognize.THREAD.
            AbilityConnectorThread.Recognize.THREAD.post(() -> onInitConsume(engineId));
        }

        private void onInitConsume(int engineId) {
            // 唤醒识别启动完成
            initStates.put(engineId, 3);
            
            // 如果存在待处理语音唤醒任务（引擎未启动时用户语音触发的语音唤醒识别 先启动的算法会先处理任务）
            if (!TextUtils.isEmpty(pendingInput)) {
                KitLog.info("CoordinationLorveDorAbilityProxy", "consume lorvedor recognize task by " + engineId);
                proxies.get(engineId).startDialogProcess(pendingSession, pendingInput, pendingIntent);
                pendingSession = null;
                pendingInput = null;
                pendingIntent = null;
            }
        }

        @Override
        public void onError(int engineId, ErrorInfo errorInfo) {
            AbilityConnectorThread.Recognize.THREAD.post(() -> onErrorState(engineId, errorInfo));
        }

        private void onErrorState(int engineId, ErrorInfo errorInfo) {
            // An engine that already reached state 3 keeps it after an error. Only an engine that
            // has not finished starting is marked as errored.
            if (initStates.get(engineId) == 0 || initStates.get(engineId) == 1) {
                initStates.put(engineId, 2);
            }
            // 错误码16时离线引擎也标记为出错
            if (errorInfo.getErrorCode() == 16) {
                initStates.put(1, 2);
            }
        }
    };

    /**
     * 初始化协同引擎 离线 云侧引擎代理单元 并初始化算法监听器
     *
     * @param recognizeListener 识别结果监听器
     */
    public DmWakeupProxy(RecognizeListener recognizeListener) {
        // The RecognizeListenerImpl ids 1 and 2 match the keys put into proxies and initStates.
        // This lets the decision engine's callbacks name the engine they came from.
        decisionEngine.setListeners(recognizeListener, decisionListener);
        lorveDorProxy = new HiaiDmLorveDorAbilityProxy(new RecognizeListenerImpl(1, decisionEngine));
        cloudWakeupProxy = new CloudDmLorveDorAbilityProxy(new RecognizeListenerImpl(2, decisionEngine));
        proxies.put(1, lorveDorProxy);
        proxies.put(2, cloudWakeupProxy);
    }

    /**
     * 销毁协同引擎中各个算法单元
     */
    @Override
    public void destroy() {
        // Destroys both engine proxies, then resets the decision engine.
        lorveDorProxy.destroy();
        cloudWakeupProxy.destroy();
        decisionEngine.reset(false);
    }

    /**
     * 初始化离线与云侧两个引擎
     */
    @Override
    public void init() {
        // Starts both engines. Readiness arrives asynchronously through decisionListener.onInit.
        lorveDorProxy.init();
        cloudWakeupProxy.init();
    }

    /**
     * 唤醒识别任务
     *
     * @param session        任务归属数据
     * @param dmInput        用户语音识别结果中表示语义理解部分的context内容
     * @param dmExtraParam   附加参数
     */
    @Override
    public void startDialogProcess(Session session, String dmInput, Intent dmExtraParam) {
        // Each engine is handled independently, so one ready engine gets the task right away while
        // the other caches it. An engine in error state 2 is also restarted through init, and the
        // task waits for its onInit.
        for (Map.Entry<Integer, DmLorveDorAbilityInterface> entry : proxies.entrySet()) {
            if (entry.getValue().isInitEngineFinished()) {
                entry.getValue().startDialogProcess(session, dmInput, dmExtraParam);
            } else {
                KitLog.info("CoordinationLorveDorAbilityProxy", "cache lorvedor recognize task because of " + entry.getKey());
                pendingSession = session;
                pendingInput = dmInput;
                pendingIntent = dmExtraParam;
                if (initStates.get(entry.getKey()) == 2) {
                    entry.getValue().init();
                }
            }
        }
    }

    /**
     * 二者中包含任一引擎启动成功即启动成功
     *
     * @return 任一引擎启动完成时为true
     */
    @Override
    public boolean isInitEngineFinished() {
        return (lorveDorProxy.isInitEngineFinished()) || cloudWakeupProxy.isInitEngineFinished();
    }
}

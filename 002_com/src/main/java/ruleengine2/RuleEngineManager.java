/*
 * Gives the rule engine a lazily created singleton front end. It owns a background HandlerThread
 * and a RulesHandler on that thread's looper. Each public operation becomes a numbered message
 * sent through postMessage, so engine work runs on that thread in post order. init posts 0 only
 * while not running and while FrontEndFeatureProxy reports the feature enabled. The running flag
 * turns on through setRunning, which the handler calls on message 3. sendTrigger and flush are
 * dropped until then. shutdown posts 9, which makes the handler release the managers and call
 * destroyInstance; that nulls the handler, so later posts are ignored, and the next getInstance
 * builds a new thread and handler.
 */
package ruleengine2;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.huawei.draleria.ruleengine.actions.clients.RuleActionListener;
import com.huawei.draleria.ruleengine.tigger.TriggerClientEnum;

import app.util3.DraleRiaLog;

import java.util.concurrent.atomic.AtomicBoolean;

import proxy.FrontEndFeatureProxy;

import ruleengine.ActionsManager;

/**
 * 规则引擎对外接口类
 */
public class RuleEngineManager {
    private static final String TAG = "--module_RuleEngine RuleEngineManager ";

    /**
     * Read and written only under the class lock in getInstance and destroyInstance.
     */
    private static RuleEngineManager instance;

    /**
     * 消息处理线程
     */
    private HandlerThread handlerThread = null;

    /**
     * 用于标记是否正在运行
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * 消息处理
     */
    private volatile RulesHandler handler;

    /**
     * Shares the instance lock with postMessage, so a post cannot interleave with the handler
     * being nulled. Clears running, drops pending messages and nulls the handler, which turns
     * later posts into no-ops.
     */
    private synchronized void stopHandler() {
        running.set(false);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private RuleEngineManager() {
        // The thread must be started before getLooper, which waits until the looper is prepared.
        handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new RulesHandler(handlerThread.getLooper());
    }

    public static synchronized RuleEngineManager getInstance() {
        if (instance == null) {
            instance = new RuleEngineManager();
        }
        return instance;
    }

    /**
     * RulesHandler calls this on message 9. A second call finds instance null and returns.
     */
    protected static synchronized void destroyInstance() {
        if (instance == null) {
            return;
        }
        instance.stopHandler();
        instance = null;
    }

    /**
     * 初始化各种管理器
     */
    public void init() {
        // running becomes true only when the handler processes message 3.
        if (!isRunning() && FrontEndFeatureProxy.getInstance().isEnabled()) {
            postMessage(0, null);
        } else {
            DraleRiaLog.info(TAG, "already init or hag feature disable.");
        }
    }

    /**
     * 目的地信息变化
     *
     * @param eventData 要发送数据
     */
    public void onDestinationInfoChange(Bundle eventData) {
        if (eventData == null) {
            DraleRiaLog.warn(TAG, "the destination info is null.");
            return;
        }
        DraleRiaLog.info(TAG, "onDestinationInfoChange : ");
        // The event type is put first, so a navigation_evnet_type key inside eventData overrides
        // it through putAll.
        Bundle data = new Bundle();
        data.putInt("navigation_evnet_type", 2);
        data.putAll(eventData);
        sendTrigger(data, TriggerClientEnum.NAVIGATION_STATUS_TRIGGER.getValue());
    }

    /**
     * 发送消息到handler
     *
     * @param eventData 需要传递的信息
     * @param eventType 触发器客户端id
     */
    public void sendTrigger(Bundle eventData, int eventType) {
        // Triggers arriving before message 3 has been handled, or after stopHandler, are dropped.
        if (!isRunning()) {
            return;
        }
        // Copying leaves the caller's Bundle unchanged when TriggerClientId is added.
        // TriggerClientId overwrites any key of the same name that the caller passed.
        Bundle data = new Bundle();
        if (eventData != null) {
            data = new Bundle(eventData);
        }
        data.putInt("TriggerClientId", eventType);
        // Message 5 makes RulesHandler hand the data to TriggersManager.dispatchEvent on a pool
        // thread.
        getInstance().postMessage(5, data);
    }

    /**
     * 导航状态变化
     *
     * @param isNaviing 当前是否是导航状态
     */
    public void onNavigationStatusChange(boolean isNaviing) {
        DraleRiaLog.info(TAG, "onNavigationStatusChange : " + isNaviing);
        Bundle data = new Bundle();
        // Type 1 marks a status change, and type 2 marks a destination change.
        data.putInt("navigation_evnet_type", 1);
        data.putBoolean("navigation_status", isNaviing);
        sendTrigger(data, TriggerClientEnum.NAVIGATION_STATUS_TRIGGER.getValue());
    }

    /**
     * 推荐卡是否在显示，显示时需要发送卡片id
     *
     * @param isShown 推荐卡是否在显示
     * @param cardId    卡片id
     */
    public void onRecommendCardShowChange(boolean isShown, int cardId) {
        DraleRiaLog.info(TAG, "onRecommendCardShowChange : " + isShown);
        Bundle data = new Bundle();
        data.putInt("recommend_card_id", cardId);
        data.putBoolean("is_recommend_card_shown", isShown);
        sendTrigger(data, TriggerClientEnum.RECOMMEND_CARD_TRIGGER.getValue());
    }

    /**
     * 发消息到 Handler 线程.
     *
     * @param msgType 消息类型
     * @param bundle  数据
     */
    public synchronized void postMessage(int msgType, Bundle bundle) {
        // handler is null after stopHandler, so posts after shutdown are dropped silently.
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(msgType);
        if (bundle != null) {
            message.setData(bundle);
        }
        handler.sendMessage(message);
    }

    /**
     * 刷新
     */
    public void flush() {
        // Message 4 starts the triggers, and it is sent only while running.
        if (!running.get()) {
            return;
        }
        postMessage(4, null);
    }

    /**
     * 关闭.
     */
    public void shutdown() {
        // Posted regardless of the running flag. The handler then releases all managers and this
        // instance.
        postMessage(9, null);
    }

    /**
     * 是否正在运行
     *
     * @return 当前是否正在运行
     */
    public boolean isRunning() {
        return running.get();
    }

    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    public void addActionListener(RuleActionListener listener) {
        ActionsManager.getInstance().registerListener(listener);
    }

    /**
     * Called by RulesHandler when it handles message 3.
     */
    public void setRunning() {
        running.set(true);
    }

    /**
     * Message 10 stops the triggers but keeps the handler and the running flag.
     */
    public void stop() {
        postMessage(10, null);
    }

    public void removeActionListener(RuleActionListener listener) {
        ActionsManager.getInstance().unregisterListener(listener);
    }
}

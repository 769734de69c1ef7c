/*
 * Base for rule-engine action clients. Subclasses execute actions and report their type, while
 * this class keeps the listeners that receive results. The size of the listener list also drives
 * the RuleEngineManager singleton: it is flushed when the list goes from empty to one entry, and
 * stopped when a removal leaves the list empty.
 */
package com.huawei.draleria.ruleengine.actions.clients;

import android.os.Bundle;

import app.rule.engine.ActionConfig;

import app.util3.DraleRiaLog;

import java.util.concurrent.CopyOnWriteArrayList;

import ruleengine2.RuleEngineManager;

public abstract class AbstractActionClient {
    private static final String TAG = "--module_RuleEngine AbstractActionClient ";
    /**
     * A copy-on-write list lets notifyListeners iterate over a snapshot, so a listener that adds
     * or removes listeners inside onActionExecute does not break the loop.
     */
    private CopyOnWriteArrayList<RuleActionListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * 构造方法
     */
    public AbstractActionClient() {
    }

    /**
     * 执行动作
     * @param actionId 动作ID
     * @param actionConfig 动作配置
     * @return 是否正确执行
     */
    public abstract boolean executeAction(String actionId, ActionConfig actionConfig);

    public abstract ActionClientEnum getClientType();

    /**
     * 添加操作的监听者
     * @param listener 监听者
     */
    public void addListener(RuleActionListener listener) {
        // Dropping null and duplicate listeners keeps the first-listener check below accurate.
        if (listener == null || mListeners.contains(listener)) {
            // 监听者为空或包含该监听者，直接返回
            return;
        }

        // This is checked before the add, so the flush happens only for the first listener.
        if (mListeners.isEmpty()) {
            // 添加首个监听者时通知规则引擎
            RuleEngineManager.getInstance().flush();
        }
        mListeners.add(listener);
    }

    /**
     * 通知当前监听者执行对应的操作
     * @param value 输入的参数值
     */
    public void notifyListeners(Bundle value) {
        for (RuleActionListener listener : mListeners) {
            listener.onActionExecute(value);
        }
    }

    /**
     * 清除当前管理的监听者
     * @param listener 目标监听者
     */
    public void removeListener(RuleActionListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
            // This runs whenever the list is empty after the call, even if the listener was never
            // in it.
            if (mListeners.isEmpty()) {
                DraleRiaLog.info(TAG, "stopEngine");
                RuleEngineManager.getInstance().stop();
            }
        }
    }

    /**
     * 清除所有监听者
     */
    public void destroy() {
        // Unlike removeListener, clearing here does not stop the engine.
        mListeners.clear();
    }
}

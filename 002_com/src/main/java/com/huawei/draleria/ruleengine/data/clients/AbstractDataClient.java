/*
 * Base for rule-engine data clients. It keeps the IDs of rules tied to this client, and
 * notifyListeners posts all of them under the key ruleIds as message 7 to the RuleEngineManager
 * singleton. Subclasses report their type and supply updateData and getData.
 */
package com.huawei.draleria.ruleengine.data.clients;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.ruleengine.data.common.DataClientEnum;

import java.util.ArrayList;
import java.util.List;

import pair.IndexedValue;

import ruleengine2.RuleEngineManager;

/**
 * 数据客户端基类
 */
public abstract class AbstractDataClient {
    /**
     * 默认列表大小
     */
    private final static int ARRAY_SIZE = 16;
    /**
     * Declared as an ArrayList so the cast in notifyListeners always succeeds.
     */
    private List<String> mListeners = new ArrayList<>(ARRAY_SIZE);

    /**
     * 获取数据客户端类型
     * @return 数据客户端类型
     */
    public abstract DataClientEnum getClientType();

    /**
     * 初始化接口
     */
    public void init() {
    }

    /**
     * 添加规则ID
     * @param ruleId 规则ID
     */
    public void addListener(String ruleId) {
        // Null, empty and already-present IDs are dropped, so each rule ID appears once.
        if (TextUtils.isEmpty(ruleId) || mListeners.contains(ruleId)) {
            return;
        }
        mListeners.add(ruleId);
    }

    /**
     * 通知更新规则数据
     */
    public void notifyListeners() {
        Bundle ruleIdBundle = new Bundle();
        // When no rules are registered, an empty list is still posted.
        ruleIdBundle.putStringArrayList("ruleIds", (ArrayList<String>)mListeners);
        RuleEngineManager ruleEngineManager = RuleEngineManager.getInstance();
        ruleEngineManager.postMessage(7, ruleIdBundle);
    }

    /**
     * 清除当前管理的监听者
     */
    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * 清除当前管理的监听者
     * @param ruleId 规则ID
     */
    public void removeListener(String ruleId) {
        // A null ID is ignored; removing an ID that is not present changes nothing.
        if (ruleId != null) {
            mListeners.remove(ruleId);
        }
    }

    /**
     * 更新数据
     */
    public abstract void updateData(Bundle data);

    /**
     * 返回数据
     * @return 数据
     */
    public abstract IndexedValue getData();

}

/*
 * Base for trigger clients. notifyDataClients posts a Bundle as message 6 to the RuleEngineManager
 * singleton; the Bundle holds a list of data-client IDs plus any caller data. Subclasses fill
 * mDataIds in init as the default list and decide when to call notifyDataClients.
 */
package com.huawei.draleria.ruleengine.tigger.clients;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.tigger.TriggerClientEnum;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

import ruleengine2.RuleEngineManager;
import com.huawei.hicar.common.CommonUtil;

/**
 * 输入数据触发抽象类
 */
public abstract class AbstractTriggerClient {
    private static final String TAG = "AbstractTriggerClient ";

    /**
     * 默认列表大小。
     */
    protected static final int LIST_SIZE_DEFAULT = 16;

    /**
     * The default ID list, used whenever a caller passes no list of its own.
     */
    protected List<Integer> mDataIds = new ArrayList<>(LIST_SIZE_DEFAULT);

    /**
     * 获取客户端类型
     *
     * @return 客户端类型
     */
    public abstract TriggerClientEnum getClientType();

    /**
     * 通知输入数据变化
     *
     * @param bundle        当前监听数据变化源的数据
     * @param dataListeners 需要更新数据的数据ID
     */
    public void notifyDataClients(Bundle bundle, List<Integer> dataListeners) {
        Bundle data = new Bundle();
        // A non-empty list from the caller wins. When CommonUtil.isCollectionEmpty reports it
        // empty, mDataIds is used instead; for example, GpsTriggerClient passes null and gets [1].
        List<Integer> dataIdArray = CommonUtil.isCollectionEmpty(dataListeners) ? mDataIds : dataListeners;
        // Bundle stores only an ArrayList, so any other List is logged and nothing is posted.
        if (!(dataIdArray instanceof ArrayList)) {
            DraleRiaLog.warn(TAG, "data id list not instanceof ArrayList");
            return;
        }
        data.putIntegerArrayList("data_listeners_id_array", (ArrayList<Integer>) dataIdArray);
        // The caller's data is merged after the ID list, so a caller key named
        // data_listeners_id_array would replace that list.
        if (bundle != null) {
            data.putAll(bundle);
        }

        RuleEngineManager ruleEngineManager = RuleEngineManager.getInstance();
        ruleEngineManager.postMessage(6, data);
    }

    /**
     * 输入数据变化事件处理
     *
     * @param bundle 数据
     */
    public abstract void onEventChange(Bundle bundle);

    /**
     * 初始化操作
     */
    public abstract void init();

    /**
     * 停止触发操作
     */
    public void stop() {
    }

    /**
     * 启动触发操作
     */
    public void start() {
    }

    /**
     * 销毁时处理
     */
    public void destroy() {
        // After destroy, init must run again to refill the default IDs.
        mDataIds.clear();
    }
}

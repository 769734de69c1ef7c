package com.huawei.deviceai.nlu.listener;

import com.huawei.deviceai.Session;
import com.huawei.deviceai.nlu.NluResult;

/**
 * 自然语言理解监听器，返回自然语言理解结果时通过 INluListener 进行回调。
 *
 */
public interface INluListener {
    /**
     * 实例初始化完成时回调。
     *
     */
    void onInit();

    /**
     * 自然语言理解结果回调接口。
     *
     * @param context   会话信息
     * @param resultType NluResult 自然语言理解结果类型
     */
    void onNluResult(Session context, NluResult.ResultType resultType);
}

package com.huawei.voice.match.callback;

/**
 * hiAI 分词服务初始化结果回调
 */
public interface IHiAiWordCutInitCallback {
    /**
     * 分词服务初始化结果
     * @param result 初始化结果
     */
    void onResult(Integer result);
}

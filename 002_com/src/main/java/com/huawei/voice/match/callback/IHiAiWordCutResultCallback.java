package com.huawei.voice.match.callback;

/**
 *  本地分词服务结果回调
*/
public interface IHiAiWordCutResultCallback {
    /**
     * 分词处理结果
     * @param result 处理结果
     */
    void onResult(String result);
}

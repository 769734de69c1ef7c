package com.huawei.hiassistant.voice.wakeup.listener;

/**
 * Callbacks for Vad caching, ASR and NLU results; both ASR and NLU results arrive as plain
 * strings.
 */
public interface PreWakeupListener {

    /**
     * 初始化Vad缓存的回调
     *
     * @param status Vad的初始化结果
     */
    void onInit(int status);

    /**
     * 开始数据输入时触发该回调。
     */
    void onBeginningCacheSpeech();

    /**
     * 获取Asr解码结果回调.
     *
     * @param text ASR接口返回的数据封装成字符串.
     */
    void onAsrResult(String text);

    /**
     * NLU解析结果的回调.
     *
     * @param result NLU解析结果.
     */
    void onNluResult(String result);

    /**
     * 服务断开时回调.
     */
    void onServiceDisconnected();
}

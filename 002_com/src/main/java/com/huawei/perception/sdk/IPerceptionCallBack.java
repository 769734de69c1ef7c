package com.huawei.perception.sdk;

import android.os.Bundle;

/**
 * 宿主需要实现的接口
 */
public interface IPerceptionCallBack {

    /**
     * 意图回调
     *
     * @param data 意图数据
     */
    default void onIntent(Bundle data) {
    };

    /**
     * 调用tts
     *
     * @param content tts播放内容
     * @param ttsCompleteListener 回调
     */
    default void onTts(String content, TtsCompleteCallback2 ttsCompleteListener) {
    };

    /**
     * 停止掉所有tts
     */
    default void onStopTts() {
    };

    /**
     * 执行成功后回调
     *
     * @param content tts播放内容
     * @param needCollect 是否需要采集
     * @param ttsCompleteListener 回调
     */
    default void onSuccess(String content, boolean needCollect, TtsCompleteCallback2 ttsCompleteListener) {
    };

    /**
     * 执行失败后回调
     *
     * @param content tts播放内容
     * @param needCollect 是否需要采集
     * @param ttsCompleteListener 回调
     */
    default void onFailed(String content, boolean needCollect, TtsCompleteCallback2 ttsCompleteListener) {
    };

    /**
     * 结果回调
     *
     * @param errorCode 错误码
     * @param result 结果含三方包数据结构
     */
    void onResult(int errorCode, PerceptionResult result);

    /**
     * tts播放结束回调
     */
    interface TtsCompleteCallback2 {
        /**
         * tts播放完成
         */
        void onTtsComplete();
    }

    /**
     * 需要补充信息时回调
     *
     * @param content tts播放内容
     * @param needCollect 是否需要采集
     * @param ttsCompleteListener 回调
     */
    default void onNeedInfo(String content, boolean needCollect, TtsCompleteCallback2 ttsCompleteListener) {
    };
}

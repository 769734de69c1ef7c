package com.huawei.voice.match.callback;

/**
 * 语音转化的指令执行结果回调
 *
 */
public interface IVoiceAnalysisResult {
    /**
     * 匹配结果回调
     */
    void onMatchResult(boolean isSuccess);

    /**
     * 指令执行结果回调
     */
    void onClickResult(boolean isSuccess);
}

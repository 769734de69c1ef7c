package com.huawei.hiassistant.platform.base.hiaiplugin.nlu;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.ability.AbilityInterface;

import java.util.Optional;

/**
 * ttp takes both the engine's result string and its raw audio bytes. checkFeatures has the same
 * shape as the ASR one, returning an Optional that may be empty.
 */
public interface HiaiNluAbilityInterface extends AbilityInterface {
    /**
     * 初始化nlu引擎
     */
    void initNluEngine();

    /**
     * 解析
     *
     * @param assistantStr 音频的后置分析结果
     */
    void analyzeAssistant(String assistantStr);

    /**
     * vad结果
     *
     * @param vadResult vad分析结果
     * @return vad处理结果
     */
    String vad(String vadResult);

    /**
     * 分析语音引擎结果
     *
     * @param assistantStr 语音引擎分析结果
     * @param audioData 语音引擎返回的音频数据
     * @return 语音引擎分析结果
     */
    String ttp(String assistantStr, byte[] audioData);

    /**
     * 用户数据
     *
     * @param userData 用户数据
     */
    void importUserData(String userData);

    /**
     * 检查参数
     *
     * @param inParams 参数
     * @return 是否符合参数
     */
    Optional<Bundle> checkFeatures(Bundle inParams);
}

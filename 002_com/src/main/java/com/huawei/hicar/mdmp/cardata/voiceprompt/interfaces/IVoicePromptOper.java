package com.huawei.hicar.mdmp.cardata.voiceprompt.interfaces;

/**
 * 语音提示操作类
 */
public interface IVoicePromptOper {
    /**
     * 车机是否支持语音提示
     *
     * @return true 支持
     */
    boolean getVoicePromptSupportState();

    /**
     * 查询车机语音提示能力
     */
    void queryVoicePromptAbility();
}

package com.huawei.hicar.externalapps.media.voicesearch;

/**
 * 语音指令接口
 */
public interface IVoiceCommand {
    /**
     * TTS播放完成回调
     */
    void onTTSComplete();
}

package com.huawei.hicar.voicesdk.client;

/**
 * 语音唤醒监听
 */
public interface VoiceWakeupListener {
    /**
     * 唤醒成功
     *
     * @param wakeupInfo the wakeup words and source
     */
    void onWakeup(String wakeupInfo);
}

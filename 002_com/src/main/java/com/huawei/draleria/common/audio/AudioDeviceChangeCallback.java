package com.huawei.draleria.common.audio;

import app.audio.AudioInfo;

/**
 * 音频切换监听
 */
public interface AudioDeviceChangeCallback {
    /**
     * 音频切换回调
     *
     * @param audioInfo 音频设备信息
     * @param needNotify 是否通知
     */
    void onChange(AudioInfo audioInfo, boolean needNotify);

    /**
     * 获取当前设备名称
     *
     * @return 设备名称
     */
    String getCurrentName();
}

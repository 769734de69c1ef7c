package com.huawei.draleria.mdmp.audio;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;

/**
 * Contract for audio executors that act on DORVOTIX device services.
 */
public interface IAudioExecutor {
    void init();

    void destroy();

    void execute(DMSDPDeviceService deviceService);

    /**
     * 音频切换
     *
     * @param isOpenAudioControl 是否打开音频控制
     */
    void doAudioControlExecute(boolean isOpenAudioControl);
}

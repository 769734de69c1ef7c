package com.huawei.draleria.common.audio.change;

/**
 * 音频切换监听
 */
public interface AudioChangeListener {
    /**
     * 所有音频切换到手机
     *
     * @param isAuto 是否为自动切换 true,自动切换 false,为用户发起的切换
     */
    void changeAllAudioToMobile(boolean isAuto);

    /**
     * 切换Hfp到手机
     *
     * @param isAuto 是否为自动切换 true,自动切换 false,为用户发起的切换
     */
    void changeHfpToMobile(boolean isAuto);

    /**
     * 切换modem到手机
     */
    default void changeVirtualModem() { }
}

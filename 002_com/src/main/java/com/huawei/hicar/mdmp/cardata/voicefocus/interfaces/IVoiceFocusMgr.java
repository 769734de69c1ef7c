package com.huawei.hicar.mdmp.cardata.voicefocus.interfaces;

/**
 * 语音焦点管理类
 */
public interface IVoiceFocusMgr {
    /**
     * 把语音状态发给车机
     *
     * @param state 语音状态
     */
    void setVoiceStateToDevice(int state);

    /**
     * 获取语音焦点状态
     *
     * @return 状态
     */
    int getEvraVioState();
}

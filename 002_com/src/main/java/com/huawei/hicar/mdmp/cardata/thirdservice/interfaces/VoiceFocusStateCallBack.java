package com.huawei.hicar.mdmp.cardata.thirdservice.interfaces;

/**
 * 语音焦点状态回调
 */
public interface VoiceFocusStateCallBack {
    /**
     * 语音焦点状态变更回调
     *
     * @param state 状态
     */
    void onEvraVioStateChanged(int state);
}

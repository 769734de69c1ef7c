package com.huawei.hicar.mdmp.cardata.fensalia.interfaces;

/**
 * 特定app获取焦点状态变更回调
 */
public interface FensaLiaStateCallBack {
    /**
     * 获取焦点状态变更回调
     */
    void onFensaLiaStateChanged(boolean state);
}

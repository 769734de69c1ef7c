package com.huawei.hicar.mdmp.cardata.fensalia.interfaces;

/**
 * 获取焦点数据管理类
 */
public interface IFensaLiaMgr {
    /**
     * 注册回调
     */
    void registerCallback(FensaLiaStateCallBack callBack);

    /**
     * 注销回调
     */
    void unRegisterCallback(FensaLiaStateCallBack callBack);

    /**
     * 设置通路状态到设备
     *
     * @param state 通路状态
     */
    void setCallStateToDevice(int state);

    /**
     * 从车机接收获取焦点是否可用
     */
    boolean getCallAvailableState();
}

package com.huawei.hicar.mdmp.cardata.useractivedisconnect.interfaces;

/**
 * 用户主动断开管理类
 */
public interface IUserActiveDisconnectMgr {
    /**
     * 告诉车机用户主动断开
     */
    void setActionToDevice();
}

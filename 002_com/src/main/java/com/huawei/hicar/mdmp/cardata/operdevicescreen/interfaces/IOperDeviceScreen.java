package com.huawei.hicar.mdmp.cardata.operdevicescreen.interfaces;

import com.huawei.draleria.base.responsecallbck.ResponseCallback;

/**
 * 车机屏幕操作类
 */
public interface IOperDeviceScreen {
    /**
     * 操作车机屏幕
     *
     * @param deviceScreenOper 操作类型
     * @param callback 车机应答回调
     */
    void operDeviceScreen(int deviceScreenOper, ResponseCallback callback);

    /**
     * 查询车机屏幕状态
     */
    void queryScreenState();
}

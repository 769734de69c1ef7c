package com.huawei.hicar.mdmp.cardata.alarmdata.interfaces;

/**
 * 车机数据管理类
 */
public interface ICarAlarmDataMgr {

    /**
     * 注册回调
     */
    void registerCallback(CarAlarmDataCallBack callBack);

    /**
     * 注销回调
     */
    void unRegisterCallback(CarAlarmDataCallBack callBack);

    /**
     * 获取油量状态
     */
    int getOilState();

    /**
     * 获取胎压状态
     */
    int getTpState();

    /**
     * 获取电池状态
     */
    int getBatteryState();

    /**
     * 车机类型
     */
    int getCarType();
}

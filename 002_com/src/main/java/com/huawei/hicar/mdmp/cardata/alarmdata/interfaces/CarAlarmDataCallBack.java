package com.huawei.hicar.mdmp.cardata.alarmdata.interfaces;

/**
 * 车机警告数据回调
 */
public interface CarAlarmDataCallBack {
    /**
     * 油量状态变更回调
     */
    void onOilStateChanged(int state);

    /**
     * 胎压状态变更回调
     */
    void onTpStateChanged(int state);

    /**
     * 电池状态变更回调
     */
    void onBatteryStateChanged(int state);
}

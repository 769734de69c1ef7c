package com.huawei.hicar.mdmp.cardata.drivingmode.interfaces;

/**
 * 行驶模式数据回调
 */
public interface DrivingModeCallBack {
    /**
     * 行驶模式变更回调
     */
    void onDrivingModeChanged(int mode);
}

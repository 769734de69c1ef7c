package com.huawei.hicar.mdmp.cardata.sensordata.interfaces;

import sensor2.SensorBeanData;

/**
 * 车机传感器数据管理类
 */
public interface ISensorDataOper {
    /**
     * 注册回调
     */
    void registerCallback(SensorDataCallback callback);

    /**
     * 注销回调
     */
    void unRegisterCallback(SensorDataCallback callback);

    /**
     * 获取最近一次的传感器数据
     *
     * @return 传感器数据
     */
    SensorBeanData getSensorData();

    /**
     * 获取应用的传感器能力
     *
     * @param packgeName 应用包名
     * @return 能力
     */
    String getPackageAbility(String packgeName);

    /**
     * 设置应用需要的数据类型
     *
     * @param packageName 应用包名
     * @param abilityType 数据类型
     */
    void setAppNeedDataType(String packageName, int abilityType);
}

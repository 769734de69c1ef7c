package com.huawei.hicar.mdmp.cardata.sensordata.interfaces;

import sensor2.SensorBeanData;

/**
 * 车机传感器数据回调
 */
public interface SensorDataCallback {
    /**
     * 收到传感器数据
     *
     * @param sensorData 传感器数据
     */
    void getSensorData(SensorBeanData sensorData);
}

package com.huawei.hicar.mdmp.cardata.lightsensor.interfaces;

/**
 * 光线明暗变化回调
 */
public interface LightSensorCallback {
    /**
     * 光线测试返回数据是否大于阈值
     *
     * @param isNight true:大于 false：小于
     */
    void shoot(boolean isNight);
}

package com.huawei.hicar.mdmp.cardata.lightsensor.interfaces;

/**
 * 光感传感器数据
 */
public interface ILightSensorOper {
    /**
     * 判断是否是晚上
     *
     * @return true:晚上 false：白天
     */
    boolean isNightMode();

    /**
     * 光线明暗变化回调注册
     */
    void registerCallback(LightSensorCallback callback);

    /**
     * 光线明暗变化回调注销
     */
    void unRegisterCallback(LightSensorCallback callback);

    /**
     * 设置已经被主动更新过了
     *
     * @param isUpdateNightMode false或者true
     */
    void setIsAlreadyUpdatedNightMode(boolean isUpdateNightMode);

    /**
     * 询问昼夜模式是否已经被手动更新
     *
     * @return 该标识
     */
    boolean isAlreadyUpdatedNightMode();
}

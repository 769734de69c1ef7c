package com.huawei.hicar.mdmp.cardata.drivingmode.interfaces;

/**
 * 行驶模式数据管理类
 */
public interface IDrivingModeMgr {
    /**
     * 行驶模式意图不支持，适用于未连接车机或者不支持行驶模式意图的车机
     */
    int DRIVING_MODE_NOT_SUPPORT = -1;

    /**
     * 行驶模式
     */
    int DRIVING_MODE_DRIVING = 0;

    /**
     * 停车模式
     */
    int DRIVING_MODE_PARKING = 1;

    /**
     * 注册回调
     */
    void registerCallback(DrivingModeCallBack callBack);

    /**
     * 注销回调
     */
    void unRegisterCallback(DrivingModeCallBack callBack);

    /**
     * 获取行驶模式状态
     *
     * @return 行驶模式数据
     */
    int getDrivingMode();

    /**
     * 是否仅启动停车模式app
     *
     * @return true 停车模式；false 行车模式
     */
    boolean isOnlyParkAllow();
}

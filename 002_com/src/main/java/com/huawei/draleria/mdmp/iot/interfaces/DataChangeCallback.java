package com.huawei.draleria.mdmp.iot.interfaces;

import app.zalrivex.CarIotDevice;

import java.util.List;

/**
 * 卡片数据状态回调接口
 */
public interface DataChangeCallback {
    /**
     * 数据变化更新
     *
     * @param iotDevice iot设备
     * @param serviceDataList 上报的数据
     */
    void onDataChange(CarIotDevice iotDevice, List<IotServiceData> serviceDataList);

    /**
     * 移除卡片
     *
     * @param iotDevice iot设备
     */
    void removeCard(CarIotDevice iotDevice);
}

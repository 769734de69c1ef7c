package com.huawei.hicar.mdmp.cardata.interfaces;

import com.huawei.dmsdpsdk2.DataListener;

/**
 * 车机数据通道接口
 */
public interface ICarDataChannel extends DataListener {
    /**
     * 获取通道类型
     *
     * @return 通道类型
     */
    int getDataChannelType();

    /**
     * 初始化通道
     */
    void initDataChannel();

    /**
     * 释放通道
     */
    void releaseDataChannel();
}

package com.huawei.hicar.mdmp.cardata.thirdservice.interfaces;

/**
 * 车机三方服务数据回调
 */
public interface CarThirdServiceCallBack {
    /**
     * 收到车机发给应用的数据
     *
     * @param data 数据
     */
    void onReceiveData(String data);
}

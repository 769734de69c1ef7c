package com.huawei.hicar.mdmp.cardata.hardwaredata.interfaces;

/**
 * 硬件数据类
 */
public interface IHardwareDataMgr {
    /**
     * 询问车机设备硬件信息数据
     */
    void askHardwareInfo();

    /**
     * 询问车机设备网络信息
     */
    void askNetworkInfo();

    /**
     * 获取手机上的WLAN的IP
     *
     * @return WLAN的IP
     */
    public String getPhoneIp();

    /**
     * 获取车机上的WLAN的IP
     *
     * @return WLAN的IP
     */
    public String getCarIp();
}

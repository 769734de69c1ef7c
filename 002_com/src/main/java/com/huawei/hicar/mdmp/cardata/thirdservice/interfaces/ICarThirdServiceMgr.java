package com.huawei.hicar.mdmp.cardata.thirdservice.interfaces;

/**
 * 车机三方服务管理类
 */
public interface ICarThirdServiceMgr {
    /**
     * 注册数据回调
     */
    void registerDataCallback(CarThirdServiceCallBack callback);

    /**
     * 注销数据回调
     */
    void unRegisterDataCallback(CarThirdServiceCallBack callback);

    /**
     * 向车机请求服务信息
     *
     * @param response 应答
     * @param requestInfo 请求信息
     * @param serviceId 服务id
     * @param retryCount 重试次数
     * @return 是否已发出
     */
    boolean requestServiceInfo(ICarThirdServiceResponse response, String requestInfo, String serviceId,
        int retryCount);

    /**
     * 向车机发送命令
     *
     * @param command 命令
     */
    void sendCommand(String command);

    /**
     * 车机服务的品牌
     */
    String getCarServiceBrand();

    /**
     * 车机服务的型号
     */
    String getCarServiceModel();

    /**
     * 车机服务的包名
     */
    String getCarServicePackageName();

    /**
     * 车机服务的版本
     */
    String getCarServiceVersion();
}

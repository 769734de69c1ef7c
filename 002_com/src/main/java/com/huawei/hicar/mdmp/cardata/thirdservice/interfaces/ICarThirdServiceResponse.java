package com.huawei.hicar.mdmp.cardata.thirdservice.interfaces;

/**
 * 车机三方服务请求的应答
 */
public interface ICarThirdServiceResponse {
    /**
     * 请求被接受
     *
     * @param responseInfo 应答信息
     * @param channelInfo 通道信息
     */
    void accept(String responseInfo, String channelInfo);

    /**
     * 请求被拒绝
     *
     * @param responseInfo 原因
     */
    void reject(String responseInfo);
}

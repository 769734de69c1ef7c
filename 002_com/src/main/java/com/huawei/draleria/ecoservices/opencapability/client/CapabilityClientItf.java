package com.huawei.draleria.ecoservices.opencapability.client;

import android.os.Bundle;

import app.capability.callback.ResponseCallback2;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * 能力网关接口，所有能力网关功能均继承实现本接口
 *
 */
public interface CapabilityClientItf<T extends CapabilityResponse, V extends CapabilityRequest> {
    /**
     * 查询该服务的能力
     *
     * @return CapabilityEnum
     */
    CapabilityEnum getCapability();

    /**
     * 查询该服务所需的权限
     *
     * @return ThirdPermissionEnum
     */
    ThirdPermissionEnum getPermission();

    /**
     * 初始化服务能力网关客户端
     */
    void initClient();

    /**
     * 销毁服务能力网关客户端
     */
    void destroyClient();

    /**
     * 具备输入解析，回调，查询，订阅，取消订阅能力
     *
     * @param callback ResponseCallback2
     * @param bundle Bundle
     * @param packageName 包名
     * @param uid uid
     */
    void doRequest(ResponseCallback2<CapabilityResponse> callback, Bundle bundle, String packageName, int uid);

    /**
     * 根据请求进行事件处理
     *
     * @param callback ResponseCallback2
     * @param request CapabilityRequest
     * @param packageName req包名
     */
    void post(V request, ResponseCallback2<CapabilityResponse> callback, String packageName);

    /**
     * 提供query方法
     *
     * @param request CapabilityRequest
     * @param callback ResponseCallback2
     */
    void query(V request, ResponseCallback2<CapabilityResponse> callback);

    /**
     * 状态监听
     *
     * @param response CapabilityResponse
     */
    void onChange(T response);

    /**
     * 是否是HiCar内部服务
     *
     * @return true, 属于HiCar内部能力；
     *         false, 第三方接入的能力
     */
    boolean isInnerClient();

    /**
     * 注册播报信息的回调
     *
     * @param callback IReportCallback
     */
    default void registerReportCallback(IReportCallback callback) {

    }

    /**
     * 反注册播报信息的回调
     *
     * @param callback IReportCallback
     */
    default void unregisterReportCallback(IReportCallback callback) {

    }
}

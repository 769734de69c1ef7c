package com.huawei.ailife.service.kit.manager;

import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.callback.SubsystemEventListener;
import com.huawei.ailife.service.kit.constants.ApiConstants;
import com.huawei.ailife.service.kit.manager.impl.SubsystemManagerImpl;
import com.huawei.ailife.service.kit.model.ControlSubSystemInfo;
import com.huawei.ailife.service.kit.model.SubsystemEntity;

import java.util.List;
import java.util.Map;

/**
 * {@link SubsystemManager}用于管理子系统,如果想要对子系统进行查询、订阅、控制操作可以使用该类
 *
 */
public class SubsystemManager
{

    /**
     * 使用静态内部类实现单例模式
     */

    public static class SubsystemManagerHolder {
        /**
         * Created when the holder class is first loaded, on the first getInstance call. Class
         * initialization guarantees this runs once, even with several threads.
         */
        private static final SubsystemManager INSTANCE = new SubsystemManager();

        private SubsystemManagerHolder() {}
    }

    private SubsystemManagerImpl mSubsystemManager;

    /**
     * Private, so getInstance is the only way in, and every call shares the same
     * SubsystemManagerImpl.
     */
    private SubsystemManager()
    {
        mSubsystemManager = new SubsystemManagerImpl();
    }


    public static SubsystemManager getInstance()
    {
        return SubsystemManagerHolder.INSTANCE;
    }

    /**
     * 控制子系统
     *
     * @param channel 通道
     * @param subsystemId 子系统Id
     * @param serviceId 服务Id
     * @param params 参数
     * @param callback 回调
     * @see ApiConstants.SubsystemControlChannel
     */
    public void controlSubsystem(ApiConstants.SubsystemControlChannel channel, String subsystemId, String serviceId, Map<String, Object> params,
        DataCallback<String> callback)
    {
        // Validation happens in the implementation. If the service is supported, an empty
        // subsystemId or serviceId, or null params, is reported through callback.onFailure. A null
        // callback is only logged.
        mSubsystemManager.controlSubsystem(channel, subsystemId, serviceId, params, callback);
    }

    /**
     * 获取家庭中的所有子系统
     *
     * @param channel 通道ID
     * @param homeId 家庭ID
     * @param domainCodes 模块Code
     * @param callback 回调
     * @see SubsystemEntity
     */
    public void getHomeSubsystem(int channel, String homeId, List<String> domainCodes, DataCallback<List<SubsystemEntity>> callback)
    {
        // An empty homeId or a null or empty domainCodes list is reported as a failure. Otherwise
        // the codes are sent as a JSON array.
        mSubsystemManager.getHomeSubsystem(channel, homeId, domainCodes, callback);
    }

    /**
     * 订阅子系统事件
     *
     * @param subsystemEventListener 监听对象
     */
    public void subscribeSubSystemEvent(SubsystemEventListener subsystemEventListener)
    {
        mSubsystemManager.subscribeSubsystemEvent(subsystemEventListener);
    }

    /**
     * 取消订阅子系统
     *
     * @param subsystemEventListener 监听对象
     */
    public void unSubscribeSubSystemEvent(SubsystemEventListener subsystemEventListener)
    {
        mSubsystemManager.unSubscribeSubSystemEvent(subsystemEventListener);
    }

    /**
     * 控制子系统
     *
     * @param controlSubSystemInfo 参数
     * @param callback 回调
     */
    public void controlSubsystem(ControlSubSystemInfo controlSubSystemInfo, DataCallback<String> callback)
    {
        // If any required field of controlSubSystemInfo is null, this overload returns after
        // logging and the callback is not invoked.
        mSubsystemManager.controlSubsystem(controlSubSystemInfo, callback);
    }
}

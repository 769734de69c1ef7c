package com.huawei.hicar.systemui.statusbar.policy;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * 移动网络信号强度相关接口
 *
 */
public interface DraleRiaMobileSignalInterface {
    /**
     * 拦截NetworkController场景变更中对于移动相关接口
     *
     * @param serviceState 蜂窝网络状态
     */
    void updateServiceState(ServiceState serviceState);

    /**
     * 拦截NetworkController场景变更中对于移动相关接口
     *
     * @param signalStrength 移动信号强度
     */
    void updateSignalStrength(SignalStrength signalStrength);

    /**
     * 拦截NetworkController场景变更中对于移动相关接口
     *
     * @param dataState dataState
     * @param networkType 网络类型
     */
    void updateDataConnectionState(int dataState, int networkType);

    /**
     * 拦截NetworkController场景变更中对于移动相关接口
     *
     * @param state state
     * @param incomingNumber 电话号码
     */
    void updateCallState(int state, String incomingNumber);

    /**
     * 获取描述数据网络连接状态的图标
     *
     * @param type dataType
     * @param dataConnectionState 描述数据网络连接状态
     * @param serviceState 蜂窝网络状态
     * @return 返回数据网络连接状态图标
     */
    int getDataNetType(int type, int dataConnectionState, int serviceState);

    /**
     * 拦截NetworkController场景变更中对于移动相关接口
     *
     * @param callback 蜂窝网络状态变化的回调接口
     * @param icons 用于描述移动网络的图标参数
     * @param slot 标识移动网络的字段
     */
    void notifyMobileSignalListener(NetworkController.SignalCallback callback, MobileSignalController.MobileIcons icons, int slot);

    /**
     * 获取描述移动网络的图标
     *
     * @param srtLevel 移动网络强度
     * @param statusType 数据网络连接状态
     * @param networkIcon 图标
     * @param isRoaming 是否漫游
     * @param isDataInDiscon 网络状态
     * @return 描述移动网络的图标
     */
    int getMobileTypeIcon(int srtLevel, int statusType, int networkIcon, boolean isRoaming, boolean isDataInDiscon);

    /**
     * 处理5格信号异常场景
     *
     * @param signalLevel 信号强度
     * @return int
     */
    int handleShowFiveSignalException(int signalLevel);
}

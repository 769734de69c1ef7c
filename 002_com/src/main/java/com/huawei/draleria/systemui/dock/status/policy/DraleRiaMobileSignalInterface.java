package com.huawei.draleria.systemui.dock.status.policy;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * NetworkControllerImpl 中 mobile 扩展的操作接口
 */
public interface DraleRiaMobileSignalInterface {
    /**
     * 获取移动网络类型图标
     *
     * @param level signal level
     * @param networkClass network class
     * @param networkIcon network icon
     * @param isNsaMode is NSA mode
     * @param showBuildInIcon show buildin icon
     * @return mobile type icon id
     */
    int getMobileTypeIcon(int level, int networkClass, int networkIcon, boolean isNsaMode,
                          boolean showBuildInIcon);

    /**
     * 更新数据连接状态
     *
     * @param dataState the data Connection State
     * @param networkNr the network Nr
     */
    void updateDataConnectionState(int dataState, int networkNr);

    /**
     * 更新 通话 状态
     *
     * @param state the state
     * @param incomingNumber the incoming Number
     */
    void updateCallState(int state, String incomingNumber);

    /**
     * 更新 业务 状态
     *
     * @param state Service State
     */
    void updateServiceState(ServiceState state);

    /**
     * 处理 5 格信号显示异常
     *
     * @param level 信号等级
     * @return 处理后的信号等级
     */
    int handleShowFiveSignalException(int level);

    /**
     * 获取网络类型
     *
     * @param netType net type
     * @param level level
     * @param dataNetworkType data NetworkType
     * @return 网络类型
     */
    int getDataNetType(int netType, int level, int dataNetworkType);

    /**
     * 更新信号强度
     *
     * @param signalStrength the signal Strength
     */
    void updateSignalStrength(SignalStrength signalStrength);

    /**
     * 通知蜂窝网络信号更新，需要刷新界面
     *
     * @param callback call back
     * @param iconState icon state
     * @param qsType qs type
     */
    void notifyMobileSignalListener(NetworkController.SignalCallback callback, MobileSignalController.MobileIcons iconState, int qsType);
}

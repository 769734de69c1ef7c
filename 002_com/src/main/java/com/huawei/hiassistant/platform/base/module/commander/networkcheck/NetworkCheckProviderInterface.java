package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

/**
 * The result of the network checks of the cloud voice service.
 */
public interface NetworkCheckProviderInterface {
    NetworkCheckInterface.HiVoiceHeartbeatResult getHeartbeatResult();

    NetworkCheckInterface.HiVoiceHeartbeatType getType();

    long getCostTime();

    boolean getIdleStatus();

    long getLastChangeToIdleTime();

    long getLastValidCostTime();

    String getNetworkQoeInfo();

    int getRsrp();

    String getWifiRssi();

    boolean isHiVoiceAvailable();

    void setIdleStatus(boolean idleStatus);
}

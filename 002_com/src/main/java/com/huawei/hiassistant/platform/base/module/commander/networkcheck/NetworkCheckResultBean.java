package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

/**
 * The result of one heartbeat: when it started, whether the service answered, and how long it
 * took.
 */
public class NetworkCheckResultBean {
    private final long startTime;

    private final NetworkCheckInterface.HiVoiceHeartbeatResult isAvailable;

    private final long heartbeatCost;

    private final NetworkCheckInterface.HiVoiceHeartbeatType type;

    public NetworkCheckResultBean(long startTime, NetworkCheckInterface.HiVoiceHeartbeatResult isAvailable,
            long heartbeatCost, NetworkCheckInterface.HiVoiceHeartbeatType type) {
        this.startTime = startTime;
        this.isAvailable = isAvailable;
        this.heartbeatCost = heartbeatCost;
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public NetworkCheckInterface.HiVoiceHeartbeatResult getIsAvailable() {
        return isAvailable;
    }

    public long getHeartbeatCost() {
        return heartbeatCost;
    }

    public NetworkCheckInterface.HiVoiceHeartbeatType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NetworkCheckResultBean{startTime=" + startTime + ", isAvailable=" + isAvailable
                + ", heartbeatCost=" + heartbeatCost + ", type=" + type + '}';
    }
}

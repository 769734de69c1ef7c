package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

import android.content.Intent;

/**
 * A checker of the cloud voice service: it sends heartbeats and reports whether the service is
 * reachable and how long it takes.
 */
public interface NetworkCheckInterface {
    /**
     * Whether the cloud voice service answered a heartbeat.
     */
    enum HiVoiceHeartbeatResult {
        UNAVAILABLE(0),
        AVAILABLE(1),
        NO_ENOUGH_VALID_DATA(2);

        private final int value;

        HiVoiceHeartbeatResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Where a heartbeat result comes from.
     */
    enum HiVoiceHeartbeatType {
        DETECT_RESULT
    }

    /**
     * Receives the results of the checker.
     */
    interface NetworkCheckCallbackInterface {
        void onUpdateHeartbeatCost(NetworkCheckResultBean heartbeatResultBean);

        void onUpdateNetworkStatus(NetworkCheckResultBean heartbeatResultBean);
    }

    void init(String trsAddress, Intent info, NetworkCheckCallbackInterface callback);

    void startDetect();

    void stopDetect();

    void businessTriggerDetect();

    void insertValidHeartbeat(HiVoiceHeartbeatResult heartbeatResult);

    boolean isSignalStrengthAvailable();

    void destroy();
}

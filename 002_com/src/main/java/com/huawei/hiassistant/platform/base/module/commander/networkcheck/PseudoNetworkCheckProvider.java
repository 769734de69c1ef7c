/*
 * Implements NetworkCheckProviderInterface with fixed answers: each method logs an error under the
 * tag PseudoNetworkGetter and returns a constant, and setIdleStatus stores nothing. Because no
 * state is kept, getIdleStatus stays false even after setIdleStatus(true).
 */
package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

import com.huawei.hiassistant.platform.base.util.KitLog;

public class PseudoNetworkCheckProvider implements NetworkCheckProviderInterface {
    /**
     * Shared by getCostTime and getLastValidCostTime, so both report -1; getLastChangeToIdleTime
     * returns -1 as its own literal, so changing this constant leaves that method unchanged.
     */
    private static final long DEFAULT_COST_TIME = -1;

    private static final String TAG = "PseudoNetworkGetter";

    @Override
    public NetworkCheckInterface.HiVoiceHeartbeatResult getHeartbeatResult() {
        KitLog.error(TAG, "unexpected getHeartbeatResult call.");
        return NetworkCheckInterface.HiVoiceHeartbeatResult.NO_ENOUGH_VALID_DATA;
    }

    @Override
    public NetworkCheckInterface.HiVoiceHeartbeatType getType() {
        KitLog.error(TAG, "unexpected getType call.");
        return NetworkCheckInterface.HiVoiceHeartbeatType.DETECT_RESULT;
    }

    @Override
    public long getCostTime() {
        KitLog.error(TAG, "unexpected getCostTime call.");
        return DEFAULT_COST_TIME;
    }

    @Override
    public boolean getIdleStatus() {
        KitLog.error(TAG, "unexpected getIdleStatus call.");
        return false;
    }

    @Override
    public long getLastChangeToIdleTime() {
        KitLog.error(TAG, "unexpected getLastChangeToIdleTime call.");
        return -1;
    }

    @Override
    public long getLastValidCostTime() {
        KitLog.error(TAG, "unexpected getLastValidCostTime call.");
        return DEFAULT_COST_TIME;
    }

    @Override
    public String getNetworkQoeInfo() {
        KitLog.error(TAG, "unexpected getNetworkQoeInfo call.");
        return "";
    }

    @Override
    public int getRsrp() {
        KitLog.error(TAG, "unexpected getRsrp call.");
        return 0;
    }

    @Override
    public String getWifiRssi() {
        KitLog.error(TAG, "unexpected getWifiRssi call.");
        return "";
    }

    @Override
    public boolean isHiVoiceAvailable() {
        KitLog.error(TAG, "unexpected isHiVoiceAvailable call.");
        // The heartbeat result reports NO_ENOUGH_VALID_DATA while this returns true, so the two
        // answers are not derived from each other.
        return true;
    }

    @Override
    public void setIdleStatus(boolean idleStatus) {
        KitLog.error(TAG, "unexpected setIdleStatus call.");
    }

}

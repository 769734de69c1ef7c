package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Placeholder network checker, used until the real checker is loaded. Each method logs an error;
 * nothing is measured, and the signal strength is never reported available.
 */
public class PseudoNetworkCheck implements NetworkCheckInterface {
    private static final String TAG = "PseudoNetworkCheck";

    @Override
    public void init(String trsAddress, Intent info, NetworkCheckCallbackInterface callback) {
        KitLog.error(TAG, "unexpected init call.");
    }

    @Override
    public void startDetect() {
        KitLog.error(TAG, "unexpected startDetect call.");
    }

    @Override
    public void stopDetect() {
        KitLog.error(TAG, "unexpected stopDetect call.");
    }

    @Override
    public void businessTriggerDetect() {
        KitLog.error(TAG, "unexpected businessTriggerDetect call.");
    }

    @Override
    public void insertValidHeartbeat(HiVoiceHeartbeatResult heartbeatResult) {
        KitLog.error(TAG, "unexpected insertValidHeartbeat call.");
    }

    @Override
    public boolean isSignalStrengthAvailable() {
        KitLog.error(TAG, "unexpected isSignalStrengthAvailable call.");
        return false;
    }

    @Override
    public void destroy() {
        KitLog.error(TAG, "unexpected destroy call.");
    }
}

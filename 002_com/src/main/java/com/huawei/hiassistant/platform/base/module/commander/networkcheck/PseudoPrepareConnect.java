package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Placeholder used until the real connection preparer is loaded; it only logs.
 */
public class PseudoPrepareConnect implements PrepareConnectInterface {
    private static final String TAG = "PseudoPrepareConnect";

    @Override
    public void prepareHttpsConnect(Intent intent) {
        KitLog.error(TAG, "unexpected prepareHttpsConnect call.");
    }
}

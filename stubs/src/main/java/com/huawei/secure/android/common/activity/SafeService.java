/*
 * Stand-in for the maker's secure-component library: a service base class that drops start
 * intents it cannot read instead of crashing.
 */
package com.huawei.secure.android.common.activity;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

/**
 * A service that survives malformed start intents.
 */
public abstract class SafeService extends Service {
    private static final String TAG = "SafeService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            return super.onStartCommand(intent, flags, startId);
        } catch (RuntimeException e) {
            Log.e(TAG, "onStartCommand: " + e);
            return START_NOT_STICKY;
        }
    }
}

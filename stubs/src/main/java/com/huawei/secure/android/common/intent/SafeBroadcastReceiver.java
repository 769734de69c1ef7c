/*
 * Stand-in for the maker's secure-component library: a receiver that hands each broadcast to
 * onReceiveMsg and keeps a malformed one from crashing the app.
 */
package com.huawei.secure.android.common.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A receiver that survives malformed broadcasts.
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SafeBroadcastReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            onReceiveMsg(context, intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "onReceive: " + e);
        }
    }

    /**
     * Handles one broadcast.
     *
     * @param context context
     * @param intent the broadcast
     */
    public abstract void onReceiveMsg(Context context, Intent intent);
}

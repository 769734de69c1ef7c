/*
 * Binds a caller's ServiceConnection to the VoIP service found by package plus action, using the
 * context given at construction. A null connection returns false without binding; otherwise the
 * result is whatever ServiceLauncher.bindService returns.
 */
package com.huawei.prilavia.api.adapter.g2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import ui.ServiceLauncher;

public class VoipServiceProxy {
    private static final String TAG = "VoipServiceProxy";
    private Context context;

    public VoipServiceProxy(Context context) {
        this.context = context;
    }

    public boolean bindHiCallService(ServiceConnection connection) {
        if (connection == null) {
            Log.e(TAG, "bindHiCallService fail, connection is null.");
            return false;
        }
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwvoipservice");
        intent.setAction("com.huawei.hwvoipservice.IHwVoipManager");
        return ServiceLauncher.bindService(context, intent, connection);
    }
}

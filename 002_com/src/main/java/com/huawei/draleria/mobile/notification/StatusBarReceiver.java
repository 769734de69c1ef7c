/*
 * Calls DrivingSceneStatusBarManager.startCapsule when ACTION_USER_PRESENT arrives after the user
 * unlocks the device. Any other action is ignored, and a missing intent or empty action is only
 * logged.
 */
package com.huawei.draleria.mobile.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util3.DraleRiaLog;

/**
 * 广播监听
 *
 */
public class StatusBarReceiver extends BroadcastReceiver {
    private static final String TAG = "StatusBarReceiver ";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            DraleRiaLog.w(TAG, "onReceive action is null");
            return;
        }
        String intentAction = intent.getAction();
        DraleRiaLog.d(TAG, "intentAction =" + intentAction);
        if (TextUtils.isEmpty(intentAction)) {
            return;
        }
        switch (intentAction) {
            case Intent.ACTION_USER_PRESENT:
                DrivingSceneStatusBarManager.getInstance().startCapsule();
                break;
            default:
                break;
        }
    }
}

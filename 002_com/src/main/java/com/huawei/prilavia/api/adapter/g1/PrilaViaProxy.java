/*
 * Launches one fixed activity: it points the caller's intent at that component and hands it to
 * ActivityLauncher, along with a failure message and the toast id and duration read from the
 * intent's extras.
 */
package com.huawei.prilavia.api.adapter.g1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ui.ActivityLauncher;

public class PrilaViaProxy {

    private static final String TAG = "PrilaViaProxy";

    private Context context;

    public PrilaViaProxy(Context context) {
        this.context = context;
    }

    public void startMainActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startMainActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startMainActivity");
        // setComponent replaces any component already set on the caller's intent, changing that
        // object in place.
        intent.setComponent(
            new ComponentName("com.huawei.prilavia", "com.huawei.hicontacts.PrilaviaActivity"));
        // A missing toast extra is read as -1.
        ActivityLauncher
            .startActivityWithToast(context, intent, "startPrilaViaActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }
}

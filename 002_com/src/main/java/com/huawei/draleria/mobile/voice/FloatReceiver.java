/*
 * Receives the system broadcast that closes system dialogs and, when it was caused by the home key
 * or the recent-apps key, resets the phone float window's voice state to idle.
 */
package com.huawei.draleria.mobile.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

public class FloatReceiver extends BroadcastReceiver {
    private void handleCloseSystemDialog(Intent intent) {
        String reason = IntentWrapperUtils.getStringExtra(intent, "reason");
        // A missing reason extra or any other reason, such as a lock or an assistant dialog,
        // leaves the voice state untouched.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            DraleRiaLog.info("FloatReceiver ", "handleCloseSystemDialog, resetVoice state to idle");
            PhoneFloatWindowManager.getInstance().resetVoiceState();
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            DraleRiaLog.warn("FloatReceiver ", "onReceive intent is null");
            return;
        }
        String intentAction = intent.getAction();
        DraleRiaLog.info("FloatReceiver ", "intentAction =" + intentAction);
        // Returning on a null or empty action keeps the equals call below from running on null.
        if (TextUtils.isEmpty(intentAction)) {
            return;
        }
        if (intentAction.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            handleCloseSystemDialog(intent);
        }
    }
}

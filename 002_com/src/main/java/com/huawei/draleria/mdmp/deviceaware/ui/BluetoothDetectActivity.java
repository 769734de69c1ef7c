/*
 * Handles a Bluetooth connection-state intent in a short-lived activity. For each intent it reads
 * state, address and name, posts a pending status over EventBus, records the change, and finishes.
 * A six-second background timeout posts a second status unless another intent reschedules it
 * first. A disconnection is also passed to the connection manager before it is recorded.
 */
package com.huawei.draleria.mdmp.deviceaware.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.draleria.settings.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Optional;

import unnamed.IntentBundles;
import app.util3.DraleRiaLog;
import com.huawei.hicar.mdmp.ConnectionManager;
import app.util3.IntentWrapperUtils;
import unnamed.DeviceTextUtils;
import app.thread.TaskExecutor;
import unnamed.ConnectionEvent;
import unnamed.ConnectionRecorder;

/**
 * 蓝牙设备检测的Activity
 *
 */
public class BluetoothDetectActivity extends BaseActivity {
    private static final long OPERATION_TIMEOUT_MILLIS = 6000L;

    /**
     * One shared Runnable instance, so removeCallbacks in handleIntent can cancel the copy that an
     * earlier intent posted.
     */
    private final Runnable timeoutTask = BluetoothDetectActivity::sendTimeoutEvent;

    /**
     * Prefers the value from the extras bundle and falls back to the intent extra when the bundle
     * is null or holds an empty value.
     */
    private String getStringArg(Bundle args, Intent i, String key) {
        if (args == null) {
            return IntentWrapperUtils.getStringExtra(i, key);
        }

        String tmp = args.getString(key);
        if (TextUtils.isEmpty(tmp)) {
            tmp = IntentWrapperUtils.getStringExtra(i, key);
        }
        return tmp;
    }

    private void handleIntent(Intent i) {
        if (i == null) {
            finish();
            return;
        }
        // Cancelling before rescheduling means a second intent within 6000 ms restarts the
        // timeout. For example, intents at 0 s and 4 s give status 1 at 10 s, not at 6 s.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutTask);
        EventBus.getDefault().post(new ConnectionEvent.StatusEvent(0));
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(timeoutTask, OPERATION_TIMEOUT_MILLIS);

        Optional<Bundle> args = IntentBundles.getExtras(i);
        Bundle b = args.orElse(null);
        if (b == null) {
            DraleRiaLog.debug("BluetoothDetectAct: ", "can not get args from fence");
        }
        String state = getStringArg(b, i, "state");
        String address = getStringArg(b, i, "address");
        String name = getStringArg(b, i, "name");
        DraleRiaLog.debug("BluetoothDetectAct: ", "state: " + state + ", mac" + ": " + DeviceTextUtils.maskMac(address)
                + ", name" + ": " + DeviceTextUtils.maskName(name) + "");

        // Only the exact string "disconnected" goes to handleDisconnect; every state, including
        // null, is still recorded below.
        if ("disconnected".equals(state)) {
            ConnectionManager.getInstance().handleDisconnect(address, name, state);
        }

        ConnectionRecorder.record(address, name, state);

        finish();
    }

    private static void sendTimeoutEvent() {
        EventBus.getDefault().post(new ConnectionEvent.StatusEvent(1));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DraleRiaLog.debug("BluetoothDetectAct: ", "onCreate");
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        handleIntent(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DraleRiaLog.debug("BluetoothDetectAct: ", "on new intent");
        handleIntent(intent);
    }
}

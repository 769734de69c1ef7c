package com.huawei.draleria.mobile.bluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * When the car's Bluetooth disconnects while the app is in front, the close prompt names the device and counts
 * down; at zero the app exits its drive mode.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RemindAutoCloseActivityTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void closePromptCountsDownAndExits() {
        List<Intent> exits = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exits.add(intent);
            }
        }, new IntentFilter("com.huawei.draleria.activity.finish"));
        // BluetoothDialogMgr's intent when the device that launched the app disconnects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindAutoCloseActivity.class)
                .putExtra("is_show_close_tip", true)
                .putExtra("bluetooth_name", "My Car")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try (ActivityController<RemindAutoCloseActivity> controller =
                Robolectric.buildActivity(RemindAutoCloseActivity.class, intent).setup()) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("My Car"));
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().contains("5"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().contains("3"));
            assertFalse(controller.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(controller.get().isFinishing());
            assertEquals(1, exits.size());
        }
    }
}

package com.huawei.draleria.mobile.bluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.draleria.R;

import app.mobile.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The auto-launch prompt asks whether to turn the Bluetooth auto launch off; the answer is stored in the
 * auto-start switch that the Bluetooth setting shows, and the prompt is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseBluetoothAutoLaunchActivityTest {
    private static boolean switchAfter(int button) throws InterruptedException {
        String key = RuntimeEnvironment.getApplication().getString(R.string.device_draleria_switch_key_auto_by_BT);
        SettingsHelper.putBoolean(key, button == DialogInterface.BUTTON_NEGATIVE);
        SettingsHelper.putBoolean("bluetooth_auto_launch_prompt", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloseBluetoothAutoLaunchActivity.class);
        try (ActivityController<CloseBluetoothAutoLaunchActivity> controller =
                Robolectric.buildActivity(CloseBluetoothAutoLaunchActivity.class, intent).setup()) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Close dialog disable bluetooth auto launch",
                    ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertFalse(SettingsHelper.getBoolean("bluetooth_auto_launch_prompt", true));

            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().isFinishing());
        }
        for (int i = 0; i < 100 && SettingsHelper.getLong("last_exit_time", 0L) == 0L; i++) {
            Thread.sleep(20);
        }
        SettingsHelper.putLong("last_exit_time", 0L);
        return SettingsHelper.getBoolean(key, false);
    }

    @Test
    public void answerTurnsTheAutoLaunchSwitchOnOrOff() throws Exception {
        assertFalse(switchAfter(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(switchAfter(DialogInterface.BUTTON_POSITIVE));
    }
}

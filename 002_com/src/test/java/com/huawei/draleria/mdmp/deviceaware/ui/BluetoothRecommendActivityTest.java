package com.huawei.draleria.mdmp.deviceaware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.huawei.draleria.mdmp.deviceaware.BluetoothRecommendManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The drive-mode offer that the Bluetooth recommendation asks for: the dialog shows, and "not now" leaves the offer
 * in the notification area and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BluetoothRecommendActivityTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void driveModeOfferShowsAndNotNowLeavesANotification() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothRecommendManager.getInstance().showRecommendDialog(4);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothRecommendActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("dialog_type", 0));
        try (ActivityController<BluetoothRecommendActivity> controller =
                Robolectric.buildActivity(BluetoothRecommendActivity.class, intent).setup()) {
            DialogFragment offer = (DialogFragment) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("BluetoothRecommendActivity ");
            assertNotNull(offer);
            AlertDialog dialog = (AlertDialog) offer.getDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10099));
            assertTrue(controller.get().isFinishing());
        }
    }
}

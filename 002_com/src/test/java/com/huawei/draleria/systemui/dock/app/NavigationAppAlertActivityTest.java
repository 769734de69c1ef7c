package com.huawei.draleria.systemui.dock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.huawei.draleria.deviceai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util3.MobileAppWrapperUtils;

/**
 * On connecting without a music app, the alert asks to install one; confirming opens the app
 * market, and the market's answer closes the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationAppAlertActivityTest {
    @Test
    public void asksToInstallAMusicAppAndOpensTheMarketOnConfirm() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NavigationAppAlertActivity.class)
                .putExtra("judge_navigation", false)
                .putExtra("judge_music", true);
        try (ActivityController<NavigationAppAlertActivity> controller =
                Robolectric.buildActivity(NavigationAppAlertActivity.class, intent).setup()) {
            NavigationAppAlertActivity activity = controller.get();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

            assertTrue(dialog.isShowing());
            assertEquals(context.getString(R.string.music_app_install_trip),
                    shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent market = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MobileAppWrapperUtils.getAppGalleryIntent().getData(), market.getData());

            shadowOf(activity).receiveResult(market, Activity.RESULT_OK, null);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aNewRequestWhileAskingShowsItsPromptAndStaysOpen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NavigationAppAlertActivity.class).putExtra("judge_music", true);
        try (ActivityController<NavigationAppAlertActivity> controller =
                Robolectric.buildActivity(NavigationAppAlertActivity.class, intent).setup()) {
            controller.newIntent(new Intent(context, NavigationAppAlertActivity.class)
                    .putExtra("judge_navigation", true).putExtra("judge_music", true));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

            assertTrue(dialog.isShowing());
            assertEquals(context.getString(R.string.navi_music_app_install_trip),
                    shadowOf(dialog).getTitle().toString());
            assertFalse(controller.get().isFinishing());
        }
    }

    @Test
    public void closesWithoutADialogWhenNothingIsMissing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationAppAlertActivity.class);
        try (ActivityController<NavigationAppAlertActivity> controller =
                Robolectric.buildActivity(NavigationAppAlertActivity.class, intent).setup()) {
            assertTrue(controller.get().isFinishing());
        }
    }
}

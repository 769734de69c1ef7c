package com.huawei.draleria.mobile.views;

import static org.junit.Assert.assertEquals;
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

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.mobile.ManagerActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

import mode.ModeSwitchContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The driving-mode update prompt: confirming asks the app's screens to exit, stops the phone driving scene and
 * starts the phone app again from its manager screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDrivingModelDialogTest {
    @Test
    public void confirmStopsThePhoneSceneAndRelaunchesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> exits = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                exits.add(intent.getAction());
            }
        }, new IntentFilter("com.huawei.draleria.ACTION_EXIT"));
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
        assertEquals(ModeName.PHONE_ALONE, ModeSwitchContext.getInstance().getCurrentModeName());

        try (ActivityController<UpdateDrivingModelDialog> controller = Robolectric.buildActivity(
                UpdateDrivingModelDialog.class, new Intent(context, UpdateDrivingModelDialog.class)).setup()) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(controller.get().isFinishing());
            assertEquals(List.of("com.huawei.draleria.ACTION_EXIT"), exits);
            assertEquals(ModeName.IDLE, ModeSwitchContext.getInstance().getCurrentModeName());
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(ManagerActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}

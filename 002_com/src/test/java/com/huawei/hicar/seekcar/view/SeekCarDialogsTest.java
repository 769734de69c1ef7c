package com.huawei.hicar.seekcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.draleria.seekcar.SeekCarService;
import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder.PdrStatus;

import org.junit.After;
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

import com.huawei.draleria.settings.notice.StatementManager;

import app.mobile.SettingsHelper;
import unnamed.SeekCarConfig;

/**
 * The seek-car dialogs on the dialog base: the method choice opens the elevator guide or the map-app
 * choice, which lists the installed map apps; the stop dialog sends the stop to SeekCarService and
 * closes once the recording has ended; the one-button notices show their message; the first-use
 * recommendation asks for the location permission first and stores the agreement once it is granted.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SeekCarDialogsTest {
    private Application app;

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetStatus() {
        SeekCarConfig.getInstance().getTrackDataHolder().setPdrStatus(PdrStatus.IDLE);
    }

    @Test
    public void methodChoiceOpensElevatorGuideOrMapAppChoice() {
        SelectSeekCarMethodDialogActivity method = openMethodDialog();
        LinearLayout rows = method.getDialog().findViewById(R.id.dialog_content);
        assertEquals(2, rows.getChildCount());
        assertEquals(method.getString(R.string.dialog_item_method_seek_car_record),
                ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(SeekElevatorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(method.isFinishing());

        method = openMethodDialog();
        ((LinearLayout) method.getDialog().findViewById(R.id.dialog_content)).getChildAt(1).performClick();
        Intent mapChoice = nextStarted();
        assertEquals(SelectMapAppDialogActivity.class.getName(), mapChoice.getComponent().getClassName());

        // Without a map app there is nothing to choose: the screen closes.
        try (ActivityController<SelectMapAppDialogActivity> none =
                Robolectric.buildActivity(SelectMapAppDialogActivity.class, mapChoice).setup()) {
            assertTrue(none.get().isFinishing());
        }
        installApp("com.autonavi.minimap", "Maps");
        try (ActivityController<SelectMapAppDialogActivity> controller =
                Robolectric.buildActivity(SelectMapAppDialogActivity.class, mapChoice).setup()) {
            AlertDialog dialog = controller.get().getDialog();
            LinearLayout apps = dialog.findViewById(R.id.dialog_content);
            assertEquals(1, apps.getChildCount());
            assertEquals("Maps", ((TextView) apps.getChildAt(0).findViewById(R.id.title)).getText().toString());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_notice).getVisibility());
            // No car location is saved: the choice starts nothing and the dialog stays.
            apps.getChildAt(0).performClick();
            assertFalse(controller.get().isFinishing());
        }
    }

    @Test
    public void stopDialogStopsRecordingAndClosesWhenRecordingEnds() {
        SeekCarConfig.getInstance().getTrackDataHolder().setPdrStatus(PdrStatus.RECORDING);
        try (ActivityController<StopRecordTrackDialogActivity> controller =
                Robolectric.buildActivity(StopRecordTrackDialogActivity.class).setup()) {
            AlertDialog dialog = controller.get().getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(SeekCarService.class.getName(), stop.getComponent().getClassName());
            assertEquals(1, stop.getIntExtra("action", -1));
            assertTrue(controller.get().isFinishing());
        }
        try (ActivityController<StopRecordTrackDialogActivity> controller =
                Robolectric.buildActivity(StopRecordTrackDialogActivity.class).setup()) {
            assertFalse(controller.get().isFinishing());
            SeekCarConfig.getInstance().stopRecording();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void oneButtonNoticesShowTheirMessage() {
        Intent abnormal = new Intent(app, AbnormalStatusDialogActivity.class)
                .putExtra("notice_text_res", R.string.seek_car_mismatched_floors);
        try (ActivityController<AbnormalStatusDialogActivity> controller =
                Robolectric.buildActivity(AbnormalStatusDialogActivity.class, abnormal).setup()) {
            AlertDialog dialog = controller.get().getDialog();
            assertEquals(app.getString(R.string.seek_car_mismatched_floors),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().isFinishing());
        }
        try (ActivityController<LocationFailedDialogActivity> controller =
                Robolectric.buildActivity(LocationFailedDialogActivity.class).setup()) {
            AlertDialog dialog = controller.get().getDialog();
            assertEquals(app.getString(R.string.location_failed_dialog_activity_string_2),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        }
    }

    @Test
    public void recommendationAsksLocationPermissionThenStoresAgreement() {
        Intent intent = new Intent(app, RecommendDialogActivity.class).putExtra("seek_car_connect_type", 2);
        try (ActivityController<RecommendDialogActivity> controller =
                Robolectric.buildActivity(RecommendDialogActivity.class, intent).setup()) {
            RecommendDialogActivity activity = controller.get();
            activity.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Without the permission the screen waits for the permission answer; nothing is stored yet.
            assertFalse(activity.isFinishing());
            assertEquals(-1, SettingsHelper.getInt("seek_car_connect_type", -1));
            assertFalse(SettingsHelper.getBoolean("has_seek_car_recommend", false));
        }
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        StatementManager.getInstance().setAiStatementAgreed(true);
        try (ActivityController<RecommendDialogActivity> controller =
                Robolectric.buildActivity(RecommendDialogActivity.class, intent).setup()) {
            controller.get().getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(SettingsHelper.getBoolean("has_seek_car_recommend", false));
            assertEquals(2, SettingsHelper.getInt("seek_car_connect_type", -1));
            assertTrue(controller.get().isFinishing());
        }
    }

    private SelectSeekCarMethodDialogActivity openMethodDialog() {
        return Robolectric.buildActivity(SelectSeekCarMethodDialogActivity.class).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}

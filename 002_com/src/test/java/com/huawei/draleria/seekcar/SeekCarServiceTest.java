package com.huawei.draleria.seekcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.manager.SeekCarListener;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder.PdrStatus;
import com.huawei.hicar.seekcar.view.SeekRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.SeekCarConfig;

/**
 * The seek-car notification actions reach SeekCarService: taking the picture ends the recording and
 * tells the seek-car screens; reviewing opens the record screen while a record exists (its recording
 * panel hidden once the recording has ended), and removes the backtracking notification when none does. Backtracking
 * opens the record only while one exists, and a picture taken while not recording makes no record.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekCarServiceTest {
    @After
    public void resetStatus() {
        SeekCarConfig.getInstance().getTrackDataHolder().setPdrStatus(PdrStatus.IDLE);
    }

    @Test
    public void takePictureEndsRecordingAndReviewOpensRecord() {
        List<PdrStatus> seen = new ArrayList<>();
        SeekCarListener listener = new SeekCarListener() {
            @Override
            public void onPrdStatusChanged(PdrStatus pdrStatus) {
                seen.add(pdrStatus);
            }

            @Override
            public void onGetInCar() {
            }
        };
        SeekCarConfig.getInstance().addSeekCarListener(listener);
        SeekCarConfig.getInstance().getTrackDataHolder().setPdrStatus(PdrStatus.RECORDING);

        startService(1);
        SeekCarConfig.removeSeekCarListener(listener);
        assertEquals(PdrStatus.RECORDED, SeekCarConfig.getInstance().getTrackDataHolder().getPdrStatus());
        assertEquals(Collections.singletonList(PdrStatus.RECORDED), seen);

        startService(3);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SeekRecordActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IS_FROM_NOTIFICATION", false));
        SeekRecordActivity activity = Robolectric.buildActivity(SeekRecordActivity.class, started).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_control_panel).getVisibility());
    }

    @Test
    public void reviewWithoutRecordRemovesBacktrackNotification() {
        Application context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.notify(10003, new Notification.Builder(context, "seek_car").build());

        startService(3);
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void backtrackOpensTheRecordOnlyWhileOneExists() {
        Application context = RuntimeEnvironment.getApplication();
        startService(2);
        assertNull(shadowOf(context).getNextStartedActivity());

        SeekCarConfig.getInstance().getTrackDataHolder().setPdrStatus(PdrStatus.RECORDED);
        startService(2);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SeekRecordActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void takePictureWhileNotRecordingKeepsNoRecord() {
        startService(1);
        assertEquals(PdrStatus.IDLE, SeekCarConfig.getInstance().getTrackDataHolder().getPdrStatus());
    }

    private static void startService(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekCarService.class);
        intent.putExtra("action", action);
        Robolectric.buildService(SeekCarService.class, intent).create().startCommand(0, 1);
    }
}

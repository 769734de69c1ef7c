package com.huawei.draleria.seekcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.huawei.hicar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.SeekCarConfig;

/**
 * The seek-car foreground service shows the recording notification while the way from the car is
 * recorded (its tap stops the recording through SeekCarService), switches to the "view the record"
 * notification once it is recorded, and stops itself when seeking the car ends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SeekCarForegroundServiceTest {
    private Application app;

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void endSeekCar() {
        SeekCarConfig.getInstance().stopSeekCar();
    }

    @Test
    public void notificationsFollowTheRecording() {
        SeekCarConfig.getInstance().startRecording(app);
        ServiceController<SeekCarForegroundService> controller = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (SeekCarForegroundService.class.getName().equals(started.getComponent().getClassName())) {
                controller = Robolectric.buildService(SeekCarForegroundService.class, started).create()
                        .startCommand(0, 1);
            }
        }
        SeekCarForegroundService service = controller.get();
        Notification recording = shadowOf(service).getLastForegroundNotification();
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.seek_ntf_recording_title),
                recording.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(recording.contentIntent).getSavedIntent();
        assertEquals(SeekCarService.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("action", -1));

        SeekCarConfig.getInstance().stopRecording();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Notification recorded = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.seek_ntf_recorded_title),
                recorded.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, shadowOf(recorded.contentIntent).getSavedIntent().getIntExtra("action", -1));

        SeekCarConfig.getInstance().stopSeekCar();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

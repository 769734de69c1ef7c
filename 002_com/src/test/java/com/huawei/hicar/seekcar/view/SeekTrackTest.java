package com.huawei.hicar.seekcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.huawei.draleria.base.entity.seekcar.TrackPoint;
import com.huawei.draleria.seekcar.SeekCarService;
import com.huawei.draleria.seekcar.pdr.sensor.SensorForegroundService;
import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder.PdrStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.List;

import app.mobile.SettingsHelper;
import unnamed.SeekCarConfig;

/**
 * Recording the way from the car: the sensor service's readings go through the PDR model (its stand-in
 * library) into track points, and the stop from the notification ends the recording. The elevator
 * guide then opens the backtrack screen, which draws the recorded track with the car at its start;
 * left in the background while backtracking, it ends seeking the car after five minutes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SeekTrackTest {
    private Application app;

    private TrackDataHolder holder;

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        app = RuntimeEnvironment.getApplication();
        holder = SeekCarConfig.getInstance().getTrackDataHolder();
    }

    @After
    public void endSeekCar() {
        SeekCarConfig.getInstance().stopSeekCar();
    }

    @Test
    public void walkingReadingsBecomeTheRecordedTrack() throws InterruptedException {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor acc = addSensor(sensorManager, Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = addSensor(sensorManager, Sensor.TYPE_GYROSCOPE);
        Sensor rotation = addSensor(sensorManager, Sensor.TYPE_GAME_ROTATION_VECTOR);

        SeekCarConfig.getInstance().startRecording(app);
        assertEquals(PdrStatus.RECORDING, holder.getPdrStatus());
        Intent sensorService = shadowOf(app).getNextStartedService();
        assertEquals(SensorForegroundService.class.getName(), sensorService.getComponent().getClassName());
        ServiceController<SensorForegroundService> sensors =
                Robolectric.buildService(SensorForegroundService.class, sensorService).create().startCommand(0, 1);

        // 2.5 s of walking at 100 Hz: steps swing the vertical acceleration by 3 m/s² twice a second,
        // with a slight push to the east; the phone lies flat (identity rotation).
        for (int i = 0; i < 250; i++) {
            long timestamp = 1_000_000_000L + i * 10_000_000L;
            float step = (float) (3 * Math.sin(2 * Math.PI * 2 * i / 100.0));
            send(sensorManager, acc, timestamp, 0.5f, 0f, 9.8f + step);
            send(sensorManager, gyro, timestamp, 0f, 0f, 0f);
            send(sensorManager, rotation, timestamp, 0f, 0f, 0f, 1f);
        }
        for (int wait = 0; wait < 50 && holder.getTrackPoints().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        List<TrackPoint> track = holder.getTrackPoints();
        assertFalse(track.isEmpty());
        TrackPoint last = track.get(track.size() - 1);
        assertTrue(last.getX() > 1.0);
        assertEquals(0.0, last.getY(), 0.01);

        // The recording notification's stop reaches SeekCarService.
        Intent stop = new Intent(app, SeekCarService.class).putExtra("action", 1);
        Robolectric.buildService(SeekCarService.class, stop).create().startCommand(0, 1);
        sensors.destroy();
        assertEquals(PdrStatus.RECORDED, holder.getPdrStatus());
        assertEquals(track.size(), holder.getTrackPoints().size());
    }

    @Test
    public void elevatorGuideOpensBacktrackScreenDrawingTheRecord() {
        SeekCarConfig.getInstance().startRecording(app);
        holder.addTrackPoint(new TrackPoint(0, 0, 1000));
        holder.addTrackPoint(new TrackPoint(0, 12, 9000));
        holder.addTrackPoint(new TrackPoint(8, 12, 15000));
        SeekCarConfig.getInstance().stopRecording();
        SettingsHelper.putBoolean("seek_memo_arrived_car_floor", true);

        Intent guide = new Intent(app, SeekElevatorActivity.class).addFlags(335544320);
        try (ActivityController<SeekElevatorActivity> elevator =
                Robolectric.buildActivity(SeekElevatorActivity.class, guide).setup()) {
            elevator.get().findViewById(R.id.action_arrived_btn).performClick();
            assertEquals(PdrStatus.BACKTRACK, holder.getPdrStatus());
            assertTrue(elevator.get().isFinishing());
        }
        Intent backtrack = shadowOf(app).getNextStartedActivity();
        assertEquals(SeekBacktrackActivity.class.getName(), backtrack.getComponent().getClassName());
        try (ActivityController<SeekBacktrackActivity> controller =
                Robolectric.buildActivity(SeekBacktrackActivity.class, backtrack).setup()) {
            SeekBacktrackActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            BackTrackLayer layer = activity.findViewById(R.id.track_layer);
            assertFalse(layer.mLinePoints.isEmpty());
            assertEquals(View.GONE, activity.findViewById(R.id.text_next_label).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.text_compass_degree).getVisibility());

            // Left in the background while backtracking, seeking the car ends after five minutes.
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
            assertEquals(PdrStatus.BACKTRACK, holder.getPdrStatus());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(PdrStatus.IDLE, holder.getPdrStatus());
            assertTrue(holder.getTrackPoints().isEmpty());
        }
    }

    private static Sensor addSensor(SensorManager sensorManager, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private static void send(SensorManager sensorManager, Sensor sensor, long timestamp, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(timestamp).build());
    }
}

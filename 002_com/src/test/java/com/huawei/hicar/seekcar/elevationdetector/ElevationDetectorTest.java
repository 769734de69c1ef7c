package com.huawei.hicar.seekcar.elevationdetector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * On a phone with a barometer the elevation detector turns a lasting pressure drop into whole floors
 * (0.75 hPa, about 6 m, is two floors up) once the altitude has settled, and reports the first walk
 * after it; a drift smaller than a floor reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ElevationDetectorTest {
    private final List<String> events = new ArrayList<>();

    private SensorManager sensorManager;

    private long time = 1_000_000_000L;

    @Test
    public void pressureDropOfTwoFloorsThenWalkIsReported() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        sensorManager = app.getSystemService(SensorManager.class);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(pressure);
        shadowOf(sensorManager).addSensor(acc);
        ElevationDetector detector = new ElevationDetector(app, new ElevationDetector.Callback() {
            @Override
            public void onAfterEventWalkDetected(long time) {
                events.add("walk");
            }

            @Override
            public void onElevationDebug(Integer type, String message) {
            }

            @Override
            public void onElevationDetected(Integer floorChange, double altitude, long startTime, long endTime,
                    String detail) {
                events.add("floors " + floorChange);
            }

            @Override
            public void onFileSaved(String path) {
            }
        }, false);
        detector.start();

        hold(pressure, 1000.0f, 50);
        hold(pressure, 999.9f, 100);
        assertEquals(new ArrayList<String>(), events);
        hold(pressure, 999.05f, 100);
        assertEquals(List.of("floors 2"), events);

        for (int i = 0; i < 50; i++) {
            time += 20_000_000L;
            send(acc, 0f, 0f, 9.8f + (float) (3 * Math.sin(2 * Math.PI * 2 * i / 50.0)));
        }
        assertEquals(List.of("floors 2", "walk"), events);
        detector.stop();
    }

    private void hold(Sensor pressure, float hectopascal, int tenthsOfSecond) {
        for (int i = 0; i < tenthsOfSecond; i++) {
            time += 100_000_000L;
            send(pressure, hectopascal);
            // Still phone: gravity alone on the accelerometer.
            send(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0f, 0f, 9.8f);
        }
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(time).build());
    }
}

package com.huawei.draleria.seekcar.pdr.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.SensorData;

/**
 * SensorForegroundService started with writing on records the accelerometer: each reading reaches the
 * added listeners and, when the service stops, stands as a line under the header of acc_record.csv.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorForegroundServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readingsReachListenersAndCsvFile() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        List<String> received = new ArrayList<>();
        SensorProvider.SensorProviderListener listener = new SensorProvider.SensorProviderListener() {
            @Override
            public void onAccChanged(SensorData sensorData) {
                received.add(sensorData.toCsvLine());
            }
        };
        SensorForegroundService.addListener(listener);
        Intent intent = new Intent(app, SensorForegroundService.class)
                .putExtra("write", true)
                .putExtra("outDir", folder.getRoot().getPath());
        ServiceController<SensorForegroundService> controller =
                Robolectric.buildService(SensorForegroundService.class, intent).create().startCommand(0, 1);

        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer)
                .setValues(new float[]{1.0f, 2.0f, 3.0f})
                .setTimestamp(5_000_000_000L)
                .build());
        controller.destroy();
        SensorForegroundService.removeListener(listener);

        List<String> lines = Files.readAllLines(new File(folder.getRoot(), "acc_record.csv").toPath());
        assertEquals(2, lines.size());
        assertEquals("timestamp[ms],boottime[ms],x[m/s^2],y[m/s^2],z[m/s^2]", lines.get(0));
        assertEquals(1, received.size());
        assertEquals(received.get(0), lines.get(1));
        assertEquals(",5000,1.0,2.0,3.0", lines.get(1).substring(lines.get(1).indexOf(',')));
    }
}

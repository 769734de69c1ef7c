package com.huawei.hicar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemProperties;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.perception.R;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/**
 * Navigation hopping: once a car is connected, shaking the phone makes the perception engine read the page in
 * front; on a page of the review app that shows no address the car side tells the user that the page is not
 * supported.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarServiceShakeTest {
    private ServiceController<CarService> controller;

    @Before
    public void carProjectionPhoneWithAccelerometer() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void unbind() {
        controller.destroy();
        StandInCarSession.finishCarSide();
    }

    @Test
    public void shakeOnPageWithoutAddressTellsPageIsNotSupported() throws InterruptedException {
        connectAndBind();
        DraleRiaHopServiceAddressTest.putReviewAppInFront();
        shake();
        DraleRiaHopServiceAddressTest.systemConnectsPerceptionServiceTo("老王烤鸭", "营业时间 10:00-22:00");
        String notSupported = RuntimeEnvironment.getApplication()
                .getString(R.string.hopping_err_toast_no_support_page_other);
        DraleRiaHopServiceAddressTest.awaitTrue(() -> notSupported.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back and forth along x, faster than the shake threshold, three turns within two seconds. */
    private static void shake() throws InterruptedException {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        assertTrue(shadowOf(sensors).getListeners().size() > 0);
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? 60f : -60f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0f, 9.8f}).build());
            Thread.sleep(100);
        }
    }

    /** As CarServiceTest: the stand-in car, which names its model, connects and the platform binds CarService. */
    private void connectAndBind() {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setAddress("Stand-in car");
        device.setStatus(1);
        device.setDetailsFromBytes("{\"CAR_MODE_ID\":\"stand-in-model\"}".getBytes(StandardCharsets.UTF_8));
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("stand-in-car", 8);
        idleLoopers();
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        controller = Robolectric.buildService(CarService.class).create().bind();
        idleLoopers();
        assertEquals("stand-in-model", manager.getCarModeId().orElse(""));
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

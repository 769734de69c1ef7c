package com.huawei.hicar.mdmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A stand-in car connects through the app's own connection path (ConnectionManager, its DORVOTIX control and the
 * connection SDK's adapter): once the car links, the app reaches it and the car gets what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private static final int DATA_TYPE = 46;

    @Test
    public void standInCarConnectsAndTheAppReachesIt() {
        ConnectionManager manager = ConnectionManager.getInstance();
        byte[] command = "query".getBytes(StandardCharsets.UTF_8);
        assertFalse(manager.sendDataToCar(DATA_TYPE, command));

        // A trusted car asks to connect (as the nearby connect hands it on), then its authentication succeeds.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        DMSDPDevice car = StandInCar.connect("stand-in-car", 8);
        idleLoopers();

        assertEquals(device.getHashedDeviceId(), car.getDeviceId());
        assertTrue(manager.isConnected());
        assertTrue(manager.sendDataToCar(DATA_TYPE, command));
        List<byte[]> received = StandInCar.received(DATA_TYPE);
        assertEquals(1, received.size());
        assertArrayEquals(command, received.get(0));
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

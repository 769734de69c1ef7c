package com.huawei.draleria.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.huawei.nearbysdk.INearbyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The car-discovery service: a connect request from iConnect that lacks the car's id or address shows the
 * connecting notification, is dropped and the service stops itself, and the nearby link gets no socket listener from a caller without the connect
 * permission.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BrideRaServiceTest {
    @Before
    public void carProjectionPhone() {
        // A phone that has the car-projection mode; the Application starts on first use.
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void incompleteConnectRequestStopsTheServiceAndUnpermittedLinkGetsNoSocket() throws Exception {
        Intent request = new Intent(BrideRaService.ACTION_ICONNECT_CONNECT)
                .putExtra("DEVICE_NAME", "My car")
                .putExtra("DEVICE_ADDRESS", "11:22:33:44:55:66");
        ServiceController<BrideRaService> controller = Robolectric.buildService(BrideRaService.class, request).create();
        assertFalse(Shadows.shadowOf(controller.get()).isStoppedBySelf());
        controller.startCommand(0, 1);
        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
        // The phone still showed that it was connecting before the request was dropped.
        assertNotNull(Shadows.shadowOf(controller.get()).getLastForegroundNotification());

        INearbyProvider link = (INearbyProvider) controller.get().onBind(request);
        assertNull(link.getSocketListener());
    }

    @Test
    public void bleConnectRequestWithBluetoothOffFailsAndStopsTheService() {
        // Bluetooth is off, and so is scanning while it is off.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        Intent request = new Intent(BrideRaService.ACTION_ICONNECT_CONNECT)
                .putExtra("DATA_HILINK_PARSE", new byte[] {1})
                .putExtra("DEVICE_NAME", "My car")
                .putExtra("DEVICE_MODULE_ID", "A1")
                .putExtra("DEVICE_SUB_MODULE_ID", "07");
        ServiceController<BrideRaService> controller = Robolectric.buildService(BrideRaService.class, request).create();
        controller.startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The scan cannot start, so the connection fails at once instead of crashing the scan.
        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
    }
}

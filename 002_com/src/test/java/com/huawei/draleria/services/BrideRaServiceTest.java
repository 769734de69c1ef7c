package com.huawei.draleria.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
}

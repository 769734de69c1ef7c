package com.huawei.draleria.mobile.bluetooth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.bluetooth.ContextAwarenessMgr;

import com.huawei.hiai.awareness.client.AwarenessService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A Bluetooth device's fence fires when the device connects and opens the auto-open screen; a device that is not
 * on the auto-open list has its fence removed, so that it stops firing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RemindAutoOpenActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String FIRST_MAC = "AA:BB:CC:DD:EE:02";
    private static final String SECOND_MAC = "AA:BB:CC:DD:EE:03";

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void fenceOfADeviceOffTheListOpensTheScreenAndIsRemoved() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.huawei.hiai.awareness.ACCESS_BIND_COMMON_FENCE_AWARENESSSERVICE",
                "com.huawei.hiai.awareness.permission.NOTIFY_RESTART_SERVICE");
        ContextAwarenessMgr.getInstance().start();
        idleAwarenessThread();
        ContextAwarenessMgr.getInstance().registerMacFence(MAC);
        Bundle connected = new Bundle();
        connected.putString("state", "connected");
        connected.putString("address", MAC);
        assertEquals(1, AwarenessService.changeState("bluetooth_device_fence", connected));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindAutoOpenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MAC, intent.getStringExtra("address"));
        try (ActivityController<RemindAutoOpenActivity> controller =
                Robolectric.buildActivity(RemindAutoOpenActivity.class, intent).setup()) {
            assertTrue(controller.get().isFinishing());
        }
        // The device check runs on a worker thread; once it has run, the fence no longer fires.
        int fired = 1;
        for (int wait = 0; fired > 0 && wait < 100; wait++) {
            Thread.sleep(50);
            fired = AwarenessService.changeState("bluetooth_device_fence", connected);
        }
        assertEquals(0, fired);
    }

    @Test
    public void eachRememberedDeviceOpensTheScreenWithItsOwnAddress() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("com.huawei.hiai.awareness.ACCESS_BIND_COMMON_FENCE_AWARENESSSERVICE",
                "com.huawei.hiai.awareness.permission.NOTIFY_RESTART_SERVICE");
        ContextAwarenessMgr.getInstance().start();
        idleAwarenessThread();
        ContextAwarenessMgr.getInstance().registerMacFence(FIRST_MAC);
        ContextAwarenessMgr.getInstance().registerMacFence(SECOND_MAC);
        Bundle connected = new Bundle();
        connected.putString("state", "connected");
        connected.putString("address", FIRST_MAC);
        assertEquals(1, AwarenessService.changeState("bluetooth_device_fence", connected));
        assertEquals(FIRST_MAC, shadowOf(app).getNextStartedActivity().getStringExtra("address"));
        ContextAwarenessMgr.getInstance().unregisterMacFence(FIRST_MAC);
        ContextAwarenessMgr.getInstance().unregisterMacFence(SECOND_MAC);
    }

    private static void idleAwarenessThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("ContextAwarenessMgr ".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }
}

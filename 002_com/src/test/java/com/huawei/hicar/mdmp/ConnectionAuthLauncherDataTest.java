package com.huawei.hicar.mdmp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * While a car that asked to connect is authenticated, the app prepares the car launcher's data: the apps load for
 * the launcher before its screen starts. Its own class, as the app list loads once for a process.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionAuthLauncherDataTest {
    @After
    public void disconnect() {
        ConnectionManager.getInstance().cleanupConnection();
    }

    @Test
    public void authenticationStartLoadsTheLauncherApps() throws InterruptedException {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("loading-car");
        device.setStatus(1);
        device.putDetail("CONNECT_ABILITY_KEY", "3");
        assertTrue(manager.startConnect(device));
        idleLoopers();

        // The car asks to be authenticated without a PIN. The app's auth service answers nothing here: after its
        // 3 s wait the apps load against the local white list.
        manager.startAuthRemoteDevice(new Bundle());
        for (int i = 0; i < 100 && !AppsCustomManager.getInstance().isLoadFinished(); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idleLoopers();
        }
        assertTrue(AppsCustomManager.getInstance().isLoadFinished());
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            try {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            } catch (IllegalStateException quitMeanwhile) {
                // A teardown on the app's executor thread can quit a looper while it is being idled.
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

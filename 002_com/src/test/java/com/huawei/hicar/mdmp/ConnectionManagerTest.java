package com.huawei.hicar.mdmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.permission.PermissionRequestActivity;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.notice.StatementManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.ui.permission.PermissionHelper;

/**
 * A stand-in car connects through the app's own connection path (ConnectionManager, its DORVOTIX control and the
 * connection SDK's adapter): once the car links, the app reaches it and the car gets what the app sends. A failed
 * authentication, a failed auth channel before authentication or the car unlinking tears the connection down; a
 * second car is refused while one is current, and a connect waits for the statement and the permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private static final int DATA_TYPE = 46;

    @After
    public void disconnect() {
        ConnectionManager.getInstance().cleanupConnection();
    }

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

    @Test
    public void failedAuthenticationRefusesTheConnection() {
        ConnectionManager manager = ConnectionManager.getInstance();
        assertTrue(manager.startConnect(carAskingToConnect("refused-car")));
        idleLoopers();
        // A failure is handled 200 ms later; a car that asked with no perception (status 1) is torn down at once.
        manager.notifyAuthResult(false, null, null);
        idleLoopers();
        assertTrue(manager.isConnected());
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        idleLoopers();
        assertFalse(manager.isConnected());
        assertFalse(manager.isAuthSuccess());
    }

    @Test
    public void connectWaitsForTheStatementAndPermissions() {
        // The context that the connect path checks the permissions on.
        Application app = (Application) CarApplication.getAppContext();
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = carAskingToConnect("careful-car");
        manager.checkConnectConditionAndExec(device);
        assertFalse(manager.isConnected());

        // Once the user agrees and grants what the car needs, the waiting connect runs.
        StatementManager.getInstance().setVoiceAgreed(true);
        shadowOf(app).grantPermissions(PermissionRequestActivity.getUngrantedPermissions(3).toArray(new String[0]));
        ShadowSettings.setCanDrawOverlays(true);
        PermissionHelper.runPendingAction();
        idleLoopers();
        assertSame(device, manager.getCurrentDevice());
    }

    @Test
    public void secondConnectWhileConnectedIsRefused() {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo first = carAskingToConnect("first-car");
        assertTrue(manager.startConnect(first));
        assertFalse(manager.startConnect(carAskingToConnect("second-car")));
        assertSame(first, manager.getCurrentDevice());
    }

    @Test
    public void authChannelFailureEndsTheConnectOnlyBeforeAuthentication() {
        ConnectionManager manager = ConnectionManager.getInstance();
        assertTrue(manager.startConnect(carAskingToConnect("authed-car")));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        // After authentication only the nearby link is dropped.
        manager.notifyAuthChannelException();
        idleLoopers();
        assertTrue(manager.isConnected());
        manager.cleanupConnection();

        assertTrue(manager.startConnect(carAskingToConnect("unauthed-car")));
        idleLoopers();
        manager.notifyAuthChannelException();
        idleLoopers();
        assertFalse(manager.isConnected());
    }

    @Test
    public void carUnlinkingTearsDownTheConnection() {
        ConnectionManager manager = ConnectionManager.getInstance();
        assertTrue(manager.startConnect(carAskingToConnect("leaving-car")));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("leaving-car", 8);
        idleLoopers();
        assertTrue(manager.isConnected());

        StandInCar.disconnect();
        idleLoopers();
        assertFalse(manager.isConnected());
        assertFalse(manager.isAuthSuccess());
        assertFalse(manager.sendDataToCar(DATA_TYPE, new byte[] {1}));
    }

    private static DeviceInfo carAskingToConnect(String id) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(id);
        device.setStatus(1);
        device.putDetail("CONNECT_ABILITY_KEY", "3");
        return device;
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

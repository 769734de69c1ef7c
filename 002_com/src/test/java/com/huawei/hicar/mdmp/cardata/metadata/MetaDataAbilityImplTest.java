package com.huawei.hicar.mdmp.cardata.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.cardata.CarDataChannelManager;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A connected car asks for the metadata that it wants (its ability bits on channel 514); the app's listeners learn
 * of each ability that the request turns on or off.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaDataAbilityImplTest {
    @After
    public void disconnect() {
        ConnectionManager.getInstance().cleanupConnection();
    }

    @Test
    public void carRequestTellsTheListenersWhichMetadataItWants() throws Exception {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("metadata-car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("metadata-car", 8);
        idleLoopers();
        List<String> changes = new ArrayList<>();
        CarDataChannelManager.getInstance().getMetaDataAbilityOper().registerMetadataAbilityListener(
                new MetaDataAbilityImpl.MateDataAbilityCallBack() {
                    @Override
                    public void mediaMetaDataAbilityChanged(boolean isMusicMetaDataActive) {
                        changes.add("media " + isMusicMetaDataActive);
                    }
                });

        // Media (bit 1) and weather (bit 0x10), then weather alone.
        assertTrue(StandInCar.send(514, "{\"RequestAAData\":17}".getBytes(StandardCharsets.UTF_8)));
        idleLoopers();
        assertEquals(List.of("media true"), changes);
        assertTrue(StandInCar.send(514, "{\"RequestAAData\":16}".getBytes(StandardCharsets.UTF_8)));
        idleLoopers();
        assertEquals(List.of("media true", "media false"), changes);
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

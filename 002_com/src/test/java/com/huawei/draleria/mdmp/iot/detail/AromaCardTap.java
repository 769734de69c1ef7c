package com.huawei.draleria.mdmp.iot.detail;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import app.cardsettings.CardSettingsManager;

import com.huawei.ailife.service.kit.manager.DeviceManager;
import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.ailife.service.kit.model.HiLinkDeviceInfo;
import com.huawei.hicar.services.StandInCarSession;

import org.robolectric.RuntimeEnvironment;

/**
 * The way to an IoT device's detail screen, as a user takes it: the smart-home app is on the phone and an aroma
 * diffuser of the home is in range, the user has turned the IoT card on, the car connects, the device reports that
 * it is on, its battery and its timer mode, and the user taps the device's card on the car's screen.
 */
public final class AromaCardTap {
    private final StandInCarSession car = new StandInCarSession();

    private HiLinkDevice aroma;

    /**
     * Takes the way and taps the card.
     *
     * @return the intent that the tap starts
     */
    public Intent tap() {
        Application app = RuntimeEnvironment.getApplication();
        CardSettingsManager.getInstance().setEnabled("com.huawei.draleria.iot", true);
        PackageInfo smartHome = new PackageInfo();
        smartHome.packageName = "com.huawei.smarthome";
        shadowOf(app.getPackageManager()).installPackage(smartHome);
        aroma = new HiLinkDevice(
                new HiLinkDeviceInfo("aroma-1", "0DE", "A0DE", "Aroma", ""), "AA:BB:CC:DD:EE:01");
        aroma.comeInRange();
        DeviceManager.addDevice(aroma);

        car.connect();
        aroma.report("{\"services\":[{\"sid\":\"switch\",\"data\":{\"on\":1}},"
                + "{\"sid\":\"battery\",\"data\":{\"batteryLevel\":80}},{\"sid\":\"mode\",\"data\":{\"mode\":2}}]}");
        StandInCarSession.idleLoopers();
        View card = StandInCarSession.carViewWithText("Aroma");
        assertNotNull("the device's card is not on the car's screen", card);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        StandInCarSession.idleLoopers();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The diffuser reports values, as JSON: {"services":[{"sid":..,"data":{..}}]}.
     */
    public void report(String data) {
        aroma.report(data);
        StandInCarSession.idleLoopers();
    }

    /**
     * The diffuser reports values through the BLE link's own thread, as the link calls back; what that queues for
     * the app's threads is left to run.
     */
    public void reportFromLinkThread(String data) throws InterruptedException {
        Thread link = new Thread(() -> aroma.report(data));
        link.start();
        link.join();
    }

    /**
     * The car disconnects.
     */
    public void disconnect() {
        car.disconnect();
    }
}

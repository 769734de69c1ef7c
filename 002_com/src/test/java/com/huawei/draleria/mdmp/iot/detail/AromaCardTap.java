package com.huawei.draleria.mdmp.iot.detail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.cardsettings.CardSettingsManager;
import app.display6.CarDisplayUtils;

import com.huawei.ailife.service.kit.manager.DeviceManager;
import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.ailife.service.kit.model.HiLinkDeviceInfo;
import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.services.CarService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The way to an IoT device's detail screen, as a user takes it: the smart-home app is on the phone and an aroma
 * diffuser of the home is in range, the user has turned the IoT card on, the car connects (its first-connect
 * disclaimer agreed before), the device reports that it is on, its battery and its timer mode, and the user taps
 * the device's card on the car's screen.
 */
public final class AromaCardTap {
    private ServiceController<CarService> carService;

    /**
     * Takes the way and taps the card.
     *
     * @return the intent that the tap starts
     */
    public Intent tap() {
        Application app = RuntimeEnvironment.getApplication();
        new DisclaimerOobePage().setAgreeByUser(true);
        CardSettingsManager.getInstance().setEnabled("com.huawei.draleria.iot", true);
        PackageInfo smartHome = new PackageInfo();
        smartHome.packageName = "com.huawei.smarthome";
        shadowOf(app.getPackageManager()).installPackage(smartHome);
        HiLinkDevice aroma = new HiLinkDevice(
                new HiLinkDeviceInfo("aroma-1", "0DE", "A0DE", "Aroma", ""), "AA:BB:CC:DD:EE:01");
        aroma.comeInRange();
        DeviceManager.addDevice(aroma);

        connectAndBind();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idleLoopers();
        }
        aroma.report("{\"services\":[{\"sid\":\"switch\",\"data\":{\"on\":1}},"
                + "{\"sid\":\"battery\",\"data\":{\"batteryLevel\":80}},{\"sid\":\"mode\",\"data\":{\"mode\":2}}]}");
        idleLoopers();
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        View card = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            card = card != null ? card : findText(window, "Aroma");
        }
        assertNotNull("the device's card is not on the car's screen", card);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        idleLoopers();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The platform unbinds the car side; the mode-switch callbacks finish before the host resets the Application.
     */
    public void disconnect() {
        carService.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ModeSwitchNotifyThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /**
     * The texts that a view shows, in layout order.
     *
     * @param view the view
     * @param texts where the texts go
     * @return the texts
     */
    public static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void connectAndBind() {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setAddress("Stand-in car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("stand-in-car", 8);
        idleLoopers();
        // The platform casts the car's screen as a display of its own and names it in this property.
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        carService = Robolectric.buildService(CarService.class).create().bind();
        idleLoopers();
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A handler thread that has quit takes no more work.
            boolean quitting = ReflectionHelpers.getField(looper.getQueue(), "mQuitting");
            if (looper.getThread().isAlive() && !quitting) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

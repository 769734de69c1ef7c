package com.huawei.hicar.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;

import mode.ModeSwitchContext;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hicar.mdmp.ConnectionManager;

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
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A car whose first-connect disclaimer the user agreed to before connects, as CarServiceTest connects it: the
 * platform casts its screen and binds CarService, and the car UI loads on the car's screen.
 */
public final class StandInCarSession {
    private ServiceController<CarService> carService;

    /**
     * The car connects and its UI loads.
     */
    public void connect() {
        // The Application starts on first use.
        RuntimeEnvironment.getApplication();
        new DisclaimerOobePage().setAgreeByUser(true);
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
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idleLoopers();
        }
    }

    /**
     * The platform unbinds the car side; the mode-switch callbacks finish before the host resets the Application.
     */
    public void disconnect() {
        carService.destroy();
        finishCarSide();
        // The app unlinks the car on its task pool: the unlink finishes here, so it cannot reach a later test's
        // car. The app releases its audio session only when that unlink comes before the connection's cleanup;
        // a session left over is dropped with this test's host, so the next connect makes its own.
        ThreadPoolExecutor tasks = ReflectionHelpers.getStaticField(TaskExecutor.class, "executor");
        for (long end = System.currentTimeMillis() + 5_000L; System.currentTimeMillis() < end
                && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); ) {
            Thread.yield();
        }
        idleLoopers();
        ReflectionHelpers.setField(ConnectionManager.getInstance(), "connectSession", null);
    }

    /**
     * The car's disconnect reaches the mode-switch listeners (nothing happens when the platform already unbound
     * the car side) and their callbacks finish before the host resets the Application, so no manager that the car
     * side started outlives the test's host.
     */
    public static void finishCarSide() {
        ModeSwitchContext.getInstance().acceptAction(UserAction.CAR_DISCONNECT);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ModeSwitchNotifyThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    /**
     * The view on the car's screen that shows the text.
     *
     * @param text the text
     * @return the view, or null when the car's screen does not show it
     */
    public static View carViewWithText(String text) {
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            View view = findText(window, text);
            if (view != null) {
                return view;
            }
        }
        return null;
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

    /**
     * Runs what the app's threads have queued.
     */
    public static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A handler thread that has quit takes no more work. A background looper runs on its own thread, so it
            // may quit itself (the logo window's, once the window is gone) between this check and the idle, which
            // then finds its control shut down.
            boolean quitting = ReflectionHelpers.getField(looper.getQueue(), "mQuitting");
            if (looper.getThread().isAlive() && !quitting) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException e) {
                    Object control = ReflectionHelpers.getField(Shadow.extract(looper), "looperControlService");
                    if (!"SHUTDOWN".equals(String.valueOf((Object) ReflectionHelpers.getField(control, "state")))) {
                        throw e;
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.huawei.hicar.services;

import static com.huawei.hicar.services.StandInCarSession.idleLoopers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import app.display6.CarDisplayUtils;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.launcher.LauncherFloatViewManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.systemui.dock.CarFloatNavigationBarView;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hicar.R;
import com.huawei.hicar.mdmp.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in car connects through the app's own connection path, then the projection platform casts the car's
 * display and binds CarService: the car-side start shows the connect notification, marks the car's screen as shown
 * and puts the first-connect disclaimer on the car's screen, whose agree button follows its checkbox. Unbound, it
 * tears the car side down.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarServiceTest {
    @Before
    public void carProjectionPhone() {
        // A phone that has the car-projection mode; the Application starts on first use.
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    private ServiceController<CarService> controller;

    private int carDisplayId;

    @After
    public void destroyCarSide() {
        controller.destroy();
        // The settings outlive the test: the next test's car has not been agreed to.
        new DisclaimerOobePage().setAgreeByUser(false);
        StandInCarSession.finishCarSide();
    }

    @Test
    public void boundByThePlatformStartsTheCarSide() {
        CarService service = connectAndBind();
        ConnectionManager manager = ConnectionManager.getInstance();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(manager.isDraleRiaShowRunning());

        // On a first connect the car's screen shows the disclaimer, where the user agrees before the car UI loads.
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        assertTrue(carView(carWindows, R.id.disclaimer_button_agree_checkbox) instanceof CheckBox);
        assertNotNull(carView(carWindows, R.id.disclaimer_button_agree));
    }

    @Test
    public void disclaimerAgreeFollowsTheCheckbox() {
        connectAndBind();
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        CheckBox agreeCheckBox = (CheckBox) carView(carWindows, R.id.disclaimer_button_agree_checkbox);
        View agree = carView(carWindows, R.id.disclaimer_button_agree);
        agreeCheckBox.setChecked(true);
        assertTrue(agree.isEnabled());
        assertEquals(R.id.disclaimer_button_agree, agreeCheckBox.getNextFocusRightId());
        agreeCheckBox.setChecked(false);
        assertFalse(agree.isEnabled());
        assertEquals(R.id.disclaimer_button_disagree, agreeCheckBox.getNextFocusRightId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void agreedDisclaimerStartsTheCarUi() throws Exception {
        // The user agreed on an earlier connect: the car UI starts without the disclaimer.
        RuntimeEnvironment.getApplication();
        new DisclaimerOobePage().setAgreeByUser(true);
        // The launcher's logo fades in as its view is drawn, as on the car's screen.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        FloatViewEvents floatViewEvents = new FloatViewEvents();
        EventBus.getDefault().register(floatViewEvents);
        connect();
        // The car's own launcher lists the phone's apps (integration mode), so the car UI's dock floats.
        assertTrue(StandInCar.send(528, "{\"RequestData\":\"all\"}".getBytes(StandardCharsets.UTF_8)));
        idleLoopers();
        bind();
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        // The launcher's pages and the voice ball that the voice side binds in the dock.
        assertNotNull(carView(carWindows, R.id.page_view));
        assertNotNull(carView(carWindows, R.id.voice_animator_view));
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            assertNull(window.findViewById(R.id.disclaimer_button_agree));
        }

        // The logo window covers the launcher while it loads (the float windows wait), fades out and is removed,
        // and the float windows may open.
        View logo = carView(carWindows, R.id.launcher_float_view_logo);
        assertEquals(List.of(false), floatViewEvents.visible);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idleLoopers();
        }
        EventBus.getDefault().unregister(floatViewEvents);
        assertEquals(0f, logo.getAlpha(), 0f);
        assertFalse(logo.isAttachedToWindow());
        assertEquals(List.of(false, true), floatViewEvents.visible);

        // The dock shows its home, navigation, music, phone and voice buttons inside its window on the car's screen.
        View dock = carView(carWindows, R.id.sta_navigation_bar_view);
        View dockWindow = dock.getRootView();
        Rect inside = new Rect(0, 0, dockWindow.getWidth(), dockWindow.getHeight());
        for (int id : new int[] {R.id.dock_item_home, R.id.dock_item_navigation, R.id.dock_item_music,
            R.id.dock_item_tel, R.id.dock_item_voice}) {
            View button = dock.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            Rect bounds = new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight());
            assertTrue(bounds.toShortString() + " in " + inside.toShortString(),
                !bounds.isEmpty() && inside.contains(bounds));
        }

        // One of the app's screens comes to the top of the car's screen: the float menu shows, and its home button
        // opens the floating dock bar.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;
        task.displayId = carDisplayId;
        task.realActivity = new ComponentName(RuntimeEnvironment.getApplication(), SettingHomeActivity.class);
        task.topActivity = task.realActivity;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(List.of(task));
        assertTrue(HwPCManagerEx.notifyTaskEvent(18, task.taskId));
        idleLoopers();
        carView(carWindows, R.id.home).performClick();
        idleLoopers();
        View dockBar = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            dockBar = window instanceof CarFloatNavigationBarView ? window : dockBar;
        }
        assertTrue(dockBar.isShown());
    }

    /** Records the launcher's float-view events as the float windows receive them. */
    public static class FloatViewEvents {
        final List<Boolean> visible = new ArrayList<>();

        @Subscribe
        public void onFloatViewEvent(LauncherFloatViewManager.FloatViewEvent event) {
            visible.add(event.isVisible());
        }
    }

    @Test
    public void unboundByThePlatformTearsDownTheCarSide() {
        CarService service = connectAndBind();
        controller.unbind();
        idleLoopers();
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(ConnectionManager.getInstance().isDraleRiaShowRunning());
        assertFalse(ConnectionManager.getInstance().isConnected());
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews().isEmpty());
    }

    private CarService connectAndBind() {
        connect();
        return bind();
    }

    private void connect() {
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
    }

    private CarService bind() {
        // The platform casts the car's screen as a display of its own and names it in this property.
        carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));

        controller = Robolectric.buildService(CarService.class).create().bind();
        idleLoopers();
        return controller.get();
    }

    private static View carView(WindowManager carWindows, int id) {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("not on the car's screen: " + id);
    }
}

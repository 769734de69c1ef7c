package com.huawei.hicar.systemui.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.os.SystemProperties;

import app.util3.BroadcastWrapperUtil;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.systemui.dock.CarDockBarCallback;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A dock click that a car hot key or a voice command sends reaches the car's dock bar, which opens the
 * clicked dock; a key that names no dock opens nothing. An app that comes to the top of the car's screen
 * refreshes the dock's phone item, which shows the latest app, without selecting it; so does each change of
 * the car's driving mode, a mode the car does not support included. The car's test runs first, as the
 * phone reads whether it projects once.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CarDockBarManagerTest {
    private static final String VIDEO_APP = "com.huawei.himovie";
    private static final int DRIVING_MODE_CHANNEL = 506;

    @Test
    @LazyApplication(LazyLoad.ON)
    public void appOnTopRefreshesThePhoneItemWithoutSelectingIt() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        // The video app, preinstalled as on the maker's phones and on the car's white list, with a car screen.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo video = new PackageInfo();
        video.packageName = VIDEO_APP;
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = VIDEO_APP;
        video.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        video.signingInfo = new SigningInfo();
        shadowOf(app.getPackageManager()).installPackage(video);
        ComponentName carApp = new ComponentName(VIDEO_APP, VIDEO_APP + ".CarActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(carApp);
        IntentFilter carScreen = new IntentFilter("huawei.intent.action.DRALERIA");
        carScreen.addCategory("huawei.intent.category.DRALERIA");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(carApp, carScreen);
        StandInCarSession car = new StandInCarSession();
        car.connect();
        try {
            for (int i = 0; i < 100 && !CarDefaultAppManager.getInstance().getAppByPackageName(VIDEO_APP)
                    .isPresent(); i++) {
                Thread.sleep(20);
                StandInCarSession.idleLoopers();
            }
            List<String> told = new CopyOnWriteArrayList<>();
            CarDockBarManager.getInstance().addCallback(new CarDockBarCallback() {
                @Override
                public void onDisplayResume() {
                }

                @Override
                public void updateDockBarIcon(DockState dockState) {
                    told.add("icon " + dockState);
                }

                @Override
                public void updateDockState(DockState dockState) {
                    told.add("state " + dockState);
                }

                @Override
                public void updateShowArrow(DockState dockState) {
                }

                @Override
                public void onVoiceStateChange(int voiceState) {
                }
            });

            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.id = 9;
            task.taskId = 9;
            task.displayId = Integer.parseInt(SystemProperties.get("hw.pc.casting.displayid"));
            task.realActivity = carApp;
            task.topActivity = carApp;
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
            assertTrue(HwPCManagerEx.notifyTaskEvent(18, task.taskId));
            for (int i = 0; i < 100 && !told.contains("icon " + DockState.CAR_PHONE); i++) {
                Thread.sleep(20);
                StandInCarSession.idleLoopers();
            }

            assertTrue(told.toString(), told.contains("icon " + DockState.CAR_PHONE));
            assertFalse(told.toString(), told.contains("state " + DockState.CAR_PHONE));

            // The car reports driving, then a mode it does not support: the phone item follows both.
            assertTrue(StandInCar.send(DRIVING_MODE_CHANNEL, "{\"drivingMode\":0}".getBytes(StandardCharsets.UTF_8)));
            told.clear();
            assertTrue(StandInCar.send(DRIVING_MODE_CHANNEL, "{\"drivingMode\":-1}".getBytes(StandardCharsets.UTF_8)));
            StandInCarSession.idleLoopers();
            assertTrue(told.toString(), told.contains("icon " + DockState.CAR_PHONE));
        } finally {
            car.disconnect();
        }
    }

    @Test
    public void dockClickBroadcastOpensTheNamedDockOnly() {
        CarDockBarManager.getInstance().init();
        List<DockState> clicks = new ArrayList<>();
        DockStateManager.getInstance().registerViewClickCallback(clicks::add);

        BroadcastWrapperUtil.sendDockClickBroadcast("SEAT");
        BroadcastWrapperUtil.sendDockClickBroadcast("NAVIGATION");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(DockState.CAR_NAV), clicks);
    }
}

package com.huawei.draleria.systemui.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.status.ThirdPartyAppStatusManager;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.base.CarUi;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.systemui.Dependency;
import com.huawei.hicar.systemui.dock.CarDockBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * When the car's dock bar is torn down and built again, the dock state manager it released stops following the
 * car's screen: only the new one hears the car go back to its launcher and the launcher's app lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DockStateManagerTest {
    @Test
    public void releasedManagerNoLongerFollowsTheCarScreenOrTheLauncher() throws Exception {
        // CarApplication starts the car UIs by reflection, as here.
        CarUi dependency = (CarUi) Dependency.class.newInstance();
        dependency.start();
        ThirdPartyAppStatusManager.getInstance().init();
        try {
            CarDockBarManager.getInstance().init();
            shadowOf(Looper.getMainLooper()).idle();
            DockStateManager released = DockStateManager.getInstance();
            CarDockBarManager.destroyInstance();
            CarDockBarManager.getInstance().init();
            shadowOf(Looper.getMainLooper()).idle();
            List<DockState> heard = new CopyOnWriteArrayList<>();
            DockStateManager.getInstance().registerDockCallback(new DockCallback() {
                @Override
                public void onStateChanged(DockState dockState) {
                }

                @Override
                public void onBackgroundChanged(DockState backgroundState) {
                    heard.add(backgroundState);
                }
            });

            // The car's screen goes back to its launcher.
            assertTrue(HwPCManagerEx.notifyTaskEvent(20, 9));
            for (int i = 0; i < 100 && heard.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(List.of(DockState.CAR_HOME), heard);
            assertEquals(DockState.DEFAULT, released.getCurrentDockState());
            assertFalse(LauncherAppState.getInstance().getModel().getCallbacks().contains(released));
        } finally {
            CarDockBarManager.destroyInstance();
            dependency.destroy();
        }
    }
}

package com.huawei.hicar.systemui.dock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util3.BroadcastWrapperUtil;

import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.systemui.dock.DockStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dock click that a car hot key or a voice command sends reaches the car's dock bar, which opens the
 * clicked dock; a key that names no dock opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDockBarManagerTest {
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

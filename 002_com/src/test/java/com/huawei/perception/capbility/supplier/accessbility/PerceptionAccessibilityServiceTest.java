package com.huawei.perception.capbility.supplier.accessbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.huawei.perception.reasoning.PerceptionServiceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A callback set before the accessibility service starts is told once the system connects it. The running
 * service is what the perception engine reads its screen through; once destroyed it is no longer handed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerceptionAccessibilityServiceTest {
    @Test
    public void connectedServiceTellsCallback() {
        AtomicInteger connected = new AtomicInteger();
        PerceptionAccessibilityService.setCallback(connected::incrementAndGet);
        try {
            PerceptionAccessibilityService service =
                Robolectric.buildService(PerceptionAccessibilityService.class).create().get();
            assertEquals(0, connected.get());
            service.onServiceConnected();
            assertEquals(1, connected.get());
        } finally {
            PerceptionAccessibilityService.setCallback(null);
        }
    }

    @Test
    public void destroyedServiceIsNoLongerHandedOut() {
        ServiceController<PerceptionAccessibilityService> controller =
            Robolectric.buildService(PerceptionAccessibilityService.class).create();
        assertSame(controller.get(), PerceptionServiceHolder.getInstance().getService());
        controller.destroy();
        assertNull(PerceptionServiceHolder.getInstance().getService());
    }
}

package com.huawei.perception.capbility.supplier.accessbility;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A callback set before the accessibility service starts is told once the system connects it.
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
}

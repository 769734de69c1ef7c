package com.huawei.draleria.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.draleria.base.CarUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The first car UI that CarApplication starts hands the main handler to the others, and takes it
 * back when the car disconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DependencyTest {
    @Test
    public void startServesMainHandlerUntilDestroy() throws Exception {
        // CarApplication creates each car UI by reflection, as here.
        CarUi ui = (CarUi) Dependency.class.newInstance();
        ui.start();

        Handler handler = Dependency.get(Dependency.MAIN_HANDLER);
        assertNotNull(handler);
        AtomicInteger runs = new AtomicInteger();
        Thread worker = new Thread(() -> handler.post(runs::incrementAndGet));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());

        ui.destroy();
        assertNull(Dependency.get(Dependency.MAIN_HANDLER));
    }
}

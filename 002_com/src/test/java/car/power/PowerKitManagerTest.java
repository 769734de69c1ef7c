package car.power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.android.powerkit.HuaweiPowerKit;

import app.thread.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's own power grant, applied once the power kit connects, is released by stopApply and
 * applied again by restartApply; a release that runs late, after the restart, keeps the grant, and a
 * package that its client releases during the stop or after the restart gives its grant back.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerKitManagerTest {
    private static final String GRANT = "com.huawei.draleria/512";
    private static final int WORKERS = 5;

    @Test
    public void lateReleaseAfterRestartKeepsTheGrant() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "com.huawei.android.powerkit.permission.BIND", "com.huawei.android.powerkit.permission.STATECHG");
        PowerKitManager manager = PowerKitManager.getInstance();
        CountDownLatch gate = new CountDownLatch(1);
        try {
            manager.init();
            shadowOf(Looper.getMainLooper()).idle();
            Map<String, Long> grants = grants();
            Long applied = grants.get(GRANT);
            assertTrue(applied != null);

            // Holds every worker, so the release that stopApply hands on waits until the restart.
            CountDownLatch busy = new CountDownLatch(WORKERS);
            for (int i = 0; i < WORKERS; i++) {
                TaskExecutor.getInstance().execute(() -> {
                    busy.countDown();
                    awaitQuietly(gate);
                });
            }
            assertTrue(busy.await(10, TimeUnit.SECONDS));
            manager.stopApply();
            Thread.sleep(5);
            manager.restartApply();
            long end = System.currentTimeMillis() + 10000;
            while (applied.equals(grants.get(GRANT)) && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }

            gate.countDown();
            CountDownLatch drained = new CountDownLatch(WORKERS);
            for (int i = 0; i < WORKERS; i++) {
                TaskExecutor.getInstance().execute(() -> {
                    drained.countDown();
                    awaitQuietly(drained);
                });
            }
            assertTrue(drained.await(10, TimeUnit.SECONDS));
            assertTrue(grants.containsKey(GRANT));
        } finally {
            gate.countDown();
            manager.destroy();
        }
    }

    @Test
    public void releaseAfterStopAndRestartGivesTheGrantBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "com.huawei.android.powerkit.permission.BIND", "com.huawei.android.powerkit.permission.STATECHG");
        PowerKitManager manager = PowerKitManager.getInstance();
        try {
            manager.init();
            shadowOf(Looper.getMainLooper()).idle();
            manager.applyForPkg("b.c", 1);
            manager.applyForPkg("a.b", 1);
            Map<String, Long> grants = grants();
            manager.stopApply();
            waitUntil(() -> !grants.containsKey("a.b/512"));
            manager.unapplyForPkg("b.c", 1);
            manager.restartApply();
            // The timer's first pass renews the restored packages in order, a.b last.
            waitUntil(() -> grants.containsKey("a.b/512"));
            manager.unapplyForPkg("a.b", 1);
            assertFalse(grants.containsKey("a.b/512"));
            assertFalse(grants.containsKey("b.c/512"));
        } finally {
            manager.destroy();
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> grants() throws ReflectiveOperationException {
        Field field = HuaweiPowerKit.class.getDeclaredField("resources");
        field.setAccessible(true);
        return (Map<String, Long>) field.get(HuaweiPowerKit.getInstance(RuntimeEnvironment.getApplication(), null));
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
